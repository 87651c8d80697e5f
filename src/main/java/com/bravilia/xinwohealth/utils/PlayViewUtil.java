/*
 * Fills a sliding view with one inflated card per role, showing the role's nickname and a status
 * taken from whichever of its three test timestamps is most recent. The general test time, LH time
 * and HCG time are compared to find the latest one. The LH level, the HCG level or the overall
 * health level then sets the card's background image and message text. Earlier children of the
 * sliding view are removed before the new cards are added.
 */
package com.bravilia.xinwohealth.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.view.slidingView.AbSlidingPlayView;

import java.util.List;

/**
 * @Description: 对左右滑动view的处理
 */
public class PlayViewUtil {
    /**
     * A null list leaves the view untouched, while an empty list clears it and adds nothing; the
     * context is used both to inflate the item layout and to resolve colors.
     */
    public static void initData(Context context, List<RoleInfoModel> mlist, AbSlidingPlayView mSlidingView) {
        if (mlist != null) {
            mSlidingView.removeAllViews();
            mSlidingView.setNavHorizontalGravity(Gravity.CENTER);

            if (mlist.size() > 0) {
                for (int i = 0; i < mlist.size(); i++) {
                    // Inflating with a null parent gives each card its own view tree, which is
                    // attached only by the addView call at the end of the loop.
                    View mPlayView = LayoutInflater.from(context).inflate(R.layout.play_view_item, null);
                    TextView tvName = (TextView) mPlayView.findViewById(R.id.play_name_tv);
                    TextView tvTest = (TextView) mPlayView.findViewById(R.id.play_state_test_tv);
                    TextView tvValue = (TextView) mPlayView.findViewById(R.id.play_state_value_tv);
                    RelativeLayout layout = (RelativeLayout) mPlayView.findViewById(R.id.play_state_rl);
                    TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);


                    final RoleInfoModel role = mlist.get(i);
                    tvName.setText(role.getNickname());
                    long latestTime;
                    // Two comparisons pick the largest of the three timestamps; for example, time
                    // 100, LH 200 and HCG 150 gives 200, so the LH branch runs.
                    latestTime = role.getTime() >= role.getLhTime() ? role.getTime() : role.getLhTime();
                    latestTime = latestTime >= role.getHcgTime() ? latestTime : role.getHcgTime();

                    // The LH check comes first, so if the LH and HCG times are equal and latest,
                    // the LH result wins. The greater-than-zero guards keep a record whose times
                    // are all zero out of this branch and the next, sending it to the health
                    // switch.
                    if (role.getLhTime() > 0 && latestTime == role.getLhTime()) {
                        // Only levels 0, 1 and 2 are handled; any other level leaves the
                        // background and message as the layout defines them, while the two status
                        // labels are still hidden.
                        switch (role.getLhLevel()) {
                            //排卵检测无效
                            case 0:
                                layout.setBackgroundResource(R.mipmap.ovulate_invalid);
                                mPlayText.setText("此次检测结果无效。");
                                break;
                            //排卵未开始
                            case 1:
                                layout.setBackgroundResource(R.mipmap.ovulate_low);
                                mPlayText.setText("您当前处于安全期。\n请继续保持检测");
                                break;

                            //排卵时期
                            case 2:
                                layout.setBackgroundResource(R.mipmap.ovulate_high);
                                mPlayText.setText("您当前正处于排卵阶段！\n请继续保持检测。");
                                break;
                        }
                        // The test and value labels belong only to the general health display, so
                        // both the LH and the HCG cards hide them.
                        tvTest.setVisibility(View.GONE);
                        tvValue.setVisibility(View.GONE);

                    } else if (role.getHcgTime() > 0 && latestTime == role.getHcgTime()) {

                        tvTest.setVisibility(View.GONE);
                        tvValue.setVisibility(View.GONE);
                        // For any level outside 0 to 2, the layout's own background and message
                        // stay unchanged.
                        switch (role.getHcgLevel()) {
                            //hcg检测无效
                            case 0:
                                layout.setBackgroundResource(R.mipmap.pregnant_invalid);
                                mPlayText.setText("此次检测结果无效。");
                                break;
                            //未怀孕
                            case 1:
                                layout.setBackgroundResource(R.mipmap.unpregnant);
                                mPlayText.setText("您当前仍处于备孕状态！\n请继续保持检测。");
                                break;
                            //怀孕
                            case 2:
                                layout.setBackgroundResource(R.mipmap.pregnant);
                                mPlayText.setText("您当前处于怀孕状态，请到医院复查。");
                                break;
                        }

                    } else {
                        // The health level picks a background image, a label text and one color
                        // shared by both labels: -1 invalid and gray, 1 normal and green, 2
                        // caution and yellow, 3 abnormal and red. Any other value shows the gray
                        // not-tested state. These labels keep the visibility the layout gives
                        // them.
                        switch (role.getHealth()) {
                            case -1:
                                layout.setBackgroundResource(R.mipmap.state_invalid_icon);
                                tvTest.setTextColor(context.getResources().getColor(R.color.gray_light));
                                tvValue.setText("无效");
                                tvValue.setTextColor(context.getResources().getColor(R.color.gray_light));
                                mPlayText.setText("此次检测结果无效");
                                break;
                            case 1:
                                layout.setBackgroundResource(R.mipmap.state_best_icon);
                                tvTest.setTextColor(context.getResources().getColor(R.color.green_light));
                                tvValue.setText("正常");
                                tvValue.setTextColor(context.getResources().getColor(R.color.green_light));
                                mPlayText.setText("您当前各项指标正常，请继续保持。");
                                break;
                            case 2:
                                layout.setBackgroundResource(R.mipmap.state_good_icon);
                                tvTest.setTextColor(context.getResources().getColor(R.color.yellow_light));
                                tvValue.setText("注意");
                                tvValue.setTextColor(context.getResources().getColor(R.color.yellow_light));
                                mPlayText.setText("您当前部分指标异常，请注意。");
                                break;
                            case 3:
                                layout.setBackgroundResource(R.mipmap.state_bad_icon);
                                tvTest.setTextColor(context.getResources().getColor(R.color.red_light));
                                tvValue.setText("异常");
                                tvValue.setTextColor(context.getResources().getColor(R.color.red_light));
                                mPlayText.setText("您当前多项指标异常，请尽快到医院诊查。");
                                break;
                            default:
                                layout.setBackgroundResource(R.mipmap.state_invalid_icon);
                                tvTest.setTextColor(context.getResources().getColor(R.color.gray_light));
                                tvValue.setText("未检");
                                tvValue.setTextColor(context.getResources().getColor(R.color.gray_light));
                                mPlayText.setText("您尚未检测");
                                break;
                        }
                    }

                    // Each card is added only after all of its contents are set, giving one card
                    // per list entry in list order.
                    mSlidingView.addView(mPlayView);
                }
            }
        }
    }



}
