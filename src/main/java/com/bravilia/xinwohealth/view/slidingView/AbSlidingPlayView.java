/*
 * Pages in a ViewPager with a row of position dots over its bottom edge. addView(View) adds a page
 * (to the pager, not to this layout) and removeAllViews() clears the pages; the pager and the dot
 * row themselves are added with super.addView. A tap on a page and the pager's scrolling are
 * passed to the listeners.
 */
package com.bravilia.xinwohealth.view.slidingView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class AbSlidingPlayView extends FrameLayout {

    public interface AbOnItemClickListener {
        void onClick(int position);
    }

    public interface AbOnScrollListener {
        void onScroll(int position);

        void onScrollToLeft();

        void onScrollToRight();

        void onScrollStoped();
    }

    private ViewPager viewPager;
    private LinearLayout navLayout;
    /**
     * The adapter reads this same list object, so additions and clears reach the pager after
     * notifyDataSetChanged().
     */
    private ArrayList<View> pages = new ArrayList<View>();
    private AbViewPagerAdapter adapter;
    private AbOnItemClickListener itemClickListener;
    private AbOnScrollListener scrollListener;
    /**
     * True from the first non-idle scroll state until the pager is idle again. onPageScrolled
     * reports to the listener only while it is true.
     */
    private boolean scrolling = false;
    /**
     * -1 means no earlier offset has been sampled in the current scroll.
     */
    private float lastOffset = -1;

    public AbSlidingPlayView(Context context) {
        super(context);
        init(context);
    }

    public AbSlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        adapter = new AbViewPagerAdapter(context, pages);
        viewPager.setAdapter(adapter);
        // super.addView is needed because this class's addView(View) adds pages instead of
        // children.
        super.addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        navLayout = new LinearLayout(context);
        navLayout.setGravity(Gravity.CENTER);
        int pad = dp(8);
        navLayout.setPadding(pad, pad, pad, pad);
        // Added after the pager and aligned to the bottom, so the dots are drawn over the page.
        super.addView(navLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (!scrolling || scrollListener == null) {
                    return;
                }
                scrollListener.onScroll(position);
                // Combines the page index and its fraction into one value. Halfway from page 1 to
                // page 2 gives 1.5.
                float now = position + positionOffset;
                // The first sample after idle only records the value, so no direction is reported
                // for it.
                if (lastOffset >= 0 && now != lastOffset) {
                    // 内容向左移动即翻向下一页
                    if (now > lastOffset) {
                        scrollListener.onScrollToLeft();
                    } else {
                        scrollListener.onScrollToRight();
                    }
                }
                lastOffset = now;
            }

            @Override
            public void onPageSelected(int position) {
                updateNav(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging and settling both count as scrolling. Idle ends the gesture, clears the
                // offset and tells the listener.
                scrolling = state != ViewPager.SCROLL_STATE_IDLE;
                if (!scrolling) {
                    lastOffset = -1;
                    if (scrollListener != null) {
                        scrollListener.onScrollStoped();
                    }
                }
            }
        });
    }

    /** 添加一页 */
    @Override
    public void addView(View child) {
        pages.add(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time, so the page's position in the list at that
                // moment is reported.
                int position = pages.indexOf(v);
                if (itemClickListener != null && position >= 0) {
                    itemClickListener.onClick(position);
                }
            }
        });
        adapter.notifyDataSetChanged();
        View dot = new View(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
        lp.leftMargin = lp.rightMargin = dp(3);
        navLayout.addView(dot, lp);
        // Recolours every dot after the new one is added. The row is hidden while there are fewer
        // than two.
        updateNav(viewPager.getCurrentItem());
    }

    /** 清除所有页 */
    @Override
    public void removeAllViews() {
        pages.clear();
        adapter.notifyDataSetChanged();
        // Does not call super, so the pager and the dot row stay children of this layout.
        navLayout.removeAllViews();
    }

    public void setNavHorizontalGravity(int gravity) {
        // Keeps the dots centred vertically whatever horizontal gravity is passed.
        navLayout.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setCurrentPosition(int position) {
        // Reads the item back from the pager instead of using the argument, so the dots follow the
        // page the pager settles on.
        viewPager.setCurrentItem(position);
        updateNav(viewPager.getCurrentItem());
    }

    public void setOnItemClickListener(AbOnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnPageScrolledListener(AbOnScrollListener listener) {
        scrollListener = listener;
    }

    private void updateNav(int selected) {
        int n = navLayout.getChildCount();
        navLayout.setVisibility(n > 1 ? VISIBLE : GONE);
        for (int i = 0; i < n; i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == selected ? 0xFF1E9E8A : 0x33000000);
            // The ring is 1 raw pixel wide, not scaled by density.
            d.setStroke(1, 0x33000000);
            navLayout.getChildAt(i).setBackground(d);
        }
    }

    private int dp(float v) {
        // Rounds to the nearest pixel; 7dp at density 1.5 gives 10.5 + 0.5, cast to 11.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
