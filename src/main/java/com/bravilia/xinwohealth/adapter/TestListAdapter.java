/*
 * Shows a mixed list where entries of type 1001 are date headers and all others are test results.
 * getItemViewType and getViewTypeCount split the rows into two kinds, so the list only hands back
 * a reused view of the same kind. That lets getView cast the tag to the matching holder. Header
 * rows show the date and weekday; result rows show the time and a coloured ring for the result
 * value.
 */
package com.bravilia.xinwohealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.model.TestResultModel;
import com.bravilia.xinwohealth.utils.TimeUtils;
import com.bravilia.xinwohealth.view.RoundProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 功能描述：历次检测的结果列表的适配器<br>
 */
public class TestListAdapter extends MyBaseAdapter {

	// 日期分组头的条目类型
	private static final int ITEM_TYPE_HEAD = 1001;

	private ArrayList<TestResultModel> mlist = new ArrayList<>();

	public TestListAdapter(Context context, ArrayList<TestResultModel> list) {
		super(context, list);
		this.mlist = list;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		TestResultModel model = mlist.get(position);
		// Headers map to view type 0 and all other entries to 1; both must stay below the 2
		// returned by getViewTypeCount.
		return model.getType() == ITEM_TYPE_HEAD ? 0 : 1;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		ViewHolder holder = null;
		DateHolder dateHolder = null;
		TestResultModel test = mlist.get(position);

		if (cv == null) {
			switch (test.getType()) {
			case ITEM_TYPE_HEAD:
				dateHolder = new DateHolder();
				cv = inflater.inflate(R.layout.test_date_layout, null);
				dateHolder.tvTime = (TextView) cv.findViewById(R.id.test_lv_date_tv);
				cv.setTag(dateHolder);
				break;
			default:
				holder = new ViewHolder();
				cv = inflater.inflate(R.layout.calendar_list_item_layout, null);
				holder.tvDate = (TextView) cv.findViewById(R.id.cli_time_tv);
				holder.tvState = (TextView) cv.findViewById(R.id.cli_state_tv);
				holder.progress = (RoundProgressBar) cv.findViewById(R.id.cli_progress_rpb);
				cv.setTag(holder);
				break;
			}
		} else {

			// This cast relies on the view type split above; without it, a header's view could
			// reach a result row.
			if (test.getType() == ITEM_TYPE_HEAD) {
				dateHolder = (DateHolder) cv.getTag();
			} else {
				holder = (ViewHolder) cv.getTag();
			}

		}

		switch (test.getType()) {
		case ITEM_TYPE_HEAD:
			String time = TimeUtils.stampsToString(test.getTime());
			// The weekday is derived from the same formatted date string and joined to it by a
			// tab.
			dateHolder.tvTime.setText(time + "\t" + TimeUtils.getWeekStr(time));
			break;
		default:
			int value = 0;
			int progressColor = 0;
			int circleColor = 0;
			String state = "";

			// Values 1, 2 and 3 give 100, 60 and 20 in green, yellow and red. Any other value
			// gives an empty grey ring and 检测无效, e.g. value 0 gives 0.
			switch (test.getValue()) {
			case 1:
				progressColor = R.color.green_light;
				circleColor = R.color.green_unprogress;
				value = 100;
				state = "一切正常";
				break;
			case 2:
				progressColor = R.color.yellow_light;
				circleColor = R.color.yellow_unprogress;
				value = 60;
				state = "部分指标异常";
				break;
			case 3:
				progressColor = R.color.red_light;
				circleColor = R.color.red_unprogress;
				value = 20;
				state = "多项指标异常";
				break;
			default:
				progressColor = R.color.gray_light;
				circleColor = R.color.gray_light;
				value = 0;
				state = "检测无效";
				break;
			}

			holder.progress.setProgress(value);
			holder.progress.setTextColor(context.getResources().getColor(progressColor));
			holder.progress.setCricleColor(context.getResources().getColor(circleColor));
			holder.progress.setCricleProgressColor(context.getResources().getColor(progressColor));

			// The status text takes the progress colour so it matches the ring.
			holder.tvState.setTextColor(context.getResources().getColor(progressColor));

			holder.tvState.setText(state);
			holder.tvDate.setText(stampToString(test.getTime()));
			break;
		}

		return cv;
	}

	private static class DateHolder {

		private TextView tvTime;
	}

	private static class ViewHolder {
		private RoundProgressBar progress;
		private TextView tvState;
		private TextView tvDate;
	}

	/**
	 * Keeps only hours and minutes in the default time zone; the date appears on the header
	 * entries instead.
	 */
	private String stampToString(Long timeStamp) {

		SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");
		Date mDate = new Date(timeStamp);
		return mFormat.format(mDate);
	}
}
