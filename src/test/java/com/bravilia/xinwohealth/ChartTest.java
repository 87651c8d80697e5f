/*
 * Checks the chart screen's line chart for one member over its day, week and year ranges and for
 * two items. The test stores four urine records, one last year and three this February. Each check
 * reads the first data set's points as value@index, where the index counts hours from the start of
 * the range. The test then opens a second chart activity with another item to confirm that the
 * first chart's axis labels stay as they were.
 */
package com.bravilia.xinwohealth;

import android.content.Intent;
import android.widget.GridView;

import com.bravilia.xinwohealth.activity.ChartActivity;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ChartTest extends AppTestBase {
    /**
     * Read once per class load. The February records use this year, so the year view contains
     * them.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Test
    public void itemValuesOverDayWeekAndYear() {
        String boxId = "XW_H101";
        loginAs(newAccount(boxId), boxId);
        String uuid = service.addMember(boxId, "Cha", 0, "1990-1-1", "");
        service.addUrine(boxId, uuid, at(YEAR - 1, 12, 30, 9), urine("sg=6 ph=4")); // last year: in no view
        service.addUrine(boxId, uuid, at(YEAR, 2, 7, 9), urine("sg=1 ph=3"));
        service.addUrine(boxId, uuid, at(YEAR, 2, 10, 8), urine("sg=2 ph=1"));
        service.addUrine(boxId, uuid, at(YEAR, 2, 10, 10), urine("sg=4 ph=2"));
        RoleInfoModel role = new RoleInfoModel();
        role.setUuid(uuid);
        role.setBoxId(boxId);
        role.setBirthday("1990-1-1");
        role.setTime(at(YEAR, 2, 10, 10));
        ChartActivity a = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("info", role)).setup().get();
        LineChart chart = a.findViewById(R.id.chart_line_chart);
        waitFor(() -> chart.getData() != null);

        // day: the hours of the newest record's last 24 hours, specific gravity first
        assertEquals(25, chart.getData().getXVals().size());
        // Indices 8 and 10 are the records' hours on 10 February, and the 7 February record falls
        // outside the range.
        assertEquals("[2@8, 4@10]", points(chart));

        click(a, R.id.chart_month_rb); // week: hours from 00:00 seven days before the newest
        List<String> x = chart.getData().getXVals();
        assertEquals(8 * 24, x.size());
        assertEquals("02/03", x.get(0));
        assertEquals("02/10", x.get(7 * 24));
        // The week starts on 3 February at 00:00, so 7 February 09:00 is at 4*24+9 = 105 and 10
        // February 08:00 is at 7*24+8 = 176.
        assertEquals("[1@105, 2@176, 4@178]", points(chart));

        GridView items = a.findViewById(R.id.chart_item_gv);
        items.performItemClick(items.getChildAt(3), 3, 3); // 酸碱度
        // Only the values change to the pH readings; the hour indices stay the same.
        assertEquals("[3@105, 1@176, 2@178]", points(chart));

        click(a, R.id.chart_year_rb); // year: hours from 1 January, still 酸碱度
        x = chart.getData().getXVals();
        assertEquals((new GregorianCalendar().isLeapYear(YEAR) ? 366 : 365) * 24, x.size());
        assertEquals("1/1", x.get(0));
        assertEquals("1/2", x.get(31 * 24));
        // The year starts on 1 January, so 7 February 09:00 is at 37*24+9 = 897 and 10 February
        // 10:00 is at 40*24+10 = 970.
        assertEquals("[3@897, 1@968, 2@970]", points(chart));

        // a second chart set up with another item leaves this chart's value labels as they were
        String label = chart.getAxisLeft().getValueFormatter().getFormattedValue(3f);
        // The second activity gets the same role, and is then switched to item 9 with a null view,
        // since only the position picks the item.
        ChartActivity b = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("info", role)).setup().get();
        waitFor(() -> ((LineChart) b.findViewById(R.id.chart_line_chart)).getData() != null);
        ((GridView) b.findViewById(R.id.chart_item_gv)).performItemClick(null, 9, 9); // 亚硝酸盐
        assertEquals(label, chart.getAxisLeft().getValueFormatter().getFormattedValue(3f));
    }

    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so the result depends only on the arguments and the default
        // time zone. The month is 1-based here and is converted for Calendar.
        c.clear();
        c.set(year, month - 1, day, hour, 0);
        return c.getTimeInMillis();
    }

    private static String points(LineChart chart) {
        List<String> p = new ArrayList<>();
        // Values are cast to int, so a value such as 1.9 prints as 1.
        for (Entry e : chart.getData().getDataSets().get(0).getYVals()) p.add((int) e.getVal() + "@" + e.getXIndex());
        return p.toString();
    }
}
