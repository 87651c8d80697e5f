/*
 * Checks the calendar screen's month grid and day list for one member. The test stores one urine
 * record on the 10th of last month and two on one day of this month, at 8:00 and 20:00. It finds a
 * day's cell from the index of the month's first cell, and tells whether a cell is marked by
 * drawing it into a bitmap and looking for a known level colour. The list's state texts are read
 * from adapter views. The test then clicks the marked day, a list row and the previous and next
 * month arrows, checking marks, rows and the detail intent at each step.
 */
package com.bravilia.xinwohealth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilia.xinwohealth.activity.CalendarActivity;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.utils.TimeUtils;
import com.bravilia.xinwohealth.view.calendar.CalendarCell;
import com.bravilia.xinwohealth.view.calendar.CalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalendarTest extends AppTestBase {

    @Test
    public void monthGridMarksTestedDaysAndListsADaysTests() {
        String boxId = "XW_C111";
        loginAs(newAccount(boxId), boxId);
        String uuid = service.addMember(boxId, "Cal", 0, "1990-1-1", "");
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DATE) == 15 ? 16 : 15; // not today, whose tests the list shows first
        Calendar prev = (Calendar) now.clone();
        // prev becomes the 1st of last month. at() sets the day later, so only prev's month and
        // year matter.
        prev.set(Calendar.DATE, 1);
        prev.add(Calendar.MONTH, -1);
        service.addUrine(boxId, uuid, at(prev, 10, 9), urine("sg=3 ph=0"));
        // The 8:00 record is the good one and the 20:00 record the bad one, both on the same day.
        long good = at(now, day, 8), bad = at(now, day, 20);
        service.addUrine(boxId, uuid, good, urine("sg=3 ph=1"));
        service.addUrine(boxId, uuid, bad, urine("sg=3 ph=4"));
        RoleInfoModel role = new RoleInfoModel();
        role.setUuid(uuid);
        role.setBoxId(boxId);
        role.setBirthday("1990-1-1");
        role.setTime(bad);
        CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, new Intent().putExtra("info", role)).setup().get();
        // The grid is the first child of the calendar container.
        CalendarView grid = (CalendarView) ((android.view.ViewGroup) a.findViewById(R.id.calendar_view_ll)).getChildAt(0);
        ListView list = a.findViewById(R.id.calendar_list_lv);
        int red = a.getResources().getColor(R.color.red_light);
        waitFor(() -> mark(cellOf(grid, day)) == red); // the later test of the day gives the colour
        // Only the tested day is marked. The list starts empty because it shows today's tests, and
        // there are none today.
        assertEquals(1, marked(grid));
        assertEquals(0, list.getAdapter().getCount());

        // Clicking the cell fills the list with that day's two records in time order, so the good
        // one comes first.
        cellOf(grid, day).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("一切正常", state(list, 0));
        assertEquals("多项指标异常", state(list, 1));
        // Opening row 1 hands that record to the detail screen with find_time set to true.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("TestDetailActivity", target(detail));
        assertEquals(bad, ((RoleInfoModel) detail.getParcelableExtra("roleInfo")).getTime());
        assertEquals(role.getBirthday(), ((RoleInfoModel) detail.getParcelableExtra("roleInfo")).getBirthday());
        assertTrue(detail.getBooleanExtra("find_time", false));

        // One month back, the header shows last month as yyyy-MM and only the 10th is marked, in
        // yellow.
        click(a, R.id.calendar_toleft_img);
        assertEquals(new SimpleDateFormat("yyyy-MM").format(prev.getTime()),
                ((TextView) a.findViewById(R.id.calendar_date_tv)).getText().toString());
        int yellow = a.getResources().getColor(R.color.yellow_light);
        waitFor(() -> mark(cellOf(grid, 10)) == yellow);
        assertEquals(1, marked(grid));

        // Back on this month, only the tested day is marked red again.
        click(a, R.id.calendar_toright_img);
        waitFor(() -> mark(cellOf(grid, day)) == red);
        assertEquals(1, marked(grid));
    }

    private static CalendarCell cellOf(CalendarView grid, int day) {
        // Cells run row by row, and getFistInMonth gives the index of the 1st, so day d is at that
        // index plus d - 1. For example, if the 1st is at index 3, day 15 is at index 17.
        return grid.getCalendarCells().get(TimeUtils.getFistInMonth(grid.getCalSelected()) + day - 1);
    }

    /**
     * Opaque ARGB colours that mark compares every pixel against.
     */
    private static final int[] LEVELS = {0xFF43A047, 0xFFE68A00, 0xFFE53935, 0xFFBDBDBD};

    /** the level colour the cell draws (its record dot), or 0 */
    private static int mark(CalendarCell cell) {
        // The cell must be laid out: a zero width or height makes createBitmap throw.
        int w = cell.getWidth(), h = cell.getHeight();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(b));
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // Returns on the first exact match. Blended edge pixels do not match, so a dot is found by
        // its solid pixels.
        for (int p : px) for (int c : LEVELS) if (p == c) return c;
        return 0;
    }

    private static int marked(CalendarView grid) {
        int n = 0;
        // Counts the cells of the whole grid that draw any level colour.
        for (CalendarCell c : grid.getCalendarCells()) if (mark(c) != 0) n++;
        return n;
    }

    private static String state(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cli_state_tv)).getText().toString();
    }

    private static long at(Calendar month, int day, int hour) {
        // Works on a copy, so the caller's calendar is not changed. Seconds and milliseconds are
        // kept from the copy, and minutes are set to zero.
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }
}
