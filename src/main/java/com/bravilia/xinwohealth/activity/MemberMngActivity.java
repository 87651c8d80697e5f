/*
 * Shows the relatives bound to the user's current box, lets a long press unbind one, and opens
 * MemberAddActivity to add another. Every request goes through loadData, whose type argument picks
 * the endpoint and parameters. Its callback refills mlist in place; the adapter holds that same
 * list, so each change is followed by notifyDataSetChanged. ColumValue carries state between
 * screens: a pending member-update type, the box id and box count used to pick a group, and an
 * isUpdate flag. Every request path ends in loadFinish, which resets the refresh and empty-state
 * views.
 */
package com.bravilia.xinwohealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.adapter.MemberMngAdapter;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.utils.CommonUtil;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.StringUtil;
import com.bravilia.xinwohealth.view.CommonDialog;
import com.bravilia.xinwohealth.view.CustomWatingImg;
import com.bravilia.xinwohealth.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberMngActivity extends BaseActivity implements  AdapterView.OnItemLongClickListener, XListView.IXListViewListener{
	@ViewInject(R.id.member_list_lv)
	private XListView mlistView;
	@ViewInject(R.id.member_nodata_tv)
	private TextView tvNodata;
	@ViewInject(R.id.member_mng_wating_img)
	private CustomWatingImg imgWating;
	/**
	 * Built over mlist itself, so the list must be cleared and refilled in place, never replaced.
	 */
	private MemberMngAdapter madapter;
	private ArrayList<RoleInfoModel> mlist = new ArrayList<RoleInfoModel>();
	
	//列表获取亲属信息
	public static final int RELATIVE_GET =1003;
	//获取到列表后，点击添加亲属，添加亲属完成后，更新列表关系
	public static final int RELATIVE_UPDATE = 1005;
	private ColumValue colum;
	//解除亲属之间的绑定关系
	public final int RELATIVE_UNBIND = 1002;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_mng);
		initView();

	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// A nonzero member-update type is consumed once here and reset to 0, so a later return
		// does not reload again. isUpdate is raised so RoleGroupActivity reloads on its next
		// resume.
		if (colum.getMemberUpdate() != 0) {
			loadData(colum.getMemberUpdate(), 0, false);
			colum.setMemberUpdate(0);
			colum.setIsUpdate(true);
		}
	}
	private void initView() {
		ViewUtils.inject(this);
		colum = new ColumValue(context);
		mlistView.setPullRefreshEnable(true);
		mlistView.setPullLoadEnable(false);
		mlistView.setXListViewListener(this);
		madapter = new MemberMngAdapter(context, mlist);
		mlistView.setAdapter(madapter);
		mlistView.setOnItemLongClickListener(this);
		loadData(0, 0,false);
	}
	/**
	 * Opens MemberAddActivity with classFrom set to RELATIVE_UPDATE, whichever view was clicked.
	 */
	public void onClick(View v){
		
		Intent mIntent = new Intent(context,MemberAddActivity.class);
		mIntent.putExtra("classFrom", RELATIVE_UPDATE);
		startActivity(mIntent);
	}
	@Override
	public void onRefresh() {
		// A pull-to-refresh reuses a pending update type without clearing it, so the next onResume
		// still consumes it.
		if (colum.getMemberUpdate() != 0) {
			loadData(colum.getMemberUpdate(), 0, true);
		}else
			loadData(0, 0, true);
	}
	@Override
	public void onLoadMore() {
		
	}
	/**
	 * RELATIVE_UNBIND posts an unbind for mlist[position], and position must be a valid index.
	 * Types 0 and RELATIVE_GET fetch the list for the stored box id. Any other type, such as
	 * RELATIVE_UPDATE, fetches it without a box id.
	 */
	private void loadData(final int type,final int position,final boolean isrefresh) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			toastMessage("网络不可用，请检查连接！");
			// No request is sent, but loadFinish still stops the refresh spinner and updates the
			// empty-state text.
			loadFinish();
		}else {
			RequestParams rp = new RequestParams();
			String url = URLS.GET_RELATIVE_LIST;
			HttpRequest.HttpMethod method = HttpRequest.HttpMethod.GET;
			if (type == RELATIVE_UNBIND) {
				url = URLS.UNBIND_MEMBER;
				method = HttpRequest.HttpMethod.POST;
				rp.addQueryStringParameter("account2unbind", mlist.get(position).getUuid());
				rp.addQueryStringParameter("boxId", colum.getBoxId());
			}else if (type == 0 ||(type == RELATIVE_GET)) {
				rp.addQueryStringParameter("boxId", colum.getBoxId());
			}
			rp.addQueryStringParameter("userAccount", colum.getUserName());
			rp.addQueryStringParameter("token", colum.getAccessToken());

			HTTPUtils.getInstance(getBaseContext()).getHttp().send(method, url, rp, new RequestCallBack<String>() {
				
				@Override
				public void onStart() {
					super.onStart();
					// During a pull-to-refresh the list shows its own progress, so the waiting
					// image is only used for other loads.
					if (!isrefresh) {
						tvNodata.setVisibility(View.GONE);
						imgWating.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						logMessage("membermng--->"+responseInfo.result);
						JSONObject jo = new JSONObject(responseInfo.result);
						switch (jo.getInt("status")) {
						case 0:
							// After a successful unbind the list is reloaded with RELATIVE_GET.
							// Returning here skips loadFinish, because the follow-up request calls
							// it.
							if (type == RELATIVE_UNBIND) {
								loadData(RELATIVE_GET, 0,false);
								toastMessage("已解绑此用户");
								
								return;
							}
							mlist.clear();
							JSONArray jsonArray = jo.getJSONArray("boxGroups");
							if (jsonArray == null || (jsonArray.toString().equals("[]")) ) {
								madapter.notifyDataSetChanged();
								loadFinish();
								return;
							}
							JSONObject jsonObject;
							// More groups than the stored box count, or an explicit update, makes
							// the last group current and stores its box id; otherwise the first
							// group is shown. Example: a stored count of 1 with two groups
							// returned selects index 1.
							if ((jsonArray.length() > colum.getBoxCount())||(type == RELATIVE_UPDATE)) {
								jsonObject = jsonArray.getJSONObject(jsonArray.length()-1);
								colum.setBoxId(jsonObject.optString("boxId"));
								colum.setIsUpdate(true);
							}else {
								jsonObject = jsonArray.getJSONObject(0);
							}
							JSONArray array = jsonObject.getJSONArray("relatives");
							
							for (int i = 0; i < array.length(); i++) {
								JSONObject oj = array.getJSONObject(i);
								// The user's own account is left out, so only other relatives are
								// listed.
								if (oj.getString("account_id").equals(colum.getUserName())) {
									continue;
								}
								RoleInfoModel model = new RoleInfoModel();
								
								if (!StringUtil.isEmpty(oj.getString("nickname"))) {
									model.setNickname(oj.getString("nickname"));
								}
								model.setUuid(oj.getString("account_id"));
								mlist.add(model);
							}
							madapter.notifyDataSetChanged();
							break;
						case 1:
							toastMessage("用户认证信息失败！");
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
						// Status codes other than 0 only show a message, then fall through to this
						// common view reset.
						loadFinish();
					} catch (JSONException e) {
						e.printStackTrace();
						loadFinish();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					loadFinish();
				}
			});
		}
	}
	private void loadFinish() {
		mlistView.stopRefresh();
		// The waiting image is hidden either way; the no-data text appears only when mlist is
		// empty.
		if (mlist != null && (mlist.size()>0)) {
			tvNodata.setVisibility(View.GONE);
			imgWating.setVisibility(View.GONE);
		}else {
			tvNodata.setVisibility(View.VISIBLE);
			imgWating.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		final CommonDialog dialog = new CommonDialog(context);
		dialog.setDialogContent("确定要解绑此亲友账户？");
		dialog.setSureListen(new CommonDialog.OnCommonDialogListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Row positions are one ahead of mlist indexes, so row 1 unbinds mlist[0].
				loadData(RELATIVE_UNBIND,position - 1,false);
			
			}
		});
		dialog.setCancelListen(new CommonDialog.OnCommonDialogListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		return true;
	}
}
