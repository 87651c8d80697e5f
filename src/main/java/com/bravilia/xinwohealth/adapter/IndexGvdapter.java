/*
 * Builds grid cells for test items, colouring the first cells red and the next ones yellow
 * according to two counts given at construction. The list must therefore already be ordered with
 * abnormal items first and watched items next.
 */
package com.bravilia.xinwohealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.model.TestItemModel;
import com.bravilia.xinwohealth.view.SingleView;

import java.util.ArrayList;

/**
 * 功能描述：首页检测项gridview适配器<br>
 */
public class IndexGvdapter extends MyBaseAdapter {

    private ArrayList<TestItemModel> mlist = new ArrayList<>();
    private int abnormalSize = 0;
    private int careSize = 0;

    public IndexGvdapter(Context context, ArrayList<TestItemModel> list, int abnormalSize, int careSize) {
        super(context, list);
        this.mlist = list;
        this.abnormalSize = abnormalSize;
        this.careSize = careSize;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SingleView sv = new SingleView(context, R.layout.index_gv_item_layout);
        // Example: abnormalSize 2 and careSize 3 make positions 0–1 red and 2–4 yellow, while 5
        // onward keep the layout's own text colour and background.
        if (position < abnormalSize) {
            sv.setTextColor(context.getResources().getColorStateList(R.color.index_red_text_selector));
            sv.setBackGround(R.drawable.index_red_item_checkor);
        } else if (position >= abnormalSize && position < abnormalSize + careSize) {
            sv.setTextColor(context.getResources().getColorStateList(R.color.index_yellow_text_selector));
            sv.setBackGround(R.drawable.index_yellow_item_checkor);
        }
        sv.setTitle(mlist.get(position).getName());

        return sv;
    }

}
