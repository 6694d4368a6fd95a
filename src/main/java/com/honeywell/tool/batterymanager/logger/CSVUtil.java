/*
 * Appends header and data rows to a UTF-8 CSV file and reads that file back whole, by row, or by
 * cell. The writer creates the folder and file if they are missing and opens the file in append
 * mode. It writes each non-empty list as one comma-separated row without quoting, closes the
 * stream, then asks the media scanner to index the file. Each reader parses the entire file with
 * readAll and then picks the requested row or cell. I/O failures are printed and become null, or 0
 * for the row count.
 */
package com.honeywell.tool.batterymanager.logger;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public class CSVUtil {

    private static final String TAG = CSVUtil.class.getSimpleName();
    /**
     * 写csv文件，追加表头和/或一行数据
     */
    public static void CSVWrite(Context context, String folder, String fileName, List<String> titles, List<String> values ) {
        //如果文件夹不存在，就创建；如果存在，就不变
        createFolder(folder);

        String csvFilePath = folder + File.separator + fileName;

        CSVWriter csvWriter = null;

        //如果文件不存在就创建；如果存在，就不变
        File eFile = new File(csvFilePath);
        // If the file can't be created here the failure is only printed; the FileOutputStream
        // below tries to create the file again, and if that also fails the outer catch handles it.
        if (!eFile.exists()) {
            try {
                eFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Append mode puts a header below any rows already in the file, so the caller decides when
        // a header is due. With no quote or escape character each field is written as-is, and "\n"
        // ends every row.
        try {
            //true表示追加
            csvWriter= new CSVWriter(new OutputStreamWriter(new FileOutputStream(csvFilePath, true),"UTF-8"), ',', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.NO_ESCAPE_CHARACTER, "\n");

            //写title
            if (titles != null && titles.size() > 0) {
                // Joining with commas and splitting again turns the list into the String[] that
                // writeNext takes; e.g. ["Time","Level"] becomes "Time,Level," and splits into
                // {"Time","Level"}, because split drops the trailing empty piece.
                StringBuilder sbBuilder = new StringBuilder();
                for (int i=0; i<titles.size(); i++) {
                    sbBuilder.append(titles.get(i)).append(",");
                }
                String[] entries = sbBuilder.toString().split(",");
                csvWriter.writeNext(entries);
                csvWriter.flush();

                sbBuilder.setLength(0); //clear StringBuilder
            }

            //添加一行数据
            if (values != null && values.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i=0; i<values.size(); i++) {
                    sb.append(values.get(i)).append(",");
                }
                // Same join-and-split as for the header; when one call passes both lists, the
                // header row is written first and the data row below it.
                String[] entries = sb.toString().split(",");
                csvWriter.writeNext(entries);

                sb.setLength(0); //clear StringBuilder
            }

            //关闭文件流
            csvWriter.close();
            //update file
            MediaScannerConnection.scanFile(context, new String[]{csvFilePath}, null, null);
        } catch (Exception e) {
            // Any failure, including an unwritable path, is printed and swallowed, so the caller
            // can't tell whether the row reached the file.
            e.printStackTrace();
        }
    }

    /**
     * 读csv文件所有内容到List中
     */
    public static List<String[]> readCSVFile(String filePathName) {
        CSVReader reader = null;
        try {
            // Returns every parsed row, header included, or null if the file can't be opened or
            // read; the finally closes the reader on both paths.
            reader= new CSVReader(new InputStreamReader(new FileInputStream(filePathName), "UTF-8"));
            return reader.readAll();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 读取某一行数据
     * @param rowNumber 行号（从0开始）
     */
    public static String[] readCSVFile(String filePathName, int rowNumber) {
        CSVReader reader = null;
        List<String[]> entries = null;

        try {
            reader= new CSVReader(new InputStreamReader(new FileInputStream(filePathName), "UTF-8"));
            entries = reader.readAll();
            // For a file written by CSVWrite with titles, row 0 is the header; an index at or past
            // the size yields null, e.g. 3 rows and rowNumber 3 returns null.
            if (entries != null && entries.size() > 0 && rowNumber < entries.size()) {
                return entries.get(rowNumber);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 读取某行某列数据
     */
    public static String readCSVFile(String filePathName, int rowNumber, int columnNumber) {
        CSVReader reader = null;
        List<String[]> entries = null;

        try {
            reader= new CSVReader(new InputStreamReader(new FileInputStream(filePathName), "UTF-8"));
            entries = reader.readAll();
            if (entries != null && entries.size() > 0 && rowNumber < entries.size()) {
                String[] data = entries.get(rowNumber);
                // A row shorter than the requested column returns null instead of throwing.
                if (columnNumber < data.length) {
                    return data[columnNumber];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获得csv文件总行数（包括表头）
     */
    public static int getCSVFileRowsCount(String filePathName) {
        CSVReader reader = null;
        List<String[]> entries = null;
        try {
            reader= new CSVReader(new InputStreamReader(new FileInputStream(filePathName), "UTF-8"));
            entries = reader.readAll();
            if (entries != null) {
                // Counts parsed records, header included; an unreadable file returns 0, the same
                // as an empty one.
                return entries.size();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    private static void createFolder(String folder) {
        File fileDir = new File(folder);
        // mkdirs also creates missing parent folders; its result is not checked, so a failure
        // shows up later when the file is opened.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }
}
