// Stand-in for SimpleRatingBar's PartialView (library not served): the star view the rating bar is built from.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * One star of a rating bar, filled from the start side by a fraction between 0 and 1. Its tag is
 * its 1-based number in the bar.
 */
public class PartialView extends View {
    /**
     * The star colours are fixed in this stub; the library's stars show the empty and filled
     * drawables that the rating bar is given.
     */
    static final int FILLED_COLOR = 0xFFFFB300;
    static final int EMPTY_COLOR = 0xFFBDBDBD;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float fraction;
    private final int defaultSize;

    public PartialView(Context context) {
        super(context);
        emptyPaint.setColor(EMPTY_COLOR);
        filledPaint.setColor(FILLED_COLOR);
        defaultSize = Math.round(24 * getResources().getDisplayMetrics().density);
    }

    /** Sets how much of the star is filled (0 to 1). */
    void setFilled(float fraction) {
        float value = Math.max(0f, Math.min(1f, fraction));
        if (value != this.fraction) {
            this.fraction = value;
            invalidate();
        }
    }

    float getFilled() {
        return fraction;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : defaultSize;
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : height;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        star.reset();
        float cx = w / 2f;
        float cy = h / 2f;
        float outer = Math.min(w, h) / 2f * 0.9f;
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0)
                star.moveTo(x, y);
            else
                star.lineTo(x, y);
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(star, emptyPaint);
        if (fraction <= 0f)
            return;
        int width = getWidth();
        float filledWidth = width * fraction;
        canvas.save();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL)
            canvas.clipRect(width - filledWidth, 0, width, getHeight());
        else
            canvas.clipRect(0, 0, filledWidth, getHeight());
        canvas.drawPath(star, filledPaint);
        canvas.restore();
    }
}
