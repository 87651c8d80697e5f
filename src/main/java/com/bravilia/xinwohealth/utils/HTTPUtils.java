/*
 * Keeps one shared xUtils HttpUtils with HTTP caching off (expiry 0) and a 10,000 ms timeout,
 * created by the first getInstance call.
 */
package com.bravilia.xinwohealth.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

public class HTTPUtils {
	public HttpUtils hu;
	public static HTTPUtils http;

	public static HTTPUtils getInstance(Context context) {
		if (http == null)
			http = new HTTPUtils(context);
		return http;
	}

	public HTTPUtils(Context ctx) {
		hu = new HttpUtils();

		// 设置当前请求的缓存时间
		hu.configCurrentHttpCacheExpiry(0);
		// 设置默认请求的缓存时间
		hu.configDefaultHttpCacheExpiry(0);
		// 设置连接超时的超时时间
		hu.configTimeout(10000);
	}

	public HttpUtils getHttp() {
		return hu;
	}
}
