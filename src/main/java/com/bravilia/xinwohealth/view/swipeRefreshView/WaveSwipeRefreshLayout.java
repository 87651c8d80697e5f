/*
 * Wraps one child. A downward drag that starts while the child is at its top (it cannot scroll up)
 * pulls a round mark in the wave colour down from the top edge; let go far enough and it stays,
 * turning, while OnRefreshListener.onRefresh() runs, until setRefreshing(false). Only a mainly
 * vertical downward drag is taken from the child, so horizontal swipes still reach it.
 */
package com.bravilia.xinwohealth.view.swipeRefreshView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class WaveSwipeRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing = false;
    private int waveColor = 0xFF3F9FE0;
    /**
     * During a refresh the arc cycles through these colours, one per full turn.
     */
    private int[] colors = {Color.WHITE};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int touchSlop;
    private float density;
    /**
     * The point where the gesture went down. Once a drag starts, downY moves down by the touch
     * slop so the pull starts at 0.
     */
    private float downX, downY;
    /**
     * dragging means the gesture was taken as a pull. ignoring means it was ruled out until the
     * next ACTION_DOWN.
     */
    private boolean dragging = false, ignoring = false;
    private float pull = 0; // 标记下拉的距离(px)
    /**
     * The arc's start angle in degrees, kept in the range 0 to 360 times the number of colours.
     */
    private float angle = 0;

    public WaveSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        listener = l;
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    public void setColorSchemeColors(int... schemeColors) {
        if (schemeColors != null && schemeColors.length > 0) {
            // Stores the caller's array as given. A null or empty argument keeps the earlier
            // colours.
            colors = schemeColors;
        }
    }

    public void setRefreshing(boolean refresh) {
        refreshing = refresh;
        dragging = false;
        // Turning refreshing on shows the mark at the trigger depth, and turning it off hides the
        // mark.
        pull = refresh ? trigger() : 0;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling drops a pull in progress but leaves a running refresh on screen.
        if (!enabled && !refreshing) {
            dragging = false;
            pull = 0;
            invalidate();
        }
    }

    private float trigger() {
        return 64 * density;
    }

    private boolean canPull() {
        // A pull is possible only when enabled, not refreshing, with a child that cannot scroll
        // further up, so it is at its top.
        return isEnabled() && !refreshing && getChildCount() > 0
                && !getChildAt(0).canScrollVertically(-1);
    }

    // 判断是否开始向下拉
    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                ignoring = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !ignoring) {
                    float dx = ev.getX() - downX, dy = ev.getY() - downY;
                    // A drag needs more than the slop downward and more vertical than horizontal
                    // movement. With slop 16, dy 20 and dx 5 it starts.
                    if (dy > touchSlop && dy > Math.abs(dx)) {
                        dragging = true;
                        downY += touchSlop;
                    } else if (Math.abs(dx) > touchSlop || dy < -touchSlop) {
                        ignoring = true;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN is always recorded but never intercepted, so the child still gets the touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            track(ev);
            return false;
        }
        if (!canPull()) {
            return false;
        }
        track(ev);
        // Intercepts once the drag is recognised; from then on the moves come to onTouchEvent
        // instead of the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // An ACTION_DOWN arrives here directly only when no child took it.
        if (action == MotionEvent.ACTION_DOWN) {
            track(ev);
        }
        if (!canPull()) {
            // Returning false while no pull is possible leaves the event unconsumed. After
            // ACTION_DOWN this means the rest of the gesture does not come here.
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                dragging = false;
                // A release at or past the trigger depth starts a refresh and calls the listener
                // once. A shorter pull snaps back to 0.
                if (pull >= trigger()) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    pull = 0;
                    invalidate();
                }
            }
            return true;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            track(ev);
        }
        if (dragging && action == MotionEvent.ACTION_MOVE) {
            // The mark follows half the finger travel, clamped between 0 and 1.5 trigger depths.
            // At density 2 the trigger is 128 and the limit 192, so 300 px of travel gives 150.
            pull = Math.max(0, Math.min((ev.getY() - downY) * 0.5f, trigger() * 1.5f));
            invalidate();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View child = getChildAt(0);
        // Only the first child is measured and laid out; any other children are left alone.
        measureChild(child, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                resolveSize(child.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        int left = getPaddingLeft(), top = getPaddingTop();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pull <= 0) {
            return;
        }
        float radius = 18 * density;
        float cx = getWidth() / 2f;
        // The circle's bottom edge sits 4dp above the pull line. At density 2 with pull 128:
        // radius 36, cy = 128 - 36 - 8 = 84.
        float cy = pull - radius - 4 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(waveColor);
        canvas.drawCircle(cx, cy, radius, paint);

        float r = radius * 0.55f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f * density);
        if (refreshing) {
            // The colour index is the number of full turns, modulo the colour count. An angle of
            // 400 picks colour 1 when there are two or more colours.
            paint.setColor(colors[(int) (angle / 360) % colors.length]);
            canvas.drawArc(oval, angle, 270, false, paint);
            // Turns 8° per frame and wraps after every colour has had one full turn.
            angle = (angle + 8) % (360f * colors.length);
            postInvalidateOnAnimation();
        } else {
            paint.setColor(colors[0]);
            // Before release the arc grows from twelve o'clock in step with the pull, up to 300°.
            // Half the trigger depth draws 150°.
            canvas.drawArc(oval, -90, 300 * Math.min(1f, pull / trigger()), false, paint);
        }
    }
}
