package com.honeywell.tool.batterymanager.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

/**
 * Checks Utils.daysBetween in a zone whose clocks spring forward inside the span, so that week is
 * an hour short of seven 24-hour days.
 */
public class UtilsTest {

    @Test
    public void daysBetweenCountsWholeDaysAcrossTheSpringClockChange() {
        TimeZone zone = TimeZone.getDefault();
        // The JVM-wide default zone is swapped and restored in finally, so later tests keep their
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals(7, Utils.daysBetween("2026-03-25", "2026-04-01"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
