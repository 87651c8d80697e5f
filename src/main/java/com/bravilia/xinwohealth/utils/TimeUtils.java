/*
 * Date helpers built on SimpleDateFormat and Calendar. They format timestamps, take differences in
 * hours or days between formatted strings, shift a date, give month lengths, weekday names and
 * age, and tell whether two timestamps fall on the same day. Each call creates its own
 * SimpleDateFormat. getHours and getTwoDay parse both strings in UTC, so daylight-saving shifts
 * don't distort the difference; the other methods use the default time zone. Date parse errors are
 * caught and turned into 0, "0" or an empty string.
 */
package com.bravilia.xinwohealth.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Indexed by DAY_OF_WEEK minus SUNDAY, so Sunday is index 0.
     */
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** 时间戳 -> yyyy-MM-dd */
    public static String stampsToString(long stamp) {
        // Uses the default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(stamp));
    }

    /** 时间戳 -> MM/dd/yyyy  HH:mm:ss（两个空格，小时在 12-14 位） */
    public static String stampToString(long stamp) {
        return new SimpleDateFormat("MM/dd/yyyy  HH:mm:ss").format(new Date(stamp));
    }

    /** b 到 a 的整小时数，格式 MM/dd/yyyy  HH:mm:ss */
    public static long getHours(String a, String b) {
        SimpleDateFormat f = utc("MM/dd/yyyy  HH:mm:ss");
        try {
            // Integer division truncates toward zero, so 90 minutes gives 1, and the result is
            // negative when a is earlier than b.
            return (f.parse(a).getTime() - f.parse(b).getTime()) / (60 * 60 * 1000);
        } catch (ParseException e) {
            // If either string fails to parse the result is 0, the same as for equal times.
            return 0;
        }
    }

    /** date（MM/dd/yyyy...）前后 n 天，返回 MM/dd */
    public static String getNextDay(String date, String n) {
        try {
            Calendar cal = Calendar.getInstance();
            // parse reads only the MM/dd/yyyy prefix, so trailing time text such as the output of
            // stampToString is ignored.
            cal.setTime(new SimpleDateFormat("MM/dd/yyyy").parse(date));
            // n may carry spaces and a sign; a non-numeric n throws NumberFormatException, which
            // this catch does not handle. Calendar rolls the result across month and year ends.
            cal.add(Calendar.DATE, Integer.parseInt(n.trim()));
            return new SimpleDateFormat("MM/dd").format(cal.getTime());
        } catch (ParseException e) {
            return "";
        }
    }

    /** d/MM/yyyy 所在月的天数 */
    public static String getEndDateOfMonth(String date) {
        try {
            Calendar cal = Calendar.getInstance();
            // Only the month and year matter here; the parsed day just has to be valid for that
            // month.
            cal.setTime(new SimpleDateFormat("d/MM/yyyy").parse(date));
            return String.valueOf(cal.getActualMaximum(Calendar.DATE));
        } catch (ParseException e) {
            return "0";
        }
    }

    /** b 到 a 的天数，格式 yyyy-MM-d */
    public static long getTwoDay(String a, String b) {
        SimpleDateFormat f = utc("yyyy-MM-dd");
        try {
            // Both dates are midnight UTC, so the difference is an exact multiple of a day.
            return (f.parse(a).getTime() - f.parse(b).getTime()) / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 所在月第一天 yyyy-MM-01 */
    public static String getFistDayInMonth(Calendar cal) {
        // Only the year and month come from the calendar; the day is appended literally.
        return new SimpleDateFormat("yyyy-MM").format(cal.getTime()) + "-01";
    }

    /** 所在月 1 号在日历中的列（周日为 0） */
    public static int getFistInMonth(Calendar cal) {
        // Cloned so that the caller's calendar is not moved to day 1.
        Calendar c = (Calendar) cal.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // SUNDAY is 1, so Sunday gives column 0 and Saturday column 6 in a Sunday-first grid.
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /** yyyy-MM-dd -> 星期X */
    public static String getWeekStr(String date) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            return getWeekDay(cal.get(Calendar.DAY_OF_WEEK));
        } catch (ParseException e) {
            return "";
        }
    }

    /** Calendar.DAY_OF_WEEK -> 星期X */
    public static String getWeekDay(int dayOfWeek) {
        // Expects DAY_OF_WEEK values 1 (SUNDAY) to 7 (SATURDAY), which map to indices 0 to 6.
        return WEEKS[(dayOfWeek - Calendar.SUNDAY) % 7];
    }

    /** 生日 yyyy-M-d 到今天的周岁 */
    public static long getAge(String birthday) {
        try {
            Calendar birth = Calendar.getInstance();
            // The pattern yyyy-M-d also parses zero-padded months and days.
            birth.setTime(new SimpleDateFormat("yyyy-M-d").parse(birthday));
            Calendar now = Calendar.getInstance();
            long age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            // Month*100+day orders dates within a year. E.g. a birthday in month 5 on day 20 gives
            // 520; today at 519 is earlier, so the birthday hasn't come yet and one year is
            // subtracted.
            int nowMd = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
            int birthMd = (birth.get(Calendar.MONTH) + 1) * 100 + birth.get(Calendar.DAY_OF_MONTH);
            if (nowMd < birthMd) {
                age--;
            }
            return age;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 两个时间戳是否同一天 */
    public static boolean isSampleDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        // Compares the year and the day of year in the default zone, so the answer depends on the
        // device's time zone.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        // UTC has no daylight saving, so every day lasts exactly 24 hours in the differences
        // above.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
}
