/*
 * Abstract adapter base that keeps the context, an inflater made from that context, and the
 * backing list for subclasses, which supply getView. getCount reports 0 for a null list, and each
 * item's id is its position.
 */
package com.bravilia.xinwohealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适配器基类：数量、条目、id 取自列表，getView 由子类实现
 */
public abstract class MyBaseAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Wildcard-typed, so getItem returns Object and subclasses cast it.
     */
    protected List<?> list;

    public MyBaseAdapter(Context context, List<?> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes a non-null list and 0 <= position < getCount().
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list is reordered.
        return position;
    }
}
