/*
 * Checks the detail screens for urine, ovulation and pregnancy results, and the single-index
 * screen. member signs in a fresh account with one member on a new box and returns the
 * RoleInfoModel that open passes under the roleInfo extra. The tests seed the service with urine,
 * LH and HCG records at fixed May 2024 times, then read counts, day headers, states and labels
 * from the screens. The female test moves through its tabs with the radio buttons. The index test
 * builds its intent by hand from name-value lists.
 */
package com.bravilia.xinwohealth;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilia.xinwohealth.activity.FemaleTestDetailActivity;
import com.bravilia.xinwohealth.activity.IndexDetailActivity;
import com.bravilia.xinwohealth.activity.TestDetailActivity;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.model.TestItemModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTestBase {
    /**
     * GregorianCalendar months are zero-based, so 4 is May. D1 is 10 May 2024 08:00 local time,
     * and D2 is exactly one day later.
     */
    static final long D1 = new GregorianCalendar(2024, 4, 10, 8, 0).getTimeInMillis();
    static final long D2 = new GregorianCalendar(2024, 4, 11, 8, 0).getTimeInMillis();
    /**
     * One hour in milliseconds.
     */
    static final long HOUR = 3600000L;

    /** a member of a new account's box, as Home hands it to the detail screens */
    static RoleInfoModel member(String boxId, String name, int gender, String birthday, long time) {
        // Every call signs in a new account, so each test uses a box id of its own.
        loginAs(newAccount(boxId), boxId);
        RoleInfoModel r = new RoleInfoModel();
        r.setBoxId(boxId);
        // The uuid is the one the service assigns to the new member.
        r.setUuid(service.addMember(boxId, name, gender, birthday, ""));
        r.setNickname(name);
        r.setGender(gender);
        r.setBirthday(birthday);
        r.setTime(time);
        return r;
    }

    static <T extends Activity> T open(Class<T> c, RoleInfoModel role) {
        // The detail screens get the member under roleInfo, whereas the calendar and chart tests
        // use info.
        return Robolectric.buildActivity(c, new Intent().putExtra("roleInfo", role)).setup().get();
    }

    @Test
    public void urineDetailSplitsNewestRecordAndShowsChosenOne() {
        RoleInfoModel role = member("XW_D601", "Dad", 0, "1980-1-1", D2);
        service.addUrine("XW_D601", role.getUuid(), D1, urine("ph=1 sg=3"));
        service.addUrine("XW_D601", role.getUuid(), D2, urine("ph=4 sg=3 pro=2 leu=2"));
        TestDetailActivity a = open(TestDetailActivity.class, role);
        // The first counts shown belong to the D2 record: 1 + 2 + 8 = 11 items. pH is the one
        // abnormal item, and its grid shows it as 8.5.
        waitFor(() -> "1项指标异常".equals(text(a, R.id.test_detail_exception_tv)));
        assertEquals("2项指标需注意", text(a, R.id.test_detail_careful_tv));
        assertEquals("8项指标正常", text(a, R.id.test_detail_normal_tv));
        GridView exce = a.findViewById(R.id.test_detail_exception_gv);
        assertEquals("酸碱度", text(exce.getAdapter().getView(0, null, exce), R.id.tdi_name_tv));
        assertEquals("8.5", text(exce.getAdapter().getView(0, null, exce), R.id.tdi_index_tv));

        // The image turns to -90 degrees and back on alternate clicks, and idleFor(400) lets each
        // animation finish.
        ImageView expand = a.findViewById(R.id.test_detail_expand_img);
        expand.performClick();
        idleFor(400);
        assertEquals(-90f, expand.getRotation(), 0.01);
        expand.performClick();
        idleFor(400);
        assertEquals(0f, expand.getRotation(), 0.01);

        GridView care = a.findViewById(R.id.test_detail_careful_gv);
        // A null view is enough here, because the started intent carries the item number and the
        // watch list.
        care.performItemClick(null, 1, 1);
        Intent index = shadowOf(a).getNextStartedActivity();
        assertEquals("IndexDetailActivity", target(index));
        assertEquals(2, index.getIntExtra("testItem", -1));
        assertEquals("蛋白质", index.<TestItemModel>getParcelableArrayListExtra("infoCare").get(1).getName());

        click(a, R.id.test_detail_list_btn);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals("TestListActivity", target(list));
        // Returning RESULT_OK with position D1 from the list screen switches to the D1 record, in
        // which all 11 items are normal.
        shadowOf(a).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("position", D1));
        waitFor(() -> "11项指标正常".equals(text(a, R.id.test_detail_normal_tv)));
        assertEquals("0项指标异常", text(a, R.id.test_detail_exception_tv));
        assertEquals("2024-05-10  08:00", text(a, R.id.test_detail_time_tv));
    }

    @Test
    public void urineDetailWithoutMemberAnswered() {
        // Built with no extras, the screen has no member and shows its failure text.
        TestDetailActivity a = Robolectric.buildActivity(TestDetailActivity.class).setup().get();
        assertEquals("数据获取失败，请重试！", text(a, R.id.test_detail_nodata_tv));
    }

    @Test
    public void femaleDetailTabsGroupByDayAndMissingAppAnswered() {
        RoleInfoModel role = member("XW_D701", "Mum", 1, "1990-1-1", D1);
        String id = role.getUuid();
        service.addUrine("XW_D701", id, D1, urine("ph=1 sg=3 nit=1"));
        // Three LH and two HCG results span both days, and the last LH result comes two hours
        // after D2.
        service.addLh("XW_D701", id, D1, 1);
        service.addLh("XW_D701", id, D2, 1);
        service.addLh("XW_D701", id, D2 + 2 * HOUR, 2);
        service.addHcg("XW_D701", id, D1 + HOUR, 1);
        service.addHcg("XW_D701", id, D2 + HOUR, 2);
        FemaleTestDetailActivity a = open(FemaleTestDetailActivity.class, role);
        // The null check stops text() from throwing while the view is not there yet.
        waitFor(() -> a.findViewById(R.id.test_detail_careful_tv) != null
                && "1项指标需注意".equals(text(a, R.id.test_detail_careful_tv)));
        assertEquals("10项指标正常", text(a, R.id.test_detail_normal_tv));

        // The ovulation button moves the pager to page 1, and idleFor(1000) lets the change
        // settle.
        click(a, R.id.female_ovulate_rb);
        idleFor(1000);
        assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.female_view_pager)).getCurrentItem());
        assertEquals(a.getString(R.string.test_ovulate_high_devices), text(a, R.id.ovulate_detail_content_tv));
        // The list is the first child of its container.
        ListView lh = (ListView) ((android.view.ViewGroup) a.findViewById(R.id.ovulate_detail_list)).getChildAt(0);
        assertEquals(3, lh.getCount());
        // Rows are newest first and grouped by day: row 0 starts 11 May, row 1 continues that day,
        // and row 2 starts 10 May.
        assertEquals("2024-05-11", headerOf(lh, 0));
        assertEquals(null, headerOf(lh, 1));
        assertEquals("2024-05-10", headerOf(lh, 2));
        // The app the enter button needs is not installed, so it answers with a toast.
        click(a, R.id.ovulate_detail_enter_btn);
        assertEquals("您还未安装“大姨吗”", ShadowToast.getTextOfLatestToast());

        click(a, R.id.female_pregnant_rb);
        idleFor(1000);
        assertEquals("阳性", text(a, R.id.pregnant_state_tv));
        ListView hcg = (ListView) ((android.view.ViewGroup) a.findViewById(R.id.pregnant_list_view)).getChildAt(0);
        assertEquals("2024-05-10", headerOf(hcg, 1));
        // Tapping row 1, the 10 May result, changes the state text to that record's.
        hcg.performItemClick(null, 1, 1);
        assertEquals("未怀孕", text(a, R.id.pregnant_state_tv));
    }

    @Test
    public void indexDetailShowsStateRangeAdviceAndSwitches() {
        // The grid lists the abnormal, watch and normal items in that order, so positions 0 to 3
        // are 蛋白质, 酸碱度, 尿比重 and 亚硝酸盐. The range and advice texts come from resource arrays at each
        // item's own entry (7, 3 and 9 here), not at its grid position.
        Intent i = new Intent()
                .putExtra("testItem", 0)
                .putParcelableArrayListExtra("infoExce", items("蛋白质 +2"))
                .putParcelableArrayListExtra("infoCare", items("酸碱度 7.5"))
                .putParcelableArrayListExtra("infoNormal", items("尿比重 1.020", "亚硝酸盐 -"));
        IndexDetailActivity a = Robolectric.buildActivity(IndexDetailActivity.class, i).setup().get();
        TextView title = a.findViewById(R.id.index_title_tv);
        assertEquals("蛋白质\t指标偏高", title.getText().toString());
        assertEquals(a.getResources().getColor(R.color.red_light), title.getCurrentTextColor());
        assertEquals("+2", text(a, R.id.index_self_tv));
        String[] range = a.getResources().getStringArray(R.array.index_range);
        assertEquals(range[7], text(a, R.id.index_weight_tv));
        assertEquals(a.getResources().getStringArray(R.array.index_indust_array)[7], text(a, R.id.index_industction_tv));
        // The device text is prefixed with two tabs.
        assertEquals("\t\t" + a.getResources().getStringArray(R.array.index_device)[7], text(a, R.id.index_device_tv));

        GridView items = a.findViewById(R.id.index_item_gv);
        items.performItemClick(null, 1, 1);
        assertEquals("酸碱度\t指标需注意", title.getText().toString());
        assertEquals(a.getResources().getColor(R.color.yellow_light), title.getCurrentTextColor());
        assertEquals(range[3], text(a, R.id.index_weight_tv));
        items.performItemClick(null, 3, 3);
        assertEquals("亚硝酸盐\t指标正常", title.getText().toString());
        assertEquals(a.getResources().getColor(R.color.green_light), title.getCurrentTextColor());
        assertEquals("-", text(a, R.id.index_self_tv));
        assertEquals(range[9], text(a, R.id.index_weight_tv));

        TextView advice = a.findViewById(R.id.index_industction_tv);
        // The toggle switches the advice text between 10 lines and 2.
        click(a, R.id.index_close_open_tv);
        assertEquals(10, advice.getMaxLines());
        click(a, R.id.index_close_open_tv);
        assertEquals(2, advice.getMaxLines());
    }

    private static ArrayList<TestItemModel> items(String... nameValue) {
        // Each string is a name, a space and a value. A string with no space throws
        // ArrayIndexOutOfBoundsException.
        ArrayList<TestItemModel> list = new ArrayList<>();
        for (String s : nameValue) {
            TestItemModel m = new TestItemModel();
            m.setName(s.split(" ")[0]);
            m.setIndex(s.split(" ")[1]);
            list.add(m);
        }
        return list;
    }

    /** the day header a row of a grouped list shows, or null when the row continues the day above */
    private static String headerOf(ListView list, int position) {
        android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(position, null, list);
        // The header is the row's first child, and its date is read from test_lv_date_tv.
        if (row.getChildCount() < 2 || row.getChildAt(0).getVisibility() != android.view.View.VISIBLE) return null;
        return text(row.getChildAt(0), R.id.test_lv_date_tv);
    }

    static String text(Activity a, int id) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(android.view.View parent, int id) {
        // Reuses HomeTest's lookup of a TextView inside a parent view.
        return HomeTest.text(parent, id);
    }
}
