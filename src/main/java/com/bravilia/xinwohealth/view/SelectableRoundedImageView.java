/*
 * ImageView that shows its image with rounded corners (a fixed 8dp radius).
 */
package com.bravilia.xinwohealth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The corner radius is fixed when the view is built; nothing here changes it or reads XML
 * attributes.
 */
public class SelectableRoundedImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    /**
     * Corner radius in pixels.
     */
    private float radius;

    public SelectableRoundedImageView(Context context) {
        // Each constructor chains to the three-argument one, so the radius is set however the view
        // is created.
        this(context, null);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts 8dp to pixels, e.g. 24 px at density 3.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is rebuilt on every draw, so size changes are picked up without an
        // onSizeChanged hook.
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        // The clip covers only onDraw; a background drawn before it keeps square corners.
        canvas.clipPath(clip);
        super.onDraw(canvas);
        // restore drops the clip so drawing after this view's content is unaffected.
        canvas.restore();
    }
}
