/*
 * Static helpers: a connectivity check through ConnectivityManager and the number of days in a
 * given month.
 */
package com.bravilia.xinwohealth.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;

public class CommonUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself connected; a missing
        // service also gives false.
        return info != null && info.isConnected();
    }

    /** 某年某月（1-12）的天数 */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // clear drops the current date and time, so only the fields set below decide the month.
        cal.clear();
        cal.set(Calendar.YEAR, year);
        // Calendar months are 0-based, so month 2 maps to FEBRUARY, and getActualMaximum then
        // gives 28 or 29 depending on the year.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DATE, 1);
        return cal.getActualMaximum(Calendar.DATE);
    }
}
