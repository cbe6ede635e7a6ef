/*
 * Lays out a product's reviews for RecyclerView as one rating header followed by one card per
 * review. Position 0 holds the header with a star bar and a review button, and position n holds
 * reviews[n-1], which is why the count adds one and card actions subtract one. The header only
 * appears when at least one review exists. Card buttons vote up, vote down or report through the
 * listener cast to ProductReviewsFragment, and tapping the card or its return button flips it to
 * another face.
 */
package app.product;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.UserRating;

import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.tdh.visor.R;
import com.willy.ratingbar.ScaleRatingBar;
import com.willy.ratingbar.BaseRatingBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewAdapter extends RecyclerView.Adapter {

    /**
     * The interface has no methods; the holders cast it to ProductReviewsFragment, so any other
     * implementation fails with ClassCastException on a click.
     */
    public interface ReviewActionListener {}

    public Context context;
    public List<UserRating> reviews;
    public ReviewActionListener listener;

    public ReviewAdapter(Context context, List<UserRating> items,
                         ReviewActionListener listener) {
        this.context = context;
        reviews = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 is every review card.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only produces types 0 and 1, so this null start is always replaced.
        BaseViewHolder holder = null;
        View v;
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_user_rate, parent, false);
                holder = new UserRateViewHolder(v, listener);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.review_card_item, parent, false);
                holder = new ReviewViewHolder(context, v, listener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has nothing to bind; only review cards fill their views.
        int type = holder.getItemViewType();
        switch (type) {
            case 1:
                // The index is shifted by one for the header, so position 1 shows the first
                // review.
                UserRating rating = reviews.get(position - 1);
                ReviewViewHolder vh = (ReviewViewHolder) holder;
                vh.ownerName.setText(rating.name);
                vh.rateBar.setRating(rating.rate);
                // A positive obtained rate is shown in opaque green, and zero or a negative rate
                // in red.
                vh.pointsText.setTextColor(rating.obtainedRate > 0 ? 0xFF00AA00 : Color.RED);
                vh.pointsText.setText(rating.obtainedRateText);
                vh.reviewTime.setText(rating.time);
                vh.reviewText.setText(rating.text);
                // A recycled holder may still show its action side, so it is flipped back to the
                // first child.
                if (vh.flipper.getDisplayedChild() > 0)
                    vh.flipper.setDisplayedChild(0);
                break;
        }
    }

    @Override
    public int getItemCount() {
        int size = reviews != null ? reviews.size() : 0;
        // The header row is counted only when reviews exist: 3 reviews give 4 items, and none
        // gives 0.
        if (size > 0)
            size++;
        return size;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class UserRateViewHolder extends BaseViewHolder
            implements View.OnClickListener, BaseRatingBar.OnRatingChangeListener {

        public ScaleRatingBar rateBar;
        public Button rateButton;
        public ReviewActionListener listener;

        public UserRateViewHolder(View itemView, ReviewActionListener listener) {
            super(itemView);
            rateBar = itemView.findViewById(R.id.user_rate_bar);
            rateButton = itemView.findViewById(R.id.user_review_btn);
            rateButton.setOnClickListener(this);
            rateBar.setOnRatingChangeListener(this);
            this.listener = listener;

        }

        /**
         * Opens the review dialog preset with the stars currently chosen on the header bar; the
         * listener must be a ProductReviewsFragment hosted by a ProductActivity.
         */
        public void onClick(View v) {
            float rating = rateBar.getRating();
            Fragment fragment = (ProductReviewsFragment) listener;
            if (fragment.getActivity() != null) {
                ((ProductActivity) fragment.getActivity()).showReviewDialog(rating);
            }
        }
        /**
         * Changing the stars opens the review dialog with the chosen rate.
         */
        @Override
        public void onRatingChange(BaseRatingBar ratingBar, float rating) {
            Fragment fragment = (ProductReviewsFragment) listener;
            if (fragment.getActivity() != null) {
                ((ProductActivity) fragment.getActivity()).showReviewDialog(rating);
            }
        }
    }

    public static class ReviewViewHolder extends BaseViewHolder
            implements View.OnClickListener {

        public Context context;
        public TextView reviewText;
        public TextView ownerName;
        public TextView reviewTime;
        public ReviewActionListener listener;
        public TextView pointsText;
        public RatingBar rateBar;
        public ImageButton posButton;
        public ImageButton negButton;
        public ImageButton reportButton;
        public ImageButton returnButton;
        public ViewFlipper flipper;

        public ReviewViewHolder(Context context, View itemView, ReviewActionListener listener) {
            super(itemView);
            this.context = context;
            reviewText = itemView.findViewById(R.id.review_text);
            ownerName = itemView.findViewById(R.id.review_owner_name);
            reviewTime = itemView.findViewById(R.id.review_time);
            pointsText = itemView.findViewById(R.id.review_points);
            rateBar = itemView.findViewById(R.id.review_rate);
            posButton = itemView.findViewById(R.id.review_pos_btn);
            negButton = itemView.findViewById(R.id.review_neg_btn);
            reportButton = itemView.findViewById(R.id.review_report_btn);
            returnButton = itemView.findViewById(R.id.review_return_btn);
            flipper = itemView.findViewById(R.id.review_flipper);

            this.listener = listener;

            // Taps on the card itself and on the return button both reach the default branch of
            // onClick.
            itemView.setOnClickListener(this);
            posButton.setOnClickListener(this);
            negButton.setOnClickListener(this);
            reportButton.setOnClickListener(this);
            returnButton.setOnClickListener(this);
        }

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.review_pos_btn: {
                    Map<String, String> params = new HashMap<>();
                    params.put("rate", "1");
                    ((ProductReviewsFragment) listener).submitRate(getAdapterPosition() - 1, params, 16);
                    break;
                }
                case R.id.review_neg_btn: {
                    Map<String, String> params = new HashMap<>();
                    params.put("rate", "-1");
                    ((ProductReviewsFragment) listener).submitRate(getAdapterPosition() - 1, params, 16);
                    break;
                }
                case R.id.review_report_btn:
                    ((ProductReviewsFragment) listener).submitRate(getAdapterPosition() - 1, new HashMap<>(), 17);
                    break;
                // Taps on the card or on the return button advance the flipper; ViewFlipper wraps
                // from its last child back to the first.
                default:
                    flipper.setInAnimation(context, R.anim.from_middle);
                    flipper.setOutAnimation(context, R.anim.to_middle);
                    flipper.showNext();
                    return;
            }
            // After any vote or report, the card steps back to its previous face.
            flipper.setInAnimation(context, R.anim.from_middle);
            flipper.setOutAnimation(context, R.anim.to_middle);
            flipper.showPrevious();
        }
    }

}
