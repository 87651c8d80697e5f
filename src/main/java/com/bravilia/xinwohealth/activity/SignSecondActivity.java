/*
 * Runs the second step of the phone-number flow, reading type, number, code and reqId from the
 * "sign" bundle built by SignFirstActivity. Once the two password fields are non-empty and
 * identical, toSign posts the data with the MD5 of the password, to the registration URL for
 * registration or to the reset URL for any other type. A status 0 reply saves the number and
 * password in ColumValue. Only registration also marks the user as logged in and opens
 * ChooseBoxActivity, and every status 0 case closes the screen. Other listed statuses only show a
 * message and leave the form open.
 */
package com.bravilia.xinwohealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.StringUtil;
import com.bravilia.xinwohealth.view.CustomDelEditText;
import com.bravilia.xinwohealth.view.CustomTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步 ,输入密码
 *
 */
public class SignSecondActivity extends BaseActivity {
    private Button btnCommit;
    /**
     * Assigned in onCreate from the "sign" extra; this screen assumes its caller put that bundle,
     * as SignFirstActivity's commit does, because toSign and the success callback read name, code
     * and reqId from it.
     */
    private Bundle bundle;
    private ColumValue colum;
    private CustomDelEditText edtPwd, edtCheckPwd;
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_second);
        colum = new ColumValue(context);
        bundle = getIntent().getBundleExtra("sign");
        // Type comes from the bundle rather than from a top-level extra, and defaults to
        // registration.
        type = bundle.getInt("type", LoginActivity.CODE_SIGN);
        // initView must run before initTitle, because initTitle sets the text of the btnCommit
        // found there.
        initView();
        initTitle();
    }

    /**
     * 初始化title
     */
    private void initTitle() {
        CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.second_title);
        titleBar.setTitleBarColor(getResources().getColor(R.color.transparent));
        // Any type other than registration or forgotten password is shown as password change, with
        // a white background.
        switch (type) {
            case LoginActivity.CODE_SIGN:
                titleBar.setTitleText("注册账户");
                btnCommit.setText("完成注册");
                break;
            case LoginActivity.CODE_FORGET:
                titleBar.setTitleText("忘记密码");
                btnCommit.setText("立即重置密码");
                break;
            default:
                titleBar.setTitleText("修改密码");
                btnCommit.setText("立即修改密码");
                findViewById(R.id.root_Linear).setBackgroundColor(
                        getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        edtPwd = (CustomDelEditText) findViewById(R.id.second_password_et);
        edtCheckPwd = (CustomDelEditText) findViewById(R.id.second_pwd_check_et);
        btnCommit = (Button) findViewById(R.id.second_commit_btn);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.second_commit_btn:
                // Both fields must be non-empty before they are compared; the comparison is exact,
                // so leading or trailing spaces count.
                if (StringUtil.isEmpty(edtPwd.getText().toString())
                        || StringUtil
                        .isEmpty(edtCheckPwd.getText().toString())) {
                    toastMessage("密码不可为空！");
                    return;
                }
                if (!edtPwd.getText().toString().equals(edtCheckPwd.getText().toString())) {
                    toastMessage("重复密码不一致！");
                    return;
                }
                toSign();
                break;

            default:
                break;
        }
    }

    /**
     * 注册请求
     */
    private void toSign() {
        // Offline, nothing is sent and the typed passwords stay in the form.
        if (!NetworkUtils.isConnected(context)) {
            toastMessage("无法连接到网络");
            return;
        }
        RequestParams rp = new RequestParams();
        String url = URLS.SIGN;
        rp.addQueryStringParameter("userAccount", bundle.getString("name"));
        rp.addQueryStringParameter("reqId", bundle.getString("reqId"));
        rp.addQueryStringParameter("code", bundle.getString("code"));
        // Forgotten password and password change both post to RESET_PWD with the same parameters
        // as registration.
        if (type != LoginActivity.CODE_SIGN)
            url = URLS.RESET_PWD;
        // The confirmation field is hashed; onClick has already made sure it equals the first
        // field.
        rp.addQueryStringParameter("password",
                StringUtil.getMD5(edtCheckPwd.getText().toString()));
        // The parameters go in the query string even though the method is POST.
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
                                logMessage("restul----->" + responseInfo.result);
                                try {
                                    JSONObject object = new JSONObject(responseInfo.result);
                                    // optInt yields 0 when status is missing or not a number, so
                                    // such a reply takes the first branch.
                                    switch (object
                                            .optInt("status")) {
                                        case 0:
                                            colum.setUserName(bundle.getString("name"));
                                            // The entered text, not its MD5, is stored;
                                            // SplashActivity applies getMD5 to it when it logs in
                                            // automatically on a later launch.
                                            colum.setUserPwd(edtPwd.getText().toString());
                                            switch (type) {
                                                case LoginActivity.CODE_SIGN:
                                                    // Only registration sets the login flag, which
                                                    // SplashActivity checks to decide whether to log in
                                                    // automatically.
                                                    colum.setIsLogin(true);
                                                    startActivity(new Intent(context,
                                                            ChooseBoxActivity.class));
                                                    toastMessage("注册成功！");
                                                    break;
                                                case LoginActivity.CODE_FORGET:
                                                    toastMessage("密码重置成功！");
                                                    break;
                                                case LoginActivity.CODE_UPDATE:
                                                    toastMessage("密码修改成功！");
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Finishes for every type once status is 0;
                                            // SignFirstActivity has already finished itself, so
                                            // this returns to whatever screen started the flow.
                                            finish();
                                            break;
                                        // Statuses 1 and 3 show the same wrong-code message; any
                                        // status not listed here shows nothing and leaves the form
                                        // open.
                                        case 1:
                                            toastMessage("验证码错误！");
                                            break;
                                        case 2:
                                            toastMessage("该号码已被注册！");
                                            break;
                                        case 3:
                                            toastMessage("验证码错误！");
                                            break;
                                        case 5:
                                            toastMessage("修改失败，请重试！");
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that is not JSON leaves the form unchanged so the
                                    // user can submit again.
                                    toastMessage("网络解析失败，请重试！");
                                }

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                toastMessage("加载失败，请稍候重试！");
                            }
                        });
    }

}
