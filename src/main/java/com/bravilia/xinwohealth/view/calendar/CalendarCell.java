/*
 * One day of the month grid: its day number, grey for the neighbour months' days, a ring round
 * today, and a dot in the record colour under the number of a day with a test record.
 */
package com.bravilia.xinwohealth.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CalendarCell extends View {
    private int day;
    private boolean inMonth = true;
    private boolean today = false;
    private boolean hasRecord = false;
    /**
     * Opaque ARGB green, used for the record dot until setRecordColor is called.
     */
    private int recordColor = 0xFF4CAF50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarCell(Context context) {
        this(context, null);
    }

    public CalendarCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Converts 15sp to pixels for the current display.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
    }

    void setDay(int day, boolean inMonth, boolean today) {
        this.day = day;
        this.inMonth = inMonth;
        this.today = today;
        invalidate();
    }

    public void setRecordColor(int color) {
        recordColor = color;
        invalidate();
    }

    public void setHasRecord(boolean has) {
        hasRecord = has;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (today) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f * density);
            paint.setColor(0xFF3F9FE0);
            // The ring's radius is half the smaller side minus 2dp, which keeps the stroke inside
            // the cell. For a 120x88 px cell at density 2: cx 60, cy 44, radius 44 - 4 = 40.
            canvas.drawCircle(cx, cy, Math.min(cx, cy) - 2 * density, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        // Today's colour wins over both the in-month and the out-of-month grey.
        paint.setColor(today ? 0xFF3F9FE0 : (inMonth ? 0xFF333333 : 0xFFC0C0C0));
        // ascent is negative and descent positive, so subtracting half their sum from cy moves the
        // baseline until the glyphs are centred on cy.
        canvas.drawText(String.valueOf(day), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        if (hasRecord) {
            paint.setColor(recordColor);
            // The paint is still in FILL style here. The dot, with a 3dp radius, sits 0.85 text
            // heights below the centre.
            canvas.drawCircle(cx, cy + paint.getTextSize() * 0.85f, 3 * density, paint);
        }
    }
}
