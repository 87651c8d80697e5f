/*
 * Pins the urine-test grading rules: levels calls HealthResultHelper directly on records built
 * from a normal baseline, and detailSplitsItemsByState checks how TestDetailActivity sorts the
 * items into abnormal, caution and normal grids for an adult and an eight-year-old. Records are
 * written as space-separated name=value pairs and turned into maps by urine; record overlays them
 * on the baseline, and detail stores one through the stub service for a new member and opens the
 * detail screen.
 */
package com.bravilia.xinwohealth;

import android.app.Activity;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bravilia.xinwohealth.activity.TestDetailActivity;
import com.bravilia.xinwohealth.model.HealthLevel;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.model.TestItemModel;
import com.bravilia.xinwohealth.utils.HealthResultHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.bravilia.xinwohealth.DetailTest.D1;
import static com.bravilia.xinwohealth.model.HealthLevel.Abnormal;
import static com.bravilia.xinwohealth.model.HealthLevel.Caution;
import static com.bravilia.xinwohealth.model.HealthLevel.Good;
import static com.bravilia.xinwohealth.model.HealthLevel.Invalid;
import static org.junit.Assert.assertEquals;

public class HealthRulesTest extends AppTestBase {

    @Test
    public void levels() {
        // The baseline alone grades Good at age 30.
        assertEquals(Good, level(30, ""));
        // vc=3 is itself Abnormal and makes glu, bld and bil Invalid whatever their values; at
        // vc=2 glu is graded again, glu=2 giving Caution, and vc=1 leaves the record Good.
        Map<String, HealthLevel> vc = HealthResultHelper.calcItemLevel(30, record("vc=3 glu=5 bld=3 bil=3"));
        assertEquals(Abnormal, vc.get("vc"));
        assertEquals(Arrays.asList(Invalid, Invalid, Invalid), Arrays.asList(vc.get("glu"), vc.get("bld"), vc.get("bil")));
        assertEquals(Caution, HealthResultHelper.calcItemLevel(30, record("vc=2 glu=2")).get("glu"));
        assertEquals(Good, level(30, "vc=1"));

        // Items combine: pro=2 alone is Caution but Abnormal with bld=1, and ket=1 stays Caution
        // with leu=2 yet is Abnormal with glu=2.
        assertEquals(Caution, level(30, "pro=2"));
        assertEquals(Abnormal, level(30, "pro=2 bld=1"));
        assertEquals(Caution, level(30, "ket=1 leu=2"));
        assertEquals(Abnormal, level(30, "glu=2 ket=1"));
        assertEquals(Abnormal, level(30, "ubg=1 bil=1"));
        // A ph of 5 makes the whole record Invalid.
        assertEquals(Invalid, level(30, "ph=5"));

        // sg=1 turns from Good at 13 to Caution at 14, so the sg rule changes between those ages;
        // at 8, sg=6 is only Caution and sg=0 Abnormal.
        assertEquals(Good, level(13, "sg=1"));
        assertEquals(Caution, level(14, "sg=1"));
        assertEquals(Caution, level(8, "sg=6"));
        assertEquals(Abnormal, level(8, "sg=0"));
    }

    @Test
    public void detailSplitsItemsByState() {
        // Adult with vc=3: only vc is abnormal, ph, sg, bld and glu are caution, and the six
        // untouched items stay normal.
        TestDetailActivity adult = detail("XW_R101", "1980-1-1", "ph=0 sg=1 vc=3 bld=1 glu=2");
        assertEquals(Arrays.asList("维生素C"), names(adult, R.id.test_detail_exception_gv));
        assertEquals(Arrays.asList("酸碱度", "尿比重", "潜血", "葡萄糖"), names(adult, R.id.test_detail_careful_gv));
        assertEquals(Arrays.asList("尿胆原", "胆红素", "白细胞", "蛋白质", "酮体", "亚硝酸盐"),
                names(adult, R.id.test_detail_normal_gv));
        // items VC makes invalid are greyed
        assertEquals(adult.getResources().getColor(R.color.gray), nameColor(adult, R.id.test_detail_careful_gv, 3));
        // Positions follow the lists asserted above: the fourth caution item and the second normal
        // item are among those vc=3 makes Invalid.
        assertEquals(adult.getResources().getColor(R.color.gray), nameColor(adult, R.id.test_detail_normal_gv, 1));

        // Born at the start of the year eight years ago, so the member is eight whenever the test
        // runs.
        String childBirthday = (Calendar.getInstance().get(Calendar.YEAR) - 8) + "-1-1";
        TestDetailActivity child = detail("XW_R102", childBirthday, "ph=3 sg=1 vc=2 ubg=2 glu=3");
        // For the child, ubg=2 and glu=3 join vc=2 among the abnormal items, and vc=2 does not
        // grey glu, whose name keeps the dark colour.
        assertEquals(Arrays.asList("维生素C", "尿胆原", "葡萄糖"), names(child, R.id.test_detail_exception_gv));
        assertEquals(Arrays.asList("酸碱度"), names(child, R.id.test_detail_careful_gv));
        assertEquals("尿比重", names(child, R.id.test_detail_normal_gv).get(0));
        assertEquals(0xFF333333, nameColor(child, R.id.test_detail_exception_gv, 2));
    }

    /**
     * Adds a member to the box, stores one urine record dated D1 for it and opens the detail
     * screen; the wait ends once the normal-count label shows its final text, after the record has
     * loaded.
     */
    private static TestDetailActivity detail(String boxId, String birthday, String values) {
        RoleInfoModel role = DetailTest.member(boxId, "Kim", 0, birthday, D1);
        service.addUrine(boxId, role.getUuid(), D1, urine(values));
        TestDetailActivity a = DetailTest.open(TestDetailActivity.class, role);
        waitFor(() -> ((TextView) a.findViewById(R.id.test_detail_normal_tv)).getText().toString().endsWith("项指标正常"));
        return a;
    }

    /**
     * Item names of one grid in adapter order.
     */
    private static List<String> names(Activity a, int grid) {
        Adapter adapter = ((GridView) a.findViewById(grid)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((TestItemModel) adapter.getItem(i)).getName());
        return names;
    }

    /**
     * Builds a fresh row for the position with no recycled view and reads the name's text colour,
     * so it checks what the adapter binds rather than what is on screen.
     */
    private static int nameColor(Activity a, int grid, int position) {
        GridView g = a.findViewById(grid);
        return ((TextView) g.getAdapter().getView(position, null, g).findViewById(R.id.tdi_name_tv)).getCurrentTextColor();
    }

    /**
     * Overall grade of the baseline record with the given overrides at that age.
     */
    private static HealthLevel level(int age, String values) {
        return HealthResultHelper.calcHealthLevel(age, record(values));
    }

    /** a urine record whose unnamed items are normal */
    private static Map<String, Integer> record(String values) {
        // Baseline values the levels test treats as normal; putAll then replaces only the named
        // items, e.g. a record of vc=2 glu=2 changes just vc and glu.
        Map<String, Integer> r = urine("ph=1 sg=3 vc=0 ubg=0 bil=0 bld=0 leu=0 pro=0 glu=0 ket=0 nit=0");
        r.putAll(urine(values));
        return r;
    }
}
