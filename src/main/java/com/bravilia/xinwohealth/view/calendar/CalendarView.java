/*
 * Month grid: a weekday header row (the week starts on Sunday) and 6 x 7 CalendarCells that
 * include the neighbour months' days. It shows today's month first. Day d of the shown month
 * sits at position (weekday of the 1st, Sunday = 0) + d - 1 in grid order.
 */
package com.bravilia.xinwohealth.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CalendarView extends LinearLayout {

    public interface AbOnItemClickListener {
        void onClick(int position);
    }

    /**
     * The order matches DAY_OF_WEEK - 1, so index 0 is Sunday.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private LinearLayout header;
    private ArrayList<TextView> headerViews = new ArrayList<TextView>();
    private ArrayList<CalendarCell> cells = new ArrayList<CalendarCell>();
    /**
     * The 1st of the shown month. rebuildCalendar sets it, and the month getters read it.
     */
    private Calendar calSelected;
    /**
     * The Sunday on or before the 1st; grid position 0 maps to this date.
     */
    private Calendar gridStart;
    private AbOnItemClickListener listener;

    public CalendarView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        header = new LinearLayout(context);
        for (String w : WEEK) {
            TextView tv = new TextView(context);
            tv.setText(w);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(0xFF666666);
            header.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            headerViews.add(tv);
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (36 * density)));

        int cellHeight = (int) (44 * density);
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                // The grid position from 0 to 41 is captured once per cell, so each click listener
                // reports its own fixed slot.
                final int position = r * 7 + c;
                CalendarCell cell = new CalendarCell(context);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reports the grid position, not a day number. getStrDateAtPosition
                            // turns it into a date.
                            listener.onClick(position);
                        }
                    }
                });
                row.addView(cell, new LayoutParams(0, cellHeight, 1));
                cells.add(cell);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        rebuildCalendar(Calendar.getInstance());
    }

    public void setHeaderHeight(int height) {
        // The height is in pixels. The header already has layout params because init added it with
        // them.
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    public void setHeaderBackgroundColor(int color) {
        header.setBackgroundColor(color);
    }

    public void setHeaderTextSize(float size) {
        for (TextView tv : headerViews) {
            // The size is taken as raw pixels, not sp.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setOnItemClickListener(AbOnItemClickListener l) {
        listener = l;
    }

    /** 显示 cal 所在的月份 */
    public void rebuildCalendar(Calendar cal) {
        // Works on a clone, so the caller's Calendar is never moved.
        calSelected = (Calendar) cal.clone();
        calSelected.set(Calendar.DATE, 1);
        gridStart = (Calendar) calSelected.clone();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. If the 1st is a Wednesday (4), the
        // grid starts 3 days earlier. If the 1st is a Sunday, there is no shift and the first row
        // holds no previous-month days.
        gridStart.add(Calendar.DATE, -(calSelected.get(Calendar.DAY_OF_WEEK) - 1));
        Calendar now = Calendar.getInstance();
        Calendar day = (Calendar) gridStart.clone();
        for (CalendarCell cell : cells) {
            // Today is matched by year and day of year, so the time of day in either Calendar does
            // not matter.
            boolean isToday = day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
            // Only the month is compared. The 42 days always span three adjacent months at most,
            // so this is enough to grey out the neighbour months' days.
            cell.setDay(day.get(Calendar.DATE), day.get(Calendar.MONTH) == calSelected.get(Calendar.MONTH), isToday);
            // Every rebuild clears the record dots, so callers must set them again after changing
            // the month.
            cell.setHasRecord(false);
            day.add(Calendar.DATE, 1);
        }
    }

    /** @return yyyy-MM-dd */
    public String getStrDateAtPosition(int position) {
        Calendar day = (Calendar) gridStart.clone();
        // The date is gridStart plus position days. If the grid starts on Mar 29, position 10
        // gives Apr 8.
        day.add(Calendar.DATE, position);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    public ArrayList<CalendarCell> getCalendarCells() {
        // Returns the live list, in grid-position order, so index i is the cell at position i.
        return cells;
    }

    /** 当前显示的月份(1号) */
    public Calendar getCalSelected() {
        // A copy, so callers cannot move the shown month by changing it.
        return (Calendar) calSelected.clone();
    }

    /** @return yyyy-MM */
    public String getYearMonthSelect() {
        return new SimpleDateFormat("yyyy-MM").format(calSelected.getTime());
    }
}
