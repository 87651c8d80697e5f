/*
 * Builds one cell per test item from a layout id chosen by the caller, showing the item's index
 * and name and greying out items whose level is -1.
 */
package com.bravilia.xinwohealth.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.model.TestItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：检测项列表适配器<br>
 */
public class TestGvAdapter extends MyBaseAdapter {

	private List<TestItemModel> mlist = new ArrayList<>();
	private int layout ;
	
	public TestGvAdapter(Context context, List<TestItemModel> list, int layout) {
		super(context, list);
		this.mlist = list;
		this.layout = layout;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		// The caller's layout must contain tdi_index_tv and tdi_name_tv; a new view is inflated on
		// every call.
		View view = inflater.inflate(layout, null);
		
		TextView index = (TextView) view.findViewById(R.id.tdi_index_tv);
		TextView tvName = (TextView) view.findViewById(R.id.tdi_name_tv);
		
		TestItemModel test = mlist.get(position);
		
		index.setText(test.getIndex());
		tvName.setText(test.getName());
		if(test.getLevel() == -1) {
			// View.setBackground exists only from API 16, so older devices keep the layout's
			// background and get only the grey text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				index.setBackground(context.getResources().getDrawable(R.drawable.graystroke_shape_bg));
			}
			index.setTextColor(context.getResources().getColor(R.color.gray));
			tvName.setTextColor(context.getResources().getColor(R.color.gray));
		}
		return view;
	}

}
