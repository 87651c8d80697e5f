/*
 * Button with four looks chosen by setProgress: 0 idle (its own text and background), 1-99 working
 * (no text, an arc: turning in indeterminate mode, else that share of a circle), 100 done
 * ("完成" on green), -1 error ("失败" on red).
 */
package com.bravilia.xinwohealth.view.circleProgressBtn;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {
    private static final int COLOR_WORKING = Color.rgb(0x21, 0x96, 0xF3);
    private static final int COLOR_DONE = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int COLOR_ERROR = Color.rgb(0xF4, 0x43, 0x36);

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The idle text, background and text colours are taken once, after super has applied any XML
     * attributes. setProgress(0) restores them.
     */
    private CharSequence idleText;
    private Drawable idleBackground;
    private ColorStateList idleTextColors;
    private boolean indeterminate;
    /**
     * 0 means idle, 1 to 99 working, 100 done and -1 error. Any other value gets the working look,
     * but onDraw draws no arc for it.
     */
    private int progress;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        idleText = getText();
        idleBackground = getBackground();
        idleTextColors = getTextColors();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(COLOR_WORKING);
        arcPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setIndeterminateProgressMode(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progress == 0) {
            setText(idleText);
            setTextColor(idleTextColors);
            setBackground(idleBackground);
        } else if (progress == 100) {
            setText("完成");
            setTextColor(Color.WHITE);
            setBackground(new ColorDrawable(COLOR_DONE));
        } else if (progress == -1) {
            setText("失败");
            setTextColor(Color.WHITE);
            setBackground(new ColorDrawable(COLOR_ERROR));
        } else {
            setText("");
            // The text colour is left as it was; only the text is cleared.
            setBackground(new ColorDrawable(Color.WHITE));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc exists only in the working range of 1 to 99.
        if (progress <= 0 || progress >= 100) return;
        // The radius is half the smaller side minus two stroke widths. For 200x96 px with a 6 px
        // stroke: 48 - 12 = 36.
        float r = Math.min(getWidth(), getHeight()) / 2f - arcPaint.getStrokeWidth() * 2;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        if (indeterminate) {
            // one turn a second
            float start = SystemClock.uptimeMillis() % 1000 * 0.36f;
            canvas.drawArc(oval, start, 90, false, arcPaint);
            // Asks for another frame, so the arc keeps turning while the progress stays in the
            // working range.
            postInvalidateOnAnimation();
        } else {
            // -90° is twelve o'clock, and each percent adds 3.6° of sweep, so 25 draws a quarter
            // circle.
            canvas.drawArc(oval, -90, 3.6f * progress, false, arcPaint);
        }
    }
}
