/*
 * Lists every member of all the user's boxes with each member's latest health level and test time,
 * and hands the tapped row's index back to the caller through setResult. loadData flattens the
 * boxes' members into mlist in place; the adapter shares that list. For each member, the newest of
 * three records decides the health value. A list passed in the groupInfo extra is shown until the
 * first load replaces it. After the first resume, the screen reloads only while ColumValue's
 * isUpdate flag is set.
 */
package com.bravilia.xinwohealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.adapter.RoleListAdapter;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.model.HealthLevel;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.utils.CommonUtil;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.HealthResultHelper;
import com.bravilia.xinwohealth.utils.StringUtil;
import com.bravilia.xinwohealth.utils.TimeUtils;
import com.bravilia.xinwohealth.view.CustomWatingImg;
import com.bravilia.xinwohealth.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoleGroupActivity extends BaseActivity implements XListView.IXListViewListener ,AdapterView.OnItemClickListener{
	@ViewInject(R.id.group_list_lv)
	private XListView mlistView;
	@ViewInject(R.id.group_list_wating_img)
	private CustomWatingImg imgWating;
	private RoleListAdapter madapter;
	/**
	 * Replaced by the groupInfo extra before the adapter is built, so the adapter and loadData
	 * work on the same list.
	 */
	private ArrayList<RoleInfoModel> mlist = new ArrayList<RoleInfoModel>();
	private ColumValue colum;
	@ViewInject(R.id.group_nodata_ll)
	private LinearLayout nodateLyaout;
	private boolean createRole = false;
	@ViewInject(R.id.role_group_nodata_img)
	private ImageView imgNodata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_group);
		initView();

		
	}

	private void initView() {
		ViewUtils.inject(this);
		colum = new ColumValue(context);
		createRole = getIntent().getBooleanExtra("createRole", false);
		if (getIntent().getParcelableArrayListExtra("groupInfo")!=null) {
			mlist = getIntent().getParcelableArrayListExtra("groupInfo");
		}
		mlistView.setXListViewListener(this);
		mlistView.setPullLoadEnable(false);
		mlistView.setPullRefreshEnable(true);
		madapter = new RoleListAdapter(context, mlist);
		mlistView.setAdapter(madapter);
		mlistView.setOnItemClickListener(this);
		// When nothing was passed in, the no-data layout shows if a role is being created, and the
		// no-data image shows otherwise.
		if ((mlist == null) || mlist.size() ==0) {
			if (createRole) {
				nodateLyaout.setVisibility(View.VISIBLE);
			}else imgNodata.setVisibility(View.VISIBLE);
		}
		loadData(false);
	}
	/**
	 * Skips the reload on the resume that follows onCreate, because initView has already loaded.
	 */
	private boolean firstEnter = true;
	@Override
	protected void onResume() {
		super.onResume();
		if (!firstEnter) {
			// isUpdate is read but not cleared here, so while it stays set every return to this
			// screen reloads.
			if (colum.getIsUpdate()) {
				loadData(false);
			}
		}
		firstEnter  = false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 is not a member; row p returns mlist index p - 1, so row 3 returns 2.
		if (position != 0) {
			Intent mIntent = new Intent();
			mIntent.putExtra("position", position-1);
			 setResult(RESULT_OK,mIntent);
			 finish();
		}
		
	}
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.role_title_back_img:
			finish();
			break;
		default:
			// Any view other than the back image opens RoleActivity with type 1001.
			Intent mIntent = new Intent(context,RoleActivity.class);
			mIntent.putExtra("type", 1001);
			startActivity(mIntent);
			break;
		}
	}
	@Override
	public void onRefresh() {
		loadData(true);
	}

	@Override
	public void onLoadMore() {
	}
	private void loadData(final boolean isrefresh) {
		// Without a network nothing is requested and no message is shown.
		if (!CommonUtil.isNetworkAvailable(context)) {
			loadFinish();
		}else {
			RequestParams rp = new RequestParams();
			String url = URLS.GET_MEMBER_LIST;

			rp.addQueryStringParameter("userAccount", colum.getUserName());
			rp.addQueryStringParameter("token", colum.getAccessToken());
			rp.addQueryStringParameter("boxId", colum.getBoxId());

			HTTPUtils.getInstance(getBaseContext()).getHttp().send(
					HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {
						
					@Override
					public void onStart() {
						super.onStart();
						if (!isrefresh) {
							imgNodata.setVisibility(View.GONE);
							imgWating.setVisibility(View.VISIBLE);
						}
					}
						
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							logMessage("rolegroup--->"+responseInfo.result);
							JSONObject jo = new JSONObject(responseInfo.result);
							switch (jo.getInt("status")) {
							case 0:
								// Members of every box go into one list. A missing key read by
								// getString, getInt or getJSONObject throws, and the catch then
								// ends the load with whatever was added so far.
								mlist.clear();
								JSONArray jsonArray = jo.getJSONArray("boxes");
								//遍历设备，将不同设备的成员放在同一列表展示
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									JSONArray array = jsonObject.getJSONArray("members");
									for (int j = 0; j < array.length(); j++) {
										JSONObject oj = array.getJSONObject(j);
										RoleInfoModel role = new RoleInfoModel();
										role.setUuid(oj.getString("uuid"));
										role.setNickname(oj.getString("nickname"));
										role.setGender(oj.getInt("gender"));
										role.setBirthday(oj.getString("birthday"));
										
										if (!StringUtil.isEmpty(oj.getString("headImage"))) {
											role.setHeadImage(oj.getString("headImage"));
										}
										if (!StringUtil.isEmpty(oj.getString("healthSummary"))) {
											role.setHealthSummary(oj.getString("healthSummary"));
										}
										//标记获取健康时间值数组
										String[] timekey = new String[]{"lastRecord","lastHcgRecord","lastLhRecord"};
										//存储三个健康测试时间
										ArrayList<Long> timeList = new ArrayList<Long>();
										for (int k = 0; k < timekey.length; k++) {
											long stamp = 0;
											// An empty record object counts as no test of that
											// kind and is stored as 0, which keeps the three
											// entries aligned with timekey.
											if (!oj.getJSONObject(timekey[k]).toString().equals("{}")) {
												stamp = oj.getJSONObject(timekey[k]).getLong("timestamp");
											}
											timeList.add(stamp);
										}
										//取健康时间中最大值的下标
										int index = getLastTime(timeList);
										// If all three stamps are 0, no health or time is set.
										// Index 1 or 2 takes the stored level of that record, and
										// index 0 computes the level from age and the lastRecord
										// fields. Example: stamps 100, 300, 200 select index 1,
										// and the time is set to 300.
										if (timeList.get(index) != 0) {
											if (index != 0) {
												//hcg监测/lh监测结果
												role.setHealth(oj.getJSONObject(timekey[index]).getInt("level"));
											}else {
												//根据尿检数据判断健康等级
												HealthLevel resutl = HealthResultHelper.calcHealthLevel((int) TimeUtils.getAge(role.getBirthday()), 
														StringUtil.toHashMap(oj.getJSONObject("lastRecord"))
														);
												role.setHealth(resutl.intValue());
											}
											//设置此人最近一次测试时间
											role.setTime(timeList.get(index));
										}
										mlist.add(role);
									}
								}
								
								// Only a status-0 response with members hides the no-data layout;
								// loadFinish never touches it.
								if ((mlist != null) && (mlist.size()>0)) {
									nodateLyaout.setVisibility(View.GONE);
									imgNodata.setVisibility(View.GONE);
								}
								madapter.notifyDataSetChanged();
								break;
							case 1:
								toastMessage("用户token认证信息失败！");
								break;
							case 2:
								toastMessage("用户账户不存在！");
								break;
							case 4:
								toastMessage("缺少必填参数信息");
								break;
							default:
								break;
							}
							loadFinish();
						} catch (JSONException e) {
							e.printStackTrace();
							logMessage("exception----->"+e.toString());
							// mlist may already be cleared and partly refilled, so the adapter is
							// refreshed to match.
							madapter.notifyDataSetChanged();
							loadFinish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						logMessage("erro:---->"+error.getExceptionCode()+",,"+msg);
						loadFinish();
					}
				});
		}
	}
	/**
	 * Returns the index of the largest of the first three stamps, taking the first one on a tie,
	 * so 500, 500, 0 gives 0. The list needs at least three entries.
	 */
	private int getLastTime(ArrayList<Long> timeList) {
		int index = 0;
		long temp = Math.max(timeList.get(2), Math.max(timeList.get(0), timeList.get(1)));
	   for (int i = 0; i < timeList.size(); i++) {
		if (temp == timeList.get(i)) {
			index = i;
			break;
		}
	}
		return index;
	}
	private void loadFinish() {
		// The waiting image is always hidden; the no-data image shows only when mlist is empty.
		mlistView.stopRefresh();
		if (mlist != null && (mlist.size()>0)) {
			imgWating.setVisibility(View.GONE);
			imgNodata.setVisibility(View.GONE);
		}else {
			imgWating.setVisibility(View.GONE);
			imgNodata.setVisibility(View.VISIBLE);
		}
	}

	



}
