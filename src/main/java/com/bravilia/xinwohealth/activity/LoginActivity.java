/*
 * Handles sign-in: saved credentials prefill the fields, and the login button validates them and
 * POSTs the account with an MD5 of the password. On status 0 the credentials are saved and a
 * second request fetches the member's box list. That second request picks the next screen:
 * MainActivity if at least one box exists, closing this one, or ChooseBoxActivity otherwise. Both
 * requests drive the same progress button, and HTTP errors, parse errors and login statuses 1 to 3
 * go through loadingFailure, which re-enables the inputs and resets the button a second later
 * through mHandler. The register and forgot-password links open SignFirstActivity with a type
 * code, and pressing back twice within two seconds exits.
 */
package com.bravilia.xinwohealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.common.ActivityManager;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.StringUtil;
import com.bravilia.xinwohealth.view.CustomDelEditText;
import com.bravilia.xinwohealth.view.circleProgressBtn.CircularProgressButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录、注册、忘记密码
 */
public class LoginActivity extends BaseActivity {

    //编辑框
    private CustomDelEditText edtName, edtPwd;
    /**
     * Progress states used here: 0 idle, 50 while a request runs, 100 once the box list arrives,
     * and -1 after a failure.
     */
    private CircularProgressButton btnLogin;

    /**
     * Holder read and written for the account, password, login flag, token and box values.
     */
    private ColumValue colum;

    /**
     * Sent as the type extra so SignFirstActivity receives which link opened it.
     */
    public static final int CODE_SIGN = 10012;
    public static final int CODE_FORGET = 10013;
    public static final int CODE_UPDATE = 10014;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();

    }

    //界面初始化
    private void initView() {
        colum = new ColumValue(context);

        edtName = (CustomDelEditText) findViewById(R.id.login_name_et);
        edtPwd = (CustomDelEditText) findViewById(R.id.login_password_et);
        btnLogin = (CircularProgressButton) findViewById(R.id.login_commit_btn);
        btnLogin.setIndeterminateProgressMode(true);

        //初始化数据
        if (!StringUtil.isEmpty(colum.getUserName())) {
            edtName.setText(colum.getUserName());
        }
        if (!StringUtil.isEmpty(colum.getUserPwd())) {
            edtPwd.setText(colum.getUserPwd());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning here, for example back from ChooseBoxActivity with the button at 100, puts the
        // button back in its idle state.
        btnLogin.setProgress(0);
    }

    public void onClick(View v) {
        // cls and value are set only by the two link cases, because the login case returns before
        // the Intent is built.
        Class<?> cls = null;
        int value = 0;
        switch (v.getId()) {
            case R.id.login_commit_btn://登录
                // The account must have at least 11 characters and the password at least 6;
                // length() counts the characters of the current text.
                if (edtName.getText() == null || edtName.length() < 11) {
                    toastMessage("请输入正确的手机号码！");
                    return;
                }
                if (edtPwd.getText() == null || edtPwd.length() < 6) {
                    toastMessage("请输入不少于六位字符的密码！");
                    return;
                }
                //login
                toLogin();
                return;
            case R.id.login_sign_tv://注册
                value = CODE_SIGN;
                cls = SignFirstActivity.class;
                break;
            case R.id.login_forget_tv://找回密码
                value = CODE_FORGET;
                cls = SignFirstActivity.class;
                break;

        }
        Intent mIntent = new Intent(context, cls);
        mIntent.putExtra("type", value);
        startActivity(mIntent);
    }


    /**
     * 登录
     */
    private void toLogin() {

        // When offline no request is sent and the button stays idle.
        if (!NetworkUtils.isConnected(context)) {
            toastMessage("无法连接到网络");
            return;
        }
        RequestParams rp = new RequestParams();
        String url = URLS.LOGIN;
        rp.addQueryStringParameter("userAccount", edtName.getText().toString());
        // Only the MD5 digest of the password is sent, while the text as typed is what gets saved
        // on success.
        rp.addQueryStringParameter("password", StringUtil.getMD5(edtPwd.getText().toString()));
        HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.POST
                , url, rp, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();

                        // Inputs stay locked while the request runs, so the values saved on
                        // success match the ones that were sent.
                        btnLogin.setProgress(50);
                        edtName.setEnabled(false);
                        edtPwd.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            logMessage("login------>" + responseInfo.result);
                            JSONObject jo = new JSONObject(responseInfo.result);
                            // Status 0 is success; 1, 2 and 3 mean network error, unregistered
                            // number and wrong password, and each resets the form through
                            // loadingFailure.
                            switch (jo.getInt("status")) {
                                case 0:
                                    colum.setUserName(edtName.getText().toString());
                                    colum.setUserPwd(edtPwd.getText().toString());
                                    colum.setIsLogin(true);
                                    // The button stays at 50 and the inputs stay disabled until
                                    // loadData finishes.
                                    loadData();

                                    break;
                                case 1:
                                    loadingFailure();
                                    toastMessage("网络错误，请重试！");
                                    break;
                                case 2:
                                    loadingFailure();
                                    toastMessage("该号码还未被注册！");
                                    break;
                                case 3:
                                    loadingFailure();
                                    toastMessage("密码错误");
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            logMessage("exception----->" + e.toString());
                            toastMessage("网络解析失败，请重试！");
                            loadingFailure();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        logMessage("erro:---->" + error.getExceptionCode() + ",," + msg);
                        toastMessage("加载失败，请稍候重试！");
                        loadingFailure();
                    }
                });
    }

    /**
     * Re-enables input and shows the error state at once; a worker thread then waits one second
     * and posts 1001 so the reset to idle happens on the UI thread.
     */
    private void loadingFailure() {
        edtPwd.setEnabled(true);
        edtName.setEnabled(true);
        btnLogin.setProgress(-1);
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    mHandler.sendEmptyMessage(1001);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Created as a field during construction on the main thread, so it uses the main looper and
     * handleMessage can touch btnLogin; only message 1001 is handled.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    btnLogin.setProgress(0);
                    break;
            }

        }
    };

    /**
     * 登录后获取相关信息
     */
    private void loadData() {
        RequestParams rp = new RequestParams();
        String url = URLS.GET_MEMBER_LIST;
        rp.addQueryStringParameter("userAccount", edtName.getText().toString());
        rp.addQueryStringParameter("token", colum.getAccessToken());
        HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.GET
                , url, rp, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            logMessage("login_data--->" + responseInfo.result);
                            JSONObject jo = new JSONObject(responseInfo.result);
                            JSONArray jsonArray;
                            switch (jo.getInt("status")) {
                                case 0:
                                    // getJSONArray throws when boxes is absent, which lands in the
                                    // catch block and resets the form.
                                    jsonArray = jo.getJSONArray("boxes");
                                    btnLogin.setProgress(100);
                                    // With at least one box, the count and the first box's id are
                                    // saved, MainActivity opens and finish keeps back from
                                    // returning here; with none, the box data is cleared,
                                    // ChooseBoxActivity opens and this screen stays with its
                                    // inputs re-enabled.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        colum.setBoxCount(jo.getInt("boxCount"));
                                        colum.setBoxId(jsonArray.getJSONObject(0).optString("boxId"));
                                        startActivity(new Intent(context, MainActivity.class));
                                        finish();
                                    } else {
                                        colum.setBoxCount(0);
                                        colum.setBoxId("");
                                        startActivity(new Intent(context, ChooseBoxActivity.class));
                                        edtName.setEnabled(true);
                                        edtPwd.setEnabled(true);
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logMessage("exception----->" + e.toString());
                            toastMessage("网络解析失败，请重试！");
                            loadingFailure();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        logMessage("erro:---->" + error.getExceptionCode() + ",," + msg);
                        toastMessage("加载失败，请稍候重试！");
                        loadingFailure();
                    }
                });
    }

    /**
     * 双击退出
     */
    private long exitTime = 0;

    /**
     * A first press, or one more than 2000 ms after the last, shows a hint and records the time;
     * presses at 10,000 and 11,500 ms are 1,500 apart and exit, while 10,000 and 12,500 only
     * repeat the hint. Because exitTime starts at 0, the very first press always shows the hint.
     */
    @Override
    public void onBackPressed() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            toastMessage("再点一次，退出程序！");
            exitTime = System.currentTimeMillis();
        } else {
            ActivityManager.getInstance().exitAllActivityExceptOne();
        }
    }
}
