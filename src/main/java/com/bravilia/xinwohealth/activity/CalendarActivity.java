/*
 * Shows a month calendar with a list of one member's health-test records. onCreate binds the
 * views, builds the month grid and a list of year-month labels, then calls loadData. loadData
 * fetches the member's records, colours the matching cells of the shown month and fills the list.
 * Tapping a day filters the records already loaded through updateList without a new request. The
 * arrow clicks move through the month labels and reload, and tapping a list row opens that
 * record's detail screen. mlist holds every record from the last successful response, and roleList
 * holds the subset for currentDay.
 */
package com.bravilia.xinwohealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.adapter.CalendarListAdapter;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.model.HealthLevel;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.utils.CommonUtil;
import com.bravilia.xinwohealth.utils.DisplayUtils;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.HealthResultHelper;
import com.bravilia.xinwohealth.utils.StringUtil;
import com.bravilia.xinwohealth.utils.TimeUtils;
import com.bravilia.xinwohealth.view.calendar.CalendarCell;
import com.bravilia.xinwohealth.view.calendar.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.calendar_view_ll)
	private LinearLayout calendarLayout;
	private CalendarView mCalendarView = null;
	@ViewInject(R.id.calendar_date_tv)
	private TextView tvDate;
	@ViewInject(R.id.calendar_time_today_tv)
	private TextView tvToday;
	@ViewInject(R.id.calendar_list_lv)
	private ListView mlistView;

	private CalendarListAdapter madapter;
	/**
	 * Holds the year-month labels that the arrows step through. It is built once in initView.
	 */
	private List<String> monthList = null;
	/**
	 * Index of currentMonth in monthList. onClick keeps it within 0 to size-1.
	 */
	private int currentMonthIndex = 0;
	private String currentMonth = null;
	private String currentDay = null;
	private Calendar calendar;
	/**
	 * Holds the records of the selected day. The adapter was built on this list, which is cleared
	 * and refilled before notifyDataSetChanged.
	 */
	private ArrayList<RoleInfoModel> roleList = new ArrayList<RoleInfoModel>();
	/**
	 * Holds every record of the last successful response. updateList refilters it by day without a
	 * network request.
	 */
	private ArrayList<RoleInfoModel> mlist = new ArrayList<RoleInfoModel>();
	/**
	 * Member passed in as the "info" extra. loadData dereferences it, so the activity needs that
	 * extra.
	 */
	private RoleInfoModel role;
	private ColumValue colum;

	private DbUtils db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		ViewUtils.inject(this);
		db = DbUtils.create(this);
		initView();
	}

	private void initView() {
		tvDate.setFocusable(true);
		tvDate.setFocusableInTouchMode(true);
		tvDate.requestFocus();
		colum = new ColumValue(context);
		role = getIntent().getParcelableExtra("info");
		madapter = new CalendarListAdapter(context, roleList);
		mlistView.setAdapter(madapter);
		mlistView.setOnItemClickListener(this);

		mCalendarView = new CalendarView(this);
		calendarLayout.addView(mCalendarView);
		mCalendarView.setHeaderHeight(90);
		mCalendarView.setBackgroundColor(getResources()
				.getColor(R.color.white));
		mCalendarView.setHeaderBackgroundColor(getResources().getColor(
				R.color.white));
		mCalendarView.setHeaderTextSize(DisplayUtils.sp2px(16, context));
		mCalendarView
				.setOnItemClickListener(new CalendarView.AbOnItemClickListener() {
					// On a day tap, store the tapped date, show it with its weekday, and filter
					// the loaded records for that date.
					public void onClick(int position) {
						CalendarActivity.this.currentDay = mCalendarView
								.getStrDateAtPosition(position);
						tvToday.setText(currentDay + "\t"
								+ TimeUtils.getWeekStr(currentDay));
						updateList(currentDay);
					}
				});
		// init calender datas
		calendar = Calendar.getInstance();
		monthList = new ArrayList<String>();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so one is added to build the label.
		curMonth += 1;
		// Adds 12 labels for each of the 99 years before the current one, then for the current
		// year and the 99 after it, 2388 labels in all. Within each year the months run 1 to 12.
		for (int i = 1; i < 100; i++) {
			for (int j = 1; j < 13; j++) {
				monthList.add((curYear - i) + "-" + StringUtil.strFormat2(j + ""));
			}
		}
		for (int i = 0; i < 100; i++) {
			for (int j = 1; j < 13; j++) {
				monthList.add((curYear + i) + "-" + StringUtil.strFormat2(j + ""));
			}
		}
		// The key is built the same way as the entries, so it is found in the second block. For
		// March the index is 99*12 + 2 = 1190.
		currentMonthIndex = monthList.indexOf(curYear + "-"
				+ StringUtil.strFormat2(curMonth + ""));
		currentMonth = monthList.get(currentMonthIndex);
		tvDate.setText(currentMonth);
		// The day part is the plain day of the month, for example 7, appended to the month label.
		currentDay = currentMonth + "-" + calendar.get(Calendar.DAY_OF_MONTH);
		tvToday.setText(currentDay + "\t" + TimeUtils.getWeekDay(calendar.get(Calendar.DAY_OF_WEEK)));

		loadData();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_toleft_img: // 左移动
			// Steps back one label. At index 0 the step is undone, so the index never goes below
			// 0.
			currentMonthIndex = currentMonthIndex - 1;
			if (currentMonthIndex >= 0) {
				currentMonth = monthList.get(currentMonthIndex);
				tvDate.setText(currentMonth);
				String[] str = currentMonth.split("-");
				Calendar cal_select = Calendar.getInstance();
				cal_select.set(Calendar.YEAR, Integer.parseInt(str[0]));
				// Labels use months 1 to 12 while Calendar.MONTH is 0-based. The grid is rebuilt
				// from the first day of the chosen month.
				cal_select.set(Calendar.MONTH, Integer.parseInt(str[1]) - 1);
				cal_select.set(Calendar.DATE, 1);
				mCalendarView.rebuildCalendar(cal_select);
			} else {
				currentMonthIndex = currentMonthIndex + 1;
			}
			// Reloads even when the step was undone at the edge.
			loadData();
			break;
		case R.id.calendar_toright_img: // 右移动
			// Works like the left case, but is bounded by monthList.size().
			currentMonthIndex = currentMonthIndex + 1;
			if (currentMonthIndex < monthList.size()) {
				currentMonth = monthList.get(currentMonthIndex);
				tvDate.setText(currentMonth);
				String[] str = currentMonth.split("-");
				Calendar cal_select = Calendar.getInstance();
				cal_select.set(Calendar.YEAR, Integer.parseInt(str[0]));
				cal_select.set(Calendar.MONTH, (Integer.parseInt(str[1]) - 1));
				cal_select.set(Calendar.DATE, 1);
				mCalendarView.rebuildCalendar(cal_select);
			} else {
				currentMonthIndex = currentMonthIndex - 1;
			}
			loadData();
			break;
		}
	}
	private void loadData() {
		// Without a network only a toast is shown, and the lists and grid keep their previous
		// content.
		if (!CommonUtil.isNetworkAvailable(context)) {
			toastMessage("网络不可用，请检查连接！");
		} else {
			// A member whose time is 0 triggers no request at all.
			if (0 != role.getTime()) {
				RequestParams rp = new RequestParams();
				String url = URLS.GET_TEST_DATA;
				rp.addQueryStringParameter("userAccount", colum.getUserName());
				rp.addQueryStringParameter("token", colum.getAccessToken());
				// boxId is sent only when it is set, while member is always sent.
				if (!StringUtil.isEmpty(role.getBoxId())) {
					rp.addQueryStringParameter("boxId", role.getBoxId());
				}
				rp.addQueryStringParameter("member", role.getUuid());
				HTTPUtils.getInstance(getBaseContext()).getHttp()
						.send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									logMessage("calendar--->" + responseInfo.result);
									JSONObject jo = new JSONObject(
											responseInfo.result);
									switch (jo.getInt("status")) {
									case 0: // 成功
										// Both lists are cleared only on status 0, so an error
										// status or a parse failure leaves the previous records in
										// place.
										roleList.clear();
										mlist.clear();
										// Only the first box and its first member are read. An
										// empty array throws JSONException and ends in the
										// parse-failure toast.
										JSONArray jsonArray = jo.getJSONArray("boxData");
										JSONObject jsonObject = jsonArray.getJSONObject(0);
										JSONArray memberArray = jsonObject.getJSONArray("memberData");
										JSONObject memberObeject = memberArray.getJSONObject(0);
										JSONArray array = memberObeject
												.getJSONArray("data");
										ArrayList<CalendarCell> mCalendarCell = mCalendarView.getCalendarCells();
										for (int i = 0; i < array.length(); i++) {
											JSONObject data = array
													.getJSONObject(i);
											String stamp = TimeUtils
													.stampsToString(data
															.getLong("timestamp"));
											// The health level comes from the member's age and the
											// record's fields.
											HealthLevel resutl = HealthResultHelper
													.calcHealthLevel((int) TimeUtils.getAge(role.getBirthday()), StringUtil.toHashMap(data));
											// A record belongs to currentDay when the day
											// difference is under one, and then it also goes into
											// roleList. Every record goes into mlist below.
											if (Math.abs(TimeUtils.getTwoDay(currentDay, stamp)) < 1) {
												RoleInfoModel roleInfoModel = new RoleInfoModel();
												roleInfoModel.setUuid(memberObeject
														.getString("memberId"));
												roleInfoModel.setHealth(resutl.intValue());
												roleInfoModel.setBirthday(role.getBirthday());
												roleInfoModel.setTime(data
														.getLong("timestamp"));
												roleList.add(roleInfoModel);
											}
											RoleInfoModel roleInfoModel = new RoleInfoModel();
											roleInfoModel.setUuid(memberObeject
													.getString("memberId"));
											roleInfoModel.setHealth(resutl.intValue());
											roleInfoModel.setBirthday(role.getBirthday());
											roleInfoModel.setTime(data
													.getLong("timestamp"));
											mlist.add(roleInfoModel);
											// Only records in the month the grid shows mark a
											// cell, and only when the level is non-null.
											if (stamp.contains(mCalendarView
													.getYearMonthSelect())
													&& (resutl != null)) {// 体检过
												// The cell index is the grid offset of the month's
												// first day plus the record's distance from that
												// day, taken as an absolute value. For example, an
												// offset of 3 and a distance of 9 select cell 12.
												long distance = TimeUtils.getTwoDay(stamp, 
														TimeUtils.getFistDayInMonth(mCalendarView.getCalSelected()));
												String currentPosition = String.valueOf(Math.abs(TimeUtils.getFistInMonth(mCalendarView.getCalSelected()) + distance));
												CalendarCell cc = mCalendarCell
														.get(Integer
																.valueOf(currentPosition));
												// Each level maps to a light colour. The cell is
												// then flagged as having a record whatever its
												// level.
												switch (resutl) {
												case Good:
													cc.setRecordColor(getResources()
															.getColor(R.color.green_light));  // 健康
													break;
												case Abnormal:
													cc.setRecordColor(getResources()
															.getColor(R.color.red_light)); // 异常
													break;
												case Caution:
													cc.setRecordColor(getResources()
															.getColor(R.color.yellow_light));// 注意
													break;
												case Invalid: // invalid
													cc.setRecordColor(getResources()
															.getColor(R.color.gray_light));
													break;
												}
												cc.setHasRecord(true);
											}
										}
										// A single refresh after the loop covers every addition to
										// roleList.
										madapter.notifyDataSetChanged();
										break;
									// Statuses other than 0, 1, 2 and 4 are ignored without a
									// message.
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
								} catch (JSONException e) {
									// Malformed JSON or missing keys end here with a retry toast.
									e.printStackTrace();
									logMessage("exception----->"+e.toString());
									toastMessage("网络解析失败，请重试！");
								}

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Transport failures are only logged and toasted, and both lists
								// stay as they were.
								logMessage("erro:---->" + error.getExceptionCode() + ",," + msg);
								toastMessage("加载失败，请稍候重试！");
							}
						});
			}	
		}
	}
	/**
	 * Refilters mlist for the given day with the same under-one-day test as loadData, so a day tap
	 * needs no request. A day with no loaded records gives an empty list.
	 */
	private void updateList(String currentDay) {
		roleList.clear();
		for (int i = 0; i < mlist.size(); i++) {
			RoleInfoModel model = mlist.get(i);
			if (Math.abs(TimeUtils.getTwoDay(currentDay,
					TimeUtils.stampsToString(model.getTime()))) < 1) {
				roleList.add(model);
			}
		}
		madapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent();
		mIntent.setClass(context, TestDetailActivity.class);
		// position indexes roleList, the adapter's list. The chosen record is passed to the detail
		// screen together with a find_time flag.
		mIntent.putExtra("roleInfo", roleList.get(position));
		mIntent.putExtra("find_time", true);
		startActivity(mIntent);
	}
}
