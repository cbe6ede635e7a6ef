// Stand-in for UltraViewPager's UltraViewPagerIndicator (library only served pre-AndroidX): only what this app calls.
package com.tmall.ultraviewpager;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * Dots drawn over an UltraViewPager, one per page, the current one in the focus colour. Set it up
 * with the chained setters, then build() puts it over the pages. Sizes are in pixels.
 */
public class UltraViewPagerIndicator extends View {
    private final UltraViewPager ultraViewPager;

    private UltraViewPager.Orientation orientation = UltraViewPager.Orientation.HORIZONTAL;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int radius = 8;
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect area = new Rect();
    private final Rect dots = new Rect();
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    UltraViewPagerIndicator(UltraViewPager ultraViewPager) {
        super(ultraViewPager.getContext());
        this.ultraViewPager = ultraViewPager;
        focusPaint.setStyle(Paint.Style.FILL);
        focusPaint.setColor(0xFFFFFFFF);
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setColor(0x80FFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(0);
        strokePaint.setColor(0);
        ultraViewPager.getViewPager().addOnPageChangeListener(pageListener);
    }

    /** Stops following the pager once a newer indicator replaces this one. */
    void unbind() {
        ultraViewPager.getViewPager().removeOnPageChangeListener(pageListener);
    }

    public UltraViewPagerIndicator setOrientation(UltraViewPager.Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public UltraViewPagerIndicator setFocusColor(int color) {
        focusPaint.setColor(color);
        return this;
    }

    public UltraViewPagerIndicator setNormalColor(int color) {
        normalPaint.setColor(color);
        return this;
    }

    public UltraViewPagerIndicator setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public UltraViewPagerIndicator setStrokeColor(int color) {
        strokePaint.setColor(color);
        return this;
    }

    public UltraViewPagerIndicator setStrokeWidth(int width) {
        strokePaint.setStrokeWidth(width);
        return this;
    }

    public UltraViewPagerIndicator setMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        return this;
    }

    public UltraViewPagerIndicator setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /** Puts the indicator over the pager's pages (replacing itself if already there). */
    public void build() {
        ultraViewPager.removeView(this);
        ultraViewPager.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = ultraViewPager.getRealCount();
        if (count == 0 || radius <= 0)
            return;
        float stroke = strokePaint.getStrokeWidth();
        int diameter = Math.round(2 * radius + stroke);
        // The gap between dots is fixed at twice the radius in this stub, whereas UltraViewPager's
        // indicator lets the caller set it with setIndicatorPadding.
        int gap = radius * 2;
        boolean horizontal = orientation == UltraViewPager.Orientation.HORIZONTAL;
        int length = count * diameter + (count - 1) * gap;
        int w = horizontal ? length : diameter;
        int h = horizontal ? diameter : length;

        area.set(getPaddingLeft() + marginLeft, getPaddingTop() + marginTop,
                getWidth() - getPaddingRight() - marginRight,
                getHeight() - getPaddingBottom() - marginBottom);
        Gravity.apply(gravity, w, h, area, dots, getLayoutDirection());

        int current = ultraViewPager.currentRealItem();
        float half = diameter / 2f;
        for (int i = 0; i < count; i++) {
            int offset = i * (diameter + gap);
            float cx = horizontal ? dots.left + offset + half : dots.left + half;
            float cy = horizontal ? dots.top + half : dots.top + offset + half;
            // This stub only ever draws plain circles; the library's indicator can also draw the
            // focused and normal dots from images given with setFocusResId and setNormalResId.
            Paint fill = i == current ? focusPaint : normalPaint;
            if (fill.getAlpha() != 0)
                canvas.drawCircle(cx, cy, radius, fill);
            if (stroke > 0 && strokePaint.getAlpha() != 0)
                canvas.drawCircle(cx, cy, radius, strokePaint);
        }
    }
}
