/*
 * Vertical string picker. The selected item sits in the middle between two lines, larger and
 * darker; dragging moves the items (selecting is called when another item reaches the middle),
 * and on release it settles on the middle item and calls endSelect.
 */
package com.bravilia.xinwohealth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A drag moves the items at most half a row past the selection before the selection steps, and
 * release snaps back at once, with no fling or animation.
 */
public class WheelView extends View {
    /**
     * Number of rows the view asks for when its height is not fixed: 5 × 40dp.
     */
    private static final int SHOW_COUNT = 5;

    /**
     * Starts out empty, so drawing and getSelectedText work before setData is called.
     */
    private ArrayList<String> data = new ArrayList<String>();
    /**
     * Index of the middle item: within the list's bounds when the list is non-empty, and 0 when it
     * is empty.
     */
    private int selected;
    /**
     * Positive values move the items down; clamped to ±itemHeight/2 during moves and reset to 0 on
     * release.
     */
    private float offset;      // drag offset of the items, in pixels
    /**
     * Y of the previous touch event, used to compute the delta of each move.
     */
    private float lastY;
    /**
     * 40dp converted to pixels.
     */
    private final float itemHeight;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        itemHeight = 40 * density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ArrayList<String> data) {
        // Keeps the list by reference and resets the view to the first item.
        this.data = data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void resetData(ArrayList<String> data) {
        this.data = data;
        // Keeps the current index, clamped to the new list: index 30 with a 28-item list becomes
        // 27.
        setDefault(selected);
    }

    public void setDefault(int index) {
        // An empty list gives min(index, -1), and the max with 0 then sets selected to 0.
        selected = Math.max(0, Math.min(index, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        // Returns an empty string when the list is empty.
        return selected < data.size() ? data.get(selected) : "";
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; the height asks for 5 rows (200dp) unless the spec is
        // exact or smaller.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * SHOW_COUNT), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta since the last event accumulates; dragging down is positive.
                offset += event.getY() - lastY;
                lastY = event.getY();
                int before = selected;
                // finger down brings earlier items to the middle
                while (offset > itemHeight / 2 && selected > 0) {
                    // With itemHeight 120, a 130 px drag down gives offset 130 > 60, so selected
                    // drops by one and offset becomes 10.
                    selected--;
                    offset -= itemHeight;
                }
                // Dragging up brings later items to the middle.
                while (offset < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                // At either end the loops stop, so this clamp limits how far the edge item can be
                // pulled past the middle.
                offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
                // selecting fires at most once per move event, with the final index, even when
                // several items passed.
                if (before != selected && onSelectListener != null)
                    onSelectListener.selecting(selected, getSelectedText());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps by dropping the leftover offset, without any animation.
                offset = 0;
                invalidate();
                // endSelect fires on every release, even without a change, but not when the list
                // is empty.
                if (onSelectListener != null && !data.isEmpty())
                    onSelectListener.endSelect(selected, getSelectedText());
                break;
        }
        // Consumes every event, so the move and up events keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(density);
        // Two lines one row apart frame the middle slot.
        canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, paint);
        canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, paint);

        // Rows needed to fill half the height, plus one spare. E.g. a 200dp height at density 2
        // gives cy = 200 px and itemHeight = 80 px, so half = 2 + 1 = 3.
        int half = (int) (cy / itemHeight) + 1;
        for (int i = selected - half; i <= selected + half; i++) {
            // Rows beyond either end of the list are skipped, leaving that space blank.
            if (i < 0 || i >= data.size()) continue;
            // Row centre: i - selected rows away from the middle, shifted by the drag offset.
            float y = cy + (i - selected) * itemHeight + offset;
            boolean middle = i == selected;
            paint.setColor(middle ? Color.rgb(0x33, 0x33, 0x33) : Color.GRAY);
            paint.setTextSize((middle ? 20 : 16) * density);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent+descent centres each label's text on its row.
            canvas.drawText(data.get(i), cx, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
