/*
 * Checks CommonUtil's plain helpers: how a JSON reply counts as success, how counts of seconds and
 * milliseconds are formatted, and how date strings convert.
 */
package com.pelriTro.android.gtaMyTestPrep.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    @Test
    public void onlySuccessOneCounts() {
        assertTrue(CommonUtil.isSuccess("{\"success\":1}"));
        // A success of 1 counts whether it comes as a number or as a string.
        assertTrue(CommonUtil.isSuccess("{\"success\":\"1\"}"));
        assertFalse(CommonUtil.isSuccess("{\"success\":2}"));
        assertFalse(CommonUtil.isSuccess("{\"message\":\"x\"}"));
        // An empty reply answers false.
        assertFalse(CommonUtil.isSuccess(""));
        assertTrue(CommonUtil.isSuccessCode2("{\"success\":2}"));
    }

    @Test
    public void durationsAndTimes() {
        assertEquals("01:02:05", CommonUtil.formatSecondsToTime("3725"));
        assertEquals("25:00:00", CommonUtil.formatSecondsToTime("90000"));
        // The input counts seconds: 7500 = 2 × 3600 + 5 × 60.
        assertEquals("2 hr(s) 5 min(s)", CommonUtil.formatMinutesToHours("7500"));
        // A whole hour drops the minutes part entirely.
        assertEquals("1 hr", CommonUtil.formatMinutesToHours("3600"));
        assertNull(CommonUtil.formatMinutesToHours("abc"));
        // Milliseconds in: 125000 is 2 minutes 5 seconds, shown with no hours field.
        assertEquals("02:05", CommonUtil.formatDuration(125000));
        // 90061000 ms = 86400 s (1 day) + 3661 s (01:01:01).
        assertEquals("1 day 01:01:01", CommonUtil.formatDuration(90061000));
    }

    @Test
    public void dates() {
        assertEquals("Mar 05, 2024", CommonUtil.convertDateTimeToDisplay("2024-03-05 10:20:30"));
        // Only the yyyy-MM-dd HH:mm:ss form converts; any other answers null.
        assertNull(CommonUtil.convertDateTimeToDisplay("05/03/2024"));
        assertEquals(0, CommonUtil.parseDateToMillis("not a date"));
        // One calendar day apart gives exactly 86,400,000 ms.
        assertEquals(24L * 3600 * 1000, CommonUtil.parseDateToMillis("2024-03-06") - CommonUtil.parseDateToMillis("2024-03-05"));
    }
}
