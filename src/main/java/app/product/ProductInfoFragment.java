/*
 * Builds the product details page from fragment arguments: year, running time, language or
 * subtitle note, IMDb rate, HTML description, an optional teaser button, and two clickable rows of
 * genres and tags. Values fall back to empty or zero when there is no arguments bundle, and rows
 * whose value is missing are hidden. The genre and tag rows register this fragment as their click
 * listener. onTagClick turns a clicked tag into a product list screen filtered by that tag's id,
 * and onDestroy detaches the listeners again.
 */
package app.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.models.ProductTag;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.ui.widgets.TagView;
import com.welmenex.irib.ui.widgets.stv.SpannableTextView;
import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;

import ir.yrajabi.BetterFragment;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoFragment extends BetterFragment implements TagView.OnTagClickListener {

    /**
     * productName and productTeaser are fields, not locals, because the teaser button's click
     * lambda reads them after onCreateView has returned.
     */
    public String productName = "";
    public String productTeaser = "";
    public TagView genresView;
    public TagView tagsView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_info,
                container, false);
        // These defaults apply when the fragment has no arguments bundle; the empty imdbRate and
        // zero length then hide their views below.
        String description = "", year = "", imdbRate = "";
        int length = 0;
        boolean hasSubtitle = false;
        ArrayList<ProductTag> tags = new ArrayList<>();
        ArrayList<ProductTag> genres = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            productName = args.getString("productName");
            productTeaser = args.getString("productTeaser");
            description = args.getString("productDesc");
            year = args.getString("productYear");
            length = args.getInt("productLength");
            // The "" default keeps imdbRate non-null, so the length check further down works even
            // when the key is absent.
            imdbRate = args.getString("productImdbRate", "");
            hasSubtitle = args.getBoolean("productHasSub");
            genres = args.getParcelableArrayList("productGenres");
            tags = args.getParcelableArrayList("productTags");
            args.getBoolean("productShowAd");
        }
        SpannableTextView yearView = v.findViewById(R.id.product_year);
        VisorUtils.setStyledText(yearView, getString(R.string.product_year,
                VisorUtils.localizeDigits(getContext(), year)), true);
        SpannableTextView lengthView = v.findViewById(R.id.product_length);
        VisorUtils.setStyledText(lengthView, getString(R.string.product_minutes, length), true);
        // A length under one minute, such as the zero default, hides the row; a length of 95 shows
        // it with the product_minutes text.
        lengthView.setVisibility(length < 1 ? View.GONE : View.VISIBLE);
        SpannableTextView languageView = v.findViewById(R.id.product_language_subtitle);
        // hasSubtitle picks between the subtitle string and the plain language string; this view
        // is always shown.
        VisorUtils.setStyledText(languageView, getString(hasSubtitle ?
                R.string.product_subtitle_persian : R.string.product_language_persian), true);
        SpannableTextView imdbRateView = v.findViewById(R.id.product_imdb_rate);
        VisorUtils.setStyledText(imdbRateView, getString(R.string.product_imdb_rate, imdbRate), true);
        imdbRateView.setVisibility(imdbRate.length() < 1 ? View.GONE : View.VISIBLE);
        TextView descView = v.findViewById(R.id.product_description);
        // LinkMovementMethod makes links inside the HTML description tappable.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        //noinspection deprecation
        VisorUtils.setTextOrHide(descView, Html.fromHtml(description));
        v.findViewById(R.id.product_teaser_btn).setVisibility(
                productTeaser.isEmpty() ? View.GONE : View.VISIBLE);
        // The teaser opens in the player with the product name as title and the teaser value set;
        // the remaining arguments are passed as null, empty, zero or false.
        v.findViewById(R.id.product_teaser_btn).setOnClickListener(
                v1 -> VisorUtils.openPlayer(requireActivity(), null, productName,
                        productTeaser, null, "", 0L, null,
                        false, false));
        // Genres and tags are built the same way and differ only in tag color; a null list, as
        // when no arguments were given, leaves the view and its field untouched.
        if (genres != null) {
            genresView = v.findViewById(R.id.product_genres);
            List<TagView.Tag> tagsList = new ArrayList<>();
            for (ProductTag tag : genres)
                tagsList.add(new TagView.Tag(tag.title, tag.id,
                        getResources().getColor(R.color.theme_accent_alt)));
            // The tag list, a " " argument and the section title go to setTags, and the title is
            // drawn in the secondary text color.
            genresView.setTags(tagsList, " ", getString(R.string.product_genres_title),
                    getResources().getColor(R.color.secondary_text_dark));
            genresView.onTagClickListener = this;
        }
        if (tags != null) {
            tagsView = v.findViewById(R.id.product_tags);
            List<TagView.Tag> tagsList = new ArrayList<>();
            for (ProductTag tag : tags)
                tagsList.add(new TagView.Tag(tag.title, tag.id,
                        getResources().getColor(R.color.theme_fg_dark)));
            tagsView.setTags(tagsList, " ", getString(R.string.product_tags_title),
                    getResources().getColor(R.color.secondary_text_dark));
            tagsView.onTagClickListener = this;
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // Either view field is still null when its list was absent, so the clearing is wrapped to
        // let super.onDestroy run anyway.
        try {
            tagsView.onTagClickListener = null;
            genresView.onTagClickListener = null;
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    /**
     * Opens the list of products that carry the clicked genre or tag.
     */
    @Override
    public void onTagClick(TagView.Tag tag) {
        // The tag's text becomes the list caption and its id the ListParams tag filter; ListParams
        // travels as an intent extra, so it has to be Parcelable or Serializable.
        Intent intent = new Intent(getActivity(), ProductsListActivity.class);
        intent.putExtra("caption", tag.text);
        ListParams listParams = new ListParams();
        listParams.tag = tag.id;
        intent.putExtra("productsParams", listParams);
        startActivity(intent);
    }

}
