/*
 * Ring with a progress arc (from the top, clockwise) and the percentage written in its middle.
 */
package com.bravilia.xinwohealth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colors start at fixed defaults and change only through the setters; no XML attributes are
 * read.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int cricleColor = Color.LTGRAY;
    private int cricleProgressColor = Color.GREEN;
    private int textColor = Color.GREEN;
    /**
     * Percent, kept within 0 to 100 by setProgress.
     */
    private int progress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(int progress) {
        // Clamps out-of-range values: 150 is drawn as 100% and -5 as 0%.
        this.progress = Math.max(0, Math.min(100, progress));
        // Each setter calls invalidate so the change is redrawn.
        invalidate();
    }

    public void setCricleColor(int color) {
        cricleColor = color;
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        cricleProgressColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every size scales from the shorter side: 200 px gives a stroke of 20, a radius of 90 and
        // a text size of 50.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        // The radius subtracts the stroke so the ring's outer edge, r + stroke/2 = size/2, touches
        // the view edge: 90 + 10 = 100.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = (size - stroke) / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(cricleColor);
        canvas.drawCircle(cx, cy, r, paint);

        paint.setColor(cricleProgressColor);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // -90 degrees starts the arc at the top; the sweep is 360*progress/100, so 25 gives a
        // quarter circle. The float multiply avoids integer truncation.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(size / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Shifting the baseline by minus half of ascent+descent centres the glyphs vertically on
        // cy.
        canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
    }
}
