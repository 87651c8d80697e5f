/*
 * Shows one row per member, naming each by nickname and falling back to the uuid.
 */
package com.bravilia.xinwohealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.utils.StringUtil;

import java.util.ArrayList;

/**
 * 功能描述：成员管理适配器<br>
 */
public class MemberMngAdapter extends MyBaseAdapter {

	private ArrayList<RoleInfoModel> mlist = new ArrayList<>();

	public MemberMngAdapter(Context context, ArrayList<RoleInfoModel> list) {
		super(context, list);
		this.mlist = list;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		// Each call inflates a new row; the passed cv is not reused.
		View view = inflater.inflate(R.layout.member_list_item_layout, null);
		TextView tvName = (TextView) view.findViewById(R.id.mli_name_tv);
		TextView tvState = (TextView) view.findViewById(R.id.mli_state_tv);

		RoleInfoModel role = mlist.get(position);

		// StringUtil.isEmpty decides the fallback, so a member without a nickname still gets a
		// visible label from the uuid.
		if (!StringUtil.isEmpty(role.getNickname()))
			tvName.setText(role.getNickname());
		else
			tvName.setText(role.getUuid());

		return view;
	}

}
