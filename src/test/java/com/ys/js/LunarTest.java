package com.ys.js;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** The lunar day that FansTripActivity shows under each date of its grid. */
public class LunarTest {

    private static String chinaDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 23, 30);
        return new Lunar(calendar).getChinaDay();
    }

    @Test
    public void newYearDaysAreChuYi() {
        int[][] newYears = {{2016, 2, 8}, {2017, 1, 28}, {2018, 2, 16}, {2019, 2, 5}, {2020, 1, 25},
                {2021, 2, 12}, {2022, 2, 1}, {2023, 1, 22}, {2024, 2, 10}, {2025, 1, 29}, {2026, 2, 17},
                {2027, 2, 6}, {2028, 1, 26}, {2029, 2, 13}, {2030, 2, 3}, {2031, 1, 23}};
        for (int[] d : newYears) {
            assertEquals(d[0] + "-" + d[1] + "-" + d[2], "初一", chinaDay(d[0], d[1], d[2]));
        }
        // the eves before: a short and a long twelfth month
        assertEquals("廿九", chinaDay(2016, 2, 7));
        assertEquals("三十", chinaDay(2024, 2, 9));
    }

    @Test
    public void daysAcrossLeapMonths() {
        // 2020 闰四月, 2023 闰二月, 2025 闰六月: the leap month and the month after it
        assertEquals("初一", chinaDay(2020, 5, 23));
        assertEquals("廿九", chinaDay(2020, 6, 20));
        assertEquals("初一", chinaDay(2020, 6, 21));
        assertEquals("初一", chinaDay(2023, 3, 22));
        assertEquals("廿九", chinaDay(2023, 4, 19));
        assertEquals("初一", chinaDay(2023, 4, 20));
        assertEquals("初一", chinaDay(2025, 7, 25));
        assertEquals("初一", chinaDay(2025, 8, 23));
        // 元宵, 端午, 中秋 and the tenth and twentieth day names
        assertEquals("十五", chinaDay(2024, 2, 24));
        assertEquals("初五", chinaDay(2025, 5, 31));
        assertEquals("十五", chinaDay(2024, 9, 17));
        assertEquals("初十", chinaDay(2024, 2, 19));
        assertEquals("二十", chinaDay(2024, 2, 29));
    }
}
