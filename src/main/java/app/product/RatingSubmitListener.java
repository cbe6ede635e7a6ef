/*
 * Sends the product rating and review text from the review fragment, refusing ratings below 1.
 */
package app.product;

import android.view.View;

import com.welmenex.account.AccountUtils;
import com.welmenex.tdh.visor.R;

import app.account2.ApiResponseHandler;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;

public final class RatingSubmitListener implements View.OnClickListener {
    public final ReviewFragment owner;

    @Override
    public final void onClick(View v) {
        // A rating of 0 or 0.5 only shows the warning toast and sends nothing.
        if (owner.rateBar.getRating() < 1.0F) {
            BetterActivity.showToast(owner.getContext(), R.string.review_zero_rating_warn, 0, BetterActivity.ToastType.TOAST_WARNING);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("product", String.valueOf(owner.productId));
            // The float rating is sent in Java's string form, so 4 stars becomes "4.0".
            params.put("rate", String.valueOf(owner.rateBar.getRating()));
            params.put("text", owner.reviewText.getText().toString());
            
            // Parameters pass through AccountUtils.getUserAndToken, the fragment is the callback,
            // its progress_view goes to the handler, and the fragment's tag tags the request.
            new ApiResponseHandler(owner.getContext(), AccountUtils.getUserAndToken(owner.getContext(), params), 15, owner,
                    owner.getView().findViewById(R.id.progress_view)).fetch(owner.getTag(), false, 0);
        }
    }

    public RatingSubmitListener(ReviewFragment fragment) {
	    owner = fragment;
    }
}
