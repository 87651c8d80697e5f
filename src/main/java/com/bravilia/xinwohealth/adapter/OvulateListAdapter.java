/*
 * Shows ovulation test results as rows under sticky date headers. getView fills a reused row with
 * the result's time, plus a status text and image chosen by its level. getHeaderId gives each item
 * in a run of neighbouring matching-day items the same id, and getHeaderView draws that run's
 * header from the item's date. The SectionIndexer arrays hold one slot each, set up in the
 * constructor.
 */
package com.bravilia.xinwohealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.model.TestItemModel;
import com.bravilia.xinwohealth.utils.TimeUtils;
import com.bravilia.xinwohealth.view.stickyListHeader.StickyListHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 功能描述：排卵检测结果列表的适配器，按日期分组显示<br>
 */
public class OvulateListAdapter extends MyBaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {

	private ArrayList<TestItemModel> mlist = new ArrayList<>();
	private long tempTime = 0;
	private int[] mSectionIndices;
	private String[] mSectionLetters;

	public OvulateListAdapter(Context context, ArrayList<TestItemModel> list) {
		super(context, list);
		this.mlist = list;
		// A single slot means mSectionIndices starts as {0} and mSectionLetters as {null}.
		mSectionIndices = new int[1];
		mSectionLetters = new String[1];
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		ViewHolder holder;
		if (cv == null) {
			holder = new ViewHolder();
			cv = inflater.inflate(R.layout.ovulate_detail_list_layout, parent,
					false);
			holder.tvDate = (TextView) cv.findViewById(R.id.oli_time_tv);
			holder.tvState = (TextView) cv.findViewById(R.id.oli_state_tv);
			holder.progress = (ImageView) cv.findViewById(R.id.oli_progress_rpb);
			cv.setTag(holder);
		} else {
			holder = (ViewHolder) cv.getTag();
		}

		TestItemModel model = mlist.get(position);

		holder.tvDate.setText(stampToString(model.getTime()));

		// Levels 1 and 2 share the normal-result text and differ only by image; any other level
		// sets neither, so a reused row keeps its earlier text and image.
		switch (model.getLevel()) {
		case 0:
			holder.tvState.setText("检测结果无效");
			holder.progress.setImageResource(R.mipmap.ovulate_state_invalid);
			break;
		case 1:
			holder.tvState.setText("检测结果正常");
			holder.progress.setImageResource(R.mipmap.ovulate_state_low);
			break;
		case 2:
			holder.tvState.setText("检测结果正常");
			holder.progress.setImageResource(R.mipmap.ovulate_state_high);
			break;

		default:
			break;
		}

		return cv;
	}

	private String stampToString(Long timeStamp) {

		SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");
		Date mDate = new Date(timeStamp);
		return mFormat.format(mDate);
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int section) {

		// Out-of-range sections are clamped to the first or last slot; with the single slot, every
		// section maps to position 0.
		if (mSectionIndices.length == 0) {
			return 0;
		}

		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns one less than the index of the first section start beyond position. With the
		// single start of 0, no non-negative position is below it, so the loop falls through to
		// the final return.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return 1;
	}

	@Override
	public View getHeaderView(int position, View cv, ViewGroup parent) {

		DateHolder dateHolder;
		if (cv == null) {
			dateHolder = new DateHolder();
			cv = inflater.inflate(R.layout.test_date_layout, null);
			dateHolder.tvTime = (TextView) cv.findViewById(R.id.test_lv_date_tv);
			cv.setTag(dateHolder);
		} else {
			dateHolder = (DateHolder) cv.getTag();
		}
		dateHolder.tvTime.setText(TimeUtils.stampsToString(mlist.get(position).getTime()));
		return cv;

	}

	@Override
	public long getHeaderId(int position) {

		// Each item's id is the position of the first item in its run of items that
		// TimeUtils.isSampleDay matches with their predecessor, found by recursing back one item
		// at a time. E.g. items on days A, A, B, B get ids 0, 0, 2, 2, and position 0 always gets
		// 0.
		long id = 0;
		TestItemModel model = mlist.get(position);

		if (position == 0) {
			tempTime = model.getTime();
		} else {

			TestItemModel previous = mlist.get(position - 1);
			if (!TimeUtils.isSampleDay(previous.getTime(), model.getTime())) {
				id = position;
			} else {
				id = getHeaderId(position - 1);
			}

		}
		return id;
	}

	private static class ViewHolder {
		private ImageView progress;
		private TextView tvState;
		private TextView tvDate;
	}

	private static class DateHolder {

		private TextView tvTime;
	}
}
