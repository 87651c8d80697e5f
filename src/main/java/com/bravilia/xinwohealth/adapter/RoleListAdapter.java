/*
 * Fills role rows with an avatar, nickname, gender badge, time of the last test and a ring showing
 * that test's health. Row views are reused through a ViewHolder stored in the tag. Every branch
 * sets both the shown and the hidden state, so a reused row carries nothing over from its previous
 * role. Avatars are loaded through a single BitmapsUtils instance made once per adapter.
 */
package com.bravilia.xinwohealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.utils.BitmapsUtils;
import com.bravilia.xinwohealth.utils.StringUtil;
import com.bravilia.xinwohealth.utils.TimeUtils;
import com.bravilia.xinwohealth.view.CircleImageView;
import com.bravilia.xinwohealth.view.RoundProgressBar;

import java.util.ArrayList;

/**
 * 功能描述：角色列表适配器<br>
 */
public class RoleListAdapter extends MyBaseAdapter {

    private ArrayList<RoleInfoModel> mlist = new ArrayList<>();
    private BitmapsUtils bitmapsUtils;

    public RoleListAdapter(Context context, ArrayList<RoleInfoModel> list) {
        super(context, list);
        this.mlist = list;
        // One loader is shared by all rows instead of one per getView call.
        bitmapsUtils = new BitmapsUtils(context);
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {

        ViewHolder holder;
        if (cv == null) {
            holder = new ViewHolder();
            cv = inflater.inflate(R.layout.role_group_item_layout, null);
            holder.imgHeader = (CircleImageView) cv.findViewById(R.id.rli_header_img);
            holder.tvName = (TextView) cv.findViewById(R.id.rli_name_tv);
            holder.tvDate = (TextView) cv.findViewById(R.id.rli_last_time_tv);
            holder.tvSexy = (TextView) cv.findViewById(R.id.rli_sexy_tv);
            holder.progress = (RoundProgressBar) cv.findViewById(R.id.rli_progress_rpb);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        RoleInfoModel role = mlist.get(position);

        holder.tvName.setText(role.getNickname());
        // Gender 0 is shown as 男; every other value, including unexpected ones, is shown as 女.
        if (role.getGender() == 0) {
            holder.tvSexy.setText("男");
            holder.tvSexy.setBackgroundResource(R.mipmap.male_icon);
        } else {
            holder.tvSexy.setText("女");
            holder.tvSexy.setBackgroundResource(R.mipmap.female_icon);
        }

        // A time of 0 marks a role that has no test: the row shows 尚未检测 and hides the ring.
        // Otherwise the date is shown and the ring is made visible again.
        if (0L != (role.getTime())) {
            holder.tvDate.setText(TimeUtils.stampsToString(role.getTime()));
            holder.progress.setVisibility(View.VISIBLE);

            // 进度条当前值
            int value = 0;
            // 进度条进度条颜色
            int progressColor = 0;
            // 进度条背景颜色
            int circleColor = 0;

            // Colours are kept as resource ids and resolved after the switch. Codes 1, 2 and 3
            // give 100, 60 and 20; any other code gives a grey ring at 1, e.g. code -1 gives 1 in
            // grey.
            switch (role.getHealth()) {
                // 1：正常；2：部分指标异常；3：多项指标异常；其他：无效
                case 1:
                    progressColor = R.color.green_light;
                    circleColor = R.color.green_unprogress;
                    value = 100;
                    break;
                case 2:
                    progressColor = R.color.yellow_light;
                    circleColor = R.color.yellow_unprogress;
                    value = 60;
                    break;
                case 3:
                    progressColor = R.color.red_light;
                    circleColor = R.color.red_unprogress;
                    value = 20;
                    break;
                default:
                    progressColor = R.color.gray_light;
                    circleColor = R.color.gray_light;
                    value = 1;
                    break;
            }

            holder.progress.setProgress(value);
            // The progress colour serves both the ring's text and its filled arc.
            holder.progress.setTextColor(context.getResources().getColor(
                    progressColor));
            holder.progress.setCricleColor(context.getResources().getColor(
                    circleColor));
            holder.progress.setCricleProgressColor(context.getResources()
                    .getColor(progressColor));
        } else {
            holder.tvDate.setText("尚未检测");
            holder.progress.setVisibility(View.GONE);
        }

        // 显示用户头像
        if (!StringUtil.isEmpty(role.getHeadImage())) {
            bitmapsUtils.display(holder.imgHeader, URLS.HOST + role.getHeadImage());
        } else {
            holder.imgHeader.setImageResource(R.mipmap.defalut_header_icon);
        }

        return cv;
    }

    private static class ViewHolder {
        private RoundProgressBar progress;
        private TextView tvDate;
        private TextView tvSexy;
        private TextView tvName;
        private CircleImageView imgHeader;
    }

}
