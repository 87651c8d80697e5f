/*
 * A ListView in a FrameLayout. Each row is the adapter's item view, with the adapter's header view
 * above it when the row's header id differs from the row before. The header of the group at the
 * top stays pinned over the list while its rows scroll, and is pushed up by the next group's header.
 * Item clicks report the adapter's own positions.
 */
package com.bravilia.xinwohealth.view.stickyListHeader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

public class StickyListHeadersListView extends FrameLayout {
    private ListView list;
    private FrameLayout stickyFrame;
    private View stickyHeader;
    /**
     * The adapter position of the group start whose header is pinned. -1 makes the next
     * updateSticky fetch the header again.
     */
    private int stickyPos = -1;
    private StickyListHeadersAdapter adapter;

    public StickyListHeadersListView(Context context) {
        super(context);
        init(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        list = new ListView(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stickyFrame = new FrameLayout(context);
        stickyFrame.setVisibility(GONE);
        // Added after the list, so the pinned header is drawn on top of it.
        addView(stickyFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Recomputes the pinned header on every scroll callback.
                updateSticky(firstVisibleItem);
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter stickyAdapter) {
        adapter = stickyAdapter;
        stickyPos = -1;
        // The wrapper passes positions through one to one, so the click listener sees the
        // adapter's own positions.
        list.setAdapter(stickyAdapter == null ? null : new HeaderAdapter());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    private boolean startsGroup(int position) {
        // Only neighbouring rows are compared, so equal ids separated by another id form two
        // groups with two headers.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    // 更新顶部固定的分组头
    private void updateSticky(int first) {
        // Hides the pinned header when there is no data, no laid-out rows, or a first position
        // past the data.
        if (adapter == null || adapter.getCount() == 0 || list.getChildCount() == 0
                || first >= adapter.getCount()) {
            stickyFrame.setVisibility(GONE);
            return;
        }
        int start = first;
        // Walks back to the row that starts the current group. The loop ends at 0 at the latest,
        // because position 0 always starts a group.
        while (!startsGroup(start)) {
            start--;
        }
        if (start != stickyPos) {
            // Offers the current sticky view as convertView, so an adapter that reuses it avoids
            // replacing the frame's child.
            View h = adapter.getHeaderView(start, stickyHeader, stickyFrame);
            if (h != stickyHeader) {
                stickyFrame.removeAllViews();
                // A view can have one parent only, so the header is detached from any other parent
                // before it goes into the frame.
                if (h.getParent() != null) {
                    ((ViewGroup) h.getParent()).removeView(h);
                }
                stickyFrame.addView(h, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                stickyHeader = h;
            }
            stickyPos = start;
        }
        stickyFrame.setVisibility(VISIBLE);
        float y = 0;
        // Child 1 is the second visible row. If it starts a new group and its top is above the
        // frame's bottom, the pinned header is pushed up. With a frame height of 40 and a top of
        // 25, y is -15.
        View next = list.getChildAt(1);
        if (next != null && first + 1 < adapter.getCount() && startsGroup(first + 1)
                && next.getTop() < stickyFrame.getHeight()) {
            y = next.getTop() - stickyFrame.getHeight();
        }
        // y stays 0 unless a push applies, which resets any earlier shift.
        stickyFrame.setTranslationY(y);
    }

    /** 一行：分组头(需要时) + 条目 */
    private static class Row extends LinearLayout {
        /**
         * The header and item views are kept on the row, so they can go back to the wrapped
         * adapter as convertViews.
         */
        View header, item;

        Row(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        HeaderAdapter() {
            // Changes in the wrapped adapter are passed on to the list and reset stickyPos, so the
            // pinned header is rebuilt from the new data.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    stickyPos = -1;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    stickyPos = -1;
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            // View types pass through, so the ListView only recycles a Row whose item came from
            // the same type.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any recycled view that is not a Row is dropped and a fresh Row is made.
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            View item = adapter.getView(position, row.item, row);
            if (item != row.item) {
                if (row.item != null) {
                    row.removeView(row.item);
                }
                row.item = item;
                // The item is appended, which puts it after the header when the header sits at
                // index 0.
                row.addView(item);
            }
            if (startsGroup(position)) {
                View h = adapter.getHeaderView(position, row.header, row);
                if (h != row.header) {
                    if (row.header != null) {
                        row.removeView(row.header);
                    }
                    row.header = h;
                    // The header is inserted at index 0 so it sits above the item.
                    row.addView(h, 0);
                }
                h.setVisibility(VISIBLE);
            } else if (row.header != null) {
                // Rows inside a group keep their header view but hide it, so the Row can reuse it
                // when it is recycled for a group start.
                row.header.setVisibility(GONE);
            }
            return row;
        }
    }
}
