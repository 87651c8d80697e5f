/*
 * Draws a line chart of one member's test readings over a chosen time range, and lets the user
 * switch the range and the measured item. initView sets up the chart with no data. loadData then
 * fetches the readings over HTTP into mlist. After that, each change (a range radio button, an
 * item grid click or a finished download) calls getLineData to rebuild the x labels and points
 * from mlist, then invalidates the chart. chartIndex remembers the current range, so a new item or
 * a reload keeps it. showChart must run before any non-empty getLineData call, because it stores
 * the axis objects that getLineData adjusts.
 */
package com.bravilia.xinwohealth.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.adapter.ChartGvdapter;
import com.bravilia.xinwohealth.common.CommonValue;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.model.TestModel;
import com.bravilia.xinwohealth.utils.CommonUtil;
import com.bravilia.xinwohealth.utils.DisplayUtils;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.LineUtil;
import com.bravilia.xinwohealth.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图表详情
 */
public class ChartActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.chart_line_chart)
    private LineChart mLineChart;
    @ViewInject(R.id.chart_wmy_change_rg)
    private RadioGroup rgWmy;//选择器
    @ViewInject(R.id.chart_item_gv)
    private GridView gvItem;//数据类型选择

    /**
     * Both are assigned in showChart and reused by getLineData, which changes label spacing and
     * the left-axis setup for each range and item.
     */
    private XAxis bottom;
    private YAxis leftAxis;

    /**
     * Holds the readings from the last successful download, in server order. getLineData treats
     * the last element as the latest reading and measures every range back from it.
     */
    private ArrayList<TestModel> mlist = new ArrayList<>();
    private ChartGvdapter madapter;
    private ColumValue colum;
    private RoleInfoModel role;

     /**日**/
    private final int INDEX_DAY =25;
    /**7天+今天**/
    private final int INDEX_WEEK =8;
    /**12月**/
    private final int INDEX_YEAR =13;
    /**索引**/
    private int chartIndex=INDEX_DAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        ViewUtils.inject(this);
        initView();
    }

    /**
     * Reads the member passed under the "info" extra; loadData reads its time, box id and uuid, so
     * the extra must be present.
     */
    private void initView() {
        colum = new ColumValue(context);
        role = getIntent().getParcelableExtra("info");
        ((RadioButton)rgWmy.getChildAt(0)).setChecked(true);
        // The first button is checked before the listener is attached, so setup triggers no
        // onCheckedChanged call and chartIndex keeps its day default.
        rgWmy.setOnCheckedChangeListener(this);
        ArrayList<String> itemNames = new ArrayList<String>();
        String[] index = getResources().getStringArray(R.array.index_all);
        for (int i = 0; i < index.length; i++) {
            itemNames.add(index[i]);
        }
        madapter = new ChartGvdapter(context, itemNames);
        gvItem.setAdapter(madapter);
        gvItem.setOnItemClickListener(this);
        // mlist is still empty here, so getLineData returns null and the chart shows its no-data
        // text. The call still applies the styling and stores the axes before any data arrives.
        showChart(mLineChart, getLineData(INDEX_DAY, CommonValue.INDEX_SG), Color.rgb(250, 250, 250));
        loadData();

    }

    /**
     * Skips the request when there is no network. Otherwise it sends a GET with the account,
     * token, box id and member id, and the callback replaces mlist and redraws.
     */
    private void loadData() {
        if(!CommonUtil.isNetworkAvailable(context)){
            toastMessage("网络不可用，请检查连接！");
            return;
        }

        // A member whose time is 0 gets no request, so the chart stays on the no-data text.
        if(0==role.getTime()){
            return;
        }

        RequestParams rp = new RequestParams();
        String url = URLS.GET_TEST_DATA;
        rp.addQueryStringParameter("userAccount", colum.getUserName());//	用户账户
        rp.addQueryStringParameter("token", colum.getAccessToken());//  用户token值
        rp.addQueryStringParameter("boxId", role.getBoxId());//   盒子ID
        rp.addQueryStringParameter("member", role.getUuid());//  成员信息
        HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.GET,url, rp, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    logMessage("info--->" + responseInfo.result);
                    JSONObject jo = new JSONObject(responseInfo.result);
                    // Status 0 carries the data. Statuses 1, 2 and 4 show token, unknown-account
                    // and missing-parameter messages, and any other status does nothing.
                    switch (jo.getInt("status")) {
                        case 0://success
                            mlist.clear();
                            // Only the first box and its first member are read. A missing key or
                            // an empty array throws JSONException and ends in the parse-failure
                            // toast.
                            JSONArray array = jo.getJSONArray("boxData").getJSONObject(0).getJSONArray("memberData").getJSONObject(0).getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                TestModel test = new TestModel();
                                test.setUbg(data.getInt("ubg"));
                                test.setKet(data.getInt("ket"));
                                test.setTimestamp(data.getLong("timestamp"));
                                test.setSg(data.getInt("sg"));
                                test.setLeu(data.getInt("leu"));
                                test.setPh(data.getInt("ph"));
                                test.setBld(data.getInt("bld"));
                                test.setNit(data.getInt("nit"));
                                test.setVc(data.getInt("vc"));
                                test.setPro(data.getInt("pro"));
                                test.setBil(data.getInt("bil"));
                                test.setGlu(data.getInt("glu"));
                                mlist.add(test);
                            }
                            // Redraws with the currently selected range but always the first item,
                            // then checks grid position 0 so the grid matches the plotted item.
                            mLineChart.setData(getLineData(chartIndex, CommonValue.INDEX_SG));
                            mLineChart.invalidate();
                            gvItem.setItemChecked(0,true);

                            break;
                        case 1:
                            toastMessage("用户token认证信息失败！");
                            break;
                        case 2:
                            toastMessage("用户账户不存在！");
                            break;
                        default:
                            break;

                        case 4:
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
                logMessage("erro:---->" + error.getExceptionCode() + ",," + msg);
                toastMessage("加载失败，请稍候重试！");
            }
        });
    }


    /**
     * Each button stores the range and replots the item checked in the grid. chart_week_rb selects
     * the 25-slot day view, chart_month_rb the 8-day view and chart_year_rb the 12-month view.
     * Grid position n maps to index type INDEX_SG + n.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.chart_week_rb:
                mLineChart.setData(getLineData(INDEX_DAY, gvItem.getCheckedItemPosition() + CommonValue.INDEX_SG));
                mLineChart.invalidate();
                chartIndex = INDEX_DAY;
                break;
            case R.id.chart_month_rb:
                mLineChart.setData(getLineData(INDEX_WEEK, gvItem.getCheckedItemPosition() + CommonValue.INDEX_SG));
                mLineChart.invalidate();
                chartIndex = INDEX_WEEK;
                break;
            case R.id.chart_year_rb:
                mLineChart.setData(getLineData(INDEX_YEAR, gvItem.getCheckedItemPosition() + CommonValue.INDEX_SG));
                mLineChart.invalidate();
                chartIndex = INDEX_YEAR;
                break;
        }
    }

    /**
     * @param lineChart
     * @param lineData
     * @param color
     * @Title: showChart
     * @Description: 显示图表
     * @return: void
     */
    private void showChart(LineChart lineChart, LineData lineData, int color) {
        // Applies fixed styling and interaction settings and attaches the given data, which may be
        // null.
        lineChart.setDrawBorders(false);  //是否在折线图上添加边框
        lineChart.setDescription("");// 数据描述
        lineChart.setNoDataTextDescription("暂无相关数据。");
        //如果没有数据的时候，会显示这个，类似ListView的EmptyView
        lineChart.setDrawGridBackground(false);//是否显示表格颜色
        lineChart.setGridBackgroundColor(0x70FFFFFF);//表格的的颜色，在这里是是给颜色设置一个透明度
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true); //启用图表缩放事件
        lineChart.setPinchZoom(true);//设置x轴和y轴能否同时缩放。默认是否
        lineChart.setBackgroundColor(color);
        lineChart.setData(lineData);
        // With Y scaling off, drag and pinch only stretch the time axis. The week and year views
        // rely on this after their zoom calls.
        lineChart.setScaleYEnabled(false);

        //X\Y轴的设置
        YAxis rightAxis = lineChart.getAxisRight();

        rightAxis.setEnabled(false);
        //设置右侧 为不设置
        leftAxis = lineChart.getAxisLeft();

        leftAxis.setDrawGridLines(true);

        bottom = lineChart.getXAxis();

        bottom.setDrawLabels(true);
        bottom.setSpaceBetweenLabels(4);
        bottom.setAvoidFirstLastClipping(true);

        bottom.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置头部标签样式
        Legend mLegend = lineChart.getLegend();
        mLegend.setEnabled(false);//是否显示

        lineChart.animateX(2500); //立即执行的动画，x轴

    }

    /**
     * 折线图数据设置
     *
     * @param count 表示图表中有多少个坐标点
     * @return
     */
    private LineData getLineData(int count, int indexType) {
        // Returns null when there are no readings, before touching bottom or leftAxis, so the
        // first call from initView works before the axes are stored.
        if(null==mlist||0==mlist.size()){
            return null;
        }
        //设置padding
        int padding = DisplayUtils.dip2px(16,context);
        mLineChart.setPadding(padding, padding, padding, padding);

        // lastDay is the latest reading as a date-time string, and firstDay is midnight on 1
        // January of this year. Both use a layout with two spaces before the time, which puts the
        // hour at characters 12 and 13, and every x position is counted in hours from one of them.
        String lastDay = TimeUtils.stampToString(mlist.get(mlist.size()-1).getTimestamp());
        String firstDay = "01/01/"+ Calendar.getInstance().get(Calendar.YEAR)+"  00:00:00";

        ArrayList<String> xValues = new ArrayList<String>();

        // count is both the range key and the label count. The day view gets 25 hourly labels, the
        // week view 8 days of 24 slots each (192), and the year view 24 slots per day for months 1
        // to 12.
        switch (count) {
            case INDEX_DAY://24小时内数据处理
                mLineChart.fitScreen();//坐标系放大至填满全屏（撤销所有之前的缩放和转换）。
                bottom.resetLabelsToSkip();
                for (int i = 0; i < count; i++) {
                    xValues.add(i + "时");
                }
                break;
            case INDEX_WEEK://一周内数据处理
                mLineChart.fitScreen();
                bottom.setSpaceBetweenLabels(4);
                // Zooming X by 6 shows about 32 of the 192 slots at once, roughly one and a third
                // days.
                mLineChart.zoom(6F,1F,0,0);
                // i-8 runs from -7 to 0, so the first label is seven days before the latest
                // reading and the last is the latest reading's day. Each day label is followed by
                // 23 hour slots, labelled only at 6, 12 and 18.
                for (int i = 1; i < count+1; i++) {
                    xValues.add(TimeUtils.getNextDay(lastDay,i-8+""));
                  for(int j=1;j<24;j++){
                      if(j%6==0){
                          xValues.add(j+"时");
                      }else{
                          xValues.add("");
                      }
                  }
                }
                break;
            case INDEX_YEAR://一年内数据处理
                mLineChart.fitScreen();
                bottom.resetLabelsToSkip();
                bottom.setSpaceBetweenLabels(4);
                // Takes the hours from 1 January to the latest reading, subtracts 480 (20 days),
                // and scales the result from the 8760 hours of a year to screen pixels; zoom
                // centres on that X pixel. Example: latest reading 2400 hours in, 1080-pixel
                // screen: (2400 - 480) * 1080 / 8760 = 236 with integer division.
                int distance = ((int) TimeUtils.getHours(lastDay, firstDay)- 480)* DisplayUtils.getScreenWidth(this)/8760;
                mLineChart.zoom(80, 1, distance, 0);
                for (int i = 1; i < count; i++) {
                    String monthDay = "1/"+(i<10?("0"+i):i)+"/"+Calendar.getInstance().get(Calendar.YEAR);
                    // Each day adds its "day/month" label plus 23 blank slots, so 365 days give
                    // 8760 slots and a leap year gives 8784.
                    for(int k = 1; k <= Integer.valueOf(TimeUtils.getEndDateOfMonth(monthDay)) ; k++){//获取每月的天数
                        xValues.add(k+"/"+i);
                        for(int j=1;j<24;j++){
                            xValues.add("");
                        }
                    }
                }
                break;
        }

        LineUtil.setYAxisData(context, leftAxis,indexType);

        ArrayList<Entry> yValues = new ArrayList<Entry>();

        int value=0;
        // For each reading, picks the field named by indexType, then places it by hours according
        // to the range. Readings outside the range are left out.
        for (int i = 0; i < mlist.size(); i++) {
            switch (indexType) {
                case CommonValue.INDEX_SG: {
                    value = mlist.get(i).getSg();
                    break;
                }
                case CommonValue.INDEX_BLD: {
                    value = mlist.get(i).getBld();
                    break;
                }
                case CommonValue.INDEX_LEU: {
                    value = mlist.get(i).getLeu();
                    break;
                }
                case CommonValue.INDEX_PH: {
                    value = mlist.get(i).getPh();
                    break;
                }
                case CommonValue.INDEX_BIL: {
                    value = mlist.get(i).getBil();
                    break;
                }
                case CommonValue.INDEX_GLU: {
                    value = mlist.get(i).getGlu();
                    break;
                }
                case CommonValue.INDEX_KET: {
                    value = mlist.get(i).getKet();
                    break;
                }
                case CommonValue.INDEX_PRO: {
                    value = mlist.get(i).getPro();
                    break;
                }
                case CommonValue.INDEX_UBG: {
                    value = mlist.get(i).getUbg();
                    break;
                }
                case CommonValue.INDEX_NIT: {
                    value = mlist.get(i).getNit();
                    break;
                }
                case CommonValue.INDEX_VC: {
                    value = mlist.get(i).getVc();
                    break;
                }
            }
            // Converts each timestamp with the same helper as lastDay, so the hour differences and
            // the substring positions line up.
            String beforeDay = TimeUtils.stampToString(mlist.get(i).getTimestamp());
            switch (count){
                case INDEX_DAY: {
                    if(TimeUtils.getHours(lastDay, beforeDay)<25){
                        // Day view: readings within 25 hours of the latest are placed at their
                        // hour of day, taken from characters 12 and 13; for example, a reading at
                        // 14:30 goes to slot 14.
                        int xIndex = Integer.valueOf(beforeDay.substring(12,14));//根据距离设置坐标点
                        yValues.add(new Entry(value, xIndex));
                    }
                    break;
                }
                case INDEX_WEEK: {
                    // Week view: day7 is midnight seven days before the latest reading. Each
                    // reading within 169 hours of the latest goes at its hour offset from day7;
                    // for example, 10:00 two days before the latest reading's day lands at 5 * 24
                    // + 10 = 130.
                    String day7 = TimeUtils.getNextDay(lastDay,"-7")+"/"+Calendar.getInstance().get(Calendar.YEAR)+"  00:00:00";
                    if(TimeUtils.getHours(lastDay, beforeDay)<169){
                        int xIndex = (int) TimeUtils.getHours(beforeDay, day7);//根据距离设置坐标点
                        yValues.add(new Entry(value, xIndex));
                    }
                    break;
                }
                case INDEX_YEAR:{
                    // Year view: x is hours since 1 January. Only readings strictly between 0 and
                    // 8760 hours are kept, so a reading at exactly midnight on 1 January is not
                    // plotted.
                    long sumHours= TimeUtils.getHours(beforeDay, firstDay);
                    if(sumHours>0&&sumHours<8760){
                        int xIndex = (int) TimeUtils.getHours(beforeDay, firstDay);//根据距离设置坐标点
                        yValues.add(new Entry(value, xIndex));
                    }
                }
            }
        }
        //设置第一个曲线条目
        LineDataSet lineDataSet = new LineDataSet(yValues, "");

        //单独对折线上的数据设置样式
        lineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // Point labels show the value truncated to a whole number.
                return String.valueOf((int) v);
            }
        });

        lineDataSet.setLineWidth(1.75f); // 线条宽度
        lineDataSet.setCircleSize(3f);// 显示的圆形大小
        lineDataSet.setColor(getResources().getColor(R.color.green_light));// 显示颜色
        lineDataSet.setCircleColor(getResources().getColor(R.color.green_light));// 圆形的颜色
        lineDataSet.setHighLightColor(getResources().getColor(R.color.green_light)); // 高亮的线的颜色

        //曲线数据集合
        ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();
        lineDataSets.add(lineDataSet);

        // Entries refer to positions in xValues by index, which is why each range builds one label
        // per hour slot.
        return new LineData(xValues, lineDataSets);
    }

    /**
     * 条目点击事件
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the current range and plots the item at the clicked position, offset by INDEX_SG
        // as in onCheckedChanged.
        mLineChart.setData(getLineData(chartIndex, position + CommonValue.INDEX_SG));
        mLineChart.invalidate();
    }
}
