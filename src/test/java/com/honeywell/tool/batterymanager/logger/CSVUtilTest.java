/*
 * Writes a two-line CSV log and reads it back whole, by row index, and by row and cell index. It
 * checks that out-of-range indexes and a missing file give null, and that a missing file has a row
 * count of zero.
 */
package com.honeywell.tool.batterymanager.logger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.honeywell.tool.batterymanager.TestDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CSVUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsAWrittenLogWholeByRowAndByCell() {
        String dir = folder.getRoot().getPath() + "/logs";
        // The first write carries only the header and the second only a data row. The logs
        // directory does not exist yet, so the write must create it.
        CSVUtil.CSVWrite(TestDevice.context(), dir, "log.csv", List.of("a", "b", "c"), null);
        CSVUtil.CSVWrite(TestDevice.context(), dir, "log.csv", null, List.of("1", "2", "3"));
        String path = dir + "/log.csv";

        List<String[]> rows = CSVUtil.readCSVFile(path);
        assertEquals(2, rows.size());
        assertArrayEquals(new String[] { "a", "b", "c" }, rows.get(0));
        assertArrayEquals(new String[] { "1", "2", "3" }, CSVUtil.readCSVFile(path, 1));
        assertEquals("3", CSVUtil.readCSVFile(path, 1, 2));
        assertEquals(2, CSVUtil.getCSVFileRowsCount(path));
        // Rows and cells are zero-based: row 2 and cell 3 are each one past the end.
        assertNull(CSVUtil.readCSVFile(path, 2));
        assertNull(CSVUtil.readCSVFile(path, 2, 0));
        assertNull(CSVUtil.readCSVFile(path, 1, 3));
    }

    @Test
    public void aMissingFileGivesNullAndZero() {
        String path = folder.getRoot().getPath() + "/missing.csv";
        assertNull(CSVUtil.readCSVFile(path));
        assertNull(CSVUtil.readCSVFile(path, 0));
        assertNull(CSVUtil.readCSVFile(path, 0, 0));
        assertEquals(0, CSVUtil.getCSVFileRowsCount(path));
    }
}
