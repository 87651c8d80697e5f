/*
 * Lists Wi-Fi P2P devices, one new SingleView per row, titled with the device's deviceName.
 */
package com.bravilia.xinwohealth.adapter;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.view.View;
import android.view.ViewGroup;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.view.SingleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：wifi设备列表适配器<br>
 */
public class DeviceConnAdapter extends MyBaseAdapter {

	private List<WifiP2pDevice> mlist = new ArrayList<>();

	public DeviceConnAdapter(Context context, List<WifiP2pDevice> list) {
		super(context, list);
		this.mlist = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is made on every call rather than recycling convertView.
		SingleView sv = new SingleView(context, R.layout.device_list_item_layout);
		WifiP2pDevice deviceInfo = mlist.get(position);
		// A null entry yields a row with no title set, so the view keeps whatever the layout
		// shows.
		if (deviceInfo != null) {
			sv.setTitle(deviceInfo.deviceName);
		}
		return sv;
	}

}
