/*
 * Adapter for StickyListHeadersListView: rows with equal header ids next to each other form a
 * group, shown under one header view.
 */
package com.bravilia.xinwohealth.view.stickyListHeader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
