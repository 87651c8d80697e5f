/*
 * Lists device names as plain strings, showing each as the title of a newly built SingleView that
 * uses the same row layout as the Wi-Fi device list.
 */
package com.bravilia.xinwohealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.view.SingleView;

import java.util.ArrayList;

/**
 * 功能描述：设备管理列表适配器<br>
 */
public class DeviceMngAdapter extends MyBaseAdapter {

	private ArrayList<String> mlist = new ArrayList<>();

	public DeviceMngAdapter(Context context, ArrayList<String> list) {
		super(context, list);
		this.mlist = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so each row is built anew.
		SingleView sv = new SingleView(context, R.layout.device_list_item_layout);
		sv.setTitle(mlist.get(position));
		return sv;
	}

}
