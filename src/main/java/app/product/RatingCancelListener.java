/*
 * Closes the review fragment without sending anything when its cancel button is tapped.
 */
package app.product;

import android.view.View;

public final class RatingCancelListener implements View.OnClickListener {
    public final ReviewFragment owner;

    @Override
    public final void onClick(View v) {
        owner.dismiss();
    }

    public RatingCancelListener(ReviewFragment fragment) {
	    owner = fragment;
    }
}
