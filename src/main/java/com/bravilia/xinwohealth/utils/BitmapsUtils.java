/*
 * Wraps an xUtils BitmapUtils that loads images into ImageViews, showing the default header icon
 * while loading and on failure, decoding to RGB_565 and caching on disk. display hands a view and
 * URL straight to that instance. An inner callback class fades a loaded bitmap in over a
 * transparent layer and logs progress, but display itself does not pass that callback.
 */
package com.bravilia.xinwohealth.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.bravilia.xinwohealth.R;

public class BitmapsUtils {
    /** 图片淡入显示的起始透明图层 */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
    private static final int CACHE_TIME = 24 * 60 * 60 * 1000;// 缓存一天
    private BitmapUtils bitmapUtils;
    private Context mContext;

    public BitmapsUtils(Context context) {
        mContext = context;
        // Each BitmapsUtils builds its own BitmapUtils, so the settings below apply only to images
        // loaded through this instance.
        bitmapUtils = new BitmapUtils(mContext);// 创建实例对象

        // 设置图片加载默认显示图片
        bitmapUtils.configDefaultLoadingImage(R.mipmap.defalut_header_icon);
        // 设置图片加载失败默认显示图片
        bitmapUtils.configDefaultLoadFailedImage(R.mipmap.defalut_header_icon);
        // 设置图片显示为565格式，加快位图处理速度
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // 开启磁盘缓存
        bitmapUtils.configDiskCacheEnabled(true);
    }

    /** 自定义回调方法 ： 实现图片淡入显示功能 */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
        /**
         * Called during a download with total and current byte counts; here it only logs the URI
         * and progress.
         */
        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
            // 加载图片过程中的回调
            Log.v("tag", "loading---->" + uri + current);
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            // 图片加载成功后，设置图片淡入功能
            fadeInDisplay(container, bitmap);
            Log.v("tag", "loaded---->" + uri);
        }

        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
            // 图片加载失败
            Log.v("tag", "loadfaied---->" + uri);
        }
    }

    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        // Layer 0 is the shared transparent drawable and layer 1 the loaded bitmap;
        // startTransition(500) cross-fades from the first to the second over 500 ms.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap)});
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    public void display(ImageView imageView, String url) {
        bitmapUtils.display(imageView, url);
    }

}
