/*
 * Fills the rows of a list of RoleInfoModel records, one test result per row. getView reuses row
 * views through a ViewHolder kept in the view's tag. It turns the record's health code into a ring
 * progress value, two ring colours and a status text, and shows the record's time as hours and
 * minutes. Every setter runs on every call, so a reused row never keeps values from the record it
 * showed before.
 */
package com.bravilia.xinwohealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.view.RoundProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 功能描述：日历列表listview的适配器<br>
 */
public class CalendarListAdapter extends MyBaseAdapter {

    /**
     * The same list passed to the base class, kept here so getView can look up the record at each
     * position.
     */
    private ArrayList<RoleInfoModel> mlist = new ArrayList<>();

    public CalendarListAdapter(Context context, ArrayList<RoleInfoModel> list) {
        super(context, list);
        this.mlist = list;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {

        ViewHolder holder;
        // A null cv means no row can be reused, so the layout is inflated and its views are stored
        // in the tag; later calls only read the tag.
        if (cv == null) {
            holder = new ViewHolder();
            cv = inflater.inflate(R.layout.calendar_list_item_layout, null);
            holder.tvDate = (TextView) cv.findViewById(R.id.cli_time_tv);
            holder.tvState = (TextView) cv.findViewById(R.id.cli_state_tv);
            holder.progress = (RoundProgressBar) cv
                    .findViewById(R.id.cli_progress_rpb);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        RoleInfoModel model = mlist.get(position);

        // 进度条当前值
        int value = 0;
        // 进度条进度条颜色
        int progressColor = 0;
        // 进度条背景颜色
        int circleColor = 0;
        // 检测状态提示文字
        String state = "";

        // Codes -1, 1, 2 and 3 give ring fills of 0, 100, 70 and 20 with matching colours; e.g.
        // code 2 gives 70 in yellow. Any other code leaves the value and both colours at 0 and the
        // status text empty.
        switch (model.getHealth()) {
            // -1：无效；1：正常；2：部分指标异常；3：多项指标异常
            case -1:
                progressColor = context.getResources().getColor(R.color.gray_light);
                circleColor = context.getResources().getColor(R.color.gray_light);
                value = 0;
                state = "本次检测无效";
                break;
            case 1:
                progressColor = context.getResources().getColor(R.color.green_light);
                circleColor = context.getResources().getColor(R.color.green_unprogress);
                value = 100;
                state = "一切正常";
                break;
            case 2:
                progressColor = context.getResources().getColor(R.color.yellow_light);
                circleColor = context.getResources().getColor(R.color.yellow_unprogress);
                value = 70;
                state = "部分指标异常";
                break;
            case 3:
                progressColor = context.getResources().getColor(R.color.red_light);
                circleColor = context.getResources().getColor(R.color.red_unprogress);
                value = 20;
                state = "多项指标异常";
                break;
        }

        holder.progress.setProgress(value);
        holder.progress.setCricleProgressColor(progressColor);
        holder.progress.setCricleColor(circleColor);
        // The progress colour is reused for the ring's text and the status text, so all three
        // match.
        holder.progress.setTextColor(progressColor);
        holder.tvState.setTextColor(progressColor);

        holder.tvDate.setText(stampToString(model.getTime()));
        holder.tvState.setText(state);

        return cv;
    }

    /**
     * Formats a millisecond timestamp as HH:mm in the default time zone; the date is dropped, so
     * two records on different days at the same time show the same text.
     */
    private String stampToString(Long timeStamp) {

        SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");
        Date mDate = new Date(timeStamp);
        return mFormat.format(mDate);
    }

    private static class ViewHolder {
        private RoundProgressBar progress;
        private TextView tvState;
        private TextView tvDate;
    }

}
