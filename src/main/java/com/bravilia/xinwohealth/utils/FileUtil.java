/*
 * Finds a writable directory for images, creating it when needed, and reports failure as an empty
 * string.
 */
package com.bravilia.xinwohealth.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /** 图片存放目录（应用的外部文件目录，没有时用缓存目录）；无可用存储时返回 "" */
    public static String getImageDownloadDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        // getExternalFilesDir can return null even when storage is mounted, so the cache fallback
        // is used in that case as well.
        if (dir == null) {
            dir = new File(context.getCacheDir(), "images");
        }
        // Failure is an empty string rather than null; the callers shown test it with
        // StringUtil.isEmpty.
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.canWrite() ? dir.getAbsolutePath() : "";
    }
}
