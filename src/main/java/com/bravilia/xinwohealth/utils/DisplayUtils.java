/*
 * Converts dp and sp to pixels using the display's density factors, and reads the screen width in
 * pixels.
 */
package com.bravilia.xinwohealth.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dip2px(float dipValue, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int sp2px(float spValue, Context context) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
