// Stand-in for MPAndroidChart 2.0's LineDataSet: one line's points and its look.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;

public class LineDataSet {
    private final ArrayList<Entry> yVals;
    private final String label;
    private ValueFormatter valueFormatter;
    private float lineWidth = 1f;   // dp
    private float circleSize = 4f;  // dp
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = color;

    public LineDataSet(ArrayList<Entry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
        this.label = label;
    }

    public ArrayList<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }

    /** null: values are drawn as they are */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    /**
     * The color is ignored, whereas MPAndroidChart uses it for the lines marking a tapped point.
     */
    public void setHighLightColor(int color) {
        // 这里不做点选高亮
    }
}
