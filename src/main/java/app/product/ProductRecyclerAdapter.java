/*
 * Binds Product items to grid cards in a RecyclerView. The footer mode chosen at construction
 * decides both which card layout is inflated and what the footer text shows. Each view holder
 * keeps the shared item list and the click listener. On a click it looks up the item at its
 * current adapter position and reports the icon view with the item's id, name and thumbnail URL.
 * Thumbnails load through Glide with a 300 ms cross-fade.
 */
package app.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.catalog.Product;
import app.ui.listener.VisorUtils;

import com.welmenex.tdh.visor.R;

import java.util.List;

public class ProductRecyclerAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Product> items;
    private ItemClickListener listener;
    /**
     * Fixed for the adapter's life. onCreateViewHolder and onBindViewHolder both branch on it, so
     * it selects the layout and the footer content together.
     */
    private FooterMode footerMode;
    /**
     * Read once from a string resource in the constructor and handed to every holder, which puts
     * it on the icon just before reporting a click.
     */
    private String thumbTransitionName;

    @SuppressLint("ClickableViewAccessibility") // for setOnTouchListener
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        ProductViewHolder holder = (ProductViewHolder) holder_;

        Product item = items.get(position);
        holder.nameText.setText(item.name);

		// The request is built once and finished per branch: straight into the icon in NONE mode,
		// or with the item's color as a placeholder otherwise.
		RequestBuilder<Drawable> request = Glide.with(context).load(item.thumb).transition(DrawableTransitionOptions.withCrossFade(300));

        // Load icon, and change some views depending on footer mode
        if (footerMode == FooterMode.PRODUCT_FOOTER_NONE) {
            // With no footer, the item's color sits behind the name instead of serving as a
            // thumbnail placeholder.
            holder.nameText.setBackgroundResource(item.colorRes);
			request.into(holder.icon);
			// A new touch listener is set on each bind and replaces the one left from the holder's
			// previous item.
			holder.root.setOnTouchListener(new IconTouchFadeListener(holder));
        }
        else {
            if (footerMode == FooterMode.PRODUCT_FOOTER_PRICE) {
                // Premium is checked before price, so a premium item with a positive price still
                // shows the online-release text with no icon.
                if (item.isPremium()) {
                    holder.priceText.setText(context.getString(R.string.product_status_online_release));
                    holder.priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                else if (item.price > 0) {
                    holder.priceText.setText(context.getString(R.string.product_status_subscribed));
                    holder.priceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coins, 0, 0, 0);
                }
                else {
                    holder.priceText.setText(context.getString(R.string.product_price_free));
                    // Clears the coins drawable, as for a premium item. A recycled holder from a
                    // priced item would otherwise keep the icon on a free one.
                    holder.priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

            } else if (footerMode == FooterMode.PRODUCT_FOOTER_OCCUPATION)
                holder.priceText.setText(item.occupation);

            request.placeholder(item.colorRes).into(holder.icon);
        }

        // The rating and badges are set on every bind in every mode, so a recycled holder always
        // gets its visibility reset.
        VisorUtils.setTextOrHide(holder.imdbRateText, item.imdbRate);
        holder.hdBadge.setVisibility(item.isHd ? View.VISIBLE : View.GONE);
        holder.multipleBadge.setVisibility(item.isMultiple ? View.VISIBLE : View.GONE);
        holder.ekranBadge.setVisibility(item.isPremium() ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Load correct layout
        View v;
        LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
        v = li.inflate(footerMode == FooterMode.PRODUCT_FOOTER_NONE
                ? R.layout.products_card_item_priceless : R.layout.products_card_item, viewGroup, false);

        // The holder gets the same list reference as the adapter, so the position it reads on a
        // click indexes the current contents.
        return new ProductViewHolder(v, listener, items, thumbTransitionName);
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View root;
        ImageView icon;
        TextView nameText;
        TextView priceText;
        TextView imdbRateText;
        ImageView hdBadge, multipleBadge;
        TextView ekranBadge;

        ItemClickListener listener;
        String transitionName;
        List<Product> items;

        @SuppressLint("ClickableViewAccessibility")
        ProductViewHolder(View itemView, ItemClickListener listener, List<Product> items, String transitionName) {
            super(itemView);

            this.items = items;
            root = itemView;

            icon = itemView.findViewById(R.id.item_icon);
            nameText = itemView.findViewById(R.id.item_name);
            priceText = itemView.findViewById(R.id.item_price);
            imdbRateText = itemView.findViewById(R.id.item_imdb_rate);
            hdBadge = itemView.findViewById(R.id.item_hd_badge);
            multipleBadge = itemView.findViewById(R.id.item_multiple_badge);
            ekranBadge = itemView.findViewById(R.id.item_ekran_badge);

            this.listener = listener;
            this.transitionName = transitionName;

            itemView.setOnClickListener(this);
        }

        /**
         * The transition name is set only when a card is tapped, so only the tapped card's icon
         * carries the shared name.
         */
        @Override
        public void onClick(View v) {
            // set transition name for icon
            icon.setTransitionName(transitionName);

            // execute listener and pass required arguments
            int position = getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, which is returned when the holder has no current
            // adapter position, and the click is then dropped.
            if (position == -1)
                return;

            Product item = items.get(position);
            listener.onItemClick(icon, item.id, item.name, item.thumb);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int id, String name, String iconUrl);
    }

    public enum FooterMode {
        PRODUCT_FOOTER_NONE,
        PRODUCT_FOOTER_PRICE,
        PRODUCT_FOOTER_OCCUPATION
    }

    /**
     * The context must be non-null, because it is used here for the transition name and later for
     * Glide and the footer strings.
     */
    public ProductRecyclerAdapter(Context c, List<Product> items, ItemClickListener l,
                                  FooterMode footerMode) {
        context = c;
        this.items = items;
        listener = l;
        this.footerMode = footerMode;
        thumbTransitionName = context.getString(R.string.transition_product_thumb_image);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 and every other position is type 1. onCreateViewHolder ignores
        // viewType, so both types get the same layout.
        return position == 0? 0 : 1; // Create/handle views based on this
    }
}
