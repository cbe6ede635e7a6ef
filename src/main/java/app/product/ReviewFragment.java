/*
 * Dialog for rating and reviewing a product. It reads the product id and an initial star rate from
 * its arguments and hands itself to the submit and cancel button listeners. A successful request
 * dismisses it, the error and offline callbacks just return false, and requests under its tag are
 * cancelled on every stop.
 */
package app.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.account2.ApiResponseHandler;
import app.account2.BaseApiRequest;

import com.welmenex.tdh.visor.R;
import com.willy.ratingbar.ScaleRatingBar;

import org.json.JSONObject;

public class ReviewFragment extends DialogFragment implements ApiResponseHandler.ApiCallback {

    public EditText reviewText;
    public ScaleRatingBar rateBar;
    public int productId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_review, container, false);
        Bundle args = getArguments();
        if (args != null)
            productId = args.getInt("productID");
        reviewText = v.findViewById(R.id.review_text);
        rateBar = v.findViewById(R.id.review_rate_bar);
        // The rate is set only when arguments exist; getFloat gives 0 for a missing "initialRate",
        // which leaves no stars selected.
        if (args != null)
            rateBar.setRating(args.getFloat("initialRate"));
        v.findViewById(R.id.review_submit_btn).setOnClickListener(
                new RatingSubmitListener(this));
        v.findViewById(R.id.review_cancel_btn).setOnClickListener(
                new RatingCancelListener(this));
        return v;
    }

    public void onSuccess(int requestId, JSONObject jsonObj) {
        dismiss();
    }

    public boolean onError(int requestCode, boolean requestFailed) {
        return false;
    }

    public boolean handleOffline(int id) {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the dialog drops requests still pending under its fragment tag.
        BaseApiRequest.cancelRequests(getActivity(), getTag());
    }
}
