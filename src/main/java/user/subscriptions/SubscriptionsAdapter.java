/*
 * Binds each ProviderOffer in the list to a row showing its avatar, name and formatted start and
 * end dates. Each view holder opens ProviderActivity for the clicked row. It reads the offer from
 * the fragment's own list rather than the adapter's; the two match because SubscriptionsFragment
 * passes that same list and itself as the listener. A failed avatar load is printed and leaves the
 * row's text fields bound.
 */
package user.subscriptions;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.VisorUtils;
import app.catalog.ProviderOffer;

import com.bumptech.glide.Glide;
import com.welmenex.irib.market.provider.ProviderActivity;
import com.welmenex.tdh.visor.R;

import java.util.List;

/**
 * User subscriptions list adapter, displayed in a RecyclerView.
 */
public class SubscriptionsAdapter extends RecyclerView.Adapter {

    /**
     * Declares no methods. The instance is passed to each view holder, whose click handler casts
     * it to SubscriptionsFragment.
     */
    public interface SubscriptionListener {
        // Empty
    }

    public Context context;
    public List<ProviderOffer> subscriptions;
    public SubscriptionListener listener;

    /**
     * Adapter for loading subscription items.
     */
    public SubscriptionsAdapter(Context context,
                                List<ProviderOffer> subscriptions, SubscriptionListener listener) {
        this.context = context;
        this.subscriptions = subscriptions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.provider_sub_row,
                parent, false);
        return new SubscriptionViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,
                                 int i) {
        SubscriptionViewHolder holder =
                (SubscriptionViewHolder) viewHolder;

        ProviderOffer sub = subscriptions.get(i);

        holder.nameView.setText(sub.name);
        // The string resources are format patterns, each filled with the offer's date as given.
        holder.startDateView.setText(String.format(
                context.getString(R.string.subscription_start_date),
                sub.startDate));
        holder.endDateView.setText(String.format(
                context.getString(R.string.subscription_end_date),
                sub.endDate));

        try {
            // Glide cancels any earlier load into the same recycled image view before starting
            // this one.
            Glide.with(context).load(sub.avatar)
                    .apply(VisorUtils.defaultPlaceholderOptions)
                    .into(holder.avatarView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view instead of an exception.
        return subscriptions != null ? subscriptions.size() : 0;
    }

    /**
     * View holder for adapter items.
     */
    public static class SubscriptionViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public ImageView avatarView;
        public TextView nameView;

        public TextView startDateView;
        public TextView endDateView;

        public SubscriptionListener listener;

        public SubscriptionViewHolder(@NonNull View itemView,
                                      SubscriptionListener listener) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.provider_avatar);
            nameView = itemView.findViewById(R.id.provider_name);
            startDateView = itemView.findViewById(R.id.sub_start_date);
            endDateView = itemView.findViewById(R.id.sub_end_date);

            this.listener = listener;
            // The whole row is the click target, routed to onClick below.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row's position in the adapter at click time, used as the index into the
            // fragment's list.
            int position = getAdapterPosition();
            // The listener is the subscriptions screen that owns the list
            SubscriptionsFragment fragment = (SubscriptionsFragment) listener;
            ProviderOffer sub = fragment.subscriptions.get(position);

            Intent intent = new Intent(fragment.getActivity(), ProviderActivity.class);
            intent.putExtra("providerID", sub.providerId);
            intent.putExtra("providerRef", "SubsList");
            fragment.startActivity(intent);
        }
    }

}
