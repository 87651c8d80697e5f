/*
 * Shows and edits the logged-in account's profile: nickname, gender, birthday and header image. On
 * create it fetches the profile with loadData(100), fills the views and stores the nickname in
 * ColumValue. Leaving through the back image or the back key posts the edited fields with
 * loadData(200). Gender and birthday are picked on WheelView popups built by setSexy and setDate
 * and shown by initPopupWindow; the wheel callbacks post to Handlers that write the choice back
 * into the text views. A camera shot or gallery pick goes to a crop activity, and the returned
 * bitmap is saved as a JPEG, shown and uploaded with loadData(300).
 */
package com.bravilia.xinwohealth.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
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
import com.bravilia.xinwohealth.utils.BitmapsUtils;
import com.bravilia.xinwohealth.utils.CommonUtil;
import com.bravilia.xinwohealth.utils.DisplayUtils;
import com.bravilia.xinwohealth.utils.FileUtil;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.StringUtil;
import com.bravilia.xinwohealth.utils.UpdateManager;
import com.bravilia.xinwohealth.view.PhotoChooseDialog;
import com.bravilia.xinwohealth.view.SelectableRoundedImageView;
import com.bravilia.xinwohealth.view.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The photo dialog is handed this activity as its listener, and onClick also handles the
 * photo_choose_camera and photo_choose_libray ids.
 */
public class UserManageActivity extends BaseActivity implements PhotoChooseDialog.PhotoDialogListener {

    @ViewInject(R.id.user_name_edt)
    private EditText edtName;

    @ViewInject(R.id.user_sexy_tv)
    private TextView tvSexy;

    @ViewInject(R.id.user_date_tv)
    private TextView tvDate;

    @ViewInject(R.id.user_root_view)
    private RelativeLayout rootView;

    @ViewInject(R.id.user_account_tv)
    private TextView tvAccount;

    @ViewInject(R.id.user_header_cimg)
    private SelectableRoundedImageView headerImg;

    /**
     * Supplies the account name and token sent with every request, takes the fetched nickname and
     * is reset on logout.
     */
    private ColumValue colum;

    /**
     * Holds only the most recent gender or date popup; onPause and onBackPressed dismiss it, and
     * its finish button clears both show flags.
     */
    private PopupWindow popup;

    //是否显示性别弹框
    private boolean isSexyShow = false;
    //是否显示日期弹框
    private boolean isDateShow = false;

    private Calendar mcalendar;

    //现在是哪一年
    private int nowYear;

    private PhotoChooseDialog dialog;

    /**
     * Set in onCreate only when FileUtil returns a non-empty directory; it is the parent folder
     * for camera capture files.
     */
    private File PHOTO_DIR = null;

    /**
     * Request codes that onActivityResult uses to tell a gallery pick, a crop result and a camera
     * capture apart; they only need to be distinct.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;

    private static final int CAMERA_CROP_DATA = 3022;

    private static final int CAMERA_WITH_DATA = 3023;

    /**
     * Set before the camera starts and read again when CAMERA_WITH_DATA returns, because the
     * camera writes its image to this file.
     */
    private File mCurrentPhotoFile;

    private String mFileName;

    /**
     * Path of the last cropped header JPEG; loadData(300) refuses to upload while it is empty, and
     * getPath(Bitmap) can set it to null.
     */
    private String lastPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage);
        ViewUtils.inject(this);
        colum = new ColumValue(context);
        mcalendar = Calendar.getInstance();
        // The year wheel counts down from this year, so index 0 is the current year.
        nowYear = mcalendar.get(Calendar.YEAR);
        // When no directory string comes back, a toast is shown and PHOTO_DIR stays null.
        String photo_dir = FileUtil.getImageDownloadDir(UserManageActivity.this);
        if (StringUtil.isEmpty(photo_dir)) {
            toastMessage("存储卡不存在");
        } else {
            PHOTO_DIR = new File(photo_dir);
        }
        // Giving the root layout focus keeps the nickname EditText from taking focus and raising
        // the keyboard on entry.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        tvAccount.setText(colum.getUserName());
        loadData(100);
    }

    // loadType: 100 获取用户信息, 200 更新用户信息, 300 上传头像
    private void loadData(final int loadType) {
        // Without a network the call does nothing and shows no message.
        if(CommonUtil.isNetworkAvailable(context)){
            RequestParams rp = new RequestParams();
            // Type 100, and any type other than 200 or 300, stays a GET on ACCOUNT_GET.
            String url = URLS.ACCOUNT_GET;
            HttpRequest.HttpMethod method = HttpRequest.HttpMethod.GET;
            if(loadType == 200){
                url = URLS.ACCOUNT_UPDATE;
                method = HttpRequest.HttpMethod.POST;
                rp.addQueryStringParameter("nickname",edtName.getText().toString());
                // Gender is sent as "0" when the text is "男" and as "1" for anything else, empty
                // text included.
                rp.addQueryStringParameter("gender", tvSexy.getText().toString().equals("男") ? "0" : "1");
                // The birthday goes out exactly as displayed, in the unpadded year-month-day form
                // the date popup writes, such as "1990-1-5".
                rp.addQueryStringParameter("birthday", tvDate.getText().toString());
            }else if(loadType == 300){
                url = URLS.UPLOAD_HEADIMG;
                // Returns before any request is built if no cropped file path is stored.
                if(StringUtil.isEmpty(lastPath)){
                    toastMessage("图像地址获取失败，请重试！");
                    return;
                }
                File header = new File(lastPath);
                // The file travels as a multipart body part named image, while the account and
                // token stay query parameters.
                rp.addBodyParameter("image",header);
                method = HttpRequest.HttpMethod.POST;
            }
            // Every request type carries the account name and token.
            rp.addQueryStringParameter("userAccount", colum.getUserName());
            rp.addQueryStringParameter("token", colum.getAccessToken());
            HTTPUtils.getInstance(this.getBaseContext()).getHttp().send(method,url,rp,new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();

                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try{
                        logMessage("user--->"+responseInfo.result);
                        JSONObject jo = new JSONObject(responseInfo.result);
                        // Status 0 is success, but only the fetch (type 100) reads the body; a
                        // successful update or upload gives no feedback.
                        switch (jo.getInt("status")){
                            case 0:
                                if(loadType == 100){
                                    String nick = jo.getString("nickname");
                                    // An empty nickname falls back to the account name, in both
                                    // the store and the field.
                                    if(StringUtil.isEmpty(nick)){
                                        colum.setNickName(colum.getUserName());
                                        edtName.setText(colum.getUserName());
                                    }else{
                                        colum.setNickName(nick);
                                        edtName.setText(nick);
                                    }
                                    tvSexy.setText(jo.getInt("gender")==0?"男":"女");
                                    tvDate.setText(jo.getString("birthday"));
                                    BitmapsUtils bitmapUtils = new BitmapsUtils(UserManageActivity.this.context);
                                    // headImage is a path that is appended to URLS.HOST.
                                    bitmapUtils.display(headerImg, URLS.HOST+jo.getString("headImage"));
                                }
                                break;
                            case 1:
                                toastMessage("缺少必填参数信息！");
                                break;
                            case 2:
                                toastMessage("非法访问（token校验失败，TODO)");
                                break;
                            case 3:
                                toastMessage("用户账户不存在");
                                break;
                            // Status values other than 0 to 3 are ignored.
                            default:
                                break;
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                        logMessage("exception----->"+e.toString());
                        toastMessage("网络解析失败，请重试！");
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    logMessage("erro:---->"+ error.getExceptionCode()+",,"+msg);
                    toastMessage("加载失败，请稍候重试！");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the navigation cases break out of the switch and reach the Intent at the end; every
        // other case returns. type stays 0 unless reset-password sets CODE_UPDATE.
        Class<?> cls = null;
        int type = 0;
        switch (v.getId()) {
            case R.id.user_title_back_img:
                // Posts the current nickname, gender and birthday before closing, as onBackPressed
                // does.
                loadData(200);
                finish();
                return;
            case R.id.user_header_cimg:
                // A new dialog is made on each tap, and the field keeps the newest so the photo
                // cases can dismiss it.
                dialog = new PhotoChooseDialog(context);
                dialog.setTvCamera(this);
                dialog.setTvLibray(this);
                return;
            case R.id.user_name_edt:
                //不做任何操作
                return;
            case R.id.user_sexy_tv:
                // If either flag is still set, for example after the date popup was closed by an
                // outside touch, the first tap only clears it and a second tap opens the gender
                // popup.
                if (isDateShow) {
                    isDateShow = false;
                    return;
                }
                if (isSexyShow) {
                    isSexyShow = false;
                    return;
                }
                // Hides the keyboard so it does not cover the popup anchored at the bottom.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtName.getWindowToken(), 0);
                // The wheel starts at index 0 for "男" and at 1 for anything else.
                setSexy(rootView, "男".equals(tvSexy.getText().toString()) ? 0 : 1);
                isSexyShow = true;
                return;
            case R.id.user_date_tv:
                if (isSexyShow) {
                    isSexyShow = false;
                    return;
                }
                if (isDateShow) {
                    isDateShow = false;
                    return;
                }
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(edtName.getWindowToken(), 0);
                // An empty date falls back to "1990-1-1", and the parts are read as year, month
                // and day: "2001-7-15" gives 2001, 7, 15.
                String[] date = (StringUtil.isEmpty(tvDate.getText().toString()) ? "1990-1-1" : tvDate.getText().toString()).split("-");
                setDate(rootView, Integer.valueOf(date[0]), Integer.valueOf(date[1]), Integer.valueOf(date[2]));
                isDateShow = true;
                return;
            case R.id.user_group_manager_tv:
                cls = MemberMngActivity.class;
                break;
            case R.id.user_device_manager_tv:
                cls = DeviceMngActivity.class;
                break;
            case R.id.user_reset_pwd_tv:
                cls = SignFirstActivity.class;
                type = LoginActivity.CODE_UPDATE;
                break;
            case R.id.user_about_us_tv:
                cls = AboutUsActivity.class;
                break;
            case R.id.user_check_version_tv:
                //检测版本
                new UpdateManager(this,true);
                return;
            case R.id.user_out_login_tv:
                // Logout clears the box id, login flag, box count and nickname; this code leaves
                // the account name and token as they are.
                colum.setBoxId(null);
                colum.setIsLogin(false);
                colum.setBoxCount(0);
                colum.setNickName(null);
                startActivity(new Intent(context,LoginActivity.class));
                finish();
                return;
            case R.id.photo_choose_camera:
                dialog.dismiss();
                doPickPhotoAction();
                return;
            case R.id.photo_choose_libray:
                dialog.dismiss();
                try {
                    // Picks from external image media; if no app handles the pick, the catch shows
                    // a toast.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                } catch (ActivityNotFoundException e) {
                    toastMessage("没有找到照片");
                }
                return;
            default:
                break;
        }
        // The extra key "type" carries 0, or CODE_UPDATE for password reset.
        Intent mIntent = new Intent(context, cls);
        mIntent.putExtra("type", type);
        startActivity(mIntent);
    }

    /**
     * 设置性别弹框
     *
     * @param defalut 默认性别
     */
    private void setSexy(View view, int defalut) {
        // A two-entry wheel ("男" at 0, "女" at 1); the index chosen at the end of a scroll is
        // posted to mHandle as msg.what.
        View contentView = LayoutInflater.from(context).inflate(R.layout.sexy_popupwindow_layout, null);
        WheelView wheel = (WheelView) contentView.findViewById(R.id.sexy_popup_wheelview);
        ArrayList<String> sexyList = new ArrayList<String>();
        sexyList.add("男");
        sexyList.add("女");
        wheel.setData(sexyList);
        wheel.setDefault(defalut);
        wheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                mHandle.sendEmptyMessage(id);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        initPopupWindow(contentView, view);

    }

    /**
     * what 0 writes "男", and any other index writes "女".
     */
    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                tvSexy.setText("男");
            } else {
                tvSexy.setText("女");
            }
        }
    };

    /**
     * Working date shared by the wheel callbacks and dateHandle. setDate seeds it, and dateHandle
     * reads it to rebuild the day wheel and the text.
     */
    private int tempYear, tempMonth, tempDay;
    private WheelView dayWheel;

    /**
     * A year or month change rebuilds the day list for that month's length and keeps the chosen
     * day where possible. Every message then rewrites tvDate as year-month-day.
     */
    Handler dateHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001://年修改
                case 1002://月修改
                    int currentDay = tempDay;
                    int sumDays = CommonUtil.getDaysByYearMonth(tempYear, tempMonth);
                    dayWheel.resetData(getDayData(sumDays));
                    // Clamps the day. For example, tempDay 31 with a month for which
                    // getDaysByYearMonth returns 28 selects index 27, which is day 28; otherwise
                    // index tempDay-1 keeps the same day.
                    dayWheel.setDefault(sumDays < currentDay ? (sumDays - 1) : (currentDay - 1));
                    break;
                case 1003:
                    break;
            }
            // tempDay is read back from the wheel so a clamped day carries into the next change.
            tempDay = dayWheel.getSelected() + 1;
            tvDate.setText(tempYear + "-" + tempMonth + "-" + dayWheel.getSelectedText());
        }
    };

    /**
     * 设置日期弹框
     *
     * @param defYear  年
     * @param defMonth 月
     * @param defDay   日
     */
    private void setDate(View view, int defYear, int defMonth, int defDay) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.date_popup_window_layout, null);
        WheelView yearWheel = (WheelView) contentView.findViewById(R.id.date_year_wheel);
        WheelView monthWheel = (WheelView) contentView.findViewById(R.id.date_month_wheel);
        // Kept in a field because dateHandle resets and reads this wheel after year or month
        // changes.
        dayWheel = (WheelView) contentView.findViewById(R.id.date_day_wheel);
        yearWheel.setData(getYearData());
        monthWheel.setData(getMonthData());
        dayWheel.setData(getDayData(CommonUtil.getDaysByYearMonth(defYear, defMonth)));
        // Years run down from nowYear, so the index is nowYear minus the year: a birthday year of
        // nowYear-30 sits at index 30. A year after nowYear selects 1970 instead.
        if (nowYear < defYear) {
            yearWheel.setDefault(nowYear - 1970);
        } else {
            yearWheel.setDefault(nowYear - defYear);
        }

        if (defMonth < 1) {
            monthWheel.setDefault(0);
        }
        monthWheel.setDefault(defMonth - 1);
        if (defDay < 1) {
            dayWheel.setDefault(0);
        }
        dayWheel.setDefault(defDay - 1);

        // Seeds the working date so a change on one wheel combines with the others' starting
        // values.
        tempYear = defYear;
        tempMonth = defMonth;
        tempDay = defDay;

        yearWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // Turns the year wheel's index back into a year, since index 0 is nowYear.
                tempYear = nowYear - id;
                dateHandle.sendEmptyMessage(1001);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });

        monthWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // Month indexes are 0-based, so index 0 becomes month 1.
                tempMonth = id + 1;
                dateHandle.sendEmptyMessage(1002);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });


        dayWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                tempDay = id + 1;
                dateHandle.sendEmptyMessage(1003);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });

        initPopupWindow(contentView, view);


    }

    /**
     * 给PopupWindow加"完成"按钮
     *
     * @param contentView popup布局
     * @param rootView    页面根布局
     */
    private void initPopupWindow(View contentView, View rootView) {
        // Full width and 260dp tall, converted to pixels for this screen.
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(260, context));
        contentView.findViewById(R.id.commit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags here means the next tap on gender or date opens its popup at
                // once.
                isSexyShow = isDateShow = false;
                popup.dismiss();
            }
        });
        popup.setAnimationStyle(R.style.MyPopupWindowAnim);
        popup.setTouchable(true); // 设置popupwindow可点击
        popup.setOutsideTouchable(true); // 设置popupwindow外部可点击
        popup.setBackgroundDrawable(new BitmapDrawable()); // 设置背景，外部点击才能关闭
        popup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    /**
     * 获取年份数据
     *
     * @return 年份集合
     */
    private ArrayList<String> getYearData() {
        ArrayList<String> list = new ArrayList<String>();
        // From nowYear down to 1900 inclusive, so list index i is year nowYear-i, which setDate
        // and the year listener both rely on.
        for (int i = nowYear; i > 1899; i--) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * 获取月份数据
     *
     * @return 月份集合
     */
    private ArrayList<String> getMonthData() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * 获取日期数据
     *
     * @return 日期集合
     */
    private ArrayList<String> getDayData(int len) {
        ArrayList<String> list = new ArrayList<String>();
        // Days 1 to len; a len of 0 or less gives an empty list.
        for (int i = 1; i <= len; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }


    /**
     * 调用相机
     */
    private void doPickPhotoAction() {
        String status = Environment.getExternalStorageState();
        // The capture file lives on external storage, so the camera is started only when the
        // storage is mounted.
        if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
            doTakePhoto(); // 用户点击了从照相机获取
        } else {
            toastMessage("没有可用的存储卡");
        }
    }

    /**
     * 从相机获取图片
     */
    protected void doTakePhoto() {
        try {
            // Names the file after the current time in milliseconds, so each shot gets a new file.
            mFileName = System.currentTimeMillis() + ".jpg";
            mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            // With EXTRA_OUTPUT the camera writes to this file, so the result is read from
            // mCurrentPhotoFile rather than from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (Exception e) {
            toastMessage("未找到系统相机程序");
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        logMessage("resultcode------>" + resultCode);
        // Any cancelled or failed step, whether pick, capture or crop, ends the chain here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA: // 调用Gallery返回的
                // Asks a crop activity for a 1:1, 320x320 result with return-data set, so the
                // cropped bitmap comes back in the "data" extra handled under CAMERA_CROP_DATA.
                Intent innerIntent = new Intent("com.android.camera.action.CROP");
                innerIntent.setDataAndType(mIntent.getData(), "image/*");
                innerIntent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
                innerIntent.putExtra("aspectX", 1); // 放大缩小比例的X
                innerIntent.putExtra("aspectY", 1);// 放大缩小比例的Y 这里比例为1:1
                innerIntent.putExtra("outputX", 320);  //这个是限制输出图片大小
                innerIntent.putExtra("outputY", 320);
                innerIntent.putExtra("return-data", true);
                innerIntent.putExtra("scale", true);
                startActivityForResult(innerIntent, CAMERA_CROP_DATA);
                break;
            case CAMERA_WITH_DATA: // 照相机程序返回的,再次调用图片剪辑程序去修剪图片
                Intent cameraIntent = new Intent("com.android.camera.action.CROP");
                // Crops the file the camera wrote, whose path was set in doTakePhoto.
                cameraIntent.setDataAndType(Uri.fromFile(mCurrentPhotoFile), "image/*");
                cameraIntent.putExtra("crop", "true");
                cameraIntent.putExtra("aspectX", 1);
                cameraIntent.putExtra("aspectY", 1);
                cameraIntent.putExtra("outputX", 320);
                cameraIntent.putExtra("outputY", 320);
                cameraIntent.putExtra("return-data", true);
                cameraIntent.putExtra("scale", true);
                startActivityForResult(cameraIntent, CAMERA_CROP_DATA);
                break;
            case CAMERA_CROP_DATA: //取得裁剪后的图片
                // getPath returns null when the bitmap is missing or cannot be saved, and
                // loadData(300) then shows a retry toast instead of uploading.
                Bitmap bm = mIntent.getParcelableExtra("data");
                lastPath = getPath(bm);
                logMessage("phth--->" + lastPath);

                // Shows the local file at once, while the upload runs separately.
                BitmapUtils bitmapUtils = new BitmapUtils(context);
                bitmapUtils.display(headerImg, lastPath);
                loadData(300);
                break;
            default:
                break;
        }
    }

    private String getPath(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // A single folder level under the external storage root, made with mkdir when it is
        // missing.
        File temp = new File(Environment.getExternalStorageDirectory().getPath() + "/com.bravilia.health/");
        if (!temp.exists()) {
            temp.mkdir();
        }
        File tempFile = new File(temp.getAbsolutePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
        try (FileOutputStream foutput = new FileOutputStream(tempFile)) {
            // Saves at JPEG quality 100 and returns the path only when compress reports success;
            // otherwise the method falls through to null. The stream is closed either way.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput)) {
                return tempFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 得到真实路径
     *
     * @param uri Uri地址
     * @return 返回真实路径
     */
    public String getPath(Uri uri) {
        String path = null;
        // A uri with no authority yields null; otherwise the method queries the DATA column and
        // reads the first row.
        if (StringUtil.isEmpty(uri.getAuthority())) {
            path = null;
        } else {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }
        return path;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any popup so it does not stay attached to a paused window.
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press with a popup open only closes it; only a back press with no popup showing
        // posts the update and leaves.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else {
            loadData(200);
            super.onBackPressed();
        }
    }
}
