/*
 * Shows one family member's urine test result as three grids of indicators: normal, abnormal and
 * needing attention. onCreate reads the member from the intent and builds the adapters over the
 * three lists, then loadData fetches the member's record and sorts each indicator into a list by
 * its code. The counts and grids are refreshed from those shared lists. onItemClick passes all
 * three lists to the detail screen. Choosing a time from the list screen sets findByTime and
 * findTime and reloads, so later fetches ask for that timestamp.
 */
package com.bravilia.xinwohealth.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.adapter.TestGvAdapter;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.model.TestItemModel;
import com.bravilia.xinwohealth.utils.CommonUtil;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.TimeUtils;
import com.bravilia.xinwohealth.view.CustomWatingImg;
import com.bravilia.xinwohealth.view.MyGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.test_detail_normal_gv)
	private MyGridView gvNormal;
	@ViewInject(R.id.test_detail_exception_gv)
	private MyGridView gvExce;
	@ViewInject(R.id.test_detail_careful_gv)
	private GridView gvCare;
	@ViewInject(R.id.test_detail_nodata_tv)
	private TextView tvNodata;
	@ViewInject(R.id.test_detail_time_tv)
	private TextView tvDate;
	@ViewInject(R.id.test_detail_normal_tv)
	private TextView tvNormal;
	@ViewInject(R.id.test_detail_exception_tv)
	private TextView tvExce;
	@ViewInject(R.id.test_detail_careful_tv)
	private TextView tvCare;
	@ViewInject(R.id.test_detail_expand_img)
	private ImageView expandImg;
	@ViewInject(R.id.test_detail_list_btn)
	private Button btnList;
	@ViewInject(R.id.test_detail_wating_img)
	private CustomWatingImg watingImg;
	/**
	 * Each adapter is built once in initView over its list; later loads clear and refill the same
	 * list objects and call notifyDataSetChanged rather than creating new adapters.
	 */
	private TestGvAdapter exceAdapter, careAdapter, normalAdapter;
	/**
	 * True while the normal grid is in its resting position; onClick flips it on each
	 * expand/collapse animation.
	 */
	private boolean isShow = true;
	private ArrayList<TestItemModel> normalList = new ArrayList<>();
	private ArrayList<TestItemModel> exceList = new ArrayList<>();
	private ArrayList<TestItemModel> careList = new ArrayList<>();
	private RoleInfoModel role;
	private ColumValue colum;
	/**
	 * When true, loadData adds findTime as the timestamp query parameter; otherwise the server
	 * chooses which record to return.
	 */
	private boolean findByTime = false;
	private long findTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_detail);
		ViewUtils.inject(this);
		colum = new ColumValue(context);
		role = getIntent().getParcelableExtra("roleInfo");
		findByTime = getIntent().getBooleanExtra("find_time", false);
		// With find_time set, role must be non-null here, because role.getTime() is called before
		// the null check in loadData.
		if (findByTime) {
			findTime = role.getTime();
		}
		initView();

	}

	private void initView() {
		gvNormal.setOnItemClickListener(this);
		gvExce.setOnItemClickListener(this);
		gvCare.setOnItemClickListener(this);
		tvDate.setFocusableInTouchMode(true);
		tvDate.setFocusable(true);
		tvDate.requestFocus();
		if (role != null)
			tvDate.setText(stamp2String(role.getTime()));
		// The red and yellow item layouts go to the abnormal and attention grids, and the plain
		// layout goes to the normal grid.
		exceAdapter = new TestGvAdapter(context, exceList, R.layout.test_detail_reditem_layout);
		gvExce.setAdapter(exceAdapter);
		careAdapter = new TestGvAdapter(context, careList, R.layout.test_detail_yellowitem_layout);
		gvCare.setAdapter(careAdapter);
		normalAdapter = new TestGvAdapter(context, normalList, R.layout.test_detail_item_layout);
		gvNormal.setAdapter(normalAdapter);
		loadData();
	}

	/**
	 * Formats milliseconds since the epoch in the default time zone, with two spaces between date
	 * and time, for example "2020-01-05  14:30".
	 */
	private String stamp2String(long date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		Date mDate = new Date(date);
		return format.format(mDate);
	}

	private void loadData() {
		// The no-network and missing-member cases only show a message; neither sends a request.
		if (!CommonUtil.isNetworkAvailable(context)) {
			watingImg.setVisibility(View.GONE);
			tvNodata.setText("网络不可用，请检查连接！");
			tvNodata.setVisibility(View.VISIBLE);
		} else if (role == null) {
			watingImg.setVisibility(View.GONE);
			tvNodata.setText("数据获取失败，请重试！");
			tvNodata.setVisibility(View.VISIBLE);
		} else {
			RequestParams rp = new RequestParams();
			String url = URLS.GET_TEST_DATA;
			rp.addQueryStringParameter("userAccount", colum.getUserName());
			rp.addQueryStringParameter("token", colum.getAccessToken());
			rp.addQueryStringParameter("boxId", colum.getBoxId());
			rp.addQueryStringParameter("member", role.getUuid());
			if (findByTime)
				rp.addQueryStringParameter("timestamp", "" + findTime);
			logMessage("uuid---->" + role.getUuid() + ",,,time--->" + findTime);
			// The callbacks below update views directly and share the three lists with the
			// adapters and onItemClick.
			HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					watingImg.setVisibility(View.VISIBLE);
					tvNodata.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					logMessage("testdetail--->" + responseInfo.result);
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						// Status 0 fills the lists, and 1, 2 and 4 show a toast. Any other status
						// does nothing except hide the spinner and message after the switch.
						switch (jo.getInt("status")) {
						case 0:// 表示获取数据成功
							// The lists are cleared before parsing, so a reload replaces the
							// previous result instead of appending to it.
							normalList.clear();
							exceList.clear();
							careList.clear();
							JSONArray jsonArray = jo.getJSONArray("boxData");
							JSONObject jsonObject = jsonArray.getJSONObject(0);// 按要求解析数据
							JSONArray memberArray = jsonObject.getJSONArray("memberData");
							// With no member data, the counts become zero and the grids are
							// emptied. The return skips the code after the switch, so the no-data
							// message stays visible.
							if (memberArray == null || memberArray.length() < 1) {
								tvNodata.setVisibility(View.VISIBLE);
								watingImg.setVisibility(View.GONE);
								tvNormal.setText(normalList.size() + "项指标正常");
								tvExce.setText(exceList.size() + "项指标异常");
								tvCare.setText(careList.size() + "项指标需注意");
								careAdapter.notifyDataSetChanged();
								exceAdapter.notifyDataSetChanged();
								normalAdapter.notifyDataSetChanged();
								return;
							} else {
								JSONObject memberObeject = memberArray.getJSONObject(0);
								JSONArray array = memberObeject.getJSONArray("data");
								// Only the last entry of the member's data array is shown.
								JSONObject data = array.getJSONObject(array.length() - 1);
								// 依次对每个指标进行计算
								int ph = data.optInt("ph");
								TestItemModel testPh = new TestItemModel();
								testPh.setName("酸碱度");
								testPh.setIndex(getResources().getStringArray(R.array.index_ph)[ph]);
								if (ph < 3 && ph > 0)
									normalList.add(testPh);
								else if (ph == 4) {
									exceList.add(testPh);
								} else
									careList.add(testPh);
								int sg = data.optInt("sg");
								TestItemModel testSg = new TestItemModel();
								testSg.setName("尿比重");
								testSg.setIndex(getResources().getStringArray(R.array.index_sg)[sg]);
								// The specific gravity rule depends on age. Under 15, codes 1–5
								// are normal; from 15 up, only 3–5 are normal, so code 2 counts as
								// normal for a 10-year-old but needs attention for an adult. Code
								// 0 is abnormal for both, and 6 and above need attention.
								long age = TimeUtils.getAge(role.getBirthday());
								if (age < 15) {
									if (sg < 6 && sg > 0)
										normalList.add(testSg);
									else if (sg == 0) {
										exceList.add(testSg);
									} else
										careList.add(testSg);
								} else {
									if (sg < 6 && sg > 2)
										normalList.add(testSg);
									else if (sg == 0) {
										exceList.add(testSg);
									} else
										careList.add(testSg);
								}

								int vc = data.optInt("vc");
								TestItemModel testVC = new TestItemModel();
								testVC.setName("维生素C");
								testVC.setIndex(getResources().getStringArray(R.array.index_vc)[vc]);
								// Vitamin C codes 0 and 1 are normal, and 2 and above are
								// abnormal.
								if (vc < 2)
									normalList.add(testVC);
								else {
									exceList.add(testVC);
								}
								int ubg = data.optInt("ubg");
								TestItemModel testUbg = new TestItemModel();
								testUbg.setName("尿胆原");
								testUbg.setIndex(getResources().getStringArray(R.array.index_ubg)[ubg]);
								// Urobilinogen code 0 is normal, 1 needs attention, and 2 and
								// above are abnormal.
								if (ubg == 0)
									normalList.add(testUbg);
								else if (ubg == 1) {
									careList.add(testUbg);
								} else
									exceList.add(testUbg);
								int bil = data.optInt("bil");
								TestItemModel testBil = new TestItemModel();
								testBil.setName("胆红素");
								// Bilirubin, occult blood and glucose get level -1 only when the
								// vitamin C code is above 2. Code 2 makes vitamin C itself
								// abnormal but does not mark these three.
								if (vc > 2)
									testBil.setLevel(-1);
								testBil.setIndex(getResources().getStringArray(R.array.index_bil_bld_ket)[bil]);
								// Bilirubin, occult blood and ketone share one string array and
								// one rule: 0 is normal, 1 needs attention, and 2 and above are
								// abnormal.
								if (bil == 0)
									normalList.add(testBil);
								else if (bil == 1)
									careList.add(testBil);
								else
									exceList.add(testBil);
								int bld = data.optInt("bld");
								TestItemModel testBld = new TestItemModel();
								testBld.setName("潜血");
								if (vc > 2)
									testBld.setLevel(-1);
								testBld.setIndex(getResources().getStringArray(R.array.index_bil_bld_ket)[bld]);
								if (bld == 0)
									normalList.add(testBld);
								else if (bld == 1)
									careList.add(testBld);
								else
									exceList.add(testBld);
								int leu = data.optInt("leu");
								TestItemModel testLeu = new TestItemModel();
								testLeu.setName("白细胞");
								testLeu.setIndex(getResources().getStringArray(R.array.index_leu)[leu]);
								// White cell, protein and glucose share the rule that 0–1 is
								// normal, 2 needs attention, and 3 and above are abnormal.
								if (leu < 2)
									normalList.add(testLeu);
								else if (leu == 2)
									careList.add(testLeu);
								else
									exceList.add(testLeu);
								int pro = data.optInt("pro");
								TestItemModel testPro = new TestItemModel();
								testPro.setName("蛋白质");
								testPro.setIndex(getResources().getStringArray(R.array.index_pro_glu)[pro]);
								if (pro < 2)
									normalList.add(testPro);
								else if (pro == 2)
									careList.add(testPro);
								else
									exceList.add(testPro);
								int glu = data.optInt("glu");
								TestItemModel testGlu = new TestItemModel();
								testGlu.setName("葡萄糖");
								if (vc > 2)
									testGlu.setLevel(-1);
								testGlu.setIndex(getResources().getStringArray(R.array.index_pro_glu)[glu]);
								if (glu < 2)
									normalList.add(testGlu);
								else if (glu == 2)
									careList.add(testGlu);
								else
									exceList.add(testGlu);
								int ket = data.optInt("ket");
								TestItemModel testKet = new TestItemModel();
								testKet.setName("酮体");
								testKet.setIndex(getResources().getStringArray(R.array.index_bil_bld_ket)[ket]);
								if (ket == 0)
									normalList.add(testKet);
								else if (ket == 1)
									careList.add(testKet);
								else
									exceList.add(testKet);
								int nit = data.optInt("nit");
								TestItemModel testNit = new TestItemModel();
								testNit.setName("亚硝酸盐");
								testNit.setIndex(getResources().getStringArray(R.array.index_nit)[nit]);
								// Nitrite code 0 is normal, 1 needs attention, and 2 and above are
								// abnormal.
								if (nit == 0)
									normalList.add(testNit);
								else if (nit == 1)
									careList.add(testNit);
								else
									exceList.add(testNit);
							}
							tvNormal.setText(normalList.size() + "项指标正常");
							tvExce.setText(exceList.size() + "项指标异常");
							tvCare.setText(careList.size() + "项指标需注意");
							careAdapter.notifyDataSetChanged();
							exceAdapter.notifyDataSetChanged();
							normalAdapter.notifyDataSetChanged();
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
						}
						// This runs after every handled status, including the error toasts, so the
						// no-data message is hidden even when no data was loaded.
						watingImg.setVisibility(View.GONE);
						tvNodata.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
						logMessage("exception----->" + e.toString());
						watingImg.setVisibility(View.GONE);
						tvNodata.setText("网络解析失败，请重试！");
						tvNodata.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					logMessage("erro:---->" + error.getExceptionCode() + ",," + msg);
					watingImg.setVisibility(View.GONE);
					tvNodata.setText("加载失败，请稍候重试！");
					tvNodata.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_detail_list_btn:
			Intent mIntent = new Intent(context, TestListActivity.class);
			mIntent.putExtra("roleInfo", role);
			// The list screen gets the same member, and its result comes back through
			// onActivityResult.
			startActivityForResult(mIntent, 1112);
			break;
		case R.id.test_detail_expand_img:
			if (isShow) {
				// Collapsing slides the normal grid up by its own current height and rotates the
				// arrow to -90°. Expanding animates both back from those values over the same 300
				// ms.
				ObjectAnimator.ofFloat(gvNormal, "TranslationY", -gvNormal.getHeight()).setDuration(300).start();
				ObjectAnimator.ofFloat(expandImg, "rotation", 0f, -90f).setDuration(300).start();
				isShow = false;
			} else {
				ObjectAnimator.ofFloat(gvNormal, "TranslationY", -gvNormal.getHeight(), 0f).setDuration(300).start();
				ObjectAnimator.ofFloat(expandImg, "rotation", -90f, 0f).setDuration(300).start();
				isShow = true;
			}

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent mIntent = new Intent(context, IndexDetailActivity.class);
		if (parent == gvNormal)
			mIntent.putExtra("testItem", exceList.size() + careList.size() + position);
		else if (parent == gvExce) {
			mIntent.putExtra("testItem", position);
		} else
			mIntent.putExtra("testItem", exceList.size() + position);
		mIntent.putParcelableArrayListExtra("infoCare", careList);
		mIntent.putParcelableArrayListExtra("infoNormal", normalList);
		mIntent.putParcelableArrayListExtra("infoExce", exceList);
		startActivity(mIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any request that returns RESULT_OK triggers this. The
		// long extra named "position" is used as the new timestamp, and loadData then fetches that
		// record.
		if (resultCode == RESULT_OK) {
			findTime = data.getLongExtra("position", 0);
			findByTime = true;
			tvDate.setText(stamp2String(findTime));
			loadData();
		}
	}
}
