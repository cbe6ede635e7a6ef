// Stand-in for SimpleRatingBar's BaseRatingBar (library not served): only what this app calls.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A row of stars showing a rating from 0 to the number of stars. Touching or dragging over the
 * stars sets the rating, rounded up to the step size, unless the bar is an indicator. Optional
 * layout attributes (app namespace): srb_numStars, srb_stepSize, srb_rating, srb_isIndicator,
 * srb_clickable.
 */
public class BaseRatingBar extends LinearLayout {
    /** Told when the rating changes. */
    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    private int numStars;
    private float stepSize;
    private float rating;
    private boolean isIndicator;
    private boolean clickable;
    private OnRatingChangeListener onRatingChangeListener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        numStars = 5;
        stepSize = 0.5f;
        float initialRating = 0f;
        isIndicator = false;
        clickable = true;
        // Other SimpleRatingBar attributes, such as srb_drawableEmpty and srb_drawableFilled, are
        // not read by this stub, whereas the library uses them for the star images.
        if (attrs != null) {
            // optional app attributes, looked up by name whatever namespace they were stored under
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("srb_numStars".equals(name))
                    numStars = Math.max(1, attrs.getAttributeIntValue(i, numStars));
                else if ("srb_stepSize".equals(name))
                    stepSize = attrs.getAttributeFloatValue(i, stepSize);
                else if ("srb_rating".equals(name))
                    initialRating = attrs.getAttributeFloatValue(i, 0f);
                else if ("srb_isIndicator".equals(name))
                    isIndicator = attrs.getAttributeBooleanValue(i, false);
                else if ("srb_clickable".equals(name))
                    clickable = attrs.getAttributeBooleanValue(i, true);
            }
        }
        if (stepSize <= 0f || stepSize > 1f)
            stepSize = 1f;
        for (int i = 1; i <= numStars; i++) {
            PartialView star = new PartialView(context);
            star.setTag(i);
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        setRatingInternal(initialRating, false);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    public float getRating() {
        return rating;
    }

    /** Shows the rating (clamped to 0 .. number of stars, not rounded to the step). */
    public void setRating(float rating) {
        setRatingInternal(rating, true);
    }

    private void setRatingInternal(float value, boolean notify) {
        float clamped = Math.max(0f, Math.min(numStars, value));
        boolean changed = clamped != rating;
        rating = clamped;
        for (int i = 0; i < getChildCount(); i++)
            ((PartialView) getChildAt(i)).setFilled(rating - i);
        if (changed && notify && onRatingChangeListener != null)
            onRatingChangeListener.onRatingChange(this, rating);
    }

    /** Called after a touch has changed the rating. */
    protected void onUserRatingChanged(float rating) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isIndicator || !clickable || !isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                ratingAt(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                ratingAt(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                ratingAt(event.getX());
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void ratingAt(float x) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float value = 0f;
        for (int i = 0; i < getChildCount(); i++) {
            PartialView star = (PartialView) getChildAt(i);
            if (x >= star.getLeft() && x <= star.getRight() && star.getWidth() > 0) {
                float fraction = (x - star.getLeft()) / star.getWidth();
                if (rtl)
                    fraction = 1f - fraction;
                float steps = (float) Math.ceil(fraction / stepSize);
                value = i + Math.max(stepSize, Math.min(1f, steps * stepSize));
                break;
            }
            boolean beyond = rtl ? x < star.getLeft() : x > star.getRight();
            if (beyond)
                value = i + 1;
        }
        if (value != rating) {
            setRatingInternal(value, true);
            onUserRatingChanged(value);
        }
    }
}
