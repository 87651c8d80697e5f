/*
 * Runs the first step of a phone-number flow shared by registration, forgotten password and
 * password change, chosen by the "type" intent extra. The code button checks the number and sends
 * a GET request whose action depends on type. TimeCount is started from that request's onStart,
 * locks the button for 60 seconds and restores it in onFinish. Server replies either store reqId
 * or end the countdown early by calling onFinish and cancel. The commit button packs type, number,
 * code and reqId into a "sign" bundle for SignSecondActivity and finishes this screen.
 */
package com.bravilia.xinwohealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.view.CustomDelEditText;
import com.bravilia.xinwohealth.view.CustomTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一步,输入手机号和验证码
 *
 */
public class SignFirstActivity extends BaseActivity {
    /**
     * Filled by ViewUtils.inject in onCreate; initTitle reads it, so injection must happen before
     * initTitle runs.
     */
    @ViewInject(R.id.sign_root_liner)
    private LinearLayout rootLayout;
    private TextView btnCode;
    private EditText edtCode;
    private CustomDelEditText edtName;
    /**
     * Created in initView, started only from the request's onStart callback, and cancelled on
     * server errors or when the screen is left through commit.
     */
    private TimeCount timeCount;
    /**
     * Compared against LoginActivity.CODE_SIGN and CODE_FORGET; any other value is shown as
     * password change in the title and is sent as a reset in getCode.
     */
    private int type = 0;// 区分注册、忘记密码、修改密码
    /**
     * Set only when the code request replies with status 0; it keeps its empty initial value if
     * commit is pressed before that reply.
     */
    private String reqId = "";// 验证唯一标识
    private String code = "";// 验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        ViewUtils.inject(this);
        // Without the extra, the screen defaults to registration.
        type = getIntent().getIntExtra("type", LoginActivity.CODE_SIGN);
        initView();
        initTitle();
    }

    /**
     * 初始化titlebar
     */
    private void initTitle() {
        CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.sign_titlebar);
        titleBar.setTitleBarColor(getResources().getColor(R.color.transparent));
        switch (type) {
            case LoginActivity.CODE_SIGN:
                titleBar.setTitleText("注册账户");
                break;
            case LoginActivity.CODE_FORGET:
                titleBar.setTitleText("忘记密码");
                break;
            default:
                titleBar.setTitleText("修改密码");
                rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        edtName = (CustomDelEditText) findViewById(R.id.sign_name_et);
        edtCode = (EditText) findViewById(R.id.sign_code_tv);
        btnCode = (TextView) findViewById(R.id.sign_get_code_tv);
        // 60000 ms in total with 1000 ms ticks gives the 60-second lockout shown on the code
        // button.
        timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_get_code_tv:// 获取验证码
                if (!NetworkUtils.isConnected(context)) {
                    toastMessage("无法连接到网络");
                    return;
                }
                // The code request needs exactly 11 characters, so a 10- or 12-character entry is
                // rejected here.
                if (edtName.getText() == null || edtName.length() != 11) {
                    toastMessage("请输入正确的手机号码！");
                    return;
                }
                getCode();
                // The button is locked as soon as the request is queued; only TimeCount.onFinish
                // makes it clickable again, whether the timer calls it or the error paths in
                // getCode do.
                btnCode.setClickable(false);
                btnCode.setBackgroundResource(R.drawable.round_corner_gray_bg);
                break;

            case R.id.sign_commit_btn:// 提交请求
                // Commit accepts 11 or more characters, while the code request above requires
                // exactly 11.
                if (edtName.getText() == null || edtName.length() < 11) {
                    toastMessage("请先输入手机号验证！");
                    return;
                }
                if (edtCode.getText() == null || edtCode.length() == 0) {
                    toastMessage("请先输入验证码！");
                    return;
                }
                // SignSecondActivity reads this bundle back under the key "sign"; the number and
                // the code are both trimmed before being passed on.
                Intent mIntent = new Intent(context, SignSecondActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putString("name", edtName.getText().toString().trim());
                bundle.putString("code", edtCode.getText().toString().trim());
                bundle.putString("reqId", reqId);
                mIntent.putExtra("sign", bundle);
                startActivity(mIntent);
                // Cancelling stops further onTick calls from writing to this screen's button after
                // it finishes.
                timeCount.cancel();
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        String url = URLS.GET_CODE;
        RequestParams rp = new RequestParams();
        // Registration sends action register; forgotten password and password change both send
        // resetPwd to the same URL.
        if (type == LoginActivity.CODE_SIGN) {
            rp.addQueryStringParameter("action", "register");
        } else {
            url = URLS.GET_CODE;
            rp.addQueryStringParameter("action", "resetPwd");
        }
        // The number is sent untrimmed here, unlike the trimmed value that commit hands to the
        // next step.
        rp.addQueryStringParameter("userAccount", edtName.getText().toString());
        HTTPUtils
                .getInstance(getBaseContext())
                .getHttp()
                .send(HttpRequest.HttpMethod.GET, url, rp,
                        new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                // Starting the countdown in onStart ties it to the request
                                // actually being sent rather than to the click.
                                timeCount.start();// 开始计时
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                logMessage("signfirst------>"
                                        + responseInfo.result);
                                try {
                                    JSONObject object = new JSONObject(responseInfo.result);
                                    // Status 3 shows the already-registered message. Calling
                                    // onFinish directly re-enables the button at once, the setText
                                    // after it replaces the retry label, and cancel stops the
                                    // remaining ticks.
                                    if (object.getInt("status") == 3) {
                                        toastMessage("该号码已被注册");
                                        timeCount.onFinish();
                                        btnCode.setText("获取验证码");
                                        timeCount.cancel();
                                    } else if (object.getInt("status") == 0) {
                                        // optString returns an empty string if the reply has no
                                        // reqId.
                                        reqId = object.optString("reqId");
                                    } else {
                                        // Any other status, like the parse error and the transport
                                        // failure below, unlocks the button immediately so the
                                        // user can retry.
                                        toastMessage("加载失败，请稍候重试！");
                                        timeCount.onFinish();
                                        timeCount.cancel();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    logMessage("sign--erro--------->" + e);

                                    timeCount.onFinish();
                                    timeCount.cancel();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                logMessage("signfisr--failure-------------->" + msg);
                                toastMessage("加载失败，请稍候重试！");

                                timeCount.onFinish();
                                timeCount.cancel();
                            }
                        });
    }

    /**
     * 定时器
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Runs both when the 60 seconds elapse and when getCode calls it directly to end the
            // lockout early.
            btnCode.setText("重新验证");
            btnCode.setClickable(true);
            btnCode.setBackgroundResource(R.drawable.round_corner_green_seletor);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates, so 59500 ms remaining is shown as 59 seconds.
            btnCode.setText("等待" + millisUntilFinished / 1000 + "秒");
        }
    }
}
