/*
 * Shows one member's past test results as a list grouped by day, newest first. initView reads the
 * role from the intent, wires pull-to-refresh and item clicks, then calls loadData, which sends a
 * GET with the stored account, token, optional box id and the member's uuid. On status 0 each
 * entry becomes a type 1000 row holding a health level computed from the member's age, then the
 * rows are sorted by time and type 1001 date rows are inserted where the day changes. loadFinish
 * settles the spinner and empty text, and tapping a result row returns its timestamp to the
 * caller.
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
import com.bravilia.xinwohealth.adapter.TestListAdapter;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.model.HealthLevel;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.model.TestResultModel;
import com.bravilia.xinwohealth.utils.CommonUtil;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.HealthResultHelper;
import com.bravilia.xinwohealth.utils.StringUtil;
import com.bravilia.xinwohealth.utils.TimeUtils;
import com.bravilia.xinwohealth.view.CustomWatingImg;
import com.bravilia.xinwohealth.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *测试列表 
 */

public class TestListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Holds both result rows (type 1000) and date rows (type 1001); the adapter is built on this
	 * same list, so edits appear only after notifyDataSetChanged.
	 */
	private ArrayList<TestResultModel> mlist = new ArrayList<TestResultModel>();
	private ArrayList<RoleInfoModel> roleList = new ArrayList<RoleInfoModel>();
	private TestListAdapter madapter ;
	private ColumValue colum;
	private RoleInfoModel role;
	@ViewInject(R.id.test_list_lv)private XListView mlistView;
	@ViewInject(R.id.test_list_nodata_tv)private TextView tvNodata;
	@ViewInject(R.id.test_list_wating_img)private CustomWatingImg watingImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_list);
		ViewUtils.inject(this);
		initView();
	}
	private void initView(){
		colum = new ColumValue(context);
		// The intent must carry "roleInfo", because loadData dereferences role for its uuid and
		// initView calls loadData right away.
		role = getIntent().getParcelableExtra("roleInfo");
		mlistView.setPullLoadEnable(false);
		mlistView.setPullRefreshEnable(true);
		mlistView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Passing true keeps the current list on screen during a pull refresh instead of
				// showing the waiting image.
				loadData(true);
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		mlistView.setOnItemClickListener(this);
		madapter = new TestListAdapter(context, mlist);
		mlistView.setAdapter(madapter);
		loadData(false);
	}
	private void loadData(final boolean isrefresh) {
		// Without a network no request is sent; loadFinish just stops the refresh and shows the
		// empty text if there are no rows yet.
		if (!CommonUtil.isNetworkAvailable(context)) {
			loadFinish();
		}else{
			RequestParams rp = new RequestParams();
			String url = URLS.GET_TEST_DATA;
			rp.addQueryStringParameter("userAccount", colum.getUserName());
			rp.addQueryStringParameter("token", colum.getAccessToken());
			// boxId is sent only when one is stored.
			if(!StringUtil.isEmpty(colum.getBoxId())){
				rp.addQueryStringParameter("boxId", colum.getBoxId());
			}
			rp.addQueryStringParameter("member", role.getUuid());
			HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					if(!isrefresh){
						tvNodata.setVisibility(View.GONE);
						watingImg.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						logMessage("testlist--->" + responseInfo.result);
						JSONObject jo = new JSONObject(responseInfo.result);
					    switch (jo.getInt("status")) {
						case 0:
							// The lists are cleared only on status 0, so other statuses leave the
							// previous rows in place.
							mlist.clear();
							roleList.clear();
							JSONArray jsonArray = jo.getJSONArray("boxData");
							// Only the first box and its first member are read from the response.
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							JSONArray memberArray = jsonObject.getJSONArray("memberData");
							JSONObject memberObeject = memberArray.getJSONObject(0);
							JSONArray array = memberObeject.getJSONArray("data");
							
							for (int i = 0; i < array.length(); i++) {
								JSONObject data = array.getJSONObject(i);
								long stamp =data.getLong("timestamp");
								HealthLevel resutl = HealthResultHelper.calcHealthLevel((int)TimeUtils.getAge(role.getBirthday()), StringUtil.toHashMap(data));
								TestResultModel model = new TestResultModel();
								model.setValue(resutl.intValue());
								model.setTime(stamp);
								model.setType(1000);
								mlist.add(model);
							}
							if(mlist != null && mlist.size() > 0){
								Collections.sort(mlist, new Comparator<TestResultModel>() {

						            @Override
						            public int compare(TestResultModel lhs, TestResultModel rhs) {
						                // Larger timestamps sort first, e.g. 100, 300, 200 become
						                // 300, 200, 100.
						                if (lhs.getTime() < rhs.getTime()) return 1;
						                else return lhs.getTime() == rhs.getTime() ? 0 : -1;
						            }

						        });
								// A date row with the newest time goes in front, so index 0 is a
								// date row whenever any results exist.
								TestResultModel test = new TestResultModel();
								test.setType(1001);   //代表当天的日期
								test.setTime(mlist.get(0).getTime());
								mlist.add(0, test);
								if(mlist.size() > 2){
									int size = mlist.size();
									// Starts at 2 because index 1 is the first result under the
									// front date row. Trace for results A1, A2 on one day and B1
									// on the next: i=2 compares A1 and A2, same day; i=3 finds a
									// day change and inserts a date row, giving H, A1, A2, H, B1,
									// with size now 5; i=4 compares the new date row with B1,
									// which share a time, so nothing more is inserted.
									for(int i = 2;i<size;i++){
										if(!TimeUtils.isSampleDay(mlist.get(i-1).getTime(), mlist.get(i).getTime())){
											logMessage("lllllllll--------->"+mlist.get(i).getTime());
											TestResultModel mode = new TestResultModel();
											mode.setType(1001);
											mode.setTime(mlist.get(i).getTime());
											mlist.add(i, mode);
											size++;
										}
									}
								}
							}
							loadFinish();
							madapter.notifyDataSetChanged();
							break;
						// Statuses 1, 2 and 4 only finish loading; any other code leaves the
						// waiting image as it is.
						case 1:
							loadFinish();
							break;
						case 2:
							loadFinish();
							break;
						case 4:
							loadFinish();
							break;

						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						logMessage("exception----->" + e.toString());
						loadFinish();
						madapter.notifyDataSetChanged();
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
	 * Always stops the refresh animation and hides the waiting image; the empty text shows only
	 * when mlist is empty.
	 */
	private void loadFinish(){
		mlistView.stopRefresh();
		if(mlist == null || mlist.size() == 0){
			tvNodata.setVisibility(View.VISIBLE);
			watingImg.setVisibility(View.GONE);
		}else{
			tvNodata.setVisibility(View.GONE);
			watingImg.setVisibility(View.GONE);
		}
	}
	/**
	 * List positions run one ahead of mlist, so position p maps to mlist[p-1]; position 0 and date
	 * rows do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//去掉第一个数据的跳转  去掉“今天”字样的点击事件
		if(position != 0 && mlist.get(position - 1).getType() != 1001){
			Intent mIntent = new Intent();
			logMessage("position--->"+mlist.get(position- 1).getTime());
			// The chosen row's timestamp goes back under "position" with RESULT_OK before the
			// screen closes.
			mIntent.putExtra("position", mlist.get(position - 1).getTime());
			setResult(RESULT_OK, mIntent);
			 finish();
		}
	}

}
