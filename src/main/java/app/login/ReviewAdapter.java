/*
 * Turns a list of UserRating entries into review cards that show product name, star rating,
 * points, time and text. Every holder receives the adapter's listener. A click casts that listener
 * to ProductReviewsFragment and opens ProductActivity for the product at the clicked position,
 * looked up in that fragment's own reviews list.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.tdh.visor.R;

import app.catalog.UserRating;
import app.product.ProductReviewsFragment;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter
{
	public static class ReviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public TextView productName;
		public TextView reviewTime, reviewPoints;
		public TextView reviewText;

		public RatingBar ratingBar;
		public ReviewListener listener;

		public ReviewViewHolder(Context context, View itemView, ReviewListener listener)
		{
			super (itemView);

			reviewText = itemView.findViewById(R.id.review_text);
			productName = itemView.findViewById(R.id.review_product_name);
			reviewTime = itemView.findViewById(R.id.review_time);
			reviewPoints = itemView.findViewById(R.id.review_points);
			ratingBar = itemView.findViewById(R.id.review_rate);

			this.listener = listener;
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// The listener must be a ProductReviewsFragment whose reviews list matches what this
			// adapter shows, because this position indexes the fragment's list and not the
			// adapter's.
			int position = getAdapterPosition();
			// the listener is the reviews fragment; open the reviewed product
			ProductReviewsFragment fragment = (ProductReviewsFragment) listener;
			Intent intent = new Intent(fragment.getActivity(), ProductActivity.class);
			intent.putExtra("productID", fragment.reviews.get(position).productId);
			fragment.startActivity(intent);
		}
	}

	/**
	 * Declares no methods; it only types the listener passed down to each holder, where it is
	 * cast.
	 */
	public interface ReviewListener
	{
	}

	public Context context;
	public List<UserRating> reviews;
	public ReviewListener listener;

	public ReviewAdapter(Context c, List<UserRating> r, ReviewListener l)
	{
		context = c;
		reviews = r;
		listener = l;
	}

	@Override
	public int getItemCount() {
		return reviews.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		View itemView = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.user_review_card_item, viewGroup, false);

		return new ReviewViewHolder(context, itemView, listener);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		ReviewViewHolder vholder = (ReviewViewHolder) holder;
		UserRating review = reviews.get(position);

		vholder.productName.setText(review.productName);

		vholder.ratingBar.setRating(review.rate);
		// Any obtainedRate above zero colors the points opaque green (0xFF00AA00). Zero or a
		// negative value colors them red; for example, an obtainedRate of 0 gives red.
		int rateColor = review.obtainedRate > 0 ? 0xFF00AA00 : Color.RED;
		vholder.reviewPoints.setTextColor(rateColor);
		vholder.reviewPoints.setText(review.obtainedRateText);

		vholder.reviewTime.setText(review.time);
		vholder.reviewText.setText(review.text);
	}
}
