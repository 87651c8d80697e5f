// Stand-in for xUtils 2's DbUtils: create(Context) opens (creates) the app's SQLite database.
package com.lidroid.xutils;

import android.content.Context;

public class DbUtils {
    private DbUtils() {
    }

    public static DbUtils create(Context context) {
        context.openOrCreateDatabase("app.db", Context.MODE_PRIVATE, null).close();
        return new DbUtils();
    }
}
