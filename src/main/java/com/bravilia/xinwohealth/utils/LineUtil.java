/*
 * Sets up a chart's Y axis for one of several indexes chosen by an integer type. A switch fixes
 * the range and label count and picks a string-array resource. A formatter then maps each
 * whole-number step to a text label from that array.
 */
package com.bravilia.xinwohealth.utils;

import android.content.Context;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.common.CommonValue;

public class LineUtil {
	/**
	 * Shared by all callers and cleared on each call; the formatter reads its own copy, not this
	 * field.
	 */
	private static String[] value = null;//y轴的值

	/**
	 * 设置Y轴显示的数值
	 *
	 * @param yAxis
	 * @param type
	 */
	public static void setYAxisData(Context context, YAxis yAxis, int type) {
		// Resetting first means a type that matches no case leaves automatic bounds instead of the
		// previous chart's range.
		value = null;
		yAxis.resetAxisMinValue();
		yAxis.resetAxisMaxValue();
		switch (type) {
			case CommonValue.INDEX_SG:
				yAxis.setAxisMinValue(0f);
				yAxis.setAxisMaxValue(7f);
				// Each case forces max minus min plus one labels, so labels fall exactly on whole
				// numbers; here 0 to 7 with 8 labels puts one label on each step.
				yAxis.setLabelCount(8, true);
				value = context.getResources().getStringArray(R.array.index_sg);
				break;
			case CommonValue.INDEX_BLD:
				yAxis.setAxisMaxValue(4f);
				yAxis.setAxisMinValue(0f);
			yAxis.setLabelCount(5, true);
			// The BLD, BIL and KET cases share this array, and GLU and PRO share theirs.
			value = context.getResources().getStringArray(R.array.index_bil_bld_ket);
				break;
			case CommonValue.INDEX_LEU:
				yAxis.setAxisMaxValue(5f);
				yAxis.setAxisMinValue(0f);
				yAxis.setLabelCount(6, true);
				value = context.getResources().getStringArray(R.array.index_leu);
				break;
			case CommonValue.INDEX_PH:
				yAxis.setAxisMaxValue(5f);
				yAxis.setAxisMinValue(0f);
				yAxis.setLabelCount(6, true);
				value = context.getResources().getStringArray(R.array.index_ph);
				break;
			case CommonValue.INDEX_BIL:
				yAxis.setAxisMaxValue(4f);
				yAxis.setAxisMinValue(0f);
				yAxis.setLabelCount(5, true);
				value = context.getResources().getStringArray(R.array.index_bil_bld_ket);
				break;
			case CommonValue.INDEX_GLU:
				yAxis.setAxisMaxValue(6f);
				yAxis.setAxisMinValue(0f);
				yAxis.setLabelCount(7, true);
				value = context.getResources().getStringArray(R.array.index_pro_glu);
				break;
			case CommonValue.INDEX_KET:
				yAxis.setAxisMaxValue(4f);
				yAxis.setAxisMinValue(0f);
				yAxis.setLabelCount(5, true);
				value = context.getResources().getStringArray(R.array.index_bil_bld_ket);
				break;
			case CommonValue.INDEX_PRO:
				yAxis.setAxisMaxValue(6f);
				yAxis.setAxisMinValue(0f);
				yAxis.setLabelCount(7, true);
				value = context.getResources().getStringArray(R.array.index_pro_glu);
				break;
			case CommonValue.INDEX_UBG:
				yAxis.setAxisMaxValue(5f);
				yAxis.setAxisMinValue(0f);
				yAxis.setLabelCount(6, true);
				value = context.getResources().getStringArray(R.array.index_ubg);
				break;
			case CommonValue.INDEX_NIT:
				yAxis.setAxisMaxValue(3f);
				yAxis.setAxisMinValue(0f);
				yAxis.setLabelCount(4, true);
				value = context.getResources().getStringArray(R.array.index_nit);
				break;
			case CommonValue.INDEX_VC:
				yAxis.setAxisMaxValue(5f);
				yAxis.setAxisMinValue(0f);
				yAxis.setLabelCount(6, true);
				value = context.getResources().getStringArray(R.array.index_vc);
				break;
		}
		final String[] labels = value;//本图表自己的y轴值
		yAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float v) {
				// The axis value is truncated to an index, so the label at 3.0 is labels[3]; the
				// final local keeps this chart's array even after later calls reassign the static
				// field.
				return labels[(int) v];
			}
		});
	}


}
