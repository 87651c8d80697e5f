/*
 * Home screen that fetches the signed-in user's member list from GET_MEMBER_LIST, turns the
 * members of the first returned box into RoleInfoModel items kept in mlist, and shows them as
 * pages of a sliding play view. mlist is the shared state: page clicks, the toolbar buttons and
 * the group screen all read it, and each status-0 reply clears and rebuilds it. Loads start from
 * onCreate, from pull-to-refresh after a one-second delay, from onResume when a stored update flag
 * is set, and from Wi-Fi network broadcasts; only the broadcast-started loads stay silent on
 * errors. The waiting, 404 and connect-device images reflect how the last load ended.
 */
package com.bravilia.xinwohealth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.common.ActivityManager;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.model.HealthLevel;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.utils.CommonUtil;
import com.bravilia.xinwohealth.utils.HTTPUtils;
import com.bravilia.xinwohealth.utils.HealthResultHelper;
import com.bravilia.xinwohealth.utils.PlayViewUtil;
import com.bravilia.xinwohealth.utils.StringUtil;
import com.bravilia.xinwohealth.utils.TimeUtils;
import com.bravilia.xinwohealth.utils.UpdateManager;
import com.bravilia.xinwohealth.view.CustomWatingImg;
import com.bravilia.xinwohealth.view.slidingView.AbSlidingPlayView;
import com.bravilia.xinwohealth.view.swipeRefreshView.WaveSwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    @ViewInject(R.id.home_sliding_playview)
    private AbSlidingPlayView playView;

    @ViewInject(R.id.home_waiting_img)
    private CustomWatingImg imgWating;

    @ViewInject(R.id.home_404_img)
    private ImageView img404;
    @ViewInject(R.id.home_refresh_view)
    private WaveSwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.home_connect_device_img)
    private ImageView imgConnect;

    /**
     * Members of the first box from the last status-0 reply, in server order; the toolbar handlers
     * index it with the pager's current item.
     */
    private ArrayList<RoleInfoModel> mlist = new ArrayList<RoleInfoModel>();

    private ColumValue colum;
    private DbUtils db = null;

    /**
     * Set true when a reply has no boxes or a box has no members, false when offline or when
     * members were found; passed on to RoleGroupActivity.
     */
    private boolean createRole = false;
    /**
     * Counts taps on the advice button so its toast shows at most four times.
     */
    private int cliclTime = 0;
    /**
     * Stays true until the first onResume finishes, so neither onResume nor the network receiver
     * starts a second load while the one from onCreate is still the first.
     */
    private boolean firstEnter = true;
    /**
     * Registered in initView and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private MainWifiChangeReceiver wifiReceiver = new MainWifiChangeReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run after setContentView so the @ViewInject fields are filled before initView
        // touches them.
        ViewUtils.inject(this);
        db = DbUtils.create(this);

        initView();
    }

    private void initView() {
        colum = new ColumValue(context);
        playView.setOnItemClickListener(itemClick);
        refreshLayout.setWaveColor(getResources().getColor(R.color.main_color));
        refreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE);
        refreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Pull-to-refresh is turned off while the pager is dragged left and turned back on when
        // scrolling stops, so a horizontal swipe is not also read as a pull.
        playView.setOnPageScrolledListener(new AbSlidingPlayView.AbOnScrollListener() {
            @Override
            public void onScroll(int position) {

            }

            @Override
            public void onScrollToLeft() {
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onScrollToRight() {

            }

            @Override
            public void onScrollStoped() {
                refreshLayout.setEnabled(true);
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);// 监听wifi连接状态
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);// 监听wifi的打开与关闭
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可用的连接都会接到监听
        registerReceiver(wifiReceiver, filter);

        checkUpdate();
        // The first load passes true, so a failure here shows a toast to the user.
        loadData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
    }

    /**
     * 检查apk更新
     */
    private void checkUpdate() {
        new UpdateManager(MainActivity.this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume because onCreate already loaded; later, a set update flag
        // triggers a reload and is then cleared so it fires once.
        if (!firstEnter && colum.getIsUpdate()) {
            loadData(true);
            colum.setIsUpdate(false);
        }
        firstEnter = false;
    }

    AbSlidingPlayView.AbOnItemClickListener itemClick = new AbSlidingPlayView.AbOnItemClickListener() {
        @Override
        public void onClick(int position) {
            // Ignores clicks while there is no data or the slot at that page is null.
            if (mlist == null || mlist.size() == 0)
                return;
            if (mlist.get(position) == null) {
                return;
            }
            RoleInfoModel role = mlist.get(position);
            // A role with zero time for the general, HCG and LH records has nothing to show, so no
            // detail screen opens.
            if (role.getTime() == 0 && role.getHcgTime() == 0
                    && role.getLhTime() == 0) {
                return;
            }
            Intent mIntent = new Intent();
            // Gender 1 opens FemaleTestDetailActivity; every other value opens TestDetailActivity,
            // both receiving the role as "roleInfo".
            if (mlist.get(position).getGender() == 1) {
                mIntent.setClass(context, FemaleTestDetailActivity.class);
            } else {
                mIntent.setClass(context, TestDetailActivity.class);
            }
            mIntent.putExtra("roleInfo", role);
            startActivity(mIntent);
        }
    };


    /**
     * Most cases fill mIntent and break to the shared startActivity at the end; the group and
     * advice cases return early because they start nothing or start for a result.
     */
    public void onClick(View v) {
        Intent mIntent = new Intent();
        switch (v.getId()) {
            case R.id.home_urser_img:
                // Reads the login flag fresh on each click, choosing the user screen when logged
                // in and the login screen otherwise.
                if (new ColumValue(context).getIsLogin()) {
                    mIntent.setClass(context, UserManageActivity.class);
                } else {
                    mIntent.setClass(context, LoginActivity.class);
                }
                break;
            case R.id.home_group_img:
                Intent groupIntent = new Intent(context, RoleGroupActivity.class);
                // The member list is attached only when non-empty; request code 105 is what
                // onActivityResult checks to move the pager afterwards.
                if (mlist != null && mlist.size() > 0) {
                    groupIntent.putParcelableArrayListExtra("groupInfo", mlist);
                }
                groupIntent.putExtra("createRole", createRole);
                startActivityForResult(groupIntent, 105);
                return;
            case R.id.home_chart_img:
                // Chart, info and calendar need at least one member and pass the role shown on the
                // current pager page as "info".
                if (mlist == null || mlist.size() == 0) {
                    return;
                }
                mIntent.setClass(context, ChartActivity.class);
                mIntent.putExtra("info", mlist.get(playView.getViewPager().getCurrentItem()));
                break;
            case R.id.home_advice_img:
                // Counts 0 to 3 show the toast and increment, so from the fifth tap on nothing
                // happens.
                if (cliclTime < 4) {
                    toastMessage("该功能正在努力开发中，敬请期待！");
                    cliclTime++;
                }
                return;
            case R.id.home_info_img:
                if (mlist == null || mlist.size() == 0) {
                    return;
                }
                mIntent.setClass(context, RoleActivity.class);
                mIntent.putExtra("info", mlist.get(playView.getViewPager().getCurrentItem()));
                break;
            case R.id.home_calender_img:
                if (mlist == null || mlist.size() == 0) {
                    return;
                }
                mIntent.setClass(context, CalendarActivity.class);
                mIntent.putExtra("info", mlist.get(playView.getViewPager().getCurrentItem()));
                break;
            case R.id.home_connect_device_img:
                mIntent.setClass(context, DeviceConnectActivity.class);
                break;
        }
        startActivity(mIntent);
    }

    /**
     * isRefresh only decides whether failures are reported by toast; the request and parsing are
     * the same either way.
     */
    private void loadData(final boolean isRefresh) {
        // Offline, no request is sent: the 404 image replaces the spinner and createRole is
        // cleared.
        if (!CommonUtil.isNetworkAvailable(context)) {
            if (isRefresh) {
                toastMessage("网络不可用，请检查连接！");
            }

            img404.setVisibility(View.VISIBLE);
            imgWating.setVisibility(View.GONE);
            createRole = false;
            return;
        }
        RequestParams rp = new RequestParams();
        String url = URLS.GET_MEMBER_LIST;
        rp.addQueryStringParameter("userAccount", colum.getUserName());
        rp.addQueryStringParameter("token", colum.getAccessToken());
        // boxId is sent only when one is stored, otherwise the query carries just the account and
        // token.
        if (!StringUtil.isEmpty(colum.getBoxId())) {
            rp.addQueryStringParameter("boxId", colum.getBoxId());
        }
        HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // Shows the spinner and hides the 404 image while the request runs.
                imgWating.setVisibility(View.VISIBLE);
                img404.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    logMessage("main--->" + responseInfo.result);
                    JSONObject jo = new JSONObject(responseInfo.result);
                    switch (jo.getInt("status")) {
                        case 0:
                            // Old members and pages are discarded before parsing, so a reply that
                            // fails later in parsing leaves the list empty and loadFinish shows
                            // the 404 image.
                            mlist.clear();
                            playView.removeAllViews();
                            colum.setBoxCount(jo.getInt("boxCount"));
                            // The stored box id is cleared here, so the check below always stores
                            // the id of the first box in this reply.
                            colum.setBoxId("");
                            // With no boxes the connect-device prompt is shown instead of pages
                            // and the method returns before any member parsing.
                            if (jo.getInt("boxCount") == 0) {
                                imgConnect.setVisibility(View.VISIBLE);
                                imgWating.setVisibility(View.GONE);
                                createRole = true;
                                return;
                            }
                            imgConnect.setVisibility(View.GONE);
                            JSONArray boxArray = jo.getJSONArray("boxes");
                            // Only index 0 of "boxes" is read; members of any further boxes are
                            // not shown.
                            JSONObject jsonObject = boxArray.getJSONObject(0);

                            if (StringUtil.isEmpty(colum.getBoxId())) {
                                colum.setBoxId(jsonObject.getString("boxId"));
                            }
                            JSONArray array = jsonObject.getJSONArray("members");
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject oj = array.getJSONObject(j);
                                RoleInfoModel role = new RoleInfoModel();
                                role.setBoxId(jsonObject.getString("boxId"));
                                role.setUuid(oj.getString("uuid"));
                                role.setNickname(oj.getString("nickname"));
                                role.setGender(oj.getInt("gender"));
                                role.setBirthday(oj.getString("birthday"));

                                // Head image and health summary are copied only when non-empty; a
                                // missing key makes getString throw JSONException, which ends the
                                // whole parse.
                                if (!StringUtil.isEmpty(oj.getString("headImage"))) {
                                    role.setHeadImage(oj.getString("headImage"));
                                }
                                if (!StringUtil.isEmpty(oj.getString("healthSummary"))) {
                                    role.setHealthSummary(oj.getString("healthSummary"));
                                }
                                // An empty object "{}" means no record, leaving the role's time
                                // and health unset; otherwise the timestamp is stored and a health
                                // level is computed from the age and the record's fields.
                                if (!oj.getJSONObject("lastRecord").toString().equals("{}")) {
                                    JSONObject object = oj.getJSONObject("lastRecord");
                                    role.setTime(object.getLong("timestamp"));
                                    int age = (int) TimeUtils.getAge(oj.getString("birthday"));
                                    HealthLevel resutl = HealthResultHelper.calcHealthLevel(age,
                                            StringUtil.toHashMap(object));
                                    role.setHealth(resutl.intValue());
                                }

                                // LH and HCG records follow the same "{}" rule, each storing its
                                // level and timestamp.
                                if (!oj.getJSONObject("lastLhRecord").toString().equals("{}")) {
                                    JSONObject lh = oj.getJSONObject("lastLhRecord");
                                    role.setLhLevel(lh.getInt("level"));
                                    role.setLhTime(lh.getLong("timestamp"));
                                }
                                if (!oj.getJSONObject("lastHcgRecord").toString().equals("{}")) {
                                    JSONObject hcg = oj.getJSONObject("lastHcgRecord");
                                    role.setHcgLevel(hcg.getInt("level"));
                                    role.setHcgTime(hcg.getLong("timestamp"));
                                }
                                mlist.add(role);
                            }
                            // A box with no members shows the 404 image through loadFinish and
                            // sets createRole so the group screen can offer to create one.
                            if (mlist == null || mlist.size() == 0) {
                                createRole = true;
                                loadFinish();
                                return;
                            }
                            createRole = false;
                            PlayViewUtil.initData(context, mlist, playView);
                            break;
                        // Statuses 1, 2 and 4 only toast on user-started loads; any other status
                        // falls through with no message.
                        case 1:
                            if (isRefresh)
                                toastMessage("用户token认证信息失败！");
                            break;
                        case 2:
                            if (isRefresh)
                                toastMessage("用户账户不存在！");
                            break;
                        case 4:
                            if (isRefresh)
                                toastMessage("缺少必填参数！");
                            break;
                    }
                    // Runs after every status so the spinner is hidden, then stops the refresh
                    // animation.
                    loadFinish();
                    refreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFinish();
                    logMessage("exception----->" + e.toString());
                    if (isRefresh)
                        toastMessage("网络解析失败，请重试！");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network errors keep the previous mlist, so pages already shown stay visible
                // unless the list was empty.
                loadFinish();
                logMessage("erro:---->" + error.getExceptionCode() + ",," + msg);
                if (isRefresh)
                    toastMessage("加载失败，请稍候重试！");
            }
        });
    }

    /**
     * The spinner is always hidden; the 404 image shows only when no member was loaded.
     */
    private void loadFinish() {
        if (mlist == null || mlist.size() == 0) {
            imgWating.setVisibility(View.GONE);
            img404.setVisibility(View.VISIBLE);
        } else {
            imgWating.setVisibility(View.GONE);
            img404.setVisibility(View.GONE);
        }
    }

    /**
     * 处理刷新
     */
    private void refresh() {
        // Waits one second, stops the pull animation and reloads with toasts on, so repeated pulls
        // each queue their own delayed load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                loadData(true);
            }
        }, 1000L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the group screen (code 105) moves the pager, to "position" or
        // page 0 when the extra is missing.
        if (resultCode == RESULT_OK && requestCode == 105) {
            playView.setCurrentPosition(data.getIntExtra("position", 0));
        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits; with a hint at 10000 ms, a press at 11500 exits
        // (gap 1500) but one at 12500 shows the hint again (gap 2500).
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            toastMessage("再点一次，退出程序！");
            exitTime = System.currentTimeMillis();
        } else {
            ActivityManager.getInstance().exitAllActivityExceptOne();
        }
    }

    private class MainWifiChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to NETWORK_STATE_CHANGED_ACTION that carries network info, reloading
            // quietly so background reconnects raise no toasts.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (!firstEnter && networkInfo != null) {
                    loadData(false);
                }
            }
        }
    }
}
