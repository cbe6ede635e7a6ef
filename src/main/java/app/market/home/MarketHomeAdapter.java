/*
 * Shows the market home as a vertical list of sections, each a titled block with a background
 * image and a horizontal row of up to ten products, with ad slots mixed in. getItemViewType tells
 * the two kinds apart by section id, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder styles a section row and gives its product row a ProductRecyclerAdapter. Those
 * product adapters are kept per section id for the life of this adapter, so rebinding a row reuses
 * the same one. Taps on a section go to the hosting fragment, which opens the section link; taps
 * on products go to the item click listener passed in.
 */
package app.market.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.Glide;

import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;
import app.ui.helpers.AppUtils;
import app.catalog.Section;
import app.product.ProductRecyclerAdapter;

import java.util.HashMap;
import java.util.List;

public class MarketHomeAdapter extends RecyclerView.Adapter<MarketHomeAdapter.BaseViewHolder> {

  public static class SectionViewHolder extends BaseViewHolder implements View.OnClickListener {

    public View header;
    public ImageView moreButton;
    public ImageView sectionImage;
    public TextView titleView;
    public RecyclerView itemsRecycler;
    public SectionListener listener;

    public SectionViewHolder(View view, SectionListener sectionListener) {
      super(view);
      listener = sectionListener;
      header = view.findViewById(R.id.market_section_header);
      moreButton = view.findViewById(R.id.market_section_more_btn);
      view.findViewById(R.id.market_section_body);
      sectionImage = view.findViewById(R.id.market_section_image);
      titleView = view.findViewById(R.id.market_section_title);
      itemsRecycler = view.findViewById(R.id.market_section_items);
      // The more button, the whole row and the product row all open the same section link.
      moreButton.setOnClickListener(this);
      view.setOnClickListener(this);
      itemsRecycler.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // The listener is always the hosting MarketHomeFragment.
      MarketHomeFragment fragment = (MarketHomeFragment) listener;
      // The position indexes the fragment's sections field, which is the list this adapter was
      // built with.
      Section section = fragment.sections.get(getAdapterPosition());
      VisorUtils.openUrl(fragment.getContext(), section.link, section.title);
      AppUtils.logFeaturedClick(fragment.getTracker(), "Block");
    }
  }

  public interface SectionListener {
  }

  public static class AdsViewHolder extends BaseViewHolder {

    public AdsViewHolder(View view) {
      super(view);
      ViewGroup adLayout = (ViewGroup)view;
    }
  }

  public static class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
      super(view);
    }
  }

  public Context context;
  public SectionListener listener;
  public ProductRecyclerAdapter.ItemClickListener clickListener;

  /**
   * Keyed by String.valueOf(section.id); the fragment numbers sections 1, 2, 3 in reply order, so
   * each real section gets its own entry.
   */
  public HashMap<String, ProductRecyclerAdapter> sectionAdapters;
  public List<Section> sections;

  // Ad slots are marked with the id -1.
  @Override
  public int getItemViewType(int i) {
    return this.sections.get(i).id == -1 ? 1 : 0;
  }

  /**
   * Pixel width of one product item, read once in the constructor and used as right padding for
   * rows with a background.
   */
  public int productWidth;

  @Override
  public void onBindViewHolder(MarketHomeAdapter.BaseViewHolder viewHolder, int i) {
    switch (viewHolder.getItemViewType()) {
      case 0:
        Section section = this.sections.get(i);
        String sectionKey = String.valueOf(section.id);
        MarketHomeAdapter.SectionViewHolder sectionViewHolder = (MarketHomeAdapter.SectionViewHolder) viewHolder;
        // Expects title and background to be non-null strings; an empty title hides the whole
        // header.
        sectionViewHolder.header.setVisibility(section.title.length() < 1 ? View.GONE : View.VISIBLE);
        sectionViewHolder.titleView.setText(section.title);
        // A titleColor of 0 counts as unset and falls back to the platform's primary light text
        // color. The resulting color is used for both the title text and the more button.
        int contentColor = section.titleColor;
        if (contentColor == 0) {
          contentColor = this.context.getResources().getColor(android.R.color.primary_text_light);
        }
        sectionViewHolder.titleView.setTextColor(contentColor);
        ImageViewCompat.setImageTintList(sectionViewHolder.moreButton, ColorStateList.valueOf(contentColor));
        sectionViewHolder.sectionImage.setBackgroundColor(section.bgColor);

        sectionViewHolder.itemsRecycler.setHasFixedSize(true);
        sectionViewHolder.itemsRecycler.setNestedScrollingEnabled(false);
        boolean hasBg = section.background.length() > 0;
        // reverseLayout true with the direction forced to LTR places the first product at the
        // right edge and fills leftward, whatever the system locale.
        sectionViewHolder.itemsRecycler.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, true));
        // With a background image, one product width of padding on the right keeps that strip free
        // of products.
        sectionViewHolder.itemsRecycler.setPadding(0, 0, hasBg ? this.productWidth : 0, 0);
        sectionViewHolder.itemsRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        if (!this.sectionAdapters.containsKey(sectionKey)) {
          // Only the first ten items reach the product adapter: 14 items give a 10-item sublist, 3
          // give all 3. The adapter is built once per section id and reused on later binds.
          this.sectionAdapters.put(sectionKey, new ProductRecyclerAdapter(this.context, section.items.subList(0, Math.min(section.items.size(), 10)), this.clickListener, ProductRecyclerAdapter.FooterMode.PRODUCT_FOOTER_NONE));
        }
        sectionViewHolder.itemsRecycler.setAdapter(this.sectionAdapters.get(sectionKey));

        if (hasBg) {
          Glide.with(this.context).load(section.background).into(sectionViewHolder.sectionImage);
        } else {
          // Clears any image left from the section this recycled holder showed before.
          sectionViewHolder.sectionImage.setImageDrawable(null);
        }

        // A section with no products hides its row and centres the image; otherwise the image is
        // aligned to its end beside the products.
        if (sectionViewHolder.itemsRecycler.getAdapter().getItemCount() < 1) {
          sectionViewHolder.itemsRecycler.setVisibility(View.GONE);
          sectionViewHolder.sectionImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
          sectionViewHolder.itemsRecycler.setVisibility(View.VISIBLE);
          sectionViewHolder.sectionImage.setScaleType(ImageView.ScaleType.FIT_END);
        }

        return;
      case 1:
        AdsViewHolder adsViewHolder = (AdsViewHolder) viewHolder;
        return;
      default:
    }
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    BaseViewHolder holder = null;
    switch (i) {
      case 0:
        holder = new SectionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.market_home_section, viewGroup, false), this.listener);
        return holder;
      case 1:
        holder = new AdsViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.market_home_ads, viewGroup, false));
        return holder;
      default:
        return holder;
    }
  }

  public MarketHomeAdapter(Context context, List<Section> sections, SectionListener sectionListener, ProductRecyclerAdapter.ItemClickListener itemClickListener) {
    this.context = context;
    this.sections = sections;
    this.listener = sectionListener;
    this.clickListener = itemClickListener;
    this.sectionAdapters = new HashMap<>();
    this.productWidth = context.getResources().getDimensionPixelSize(R.dimen.product_item_width);
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty.
    return this.sections != null ? this.sections.size() : 0;
  }
}
