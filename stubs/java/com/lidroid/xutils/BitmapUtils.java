// Stand-in for xUtils 2's BitmapUtils: loads an image from an http(s) URL or a file path on a worker
// thread and shows it in an ImageView; keeps loaded bitmaps in memory (no disk cache).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
    /**
     * Bitmaps stay here until this object is dropped, unlike xUtils, which bounds its memory
     * cache.
     */
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    // 每个 ImageView 最后要显示的地址（列表复用时丢弃旧结果）
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    private int loadingRes;
    private int failedRes;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public BitmapUtils(Context context) {
    }

    public void configDefaultLoadingImage(int resId) {
        loadingRes = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        failedRes = resId;
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    /**
     * The flag is ignored and nothing is written to disk, whereas in xUtils it turns the disk
     * cache on or off.
     */
    public void configDiskCacheEnabled(boolean enabled) {
    }

    public void display(final ImageView view, final String uri) {
        Bitmap cached = cache.get(uri);
        if (cached != null) {
            pending.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        if (loadingRes != 0) {
            view.setImageResource(loadingRes);
        }
        pending.put(view, uri);
        final Bitmap.Config config = bitmapConfig;
        HttpUtils.POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bm = load(uri, config);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!pending.containsKey(view) || !TextUtils.equals(uri, pending.get(view))) {
                            return;
                        }
                        pending.remove(view);
                        if (bm != null) {
                            cache.put(uri, bm);
                            view.setImageBitmap(bm);
                        } else if (failedRes != 0) {
                            view.setImageResource(failedRes);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String uri, Bitmap.Config config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = config;
        try {
            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                return BitmapFactory.decodeFile(uri, opts);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in, null, opts);
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
