/*
 * Shows either a swipeable welcome guide or a short splash, then moves on to the main,
 * box-selection or login screen. The guide appears on first launch, as ColumValue records it, or
 * when the "welcome" extra is set. Otherwise a stored login is replayed against the login URL.
 * Each path except the guide opened with that extra ends by scaling up imgDot with the shared
 * animation, and its end listener reads loadSuccess and the stored box id to pick the next
 * activity. loadSuccess becomes true only when the login reply has status 0, so every other path
 * leads to LoginActivity.
 */
package com.bravilia.xinwohealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.receiver.MyPushIntentService;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面,用来展示app功能
 */
public class SplashActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.welcome_pager)
    private ViewPager pager;
    @ViewInject(R.id.welcome_btn_group)
    private RadioGroup group;
    @ViewInject(R.id.splash_dot_img)
    private ImageView imgDot;
    private ScaleAnimation anim;
    private ColumValue colum;
    /**
     * One page per image; the radio group needs a button at each index, because onPageSelected
     * looks buttons up by page position.
     */
    private int[] welcomeImgs = new int[]{R.mipmap.welcome_one,
            R.mipmap.welcome_two, R.mipmap.welcome_three,
            R.mipmap.welcome_four};
    /**
     * Read in onAnimationEnd; only a login reply with status 0 sets it, so offline starts,
     * failures and the first-run guide all lead to LoginActivity.
     */
    private boolean loadSuccess = false;// 判断登录状态
    /**
     * Set from the "welcome" boolean extra; true forces the guide even after the first launch and
     * makes its last page close the screen.
     */
    private boolean fromAbout = false;// 是否从关于页面进入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ViewUtils.inject(this);
        fromAbout = getIntent().getBooleanExtra("welcome", false);
        // 设置友盟推送消息处理服务
        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
        initView();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        colum = new ColumValue(context);

        // For example, a returning user with the login flag set skips the guide and goes to
        // toLogin; without the flag, the dot animation starts after 2 seconds and, with
        // loadSuccess false, leads to LoginActivity.
        if (!colum.getIsFirstIn() && !fromAbout) {
            pager.setVisibility(View.GONE);
            group.setVisibility(View.GONE);
            if (colum.getIsLogin()) {
                toLogin();
            } else {
                // The runnable uses anim, which is only assigned further down this method; the
                // 2000 ms delay means it runs after initView has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgDot.setVisibility(View.VISIBLE);
                        imgDot.startAnimation(anim);
                    }
                }, 2000);
            }
        } else {
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(this);
            RadioButton tempBtn = (RadioButton) group.getChildAt(0);
            tempBtn.setChecked(true);
            // Cleared at once, so the guide shows only on the first launch unless it is reopened
            // with the welcome extra.
            colum.setIsFirstIn(false);
        }
        // Grows the dot from its own size to 200 times that size around its centre in 300 ms, and
        // fillAfter keeps the enlarged frame on screen until the next activity appears.
        anim = new ScaleAnimation(1.0f, 200, 1.0f, 200,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                colum.setAccessToken("123456");
                Intent mIntent = new Intent();
                logMessage("splash--load---------->"+loadSuccess+",,,,boxid---->"+colum.getBoxId());
                // A status 0 login with a stored box id opens MainActivity, a status 0 login
                // without one opens ChooseBoxActivity, and anything else opens LoginActivity.
                if (loadSuccess && !StringUtil.isEmpty(colum.getBoxId())) {
                    mIntent.setClass(context, MainActivity.class);
                } else if (loadSuccess && StringUtil.isEmpty(colum.getBoxId())) {
                    mIntent.setClass(context, ChooseBoxActivity.class);
                } else {
                    mIntent.setClass(context, LoginActivity.class);
                }
                startActivity(mIntent);
                finish();
                // 渐变动画
                overridePendingTransition(R.anim.alpha_enter_anim,
                        R.anim.alpha_exit_anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 登录请求
     */
    private void toLogin() {
        if (!NetworkUtils.isConnected(context)) {
            loadSuccess = false;
            // 无网络时同样播放动画,进入登录页
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgDot.setVisibility(View.VISIBLE);
                    imgDot.startAnimation(anim);
                }
            }, 2000);
            return;
        }
        RequestParams rp = new RequestParams();
        String url = URLS.LOGIN;
        rp.addQueryStringParameter("userAccount", colum.getUserName());
        // The password is stored as typed, so it is hashed here the same way SignSecondActivity
        // hashed it when it was set.
        rp.addQueryStringParameter("password", StringUtil.getMD5(colum.getUserPwd()));
        HTTPUtils
                .getInstance(getBaseContext())
                .getHttp()
                .send(HttpRequest.HttpMethod.POST, url, rp,
                        new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // The animation starts before the status is parsed; loadSuccess is
                                // reset and then set within this callback, before the end listener
                                // of the 300 ms animation reads it.
                                imgDot.setVisibility(View.VISIBLE);
                                imgDot.startAnimation(anim);
                                loadSuccess = false;
                                try {
                                    logMessage("splash------>" + responseInfo.result);
                                    JSONObject object = new JSONObject(responseInfo.result);
                                    // getInt throws if status is missing, which lands in the catch
                                    // with loadSuccess still false.
                                    switch (object
                                            .getInt("status")) {
                                        case 0:
                                            loadSuccess = true;
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    logMessage("exception----->"+e.toString());
                                }

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // A transport failure still plays the animation, which then opens
                                // LoginActivity.
                                imgDot.setVisibility(View.VISIBLE);
                                imgDot.startAnimation(anim);
                                loadSuccess = false;
                                logMessage("erro:---->"+error.getExceptionCode()+",,"+msg);
                            }
                        });

    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return welcomeImgs.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the pages the pager no longer keeps, so views do not pile up in the
            // container.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(SplashActivity.this);
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            img.setBackgroundResource(welcomeImgs[position]);

            // Only the last page reacts to taps. From the about page it just closes; otherwise it
            // hides the guide and plays the dot animation after 2 seconds, which opens
            // LoginActivity because no login was tried on this path.
            if (position == welcomeImgs.length - 1) {
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fromAbout) {
                            finish();
                        } else {
                            pager.setVisibility(View.GONE);
                            group.setVisibility(View.GONE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    imgDot.setVisibility(View.VISIBLE);
                                    imgDot.startAnimation(anim);
                                }
                            }, 2000);
                        }
                    }
                });
            }
            container.addView(img);
            return img;
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator in step with swipes by checking the radio button at the same index
        // as the page.
        RadioButton btn = (RadioButton) group.getChildAt(position);
        btn.setChecked(true);
    }
}
