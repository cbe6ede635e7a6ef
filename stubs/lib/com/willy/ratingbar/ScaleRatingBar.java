// Stand-in for SimpleRatingBar's ScaleRatingBar (library not served): only what this app calls.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Rating bar whose filled stars briefly grow and settle when the user changes the rating. */
public class ScaleRatingBar extends BaseRatingBar {

    public ScaleRatingBar(Context context) {
        super(context);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onUserRatingChanged(float rating) {
        for (int i = 0; i < getChildCount() && i < rating; i++) {
            View star = getChildAt(i);
            star.animate().cancel();
            star.setScaleX(1.2f);
            star.setScaleY(1.2f);
            star.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
    }
}
