/*
 * Shows one family member's latest female test results on three swipeable pages: a urine panel, an
 * ovulation history and a pregnancy history. onCreate reads the member and an optional lookup time
 * from the intent, initView inflates the pages and binds adapters to the shared result lists, and
 * loadData fetches the data over HTTP and refills those lists in place before notifying the
 * adapters. The radio group and the view pager keep each other's selection in step. Taps on list
 * rows redisplay a past result, and taps on urine grid cells open a detail screen that receives
 * all three urine lists. Choosing a record in the list screen sets the lookup time and reloads.
 */
package com.bravilia.xinwohealth.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.adapter.OvulateListAdapter;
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
import com.bravilia.xinwohealth.view.slidingView.AbViewPagerAdapter;
import com.bravilia.xinwohealth.view.stickyListHeader.StickyListHeadersListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 女性专用检测详情
 *
 */
public class FemaleTestDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Pages of the view pager in index order: urine at 0, ovulation at 1, pregnancy at 2.
     * onCheckedChanged and onPageSelected rely on this order.
     */
    private ArrayList<View> mListViews = new ArrayList<>();
    @ViewInject(R.id.female_indexes_change_rg)
    private RadioGroup mgroup;
    @ViewInject(R.id.female_view_pager)
    private ViewPager mpager;

    private AbViewPagerAdapter madapter;


    /**
     * Supplies the account name, access token and device box id sent with every data request.
     */
    private ColumValue colum;
    /**
     * Member whose results are shown. It is null when the intent has no "roleInfo", and then
     * loadData only shows an error toast.
     */
    private RoleInfoModel role;
    private TextView tvDate, tvExce, tvNormal, tvCare, tvUrineNodata;
    private Button btnList;
    private MyGridView gvNormal, gvExce, gvCare;
    private TestGvAdapter normalAdapter, exceAdapter, careAdapter;
    private TextView tvOvulTime, tvOvulDevice, tvUntest;
    private ImageView imgOvulState;
    private StickyListHeadersListView lvOvul;
    private OvulateListAdapter ovulAdapter;

    private TextView tvPregDate, tvPregNodata;
    private StickyListHeadersListView lvPreg;
    private OvulateListAdapter pregAdapter;

    private ImageView imgPregState, expandImg;
    private TextView tvPregState;

    /**
     * pregList and ovulList back pregAdapter and ovulAdapter. They are cleared and refilled in
     * place so the adapters see the new rows after notifyDataSetChanged, and after loading they
     * are ordered newest first.
     */
    private ArrayList<TestItemModel> pregList = new ArrayList<>();
    private ArrayList<TestItemModel> ovulList = new ArrayList<>();
    /**
     * Tracks whether the normal grid is shown. onClick flips it with each collapse or expand
     * animation.
     */
    private boolean isShow = true;

    /**
     * Urine indicators split by grade. Each list backs one grid adapter, and all three go together
     * to the index detail screen, whose start position counts across them in the order exception,
     * caution, normal.
     */
    private ArrayList<TestItemModel> normalList = new ArrayList<>();
    private ArrayList<TestItemModel> exceList = new ArrayList<>();
    private ArrayList<TestItemModel> careList = new ArrayList<>();
    @ViewInject(R.id.female_wating_img)
    private CustomWatingImg watingImg;

    /**
     * When true, loadData adds a timestamp query parameter so the server returns the record at
     * findTime instead of the default one.
     */
    private boolean findByTime = false;

    /**
     * Millisecond timestamp of the record to fetch. It is used only while findByTime is true.
     */
    private long findTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_female_test_detail);
        // Injection must run before initView, which uses the group, pager and waiting image filled
        // in here.
        ViewUtils.inject(this);
        colum = new ColumValue(context);
        role = getIntent().getParcelableExtra("roleInfo");
        // With "find_time" set, the member's own time selects the record to load. Otherwise
        // findTime stays 0 and no timestamp is sent.
        findByTime = getIntent().getBooleanExtra("find_time", false);
        if (findByTime) {
            findTime = role.getTime();
        }
        // initView ends by calling loadData, so the first request starts during onCreate.
        initView();

    }

    /**
     * Builds the three pages, finds their views, wires listeners and adapters, and then starts the
     * first load. Adapters are bound to the result lists before loadData, so later refills only
     * need notifyDataSetChanged.
     */
    private void initView() {
        ((RadioButton) mgroup.getChildAt(0)).setChecked(true);
        mgroup.setOnCheckedChangeListener(this);
        mpager.setOnPageChangeListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        View viewUrine = inflater.inflate(R.layout.urine_test_layout, null);
        View viewOvulate = inflater.inflate(R.layout.activity_ovulate_detail, null);
        View viewPregnant = inflater.inflate(R.layout.activity_pregnant, null);
        // The order of these adds fixes the page indexes used by onCheckedChanged and
        // onPageSelected.
        mListViews.add(viewUrine);
        mListViews.add(viewOvulate);
        mListViews.add(viewPregnant);

        madapter = new AbViewPagerAdapter(context, mListViews);
        mpager.setAdapter(madapter);

        tvDate = (TextView) viewUrine.findViewById(R.id.test_detail_time_tv);
        tvExce = (TextView) viewUrine.findViewById(R.id.test_detail_exception_tv);
        tvNormal = (TextView) viewUrine.findViewById(R.id.test_detail_normal_tv);
        gvExce = (MyGridView) viewUrine.findViewById(R.id.test_detail_exception_gv);
        gvNormal = (MyGridView) viewUrine.findViewById(R.id.test_detail_normal_gv);
        expandImg = (ImageView) viewUrine.findViewById(R.id.test_detail_expand_img);
        btnList = (Button) viewUrine.findViewById(R.id.test_detail_list_btn);
        tvCare = (TextView) viewUrine.findViewById(R.id.test_detail_careful_tv);
        gvCare = (MyGridView) viewUrine.findViewById(R.id.test_detail_careful_gv);
        tvUrineNodata = (TextView) viewUrine.findViewById(R.id.test_detail_nodata_tv);

        tvOvulTime = (TextView) viewOvulate.findViewById(R.id.ovulate_detail_time_tv);
        imgOvulState = (ImageView) viewOvulate.findViewById(R.id.ovulate_detail_icon_img);
        tvOvulDevice = (TextView) viewOvulate.findViewById(R.id.ovulate_detail_content_tv);
        tvUntest = (TextView) viewOvulate.findViewById(R.id.ovulate_untest_tv);
        lvOvul = (StickyListHeadersListView) viewOvulate.findViewById(R.id.ovulate_detail_list);
        // Both list adapters hold the same list objects that loadData clears and refills, so these
        // fields must not be replaced with new lists.
        ovulAdapter = new OvulateListAdapter(context, ovulList);
        lvOvul.setAdapter(ovulAdapter);
        lvOvul.setOnItemClickListener(ovulateClick);

        tvPregDate = (TextView) viewPregnant.findViewById(R.id.pregnant_time_tv);
        tvPregNodata = (TextView) viewPregnant.findViewById(R.id.pregnant_nodata_tv);
        imgPregState = (ImageView) viewPregnant.findViewById(R.id.pregnant_state_img);
        tvPregState = (TextView) viewPregnant.findViewById(R.id.pregnant_state_tv);
        lvPreg = (StickyListHeadersListView) viewPregnant.findViewById(R.id.pregnant_list_view);
        pregAdapter = new OvulateListAdapter(context, pregList);
        lvPreg.setAdapter(pregAdapter);
        lvPreg.setOnItemClickListener(itemClick);


        // All three grids share this activity as their click listener. onItemClick tells them
        // apart by the parent view.
        gvNormal.setOnItemClickListener(this);
        gvExce.setOnItemClickListener(this);
        gvCare.setOnItemClickListener(this);
        // The header shows the member's record time until a record chosen in the list screen
        // replaces it in onActivityResult.
        if (role != null) {
            tvDate.setText(stamp2String(role.getTime()));
        }
        // Each grid uses its own item layout, so the exception, normal and caution cells look
        // different.
        exceAdapter = new TestGvAdapter(context, exceList, R.layout.test_detail_reditem_layout);
        gvExce.setAdapter(exceAdapter);
        normalAdapter = new TestGvAdapter(context, normalList, R.layout.test_detail_item_layout);
        gvNormal.setAdapter(normalAdapter);
        careAdapter = new TestGvAdapter(context, careList, R.layout.test_detail_yellowitem_layout);
        gvCare.setAdapter(careAdapter);
        loadData();
    }


    /**
     * Handles clicks by view id: open the record list, launch another installed app from the
     * ovulation and pregnancy pages, or slide the normal grid.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_detail_list_btn:
                Intent urineIntent = new Intent(context, TestListActivity.class);
                urineIntent.putExtra("roleInfo", role);
                // The list screen's result comes back in onActivityResult, which reacts to any
                // request code as long as the result is OK.
                startActivityForResult(urineIntent, 1112);
                break;
            case R.id.ovulate_detail_enter_btn:
            case R.id.pregnant_enter_btn:
                // The launch intent is null when that package is not installed, so a toast is
                // shown instead.
                Intent mIntent = getPackageManager().getLaunchIntentForPackage("com.yoloho.dayima");
                if (mIntent != null)
                    startActivity(mIntent);
                else
                    toastMessage("您还未安装“大姨吗”");
                break;
            case R.id.test_detail_expand_img:
                // Collapsing slides the normal grid up by its own height and turns the arrow to
                // -90 degrees; expanding runs both back. Each animation takes 300 ms. For a grid
                // 400 px tall, the collapse ends at translationY -400 and the expand runs from
                // -400 to 0.
                if (isShow) {
                    // With only one value given, the animator starts from the grid's current
                    // translation.
                    ObjectAnimator gridAnimator = ObjectAnimator.ofFloat(gvNormal, "TranslationY", -gvNormal.getHeight());
                    gridAnimator.setDuration(300).start();
                    ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(expandImg, "rotation", 0f, -90f);
                    arrowAnimator.setDuration(300).start();
                    isShow = false;
                } else {
                    ObjectAnimator gridAnimator = ObjectAnimator.ofFloat(gvNormal, "TranslationY", -gvNormal.getHeight(), 0);
                    gridAnimator.setDuration(300).start();
                    ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(expandImg, "rotation", -90f, 0f);
                    arrowAnimator.setDuration(300).start();
                    isShow = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param date
     * @return 格式：yyyy-MM-dd  HH:mm
     */
    private String stamp2String(long date) {
        // Takes milliseconds since the epoch and formats them in the device's default time zone.
        // For example, 0 gives 1970-01-01  08:00 in a UTC+8 zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        Date mDate = new Date(date);
        return format.format(mDate);
    }

    /**
     * Requests the member's test data unless the network is down or no member is known; both early
     * exits hide the waiting image. The request runs asynchronously, and all parsing and view
     * updates happen in its callback.
     */
    private void loadData() {
        if (!CommonUtil.isNetworkAvailable(context)) {
            toastMessage("网络不可用，请检查连接！");
            watingImg.setVisibility(View.GONE);
        } else if (role == null) {
            toastMessage("数据获取失败，请重试！");
            watingImg.setVisibility(View.GONE);
        } else {
            // Every request carries the account, token, box id and the member's uuid as query
            // parameters.
            RequestParams rp = new RequestParams();
            String url = URLS.GET_TEST_DATA;
            rp.addQueryStringParameter("userAccount", colum.getUserName());
            rp.addQueryStringParameter("token", colum.getAccessToken());
            rp.addQueryStringParameter("boxId", colum.getBoxId());
            rp.addQueryStringParameter("member", role.getUuid());
            // Only a record chosen by time adds the timestamp; the default request leaves it out.
            if (findByTime) {
                rp.addQueryStringParameter("timestamp", findTime + "");
            }
            // A GET request built from the parameters above is sent through the shared HTTP
            // helper.
            HTTPUtils.getInstance(getBaseContext()).getHttp()
                    .send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The waiting image stays visible until one of the callback paths
                            // hides it.
                            watingImg.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            logMessage("femaledetail--->" + responseInfo.result);
                            try {
                                JSONObject jo = new JSONObject(responseInfo.result);
                                // Only status 0 carries data. Statuses 1, 2 and 4 show a matching
                                // toast, and any other status just hides the waiting image after
                                // the switch.
                                switch (jo.getInt("status")) {
                                    case 0:
                                        // The urine lists are cleared first, so a reload never
                                        // appends to the previous record's indicators.
                                        normalList.clear();
                                        exceList.clear();
                                        careList.clear();
                                        // getJSONArray and getJSONObject(0) throw if "boxData" is
                                        // missing or empty, which ends in the parse-failure toast.
                                        JSONArray jsonArray = jo.getJSONArray("boxData");
                                        // Only the first box entry and its first member entry are
                                        // read.
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        JSONArray memberArray = jsonObject.getJSONArray("memberData");
                                        // An empty member array skips to the code after this if,
                                        // which marks all three pages as having no data.
                                        if (memberArray != null && memberArray.length() >= 1) {
                                            JSONObject memberObeject = memberArray.getJSONObject(0);
                                            // 妊娠检测结果
                                            pregList.clear();
                                            // has() guards the lookup because getJSONArray throws
                                            // when the key is missing. A missing or empty array
                                            // shows the no-data text.
                                            if (memberObeject.has("dataHcg") && memberObeject.getJSONArray("dataHcg") != null) {
                                                JSONArray hcgArray = memberObeject.getJSONArray("dataHcg");
                                                // Emptiness is detected by comparing the serialized
                                                // array with "[]".
                                                if (!hcgArray.toString().equals("[]")) {
                                                    tvPregNodata.setVisibility(View.GONE);
                                                    for (int i = 0; i < hcgArray.length(); i++) {
                                                        JSONObject hcgobj = hcgArray.getJSONObject(i);
                                                        TestItemModel test = new TestItemModel();
                                                        // getLong and getInt throw on a missing "timestamp"
                                                        // or "level", which sends the whole response to the
                                                        // JSONException handler.
                                                        test.setTime(hcgobj.getLong("timestamp"));
                                                        test.setLevel(hcgobj.getInt("level"));
                                                        pregList.add(test);
                                                    }
                                                    // The comparator orders by time descending, so the
                                                    // newest test comes first: times 100, 300, 200 sort
                                                    // to 300, 200, 100.
                                                    Collections.sort(pregList, new Comparator<TestItemModel>() {
                                                        @Override
                                                        public int compare(TestItemModel lhs, TestItemModel rhs) {
                                                            return (lhs.getTime() < rhs.getTime() ? 1 : ((lhs.getTime() == rhs.getTime()) ? 0 : -1));
                                                        }
                                                    });
                                                    // The newest result drives the header: its time,
                                                    // plus an image and label for level 0, 1 or 2. Any
                                                    // other level leaves the previous image and label in
                                                    // place.
                                                    TestItemModel first = pregList.get(0);
                                                    tvPregDate.setText(TimeUtils.stampsToString(first.getTime()));
                                                    switch (first.getLevel()) {
                                                        case 0:
                                                            imgPregState.setImageResource(R.mipmap.pregnant_invalid);
                                                            tvPregState.setText("无效");
                                                            break;
                                                        case 1:
                                                            imgPregState.setImageResource(R.mipmap.unpregnant);
                                                            tvPregState.setText("阴性");
                                                            break;
                                                        case 2:
                                                            imgPregState.setImageResource(R.mipmap.pregnant);
                                                            tvPregState.setText("阳性");
                                                            break;
                                                    }
                                                } else {
                                                    tvPregNodata.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                tvPregNodata.setVisibility(View.VISIBLE);
                                            }
                                            // The adapter is notified even when no data arrived,
                                            // so a cleared list is drawn empty.
                                            pregAdapter.notifyDataSetChanged();

                                            /*
                                            * 排卵检测结果
                                            * */
                                            ovulList.clear();
                                            // Parsing works the same way as in the pregnancy
                                            // block, but here the no-data text is decided
                                            // afterwards from the list size.
                                            if (memberObeject.has("dataLh") && memberObeject.getJSONArray("dataLh") != null) {
                                                JSONArray lhArray = memberObeject.getJSONArray("dataLh");
                                                if (lhArray != null && !lhArray.toString().equals("[]")) {
                                                    for (int i = 0; i < lhArray.length(); i++) {
                                                        JSONObject lhObject = lhArray.getJSONObject(i);
                                                        TestItemModel test = new TestItemModel();
                                                        test.setTime(lhObject.getLong("timestamp"));
                                                        test.setLevel(lhObject.getInt("level"));
                                                        ovulList.add(test);
                                                    }
                                                }
                                            }
                                            // If the list is still empty after parsing, the
                                            // not-tested text is shown instead of a header result.
                                            if (ovulList != null && ovulList.size() > 0) {
                                                tvUntest.setVisibility(View.GONE);
                                                // Uses the same newest-first ordering as the
                                                // pregnancy list.
                                                Collections.sort(ovulList, new Comparator<TestItemModel>() {
                                                    @Override
                                                    public int compare(TestItemModel lhs, TestItemModel rhs) {
                                                        return (lhs.getTime() < rhs.getTime() ? 1 : ((lhs.getTime() == rhs.getTime()) ? 0 : -1));
                                                    }
                                                });
                                                tvUntest.setVisibility(View.GONE);
                                                TestItemModel first = ovulList.get(0);
                                                // The ovulation header uses this activity's own
                                                // formatter, while the pregnancy header uses
                                                // TimeUtils.
                                                tvOvulTime.setText(stamp2String(first.getTime()));
                                                switch (first.getLevel()) {
                                                    case 0:
                                                        imgOvulState.setImageResource(R.mipmap.ovulate_invalid);
                                                        tvOvulDevice.setText("此次检测结果无效");
                                                        break;
                                                    case 1:
                                                        imgOvulState.setImageResource(R.mipmap.ovulate_low);
                                                        tvOvulDevice.setText(R.string.test_ovulate_low_devices);
                                                        break;
                                                    case 2:
                                                        imgOvulState.setImageResource(R.mipmap.ovulate_high);
                                                        tvOvulDevice.setText(R.string.test_ovulate_high_devices);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else {
                                                // Shown when "dataLh" is missing or empty.
                                                tvUntest.setVisibility(View.VISIBLE);
                                            }
                                            ovulAdapter.notifyDataSetChanged();

                                            /**
                                             * 尿检结果
                                             */
                                            if (memberObeject.has("data") && memberObeject.getJSONArray("data") != null) {
                                                JSONArray array = memberObeject.getJSONArray("data");

                                                // The last element of "data" is the record shown.
                                                // Each indicator below reads an integer grade with
                                                // optInt, which yields 0 for a missing key. The
                                                // grade is used as an index into a string array
                                                // resource for the display text, and it places the
                                                // item in the normal, exception or caution list.
                                                if (array.toString().equals("[]")) {
                                                    tvUrineNodata.setVisibility(View.VISIBLE);
                                                } else {
                                                    tvUrineNodata.setVisibility(View.GONE);
                                                    // For example, with three records in "data", the one
                                                    // at index 2 is shown.
                                                    JSONObject data = array.getJSONObject(array.length() - 1);
                                                    int ph = data.optInt("ph");
                                                    TestItemModel testPh = new TestItemModel();
                                                    testPh.setName("酸碱度");
                                                    // The grade is used directly as an array index, so
                                                    // grades from the server must stay within each
                                                    // resource array's length.
                                                    testPh.setIndex(getResources()
                                                            .getStringArray(R.array.index_ph)[ph]);
                                                    // pH grades 1 and 2 are normal and 4 is an
                                                    // exception. Grades 0, 3 and anything above 4 go to
                                                    // caution.
                                                    if (ph < 3 && ph > 0) {
                                                        normalList.add(testPh);
                                                    } else if (ph == 4) {
                                                        exceList.add(testPh);
                                                    } else {
                                                        careList.add(testPh);
                                                    }
                                                    int sg = data.optInt("sg");
                                                    TestItemModel testSg = new TestItemModel();
                                                    testSg.setName("尿比重");
                                                    testSg.setIndex(getResources()
                                                            .getStringArray(R.array.index_sg)[sg]);
                                                    // The normal range for specific gravity depends on
                                                    // the age computed from the member's birthday. Under
                                                    // 15, grades 1 to 5 are normal; from 15 on, only 3
                                                    // to 5. Grade 0 is an exception in both cases, and
                                                    // the rest need caution. For example, grade 2 is
                                                    // normal at age 10 but caution at age 30.
                                                    if (TimeUtils.getAge(role.getBirthday()) < 15) {
                                                        if (sg < 6 && sg > 0) {
                                                            normalList.add(testSg);
                                                        } else if (sg == 0) {
                                                            exceList.add(testSg);
                                                        } else {
                                                            careList.add(testSg);
                                                        }
                                                    } else {
                                                        if (sg < 6 && sg > 2) {
                                                            normalList.add(testSg);
                                                        } else if (sg == 0) {
                                                            exceList.add(testSg);
                                                        } else {
                                                            careList.add(testSg);
                                                        }
                                                    }
                                                    int vc = data.optInt("vc");
                                                    TestItemModel testVC = new TestItemModel();
                                                    testVC.setName("维生素C");
                                                    testVC.setIndex(getResources()
                                                            .getStringArray(R.array.index_vc)[vc]);
                                                    // Vitamin C grades 0 and 1 are normal, and anything
                                                    // higher is an exception; there is no caution case.
                                                    if (vc < 2) {
                                                        normalList.add(testVC);
                                                    } else {
                                                        exceList.add(testVC);
                                                    }
                                                    int ubg = data.optInt("ubg");
                                                    TestItemModel testUbg = new TestItemModel();
                                                    testUbg.setName("尿胆原");
                                                    testUbg.setIndex(getResources()
                                                            .getStringArray(R.array.index_ubg)[ubg]);
                                                    // Grade 0 is normal, 1 needs caution, and 2 or more
                                                    // is an exception. Bilirubin, occult blood, ketones
                                                    // and nitrite follow the same rule.
                                                    if (ubg == 0) {
                                                        normalList.add(testUbg);
                                                    } else if (ubg == 1) {
                                                        careList.add(testUbg);
                                                    } else {
                                                        exceList.add(testUbg);
                                                    }
                                                    int bil = data.optInt("bil");
                                                    TestItemModel testBil = new TestItemModel();
                                                    testBil.setName("胆红素");
                                                    // When the vitamin C grade is above 2, the bilirubin
                                                    // item gets level -1; occult blood and glucose get
                                                    // the same mark below. A vitamin C grade of exactly
                                                    // 2 counts as an exception above but does not set
                                                    // this mark.
                                                    if (vc > 2) {
                                                        testBil.setLevel(-1);
                                                    }
                                                    testBil.setIndex(getResources()
                                                            .getStringArray(R.array.index_bil_bld_ket)[bil]);
                                                    if (bil == 0) {
                                                        normalList.add(testBil);
                                                    } else if (bil == 1) {
                                                        careList.add(testBil);
                                                    } else {
                                                        exceList.add(testBil);
                                                    }
                                                    // Occult blood shares the bilirubin label array and
                                                    // grading.
                                                    int bld = data.optInt("bld");
                                                    TestItemModel testBld = new TestItemModel();
                                                    testBld.setName("潜血");
                                                    if (vc > 2) {
                                                        testBld.setLevel(-1);
                                                    }
                                                    testBld.setIndex(getResources()
                                                            .getStringArray(R.array.index_bil_bld_ket)[bld]);
                                                    if (bld == 0) {
                                                        normalList.add(testBld);
                                                    } else if (bld == 1) {
                                                        careList.add(testBld);
                                                    } else {
                                                        exceList.add(testBld);
                                                    }
                                                    int leu = data.optInt("leu");
                                                    TestItemModel testLeu = new TestItemModel();
                                                    testLeu.setName("白细胞");
                                                    testLeu.setIndex(getResources()
                                                            .getStringArray(R.array.index_leu)[leu]);
                                                    // Leukocyte grades 0 and 1 are normal, 2 needs
                                                    // caution, and 3 or more is an exception. Protein
                                                    // and glucose use the same thresholds.
                                                    if (leu < 2) {
                                                        normalList.add(testLeu);
                                                    } else if (leu == 2) {
                                                        careList.add(testLeu);
                                                    } else {
                                                        exceList.add(testLeu);
                                                    }
                                                    int pro = data.optInt("pro");
                                                    TestItemModel testPro = new TestItemModel();
                                                    testPro.setName("蛋白质");
                                                    testPro.setIndex(getResources()
                                                            .getStringArray(R.array.index_pro_glu)[pro]);
                                                    if (pro < 2) {
                                                        normalList.add(testPro);
                                                    } else if (pro == 2) {
                                                        careList.add(testPro);
                                                    } else {
                                                        exceList.add(testPro);
                                                    }
                                                    // Glucose shares the protein label array and its
                                                    // rule: 0 to 1 normal, 2 caution, higher an
                                                    // exception.
                                                    int glu = data.optInt("glu");
                                                    TestItemModel testGlu = new TestItemModel();
                                                    testGlu.setName("葡萄糖");
                                                    if (vc > 2) {
                                                        testGlu.setLevel(-1);
                                                    }
                                                    testGlu.setIndex(getResources()
                                                            .getStringArray(R.array.index_pro_glu)[glu]);
                                                    if (glu < 2) {
                                                        normalList.add(testGlu);
                                                    } else if (glu == 2) {
                                                        careList.add(testGlu);
                                                    } else {
                                                        exceList.add(testGlu);
                                                    }
                                                    // Ketones use the same label array as bilirubin and
                                                    // occult blood.
                                                    int ket = data.optInt("ket");
                                                    TestItemModel testKet = new TestItemModel();
                                                    testKet.setName("酮体");
                                                    testKet.setIndex(getResources()
                                                            .getStringArray(R.array.index_bil_bld_ket)[ket]);
                                                    if (ket == 0) {
                                                        normalList.add(testKet);
                                                    } else if (ket == 1) {
                                                        careList.add(testKet);
                                                    } else {
                                                        exceList.add(testKet);
                                                    }
                                                    // Nitrite has its own label array but the same 0
                                                    // normal, 1 caution, otherwise exception rule.
                                                    int nit = data.optInt("nit");
                                                    TestItemModel testNit = new TestItemModel();
                                                    testNit.setName("亚硝酸盐");
                                                    testNit.setIndex(getResources()
                                                            .getStringArray(R.array.index_nit)[nit]);
                                                    if (nit == 0) {
                                                        normalList.add(testNit);
                                                    } else if (nit == 1) {
                                                        careList.add(testNit);
                                                    } else {
                                                        exceList.add(testNit);
                                                    }
                                                }
                                                // The counts reflect the lists just built. They are
                                                // set only when a "data" array exists; an empty
                                                // array sets all three to zero.
                                                tvNormal.setText(normalList.size() + "项指标正常");
                                                tvExce.setText(exceList.size() + "项指标异常");
                                                tvCare.setText(careList.size() + "项指标需注意");
                                            }
                                            // The grids are refreshed even when no urine data
                                            // exists, so cleared lists are drawn empty.
                                            careAdapter.notifyDataSetChanged();
                                            exceAdapter.notifyDataSetChanged();
                                            normalAdapter.notifyDataSetChanged();
                                            // This break leaves the status switch, so the no-data
                                            // handling below runs only when the member array was
                                            // empty.
                                            break;
                                        }
                                        // All three pages show their no-data text and the already
                                        // cleared urine grids are redrawn. The pregnancy and
                                        // ovulation lists are not cleared on this path.
                                        tvPregNodata.setVisibility(View.VISIBLE);
                                        tvUntest.setVisibility(View.VISIBLE);
                                        tvUrineNodata.setVisibility(View.VISIBLE);
                                        careAdapter.notifyDataSetChanged();
                                        exceAdapter.notifyDataSetChanged();
                                        normalAdapter.notifyDataSetChanged();
                                        watingImg.setVisibility(View.GONE);
                                        break;
                                    // Non-zero statuses leave all lists and views from the
                                    // previous load unchanged.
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
                                // Hides the waiting image for every status, including codes the
                                // switch does not handle.
                                watingImg.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                // Parsing ends here on a malformed response or a missing required
                                // key such as "status", "boxData", or a record's "timestamp" or
                                // "level".
                                e.printStackTrace();
                                logMessage("exception----->" + e.toString());
                                toastMessage("网络解析失败，请重试！");
                                watingImg.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Transport failures log the exception code and message, show a toast
                            // and hide the waiting image, with no retry.
                            logMessage("erro:---->" + error.getExceptionCode() + ",," + msg);
                            toastMessage("加载失败，请稍候重试！");
                            watingImg.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Tapping a pregnancy row shows that record's time and result in the header. The position
     * indexes pregList directly, which is sorted newest first.
     */
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps while the list is empty.
            if (pregList != null && pregList.size() > 0) {
                TestItemModel model = pregList.get(position);
                tvPregDate.setText(stamp2String(model.getTime()));
                // The labels here are full sentences, unlike the short labels loadData sets for
                // the newest result at the same levels.
                switch (model.getLevel()) {
                    case 0:
                        imgPregState.setImageResource(R.mipmap.pregnant_invalid);
                        tvPregState.setText("此次检测结果无效");
                        break;
                    case 1:
                        imgPregState.setImageResource(R.mipmap.unpregnant);
                        tvPregState.setText("未怀孕");
                        break;
                    case 2:
                        imgPregState.setImageResource(R.mipmap.pregnant);
                        tvPregState.setText("已怀孕");
                        break;
                }
            }
        }
    };

    /**
     * Tapping an ovulation row shows that record in the header, using the same level mapping
     * loadData applies to the newest record.
     */
    AdapterView.OnItemClickListener ovulateClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (ovulList != null && ovulList.size() > 0) {
                TestItemModel model = ovulList.get(position);
                tvOvulTime.setText(stamp2String(model.getTime()));
                switch (model.getLevel()) {
                    case 0:
                        imgOvulState.setImageResource(R.mipmap.ovulate_invalid);
                        tvOvulDevice.setText("此次检测结果无效");
                        break;
                    case 1:
                        imgOvulState.setImageResource(R.mipmap.ovulate_low);
                        tvOvulDevice.setText(R.string.test_ovulate_low_devices);
                        break;
                    case 2:
                        imgOvulState.setImageResource(R.mipmap.ovulate_high);
                        tvOvulDevice.setText(R.string.test_ovulate_high_devices);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Opens the index detail screen with all three urine lists and a start position counted across
     * them in the order exception, caution, normal. With 2 exception and 3 caution items, tapping
     * the second normal cell (position 1) sends 2 + 3 + 1 = 6, and the third caution cell
     * (position 2) sends 2 + 2 = 4.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent mIntent = new Intent(context, IndexDetailActivity.class);
        if (parent == gvNormal) {
            mIntent.putExtra("testItem", exceList.size() + careList.size() + position);
        } else if (parent == gvExce) {
            mIntent.putExtra("testItem", position);
        } else {
            mIntent.putExtra("testItem", exceList.size() + position);
        }
        mIntent.putParcelableArrayListExtra("infoCare", careList);
        mIntent.putParcelableArrayListExtra("infoNormal", normalList);
        mIntent.putParcelableArrayListExtra("infoExce", exceList);
        // The lists travel as parcelable array extras, so TestItemModel must stay Parcelable.
        startActivity(mIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, whatever its request code, reads the chosen record's time from the
        // "position" extra (0 if absent), switches to lookup by time and reloads.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            findTime = data.getLongExtra("position", 0);
            findByTime = true;
            // The header shows the chosen time at once, before the reload finishes.
            tvDate.setText(stamp2String(findTime));
            loadData();
        }
    }

    /**
     * Scroll progress and scroll state changes are unused; the listener interface requires these
     * methods.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the radio group in step with swipes. The button checked is the group child at twice
     * the page index, so page 1 checks child 2 and odd children are skipped. Checking it fires
     * onCheckedChanged, which selects the same page again.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) mgroup.getChildAt(position * 2)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Maps the checked button to its page and scrolls there with animation.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Starts at 0, so an id not listed below selects the first page.
        int currentItem = 0;
        switch (checkedId) {
            case R.id.female_urine_rb:
                currentItem = 0;
                break;
            case R.id.female_ovulate_rb:
                currentItem = 1;
                break;
            case R.id.female_pregnant_rb:
                currentItem = 2;
                break;
        }
        mpager.setCurrentItem(currentItem, true);
    }
}
