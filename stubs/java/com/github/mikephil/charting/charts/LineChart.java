// Stand-in for MPAndroidChart 2.0's LineChart: keeps the data and draws it plainly (left Y axis labels
// from its formatter, x labels, one polyline per data set with its points and values). Zoom is along x
// only and a zoomed chart can be dragged sideways; there is no pinch zoom, highlight or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;

public class LineChart extends View {
    private static final int TEXT_COLOR = Color.DKGRAY;
    private static final int LINE_COLOR = Color.LTGRAY;

    private final YAxis axisLeft = new YAxis();
    /**
     * Nothing here ever draws this axis, unlike MPAndroidChart, where the right axis is enabled
     * and drawn by default.
     */
    private final YAxis axisRight = new YAxis(); // 不绘制
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    private LineData data;
    private String description;
    private String noDataText;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    // x 方向的放大倍数，及可见部分起点（占全部 x 的比例）
    private float zoomX = 1f;
    private float startX = 0f;
    private float lastTouchX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataTextDescription(String text) {
        noDataText = text;
    }

    public void setDrawBorders(boolean draw) {
        drawBorders = draw;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * The flag is ignored, whereas in MPAndroidChart it turns scaling by touch gestures on or off.
     */
    public void setScaleEnabled(boolean enabled) {
        // no pinch zoom here
    }

    /**
     * The flag is ignored, whereas in MPAndroidChart it makes a pinch scale both axes together.
     */
    public void setPinchZoom(boolean enabled) {
        // no pinch zoom here
    }

    /**
     * The flag is ignored, whereas in MPAndroidChart it turns scaling along y on or off.
     */
    public void setScaleYEnabled(boolean enabled) {
        // zoom is along x only
    }

    /**
     * The duration is ignored; MPAndroidChart instead reveals the lines from left to right over
     * that many milliseconds.
     */
    public void animateX(int durationMillis) {
        invalidate(); // drawn at once
    }

    public void fitScreen() {
        zoomX = 1f;
        startX = 0f;
        invalidate();
    }

    /** zooms x by scaleX around pixel x (y is not zoomed) */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // scaleY and y are ignored; MPAndroidChart zooms the y axis by scaleY around y as well.
        float left = content.width() > 0 ? content.left : 0;
        float width = content.width() > 0 ? content.width() : getWidth();
        float at = width > 0 ? Math.max(0f, Math.min(1f, (x - left) / width)) : 0f;
        float focus = startX + at / zoomX;
        zoomX = Math.max(1f, zoomX * scaleX);
        startX = Math.max(0f, Math.min(1f - 1f / zoomX, focus - at / zoomX));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (dragEnabled && zoomX > 1f && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && dragEnabled && zoomX > 1f && content.width() > 0) {
            float moved = (ev.getX() - lastTouchX) / content.width() / zoomX;
            startX = Math.max(0f, Math.min(1f - 1f / zoomX, startX - moved));
            invalidate();
        }
        lastTouchX = ev.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        int w = getWidth();
        int h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * dp);
        paint.setStrokeWidth(dp);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textH = fm.descent - fm.ascent;
        if (data == null) {
            if (noDataText != null) {
                paint.setColor(TEXT_COLOR);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, w / 2f, h / 2f, paint);
            }
            return;
        }

        // y 范围：坐标轴设定的，否则取数据的
        float min = axisLeft.getAxisMinValue();
        float max = axisLeft.getAxisMaxValue();
        if (Float.isNaN(min) || Float.isNaN(max)) {
            float dMin = Float.MAX_VALUE;
            float dMax = -Float.MAX_VALUE;
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getYVals()) {
                    dMin = Math.min(dMin, e.getVal());
                    dMax = Math.max(dMax, e.getVal());
                }
            }
            if (dMin > dMax) {
                dMin = 0;
                dMax = 1;
            }
            // The range is the exact data minimum and maximum, whereas MPAndroidChart pads the
            // data range with extra space above and below.
            min = Float.isNaN(min) ? dMin : min;
            max = Float.isNaN(max) ? dMax : max;
            if (max <= min) {
                max = min + 1;
            }
        }

        // y 标签：从最小值到最大值均分，只在这个范围内调用格式化器
        int n = axisLeft.isEnabled() ? Math.max(2, axisLeft.getLabelCount()) : 0;
        float[] yVals = new float[n];
        String[] yLabels = new String[n];
        float labelW = 0;
        ValueFormatter yf = axisLeft.getValueFormatter();
        for (int i = 0; i < n; i++) {
            yVals[i] = i == n - 1 ? max : min + i * (max - min) / (n - 1);
            yLabels[i] = yf != null ? yf.getFormattedValue(yVals[i]) : plain(yVals[i]);
            labelW = Math.max(labelW, paint.measureText(yLabels[i]));
        }

        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean xTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float xLabelH = xLabels ? textH + 4 * dp : 0;
        boolean hasDescription = description != null && description.length() > 0;
        float legendH = legend.isEnabled() && hasSetLabels() ? textH + 4 * dp : 0;
        content.set(getPaddingLeft() + (labelW > 0 ? labelW + 4 * dp : 0),
                getPaddingTop() + legendH + (xTop ? xLabelH : textH / 2),
                w - getPaddingRight(),
                h - getPaddingBottom() - (hasDescription ? textH : 0) - (xTop ? textH / 2 : xLabelH));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < n; i++) {
            float y = yPos(yVals[i], min, max);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(LINE_COLOR);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(TEXT_COLOR);
            canvas.drawText(yLabels[i], content.left - 4 * dp, y + textH / 3, paint);
        }
        paint.setColor(Color.GRAY);
        if (axisLeft.isEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (xAxis.isEnabled()) {
            float y = xTop ? content.top : content.bottom;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(content, paint);
            paint.setStyle(Paint.Style.FILL);
        }

        // x 标签：只画可见部分，与前一个重叠的跳过
        ArrayList<String> xs = data.getXVals();
        float span = Math.max(1, xs.size() - 1);
        if (xLabels) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(TEXT_COLOR);
            float gap = xAxis.getSpaceBetweenLabels() * paint.measureText("0");
            float baseY = xTop ? content.top - 4 * dp - fm.descent : content.bottom + 4 * dp - fm.ascent;
            float lastRight = -Float.MAX_VALUE;
            int from = Math.max(0, (int) Math.floor(startX * span));
            int to = Math.min(xs.size() - 1, (int) Math.ceil((startX + 1f / zoomX) * span));
            for (int i = from; i <= to; i++) {
                String s = xs.get(i);
                if (s == null || s.length() == 0) {
                    continue;
                }
                float lw = paint.measureText(s);
                float x = xPos(i, span);
                if (xAxis.isAvoidFirstLastClippingEnabled()) {
                    x = Math.max(content.left + lw / 2, Math.min(content.right - lw / 2, x));
                }
                if (x - lw / 2 < lastRight + gap) {
                    continue;
                }
                canvas.drawText(s, x, baseY, paint);
                lastRight = x + lw / 2;
            }
        }

        canvas.save();
        canvas.clipRect(content.left, 0, content.right, h);
        paint.setTextAlign(Paint.Align.CENTER);
        for (LineDataSet set : data.getDataSets()) {
            ArrayList<Entry> es = set.getYVals();
            path.reset();
            for (int i = 0; i < es.size(); i++) {
                float x = xPos(es.get(i).getXIndex(), span);
                float y = yPos(es.get(i).getVal(), min, max);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * dp);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            float r = set.getCircleSize() * dp;
            ValueFormatter vf = set.getValueFormatter();
            for (Entry e : es) {
                float x = xPos(e.getXIndex(), span);
                float y = yPos(e.getVal(), min, max);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, r, paint);
                paint.setColor(TEXT_COLOR);
                canvas.drawText(vf != null ? vf.getFormattedValue(e.getVal()) : plain(e.getVal()), x, y - r - 2 * dp, paint);
            }
        }
        canvas.restore();

        paint.setColor(TEXT_COLOR);
        if (hasDescription) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, w - getPaddingRight(), h - getPaddingBottom() - fm.descent, paint);
        }
        if (legendH > 0) {
            paint.setTextAlign(Paint.Align.LEFT);
            float x = getPaddingLeft();
            // The legend is drawn along the top edge; MPAndroidChart places it below the chart on
            // the left by default.
            float baseY = getPaddingTop() - fm.ascent;
            float box = textH * 0.6f;
            for (LineDataSet set : data.getDataSets()) {
                if (set.getLabel() == null || set.getLabel().length() == 0) {
                    continue;
                }
                paint.setColor(set.getColor());
                canvas.drawRect(x, baseY - box, x + box, baseY, paint);
                x += box + 4 * dp;
                paint.setColor(TEXT_COLOR);
                canvas.drawText(set.getLabel(), x, baseY, paint);
                x += paint.measureText(set.getLabel()) + 12 * dp;
            }
        }
    }

    private boolean hasSetLabels() {
        for (LineDataSet set : data.getDataSets()) {
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                return true;
            }
        }
        return false;
    }

    private float xPos(float xIndex, float span) {
        return content.left + (xIndex / span - startX) * zoomX * content.width();
    }

    private float yPos(float value, float min, float max) {
        return content.bottom - (value - min) / (max - min) * content.height();
    }

    private static String plain(float v) {
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }
}
