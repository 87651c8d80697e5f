// Stand-in for MPAndroidChart 2.0's YAxis: the value range, label count and label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends ComponentBase {
    private float min = Float.NaN;
    private float max = Float.NaN;
    private int labelCount = 6;
    private boolean drawGridLines = true;
    private ValueFormatter formatter;

    public void resetAxisMinValue() {
        min = Float.NaN;
    }

    public void resetAxisMaxValue() {
        max = Float.NaN;
    }

    public void setAxisMinValue(float min) {
        this.min = min;
    }

    public void setAxisMaxValue(float max) {
        this.max = max;
    }

    /** NaN: taken from the data */
    public float getAxisMinValue() {
        return min;
    }

    /** NaN: taken from the data */
    public float getAxisMaxValue() {
        return max;
    }

    /** labels are always spread evenly from the minimum to the maximum, both included */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setValueFormatter(ValueFormatter f) {
        formatter = f;
    }

    /** null: labels are the values as they are */
    public ValueFormatter getValueFormatter() {
        return formatter;
    }
}
