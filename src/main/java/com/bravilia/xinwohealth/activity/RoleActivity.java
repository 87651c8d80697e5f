/*
 * Screen for creating, editing or deleting a member profile tied to the bound box, and for
 * uploading the member's avatar. Name, gender, birthday and the checked health grid items are sent
 * as POST parameters by loadData, whose shared callback reads a numeric status from the JSON
 * reply. Gender and birthday are picked in bottom popups built from WheelView lists, and the
 * wheels report back through the two Handlers. Avatar selection runs camera or gallery, then
 * CropImageActivity, then onActivityResult. For a new profile, the avatar upload waits until
 * creation returns the new uuid.
 */
package com.bravilia.xinwohealth.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.adapter.RoleGvAdapter;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.utils.BitmapsUtils;
import com.bravilia.xinwohealth.utils.CommonUtil;
import com.bravilia.xinwohealth.utils.DisplayUtils;
import com.bravilia.xinwohealth.utils.FileUtil;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.StringUtil;
import com.bravilia.xinwohealth.view.CommonDialog;
import com.bravilia.xinwohealth.view.PhotoChooseDialog;
import com.bravilia.xinwohealth.view.SelectableRoundedImageView;
import com.bravilia.xinwohealth.view.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleActivity extends BaseActivity implements PhotoChooseDialog.PhotoDialogListener,CommonDialog.OnCommonDialogListener{
	@ViewInject(R.id.role_back_btn)private ImageView imgBack;
	@ViewInject(R.id.role_title_tv)private TextView tvTitle;
	@ViewInject(R.id.role_header_cimg)private SelectableRoundedImageView imgHeader;
	@ViewInject(R.id.role_date_tv)private TextView tvDate;
	@ViewInject(R.id.role_sexy_tv)private TextView tvSexy;
	@ViewInject(R.id.role_name_edt)private EditText edtName;
	@ViewInject(R.id.role_item_gv)private GridView gvItem;
	@ViewInject(R.id.role_del_btn)private ImageView imgDel;
	@ViewInject(R.id.role_root_rl)private RelativeLayout rootView;
	private ColumValue colum;
	private WheelView dayWheel;
	private RoleInfoModel role;
	private PhotoChooseDialog dialog;
	private RoleGvAdapter madapter;
	/**
	 * Read from the launch intent in onCreate, where it defaults to 1002 when the extra is absent;
	 * only 1001 hides the delete button and changes the title.
	 */
	private int type = 1001;//1001-->添加成员，1002-->个人信息管理
	private CommonDialog commonDialog = null;
	/**
	 * Set when a popup opens and cleared by its commit button; onClick uses them so a tap while a
	 * popup is flagged only clears the flag instead of opening another popup.
	 */
	private boolean isSexyShow = false,isDateShow = false;
	private PopupWindow popup;
	private Calendar mcalendar;	
	private int nowYear;
	/**
	 * Working birthday held while the date popup is open: tempYear and tempMonth come from the
	 * year and month wheel indexes, and tempDay is 1-based.
	 */
	private int tempYear,tempMonth,tempDay;
	private File mCurrentPhotoFile;
	private String mFileName;
	private final static int PHOTO_PICKED_WITH_DATA = 3021;
	private final static int CAMERA_WITH_DATA = 3023;
	private final static int CAMERA_CROP_DATA = 3022;
	private File PHOTO_DIR = null;
	/**
	 * Path of the last cropped avatar image; INFO_UPLOAD sends this file, and add-success uploads
	 * only when it is non-empty.
	 */
	private String lastPath = "";
	private final int INFO_ADD = 12001;
	private final int INFO_UPDATE = 12002;
	private final int INFO_DEL = 12003;
	private final int INFO_UPLOAD = 12005;
	/**
	 * Messages for reply status 1, 2 and 4; loadData overwrites some of them per request type
	 * before sending, so their text depends on the last request built.
	 */
	private String erro_one = "boxId不存在";
	private String erro_two = "用户角色不存在";
	private String erro_three = "缺少必填参数信息";
	private String sucess = "";
	/**
	 * True only when the screen opened without a profile; it defers the avatar upload until the
	 * add request returns a uuid, and INFO_UPLOAD resets it.
	 */
	private boolean isFirst = false;

	
	/**
	 * Receives the gender wheel index: 0 means "男" and any other value "女". Checked grid items are
	 * cleared first because the adapter is refreshed for the new gender.
	 */
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			gvItem.clearChoices();//重置所有选项
			if(msg.what==0){
				tvSexy.setText("男");
				madapter.updateGender("男");
			}else{
				tvSexy.setText("女");
				madapter.updateGender("女");
			}
		}
	};
	/**
	 * Rebuilds the day wheel after a year (1001) or month (1002) change and clamps the day. For
	 * example, with tempDay 31, moving to February of a non-leap year gives sumDays 28, so index
	 * 27 (day 28) is selected. A day change (1003) skips the rebuild. Every message then re-reads
	 * tempDay from the wheel and writes an unpadded "Y-M-D" date such as "1990-2-5".
	 */
	Handler dateHandle = new Handler(){
		public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 1001:
				case 1002:
					int currentDay = tempDay;
					int sumDays = CommonUtil.getDaysByYearMonth(tempYear, tempMonth);
					dayWheel.resetData(getDayData(sumDays));
					dayWheel.setDefault((sumDays<currentDay)?(sumDays-1):(currentDay-1));
					break;
				}
				tempDay = dayWheel.getSelected()+1;
				tvDate.setText(tempYear+"-"+tempMonth+"-"+dayWheel.getSelectedText());
			}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role);
		// The "info" profile is null when creating; initView and the request types that need a
		// uuid depend on this.
		type = getIntent().getIntExtra("type", 1002);
		role = getIntent().getParcelableExtra("info");
		initView();
	}
	private void initView(){
		ViewUtils.inject(this);
		colum = new ColumValue(context);
				
		if(type == 1001){
			tvTitle.setText("创建用户");
			imgDel.setVisibility(View.GONE);
		}
		
		// Initial focus goes to the header image, so the name field does not start focused.
		imgHeader.setFocusableInTouchMode(true);
        imgHeader.setFocusable(true);
        imgHeader.requestFocus();

		mcalendar = Calendar.getInstance();
		nowYear = mcalendar.get(Calendar.YEAR);
		
		// PHOTO_DIR stays null when no download directory is available; doTakePhoto later builds
		// its file under it.
		String photo_dir = FileUtil.getImageDownloadDir(this);
		if (StringUtil.isEmpty(photo_dir)) {
			toastMessage("存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
		ArrayList<String> mlist = new ArrayList<String>();
		String []index = getResources().getStringArray(R.array.health_all);
		for(int i=0;i<index.length;i++)
			mlist.add(index[i]);
		// The adapter gets the gender text currently shown; for an existing profile it is updated
		// again below once the stored gender is applied.
		madapter = new RoleGvAdapter(context,mlist,tvSexy.getText().toString());
		gvItem.setAdapter(madapter);
		if(role!=null){
			edtName.setText(role.getNickname());
			tvSexy.setText(role.getGender()==0?"男":"女");
			madapter.updateGender(tvSexy.getText().toString());
			tvDate.setText(role.getBirthday());
			if(!StringUtil.isEmpty(role.getHealthSummary())){
				// The stored summary is a comma-separated list of grid positions, for example
				// "0,3,5", matching what loadData sends; each entry must parse as an integer.
				String []summary = role.getHealthSummary().split(",");
				for(int i=0;i<summary.length;i++)
					gvItem.setItemChecked(Integer.valueOf(summary[i]), true);
			}
			
			BitmapsUtils bitmapUtils = new BitmapsUtils(RoleActivity.this);
			bitmapUtils.display(imgHeader,URLS.HOST+role.getHeadImage());
		}else{
			isFirst = true;//创建时的初始状态，角色创建成功后再上传头像
		}
		
	}
	/**
	 * 加载数据
	 */
	private void loadData(int infoType){
		// Builds one POST request for the given INFO_* type. Every request carries boxId and the
		// access token, and update, delete and upload also need role's uuid.
		if(!CommonUtil.isNetworkAvailable(context)){
			toastMessage("网络不可用，请检查连接！");
		}else{
			String healthSummary = "";
			// Joins the checked grid positions with trailing commas, so checking positions 0, 3
			// and 5 gives "0,3,5,"; the last comma is trimmed before sending.
			SparseBooleanArray spars = gvItem.getCheckedItemPositions();
			if(spars.toString().equals("{}")){}
			else{
				for(int i=0;i<spars.size();i++){
					if(spars.valueAt(i))
						healthSummary += spars.keyAt(i)+",";
				}
			}
			RequestParams rp = new RequestParams();
			String url = URLS.MEMBERS_ADD;
			switch(infoType){
			case INFO_ADD://添加成员
				rp.addQueryStringParameter("boxId", colum.getBoxId());
				rp.addQueryStringParameter("nickname",edtName.getText().toString());
				// Gender goes to the server as "0" for "男" and "1" otherwise, the reverse of the
				// mapping in initView.
				rp.addQueryStringParameter("gender", tvSexy.getText().toString().equals("男")?"0":"1");
				rp.addQueryStringParameter("birthday", tvDate.getText().toString());
				if(!StringUtil.isEmpty(healthSummary)){
					rp.addQueryStringParameter("healthSummary", healthSummary.substring(0, healthSummary.length()-1));
					logMessage("health--->"+healthSummary.substring(0, healthSummary.length()-1));
				}
				sucess = "角色创建成功！";
				erro_one = "用户昵称已存在！";
				erro_two = "单个盒子最多支持8个用户，已达到最大角色数量限制!";
				break;
			case INFO_UPDATE://更新成员信息
				url = URLS.MEMBERS_UPDATE;
				rp.addQueryStringParameter("boxId", colum.getBoxId());
				rp.addQueryStringParameter("uuid", role.getUuid());
				rp.addQueryStringParameter("nickname",edtName.getText().toString());
				rp.addQueryStringParameter("gender", tvSexy.getText().toString().equals("男")?"0":"1");
				rp.addQueryStringParameter("birthday", tvDate.getText().toString());
				if(!StringUtil.isEmpty(healthSummary)){
					rp.addQueryStringParameter("healthSummary", healthSummary.substring(0, healthSummary.length()-1));
					logMessage("health--->"+healthSummary.substring(0, healthSummary.length()-1));
				}
				sucess = "角色信息修改成功！";
				erro_three = "用户昵称已存在!";
				break;
			case INFO_DEL://删除角色
				url = URLS.MEMBERS_DEL;
				rp.addQueryStringParameter("boxId", colum.getBoxId());
				rp.addQueryStringParameter("uuid", role.getUuid());
				sucess = "角色删除成功！";
				break;
			case INFO_UPLOAD:
				url = URLS.UPLOAD_ROLE_HEADER;
				rp.addQueryStringParameter("boxId", colum.getBoxId());
				rp.addQueryStringParameter("uuid", role.getUuid());
				// The cropped image at lastPath is sent as a multipart body part named "image".
				File file = new File(lastPath);
				rp.addBodyParameter("image", file);
				sucess = "头像上传成功！";
				// When this upload follows creating a new profile, the user sees the creation
				// message instead of the upload message.
				if(isFirst){
					sucess = "角色创建成功！";
					isFirst = false;
				}
				break;
			}
			rp.addQueryStringParameter("token", colum.getAccessToken());
			HTTPUtils.getInstance(getBaseContext()).getHttp().send(
					HttpRequest.HttpMethod.POST,
					url, 
					rp,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								logMessage("role--->"+responseInfo.result);
								JSONObject jo = new JSONObject(responseInfo.result);
								// Status 0 is success. Other codes show the messages prepared for
								// this request type, and any code not listed is ignored.
								switch(jo.getInt("status")){
								case 1:
									toastMessage(erro_one);
									break;
								case 2:
									toastMessage(erro_two);
									break;
								case 4:
									toastMessage(erro_three);
									break;
								case 0:
									// After a successful add with a pending avatar, a stub profile
									// carrying only the returned uuid is created so INFO_UPLOAD
									// can address the new member.
									if(isFirst&&!StringUtil.isEmpty(lastPath)){
										role = new RoleInfoModel();
										role.setUuid(jo.getString("uuid"));
										loadData(INFO_UPLOAD);
									}else{
										toastMessage(sucess);
									}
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
							logMessage("erro:---->"+error.getExceptionCode()+",,"+msg);
							toastMessage("加载失败，请稍候重试！");
						}
					});
		}
	}
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.role_back_btn:
			finish();
			break;
		case R.id.role_del_btn:
			commonDialog = new CommonDialog(context);
			commonDialog.setCancelListen(this);
			commonDialog.setSureListen(this);
			commonDialog.setDialogContent("确定删除该角色？");
			break;
		case R.id.role_header_cimg://上传头像
			// Avatar upload needs a bound box; setIsUpdate marks the shared column values so other
			// screens can refresh.
			if(StringUtil.isEmpty(colum.getBoxId())){
				toastMessage("请绑定设备后再上传头像！");
			}else{
				dialog = new PhotoChooseDialog(context);
				dialog.setTvCamera(this);
				dialog.setTvLibray(this);
				colum.setIsUpdate(true);
			}
			break;
		case R.id.role_sexy_tv:
			if(this.isDateShow)
				this.isDateShow = false;
			else if (isSexyShow) {
				isSexyShow = false;
			}else {
				InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtName.getWindowToken(), 0);
				setSexy(rootView,"男".equals(tvSexy.getText().toString())?0:1);
				isSexyShow = true;
			}
			
			break;
		case R.id.role_date_tv:
			if(this.isSexyShow)
				this.isSexyShow = false;
			else if(this.isDateShow)
				this.isDateShow = false;
			else {
				InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtName.getWindowToken(), 0);
				// The date text must be three "-"-separated integers, as written by dateHandle or
				// loaded from the profile.
				String []date = tvDate.getText().toString().split("-");
				setDate(rootView,Integer.valueOf(date[0]),Integer.valueOf(date[1]),Integer.valueOf(date[2]));
				isDateShow = true;
			}	
			break;
		case R.id.role_save_btn:
			if(StringUtil.isEmpty(colum.getBoxId())){
				toastMessage("请绑定设备后再创建角色！");
			}else{
				// Name and gender must be non-empty. The screen is finished right after the
				// request is sent, and the reply is handled by the callback.
				if(StringUtil.isEmpty(edtName.getText().toString()))
					toastMessage("姓名不可为空！");
				else if(StringUtil.isEmpty(tvSexy.getText().toString()))
					toastMessage("性别不可为空！");
				else{
					if(type == 1001)
						loadData(INFO_ADD);
					else
						loadData(INFO_UPDATE);
					colum.setIsUpdate(true);
					finish();
				}
			}
			break;
		case R.id.common_dialog_sure_tv:
			// Reached from the confirm dialog opened by the delete button; role must be non-null
			// here because the request uses its uuid.
			loadData(INFO_DEL);
			colum.setIsUpdate(true);
			commonDialog.dismiss();
			finish();
			break;
		case R.id.common_dialog_cancel_tv:
			commonDialog.dismiss();
			break;
		case R.id.photo_choose_camera:
			doPickPhotoAction();
			dialog.dismiss();
			break;
		case R.id.photo_choose_libray:
			try {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				startActivityForResult(intent,PHOTO_PICKED_WITH_DATA);
			}catch (ActivityNotFoundException e){
				toastMessage("没有找到照片");
			}
			dialog.dismiss();
			break;

		}
	}
	/**
	 * 
	    * Description:设置性别
	 */
	private void setSexy(View view,int defalut){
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
	 * 
	    * Description:设置日期
	 */
	private void setDate(View view,int defYear,int defMonth,int defDay){
		// Builds the year, month and day wheels. Year index 0 is the current year, counting down
		// to 1900, so a year maps to index nowYear - year. With nowYear 2024, 1990 is index 34. A
		// year later than nowYear falls back to the 1970 position. Month and day below 1 fall back
		// to index 0.
		View contentView = LayoutInflater.from(context).inflate(R.layout.date_popup_window_layout, null);
		WheelView yearWheel = (WheelView) contentView.findViewById(R.id.date_year_wheel);
		WheelView monthWheel = (WheelView) contentView.findViewById(R.id.date_month_wheel);
		dayWheel = (WheelView) contentView.findViewById(R.id.date_day_wheel);
		yearWheel.setData(getYearData());
		monthWheel.setData(getMonthData());
		dayWheel.setData(getDayData(CommonUtil.getDaysByYearMonth(defYear, defMonth)));
		if(nowYear<defYear)
			yearWheel.setDefault(nowYear-1970);//超出范围则重置初始化选项位置
		else
			yearWheel.setDefault(nowYear-defYear);
		
		if(defMonth<1)
			monthWheel.setDefault(0);
		else
			monthWheel.setDefault(defMonth-1);
		if(defDay<1)
			dayWheel.setDefault(0);
		else
			dayWheel.setDefault(defDay-1);
			
		tempYear = defYear;
		tempMonth = defMonth;
		tempDay = defDay;
		
		yearWheel.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				// Converts the year index back to a year using the same descending order as
				// getYearData.
				tempYear = nowYear-id;
				dateHandle.sendEmptyMessage(1001);
			}
			@Override
			public void selecting(int id, String text) {
			}
		});
		monthWheel.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				tempMonth = id+1;
				dateHandle.sendEmptyMessage(1002);
			}
			@Override
			public void selecting(int id, String text) {
			}
		});
		dayWheel.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				tempDay = id+1;
				dateHandle.sendEmptyMessage(1003);
			}
			@Override
			public void selecting(int id, String text) {
			}
		});
		initPopupWindow(contentView, view);
	}
	/**
	 * 初始化一个弹窗
	 */
	private void initPopupWindow(View contentView,View rootView){
		// The popup height is 260dp converted to pixels. Its commit view closes it and clears both
		// flags, so the next tap on either field opens a popup again.
		popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(260, context));
		contentView.findViewById(R.id.commit_tv).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				isSexyShow = isDateShow = false;
				popup.dismiss();
			}
		});
		popup.setAnimationStyle(R.style.MyPopupWindowAnim);
		popup.setTouchable(true);
		// With outside touch enabled and a background set, a tap outside the popup closes it
		// without running the commit handler, so the show flags stay set until the next field tap
		// clears them.
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private ArrayList<String> getYearData(){
		ArrayList<String> list = new ArrayList<String>();
		// Descending years from the current year down to 1900; setDate and the year listener both
		// depend on this order.
		for(int i=nowYear;i>1899;i--)
			list.add(String.valueOf(i));
		return list;
	}
	private ArrayList<String> getMonthData(){
		ArrayList<String> list = new ArrayList<String>();
		for(int i=1;i<=12;i++)
			list.add(String.valueOf(i));
		return list;
	}
	private ArrayList<String> getDayData(int len){
		ArrayList<String> list = new ArrayList<String>();
		for(int i=1;i<=len;i++)
			list.add(String.valueOf(i));
		return list;
	}
	private void doPickPhotoAction() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			toastMessage("没有可用的存储卡");
		}
	}
	/**
	 * Take photo action
	 */
	protected void doTakePhoto() {
		try {
			// The capture is written to a timestamp-named JPEG in PHOTO_DIR, and mCurrentPhotoFile
			// keeps that path for the CAMERA_WITH_DATA result.
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent,CAMERA_WITH_DATA);
		} catch (Exception e) {
			toastMessage("未找到系统相机程序");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Gallery and camera results both go to CropImageActivity, which returns the cropped file
		// path under "PATH" with CAMERA_CROP_DATA.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case PHOTO_PICKED_WITH_DATA:
				Uri uri = mIntent.getData();
				String currentFilePath = getPath(uri);
				if (!StringUtil.isEmpty(currentFilePath)) {					
					Intent cropIntent = new Intent(RoleActivity.this,CropImageActivity.class);
					cropIntent.putExtra("PATH", currentFilePath);
					startActivityForResult(cropIntent,CAMERA_CROP_DATA);
				} else {
					toastMessage("未在存储卡中找到这个文件");
				}
				break;
			case CAMERA_CROP_DATA:	
				lastPath = mIntent.getStringExtra("PATH");
				logMessage("phth--->"+lastPath);
				imgHeader.setImageBitmap(BitmapFactory.decodeFile(lastPath));
				// While creating a new profile, the upload is held back until the add request
				// returns a uuid.
				if(!isFirst)
					loadData(INFO_UPLOAD);
				break;
			case CAMERA_WITH_DATA:
				String photoPath  = mCurrentPhotoFile.getPath();
				Intent photoCropIntent = new Intent(RoleActivity.this,CropImageActivity.class);
				photoCropIntent.putExtra("PATH", photoPath);
				startActivityForResult(photoCropIntent,CAMERA_CROP_DATA);
				break;
			}
		}
	}
	public String getPath(Uri uri)
	{
		String path = null;
		// Resolves a content Uri to a file path through the MediaStore DATA column. A Uri without
		// an authority returns null, and the caller shows a not-found message.
		if (!StringUtil.isEmpty(uri.getAuthority()))
		{
			String[] projection = { MediaStore.Images.Media.DATA };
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
		// Closes the open popup when the screen leaves the foreground.
		if(popup!=null)
			popup.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Back first closes a visible popup and only finishes the screen when none is showing.
		if(popup!=null&&popup.isShowing())
			popup.dismiss();
		else
			super.onBackPressed();
	}
}
