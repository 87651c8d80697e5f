// Stand-in for xUtils 2's DbUtils: only create(Context) is used; it opens (creates) the app's SQLite database.
package com.lidroid.xutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbUtils {
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context.openOrCreateDatabase("app.db", Context.MODE_PRIVATE, null));
    }
}
