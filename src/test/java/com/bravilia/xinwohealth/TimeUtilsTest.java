/*
 * Unit tests for the date and time helpers the charts, calendar and member cards rely on: string
 * formats, whole-hour differences, day stepping, month ends, week days, ages and same-day checks.
 * The `cal` and `at` helpers build exact local times for the inputs.
 */
package com.bravilia.xinwohealth;

import com.bravilia.xinwohealth.utils.TimeUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TimeUtilsTest {

    @Test
    public void formatsAndHourArithmeticAsTheChartReadsThem() {
        long t = at(2024, 2, 5, 9, 7);
        assertEquals("2024-02-05", TimeUtils.stampsToString(t));
        String s = TimeUtils.stampToString(t);
        assertEquals("02/05/2024  09:07:00", s);
        // The date in this format is 10 characters, followed by two spaces, so characters 12 to 14
        // are the hour.
        assertEquals("09", s.substring(12, 14));

        // From Mar 1 00:00 to Mar 8 01:59:59 is 168 h plus 1 h 59 m 59 s; the answer 169 shows
        // partial hours are dropped.
        assertEquals(169, TimeUtils.getHours("03/08/2024  01:59:59", "03/01/2024  00:00:00"));
        // 2024 is a leap year, so a year from its start is 366 × 24 = 8784 hours.
        assertEquals(8784, TimeUtils.getHours("01/01/2025  00:00:00", "01/01/2024  00:00:00"));

        // Seven days back from Feb 5 is Jan 29, given without the year or time.
        assertEquals("01/29", TimeUtils.getNextDay("02/05/2024  10:00:00", "-7"));
        // One day after Feb 28 in the leap year 2024 is Feb 29.
        assertEquals("02/29", TimeUtils.getNextDay("02/28/2024  23:00:00", "1"));
        assertEquals("29", TimeUtils.getEndDateOfMonth("1/02/2024"));
    }

    @Test
    public void daysWeeksAndAgesAsTheCalendarAndCardsReadThem() {
        // A day written without its leading zero still counts as the same date.
        assertEquals(0, TimeUtils.getTwoDay("2024-02-5", "2024-02-05"));
        // Feb 28 to Mar 1 is two days in a leap year.
        assertEquals(2, TimeUtils.getTwoDay("2024-03-01", "2024-02-28"));
        assertEquals("2024-02-01", TimeUtils.getFistDayInMonth(cal(2024, 2, 17)));
        assertEquals(4, TimeUtils.getFistInMonth(cal(2024, 2, 17)));  // Thursday

        assertEquals("星期六", TimeUtils.getWeekStr("2024-02-17"));
        assertEquals("星期日", TimeUtils.getWeekDay(Calendar.SUNDAY));

        Calendar today = Calendar.getInstance();
        Calendar birthday = (Calendar) today.clone();
        birthday.add(Calendar.YEAR, -30);
        // Exactly 30 years back gives 30. Moving the birthday one day later means this year's
        // birthday has not come yet, so the age is 29.
        assertEquals(30, TimeUtils.getAge(new SimpleDateFormat("yyyy-M-d").format(birthday.getTime())));
        birthday.add(Calendar.DATE, 1);
        assertEquals(29, TimeUtils.getAge(new SimpleDateFormat("yyyy-M-d").format(birthday.getTime())));

        // Twenty minutes apart across midnight is not the same day, while times far apart inside
        // one date are.
        assertTrue(TimeUtils.isSampleDay(at(2024, 2, 5, 0, 10), at(2024, 2, 5, 23, 50)));
        assertFalse(TimeUtils.isSampleDay(at(2024, 2, 5, 23, 50), at(2024, 2, 6, 0, 10)));
    }

    private static Calendar cal(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // `clear` zeroes the time fields, so stamps are exact; the month is lowered by one because
        // Calendar months start at 0.
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = cal(year, month, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }
}
