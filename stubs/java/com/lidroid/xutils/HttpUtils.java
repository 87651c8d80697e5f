// Stand-in for xUtils 2's HttpUtils: a plain HttpURLConnection call on a worker thread,
// the callbacks on the main thread. There is no response cache.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "http-worker");
            t.setDaemon(true);
            return t;
        }
    });

    private int timeout = 15000;

    /**
     * The expiry is ignored; xUtils keeps GET responses cached for that many milliseconds.
     */
    public void configCurrentHttpCacheExpiry(long expiry) {
        // 无缓存
    }

    /**
     * The expiry is ignored, unlike xUtils, where it sets the default cache time for GET
     * responses.
     */
    public void configDefaultHttpCacheExpiry(long expiry) {
        // 无缓存
    }

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, new RequestParams(), callBack);
    }

    public void send(final HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        callBack.onStart();
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpException error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(params.toUrl(url)).openConnection();
                    try {
                        conn.setConnectTimeout(timeout);
                        conn.setReadTimeout(timeout);
                        conn.setRequestMethod(method.name());
                        if (method == HttpMethod.POST) {
                            conn.setDoOutput(true);
                            params.writeBody(conn);
                        }
                        int code = conn.getResponseCode();
                        if (code / 100 == 2) {
                            body = read(conn.getInputStream());
                        } else {
                            error = new HttpException(code, conn.getResponseMessage());
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    error = new HttpException(0, e.toString());
                }
                final String result = body;
                final HttpException failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callBack.onSuccess(new ResponseInfo<String>(result));
                        } else {
                            callBack.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
