/*
 * Shows the boxes bound to the signed-in account and lets the user choose the current one. Each
 * onResume fetches the list over HTTP with the stored account and token, fills mlist in place and
 * checks the row that matches the saved box id. Tapping a row saves that id and sets the update
 * flag in ColumValue, and onClick opens DeviceConnectActivity.
 */
package com.bravilia.xinwohealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.adapter.DeviceMngAdapter;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.utils.CommonUtil;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMngActivity extends BaseActivity implements OnItemClickListener {

	private ColumValue colum;
	private DeviceMngAdapter mAdapter;
	/**
	 * Backs mAdapter, so it is cleared and refilled in place and the adapter keeps the same list.
	 */
	private ArrayList<String> mlist = new ArrayList<String>();
	
	@ViewInject(R.id.device_mng_list_lv)
	private ListView mlistView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_mng);
		initView();
	}
	
	private void initView() {
		ViewUtils.inject(this);
		colum = new ColumValue(context);
		mAdapter = new DeviceMngAdapter(context, mlist);
		mlistView.setAdapter(mAdapter);
		mlistView.setOnItemClickListener(this);
	}

	/**
	 * Reloads on every resume, so the list reflects changes made while this screen was hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
	
	public void onClick(View v){
		Intent mIntent = new Intent(context, DeviceConnectActivity.class);
		startActivity(mIntent);
	}
	
	/* 获取设备列表 */
	private void loadData() {
		// With no network it only shows a toast and keeps the current list.
		if (!CommonUtil.isNetworkAvailable(context)) {
			toastMessage("网络不可用，请检查连接！");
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
				JSONObject jo;
				try {
					logMessage("info--->" + responseInfo.result);
					jo = new JSONObject(responseInfo.result);
					int status = jo.getInt("status");
					// Status 0 rebuilds the list; 1, 2 and 4 show a toast; any other value does
					// nothing.
					switch (status) {
					case 0:// 成功
						mlist.clear();
						// Stays at row 0 when no saved id matches, e.g. the saved id is empty or
						// missing from the response.
						int checkedId = 0;
						JSONArray jsonArray = jo.getJSONArray("boxes");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							String boxId = json.getString("boxId");
							mlist.add(boxId);
							
							if(!StringUtil.isEmpty(colum.getBoxId()) && colum.getBoxId().equals(boxId)){
								checkedId = i;
							}
						}
						mAdapter.notifyDataSetChanged();
						mlistView.setItemChecked(checkedId, true);
						break;
					case 1:// 用户token认证信息失败
						toastMessage("用户token认证信息失败！");
						break;
					case 2:// 用户账户不存在
						toastMessage("用户账户不存在！");
						break;
					case 4:// 缺少必填参数信息
						toastMessage("缺少必填参数信息");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					logMessage("exception----->" + e.toString());
					toastMessage("网络解析失败，请重试！");
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				logMessage("erro:---->" +  error.getExceptionCode() + ",," + msg);
				toastMessage("加载失败，请稍候重试！");
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// loadData later matches this saved id to choose the checked row; setIsUpdate(true) marks
		// that the selection changed.
		colum.setBoxId(mlist.get(position));
		toastMessage("已切换成设备：" + mlist.get(position));
		colum.setIsUpdate(true);
	}
}
