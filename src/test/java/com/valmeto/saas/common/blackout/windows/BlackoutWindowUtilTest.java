/*
 * Drives BlackoutWindowUtil against a file in a JUnit temporary directory, calling add, list,
 * test, delete, validate and parse in the order a user of the tooling would. The first test stores
 * a one-time window and a weekly window, then probes timestamps just inside and just outside their
 * bounds. The second test stores one valid window and checks that each malformed add and each
 * out-of-range delete throws. It then re-reads the file to show it still holds one window.
 */
package com.valmeto.saas.common.blackout.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The blackout window file as the agent's tooling edits it: add, list, test and delete windows.
 */
class BlackoutWindowUtilTest {

    /**
     * A fresh directory for each test method, so both tests can use the same file name without
     * seeing each other's windows.
     */
    @TempDir
    Path dir;

    @Test
    void addListTestAndDeleteWindows() throws Exception {
        String file = dir.resolve("blackoutWindows.dat").toString();
        BlackoutWindowUtil.add(file, "onetime", "2030-01-10 08:00:00", "2030-01-10 12:00:00");
        BlackoutWindowUtil.add(file, "Monday", "10:15:00", "10:45:00");
        String list = BlackoutWindowUtil.list(file);
        // The lowercase onetime is listed as OneTime, so list shows the frequency in its
        // normalised form; entries are numbered from 1 in the order they were added.
        assertTrue(list.startsWith("1. RepeatFrequency: OneTime"), list);
        assertTrue(list.contains("2. RepeatFrequency: Monday"), list);

        // 2030-01-10 is a Thursday, 2030-01-14 a Monday
        assertNotNull(BlackoutWindowUtil.test(file, "2030-01-10 12:00:00"));
        // The end bound is inclusive: 12:00:00 matches, but one second later does not.
        assertNull(BlackoutWindowUtil.test(file, "2030-01-10 12:00:01"));
        assertTrue(BlackoutWindowUtil.test(file, "2030-01-14 10:30:00").contains("Monday"));
        assertNull(BlackoutWindowUtil.test(file, "2030-01-14 10:05:00"));
        // The same time of day on the following Tuesday misses, so the weekly window is tied to
        // its weekday and not only to the clock time.
        assertNull(BlackoutWindowUtil.test(file, "2030-01-15 10:30:00"));

        // Delete takes the 1-based position that list shows, as a string; afterwards the Monday
        // window moves up to number 1.
        BlackoutWindowUtil.delete(file, "1");
        assertNull(BlackoutWindowUtil.test(file, "2030-01-10 09:00:00"));
        assertTrue(BlackoutWindowUtil.list(file).startsWith("1. RepeatFrequency: Monday"));
        BlackoutWindowUtil.validate(file);
    }

    @Test
    void badInputIsRefusedAndLeavesTheFileAsItWas() throws Exception {
        String file = dir.resolve("blackoutWindows.dat").toString();
        BlackoutWindowUtil.add(file, "Daily", "01:00:00", "02:00:00");
        assertThrows(Exception.class, () -> BlackoutWindowUtil.add(file, "Hourly", "01:00:00", "02:00:00"));
        assertThrows(Exception.class, () -> BlackoutWindowUtil.add(file, "Daily", "03:00:00", "02:00:00"));
        assertThrows(Exception.class, () -> BlackoutWindowUtil.add(file, "OneTime", "2030-13-01 00:00:00", "2030-12-01 00:00:00"));
        // With one window stored, 2 is past the end and 0 is below the 1-based start, so both
        // deletes must throw.
        assertThrows(Exception.class, () -> BlackoutWindowUtil.delete(file, "2"));
        assertThrows(Exception.class, () -> BlackoutWindowUtil.delete(file, "0"));
        // Reads the raw file back and parses it, so a count of one proves that none of the refused
        // calls wrote a partial entry.
        assertEquals(1, BlackoutWindowUtil.parse(new String(java.nio.file.Files.readAllBytes(dir.resolve("blackoutWindows.dat"))))
                .getBlackoutWindows().size());
    }
}
