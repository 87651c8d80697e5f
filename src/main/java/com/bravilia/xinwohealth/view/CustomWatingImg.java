/*
 * Loading indicator that inflates an image and a text into this RelativeLayout and sets the image
 * spinning without end as soon as it is built. Every constructor runs the same setup, so the
 * animation starts however the view is created.
 */
package com.bravilia.xinwohealth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravilia.xinwohealth.R;

public class CustomWatingImg extends RelativeLayout{
    private Context context;
    private LayoutInflater inflater;

    private ImageView watingImg;
    private TextView watingTv;

    public CustomWatingImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    public CustomWatingImg(Context context) {
        super(context);
        this.context = context;
        initView(null);
    }

    public CustomWatingImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_wating_layout, this);

        watingImg = (ImageView) v.findViewById(R.id.custom_wating_img);
        watingTv = (TextView) v.findViewById(R.id.custom_wating_tv);

        // Turns about the image's own centre (0.5 of its width and height). It ends at 359 rather
        // than 360 so the last frame does not repeat the first when each cycle restarts at 0.
        RotateAnimation rotateAnimation = new RotateAnimation(0,359,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn every 1000 ms.
        rotateAnimation.setDuration(1000);
        //匀速旋转
        rotateAnimation.setInterpolator(new LinearInterpolator());
        //循环动画
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        //重启动画从头开始执行
        rotateAnimation.setRepeatMode(Animation.RESTART);
        // Started during construction, and this class has no method that stops it.
        watingImg.startAnimation(rotateAnimation);
    }
}
