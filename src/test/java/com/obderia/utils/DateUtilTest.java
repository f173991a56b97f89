/*
 * Checks DateUtil on dates written as yyyy年MM月dd日.
 */
package com.obderia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void countsDaysEitherWayAndComparesDates() {
        // The distance is absolute: January 1 to February 1 is 31 days. 2025-01-01 back to
        // 2024-01-01 is 366 because 2024 is a leap year. Unparsable input gives 0.
        assertEquals(31, DateUtil.getDistDates("2024年01月01日", "2024年02月01日"));
        assertEquals(366, DateUtil.getDistDates("2025年01月01日", "2024年01月01日"));
        assertEquals(0, DateUtil.getDistDates("not a date", "2024年01月01日"));
        assertEquals(1, DateUtil.compareTo("2024年03月02日", "2024年03月01日"));
        assertEquals(-1, DateUtil.compareTo("2024年03月01日", "2024年03月02日"));
        assertEquals(0, DateUtil.compareTo("2024年03月01日", "2024年03月01日"));
    }
}
