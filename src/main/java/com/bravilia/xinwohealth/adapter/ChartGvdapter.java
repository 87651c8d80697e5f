/*
 * Supplies grid cells that each show one string from the list as the title of a new SingleView
 * built from the chart cell layout.
 */
package com.bravilia.xinwohealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.view.SingleView;

import java.util.ArrayList;

/**
 * 功能描述：图表展示界面gridview的适配器<br>
 */
public class ChartGvdapter extends MyBaseAdapter {

	private ArrayList<String> mlist = new ArrayList<>();

	public ChartGvdapter(Context context, ArrayList<String> list) {
		super(context, list);
		this.mlist = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is not reused; each call builds a new cell.
		SingleView sv = new SingleView(context, R.layout.chart_gv_item_layout);
		sv.setTitle(mlist.get(position));
		return sv;
	}

}
