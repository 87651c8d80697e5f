/*
 * Robolectric test for the record list of one member. Urine records are seeded and the list is
 * expected to group them under day headers, newest day and newest record first. A pull refresh has
 * to pick up a later record, and choosing a record returns its timestamp as the result.
 */
package com.bravilia.xinwohealth;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.bravilia.xinwohealth.activity.TestListActivity;
import com.bravilia.xinwohealth.model.RoleInfoModel;

import org.junit.Test;

import static com.bravilia.xinwohealth.DetailTest.D1;
import static com.bravilia.xinwohealth.DetailTest.D2;
import static com.bravilia.xinwohealth.DetailTest.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestListTest extends AppTestBase {
    @Test
    public void recordsNewestFirstUnderDaysRefreshAndChoose() {
        // `DetailTest` helpers create the member and open the screen with it; `HOUR` and the day
        // constants come from there too.
        RoleInfoModel role = DetailTest.member("XW_L901", "Dad", 0, "1980-1-1", 0);
        String id = role.getUuid();
        service.addUrine("XW_L901", id, D1 + HOUR, urine("ph=1 sg=3"));
        service.addUrine("XW_L901", id, D2, urine("ph=1 sg=3 pro=4"));
        service.addUrine("XW_L901", id, D2 + 2 * HOUR, urine("ph=1 sg=3 pro=2"));
        TestListActivity a = DetailTest.open(TestListActivity.class, role);
        ListView list = a.findViewById(R.id.test_list_lv);
        // 6 rows: the pull header, two day headers and three records.
        waitFor(() -> list.getCount() == 6);
        // position 0 is the list's pull header
        assertEquals("2024-05-11\t星期六", row(list, 1, R.id.test_lv_date_tv));
        // Position 2 is the newest record of the later day, `D2 + 2 * HOUR`; position 3 is `D2`
        // itself, and the earlier day's single record is at 5.
        assertEquals("10:00", row(list, 2, R.id.cli_time_tv));
        assertEquals("部分指标异常", row(list, 2, R.id.cli_state_tv));
        assertEquals("多项指标异常", row(list, 3, R.id.cli_state_tv));
        assertEquals("2024-05-10\t星期五", row(list, 4, R.id.test_lv_date_tv));
        assertEquals("一切正常", row(list, 5, R.id.cli_state_tv));

        service.addUrine("XW_L901", id, D2 + 3 * HOUR, urine("ph=1 sg=3"));
        HomeTest.pull(list);
        // The new record adds one row under the existing day header, so the count goes to 7 and it
        // takes position 2.
        waitFor(() -> list.getCount() == 7);
        assertEquals("11:00", row(list, 2, R.id.cli_time_tv));

        // Clicking a day header does not close the screen.
        list.performItemClick(null, 1, 1);
        assertFalse(a.isFinishing());
        // After the refresh, position 6 is the earlier day's record; choosing it closes the screen
        // and returns its timestamp in the `position` extra.
        list.performItemClick(null, 6, 6);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(D1 + HOUR, shadowOf(a).getResultIntent().getLongExtra("position", 0));
    }

    private static String row(ListView list, int position, int id) {
        View v = list.getAdapter().getView(position, null, list);
        return HomeTest.text(v, id);
    }
}
