/*
 * Lets the user photograph a QR code with the system camera and binds the text it holds as an
 * account. A click on scan_take_btn runs doTakePhoto, which picks an output file in the image
 * directory, keeps it in mCurrentPhotoFile and starts the camera. onActivityResult then decodes
 * that file with ZXing. If text is found, bindAccount POSTs it along with the user name, token and
 * box id stored in ColumValue. The server's status field chooses the message. On status 0 the
 * screen flags the member list for refresh, returns RESULT_OK and finishes.
 */
package com.bravilia.xinwohealth.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.utils.CommonUtil;
import com.bravilia.xinwohealth.utils.FileUtil;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.StringUtil;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍下亲友的二维码（内容为其账号），把该账号绑定到当前设备
 */
public class ScanCodeActivity extends BaseActivity {

    /**
     * Request code that matches the camera result back to this screen in onActivityResult.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    /**
     * Supplies the user name, access token and box id sent with the bind request, and stores the
     * member-refresh flag after a successful bind.
     */
    private ColumValue colum;
    /**
     * Set in doTakePhoto and read in onActivityResult; it is null until a capture has been
     * started.
     */
    private File mCurrentPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        colum = new ColumValue(context);
    }

    /**
     * Only scan_take_btn is handled; clicks on any other id do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_take_btn:
                doTakePhoto();
                break;
        }
    }

    private void doTakePhoto() {
        // An empty string from getImageDownloadDir means no writable storage, so no capture is
        // started.
        String dir = FileUtil.getImageDownloadDir(this);
        if (StringUtil.isEmpty(dir)) {
            toastMessage("存储卡不存在");
            return;
        }
        mCurrentPhotoFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full-size photo to this file instead of
        // returning a thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
        try {
            // If no app handles image capture, ActivityNotFoundException is reported with a toast.
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            toastMessage("未找到系统相机程序");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers a result that arrives when no capture was started from this
        // instance.
        if (requestCode == CAMERA_WITH_DATA && resultCode == RESULT_OK && mCurrentPhotoFile != null) {
            // The decoded text is used unchanged as the account to bind.
            String account = decodeQRCode(mCurrentPhotoFile.getPath());
            if (StringUtil.isEmpty(account)) {
                toastMessage("未识别到二维码，请重新拍摄");
            } else {
                bindAccount(account);
            }
        }
    }

    /** 识别图片中的二维码，失败返回 null */
    private String decodeQRCode(String path) {
        // Bounds-only decode, used to choose a sample size before loading any pixels.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Halves the image until its longer side is at most 2000 px. E.g. 4000x3000 gives 4000/2 =
        // 2000, so the loop stops at sample 2 and decodes about 2000x1500.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > 2000) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // One ARGB int per pixel, the form RGBLuminanceSource takes. A 2000x1500 image needs
        // 3,000,000 ints, about 12 MB.
        int[] pixels = new int[w * h];
        // A stride of w packs the rows next to each other in the array.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // CHARACTER_SET makes the reader interpret byte-mode text as UTF-8; TRY_HARDER trades
        // speed for a more thorough search.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // HybridBinarizer turns luminance into black and white using local thresholds.
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            // ReaderException covers the not-found, checksum and format errors, and each of them
            // becomes null here.
            return new QRCodeReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void bindAccount(String account) {
        // Checked before building the request, so an offline user gets an immediate message.
        if (!CommonUtil.isNetworkAvailable(context)) {
            toastMessage("网络不可用，请检查连接！");
            return;
        }
        RequestParams rp = new RequestParams();
        // These parameters go into the URL's query string even though the method is POST.
        rp.addQueryStringParameter("userAccount", colum.getUserName());
        rp.addQueryStringParameter("token", colum.getAccessToken());
        rp.addQueryStringParameter("boxId", colum.getBoxId());
        rp.addQueryStringParameter("account2bind", account);
        HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.POST, URLS.BIND_MEMBER, rp,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            logMessage("scancode--->" + responseInfo.result);
                            JSONObject jo = new JSONObject(responseInfo.result);
                            // A missing or non-integer status throws JSONException, which is
                            // handled below as a parse failure.
                            switch (jo.getInt("status")) {
                                case 0:
                                    toastMessage("绑定成功！");
                                    // 亲友列表回到前台时刷新
                                    colum.setMemberUpdate(MemberMngActivity.RELATIVE_GET);
                                    // RESULT_OK tells the caller that a member was added.
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                                // 2 means the scanned account does not exist; any other nonzero
                                // status gets the generic failure message.
                                case 2:
                                    toastMessage("该账户不存在！");
                                    break;
                                default:
                                    toastMessage("绑定失败，请稍候重试！");
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toastMessage("网络解析失败，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network or HTTP failure: it is logged and a toast is shown, and the
                        // screen stays open for another attempt.
                        logMessage("erro:---->" + error.getExceptionCode() + ",," + msg);
                        toastMessage("加载失败，请稍候重试！");
                    }
                });
    }
}
