/*
 * Binds a list of genre options to grid cells and turns a tap on a cell into a product list screen
 * for that genre. onBindViewHolder fills each holder with the genre's label and its count, passed
 * through VisorUtils.setTextOrHide. It also sets a palette color behind the icon and loads two
 * images with Glide from paths built on the genre id. Each holder keeps the click listener it was
 * created with. On a tap it reads the genre back from the hosting fragment's own list by adapter
 * position, so that list and the adapter's list must hold the same items in the same order.
 */
package app.market.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;
import app.ui.listener.SectionResources;
import app.catalog.Option;

import java.util.List;

public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.GenreViewHolder> {

    public static class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView background;
        public TextView countView;
        public TextView captionView;
        public ImageView iconView;
        public GenreClickListener listener;

        public GenreViewHolder(View view, GenreClickListener genreClickListener) {
            super(view);
            this.background = view.findViewById(R.id.genre_bg);
            this.countView = view.findViewById(R.id.genre_count);
            this.captionView = view.findViewById(R.id.genre_caption);
            this.iconView = view.findViewById(R.id.genre_icon);

            this.listener = genreClickListener;
            view.setClickable(true);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is always the hosting GenresFragment.
            GenresFragment fragment = (GenresFragment) this.listener;
            // getAdapterPosition() indexes the fragment's list, not the adapter's; the fragment
            // always builds the adapter from that same list object, which keeps the tapped row and
            // the opened genre in step.
            Option genre = fragment.genres.get(getAdapterPosition());
            Intent intent = new Intent(fragment.getActivity(), ProductsListActivity.class);
            // The caption joins the localized title string and the genre label with one space, and
            // the genre id as a string becomes the tag the product screen receives in ListParams.
            intent.putExtra("caption", fragment.getString(R.string.product_genres_title) + " " + genre.label);
            ListParams listParams = new ListParams();
            listParams.tag = String.valueOf(genre.id);
            intent.putExtra("productsParams", listParams);
            // The header image uses the same per-id background path that onBindViewHolder loads
            // into the row, so the next screen gets the picture shown behind the tapped cell.
            intent.putExtra("headerImage", "https://dl.catalog.example/app/genres/bg/" + genre.id + ".jpg");
            fragment.startActivity(intent);
        }
    }
    public interface GenreClickListener {
    }

    public Context context;
    public LayoutInflater inflater;
    public GenreClickListener listener;
    public List<Option> genres;

    @Override
    public void onBindViewHolder(GenreViewHolder genreViewHolder, int i) {
        Option genre = this.genres.get(i);
        genreViewHolder.captionView.setText(genre.label);
        VisorUtils.setTextOrHide(genreViewHolder.countView, genre.value);

        // Cycle through the palette when there are more genres than colors.
        int color = SectionResources.colorPalette[i >= SectionResources.colorPalette.length ? i % SectionResources.colorPalette.length : i];
        // The palette entry is a color resource id, resolved here; with 5 colors, position 7 takes
        // entry 2 and position 3 keeps entry 3.
        genreViewHolder.iconView.setBackgroundColor(this.context.getResources().getColor(color));

        // The icon image is drawn over the palette color set just above.
        Glide.with(this.context).load("https://dl.catalog.example/app/genres/white/" + genre.id + ".png").into(genreViewHolder.iconView);
        Glide.with(this.context).load("https://dl.catalog.example/app/genres/bg/" + genre.id + ".jpg").into(genreViewHolder.background);
    }

    public GenresAdapter(Context context, List<Option> genres, GenreClickListener onGenreClick) {
        this.context = context;
        this.genres = genres;
        this.listener = onGenreClick;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GenreViewHolder(this.inflater.inflate(R.layout.genres_row, viewGroup, false), this.listener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any genres arrive.
        return this.genres != null ? this.genres.size() : 0;
    }
}
