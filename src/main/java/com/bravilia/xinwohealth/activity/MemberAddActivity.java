/*
 * Member-authorisation screen that draws a QR code of the user's account name and, while the
 * screen is in front, polls the member list every five seconds for up to three minutes. The first
 * reply fixes a baseline box count, and a later reply with a different count counts as success:
 * the new count and a member-update flag are stored, MainActivity is opened when the screen was
 * started with classFrom 0, and the screen finishes. onResume starts the countdown and onPause
 * cancels it, so polling runs only while the screen is visible.
 */
package com.bravilia.xinwohealth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.utils.CommonUtil;
import com.bravilia.xinwohealth.utils.DisplayUtils;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.StringUtil;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberAddActivity extends BaseActivity {

    @ViewInject(R.id.member_add_code_img)
    private ImageView imgCapture;

    @ViewInject(R.id.member_add_name_tv)
    private TextView tvName;

    private ColumValue colum;
    /**
     * Square QR size in pixels, set once in initView before the first encode.
     */
    private int QR_WIDTH = 0, QR_HEIGHT = 0;
    private TimeCount timeCount;

    /**
     * from comes from the "classFrom" extra; tempCount holds the box count of the first reply and
     * isfirst marks whether that baseline is still missing.
     */
    private int from = 0;
    private int tempCount = 0;
    private boolean isfirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_add);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        colum = new ColumValue(context);
        from = getIntent().getIntExtra("classFrom", 0);
        // Shows the nickname when one is stored, otherwise the account name.
        if (!StringUtil.isEmpty(colum.getNickName())) {
            tvName.setText(colum.getNickName());
        } else {
            tvName.setText(colum.getUserName());
        }
        QR_WIDTH = QR_HEIGHT = DisplayUtils.dip2px(260.0F, context);
        // The QR content is the account name itself; an empty name leaves the image blank.
        createQRImage(colum.getUserName());
        // 3 * 60 * 1000 = 180000 ms in total with a tick every 5000 ms, and each tick sends one
        // poll.
        timeCount = new TimeCount(3 * 60 * 1000, 1000 * 5);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.member_add_scan_tv:
                Intent mIntent = new Intent(context, ScanCodeActivity.class);
                startActivity(mIntent);
                break;
        }
    }

    /**
     * 生成二维码
     */
    public void createQRImage(String url) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 is requested so account names with non-ASCII characters are encoded correctly.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // Pixels are stored row by row; if QR_WIDTH were 780, cell (x=2, y=1) would go to
            // index 1 * 780 + 2 = 782.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    // Set modules become opaque black and the rest opaque white.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride equals the width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            imgCapture.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        // Offline ticks send nothing, and the next tick tries again.
        if (!CommonUtil.isNetworkAvailable(context)) {
            return;
        }
        RequestParams rp = new RequestParams();
        String url = URLS.GET_MEMBER_LIST;
        rp.addQueryStringParameter("userAccount", colum.getUserName());
        rp.addQueryStringParameter("token", colum.getAccessToken());

        HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    logMessage("memberadd--->" + responseInfo.result);
                    JSONObject jo = new JSONObject(responseInfo.result);
                    // The first successful reply only records the baseline and cannot report
                    // success; the baseline survives pause and resume because isfirst is never set
                    // back.
                    if (isfirst) {
                        tempCount = jo.getInt("boxCount");
                        isfirst = false;
                    } else {
                        // Any change counts, up or down; with baseline 1, a reply of 2 stops the
                        // timer, stores 2 and finishes the screen.
                        if (tempCount != jo.getInt("boxCount")) {
                            timeCount.onFinish();
                            timeCount.cancel();
                            colum.setBoxCount(jo.getInt("boxCount"));
                            colum.setMemberUpdate(MemberMngActivity.RELATIVE_UPDATE);
                            toastMessage("受权成功！");
                            // Only the default classFrom of 0 opens MainActivity before finishing;
                            // other callers are simply returned to.
                            if (from == 0) {
                                startActivity(new Intent(context, MainActivity.class));
                            }
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logMessage("exception----->" + e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                logMessage("erro:---->" + error.getExceptionCode() + ",," + msg);
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops polling while the screen is hidden.
        super.onPause();
        timeCount.onFinish();
        timeCount.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the full three-minute countdown.
        timeCount.start();
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
        }

        @Override
        public void onTick(long millisUntilFinished) {// 每个计时间隔轮询一次成员数据

            // Every tick issues one member-list request; replies arrive asynchronously and are
            // compared in loadData's callback.
            loadData();
        }
    }
}
