/*
 * ListView with a pull-to-refresh header row (added with addHeaderView, so item positions start at 1).
 * Dragging down at the top grows the header; released past 60dp it shows "正在刷新…" and
 * calls onRefresh until stopRefresh(). There is no load-more footer.
 */
package com.bravilia.xinwohealth.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
    private LinearLayout header;
    private TextView headerText;
    /**
     * Release threshold in pixels, 60dp times the screen density (density 2 gives 120px). It is
     * also the height the header keeps while a refresh runs.
     */
    private int refreshHeight;
    private boolean enablePullRefresh = true;
    private boolean refreshing;
    /**
     * A value of -1 means no finger position is recorded. ACTION_DOWN sets it and ACTION_UP or
     * ACTION_CANCEL resets it.
     */
    private float lastY = -1;
    private IXListViewListener listener;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // the text sits in a wrap_content container, so a height of 0 really hides it
        header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Color.GRAY);
        // The text starts at height 0, so the header row takes no space until it is pulled.
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Passing false for isSelectable keeps the header row from being selected or clicked as an
        // item.
        addHeaderView(header, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) setHeaderHeight(0);
    }

    public void setPullLoadEnable(boolean enable) {
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the flag that blocks new pulls and collapses the header. The "正在刷新…" text stays set
     * but cannot be seen at height 0.
     */
    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    /**
     * Reads the height from the layout params that setHeaderHeight writes, not the measured
     * height. A value written in one touch event can therefore be read back at once, before the
     * next layout pass.
     */
    private int getHeaderHeight() {
        return headerText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        // Clamping at 0 lets an upward drag close the header without the height going negative.
        lp.height = Math.max(0, height);
        headerText.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enablePullRefresh) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded position starts from the current one, so the first delta
                // is 0.
                if (lastY == -1) lastY = ev.getRawY();
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Only pulls when no refresh runs and the header row is the first visible. The
                // header must also be open already or the finger moving down, so an upward move
                // with the header closed scrolls the list as usual.
                if (!refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
                    // Resistance: the header grows 1 px for every 1.8 px of finger travel. For
                    // example, dy 90 adds 50 px. The cast truncates, so a 1 px move adds nothing.
                    setHeaderHeight(getHeaderHeight() + (int) (dy / 1.8f));
                    headerText.setText(getHeaderHeight() > refreshHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the list scrolled to its top while the header height changes under it.
                    setSelection(0);
                    // Consuming the move stops the ListView from also scrolling by it.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    // Releasing past the threshold starts a refresh, and releasing below it snaps
                    // the header shut. The listener is called at most once per release, and the
                    // header stays open until stopRefresh().
                    if (getHeaderHeight() > refreshHeight) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        headerText.setText("正在刷新…");
                        if (listener != null) listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
