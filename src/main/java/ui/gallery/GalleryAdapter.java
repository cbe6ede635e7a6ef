/*
 * Shows a grid of image strings, each loaded into its cell with Glide. Tapping a cell opens
 * ImageGalleryActivity with the fragment's whole image list and the tapped position. The click
 * handler casts the listener to GalleryFragment, so the listener passed in must be that fragment.
 */
package ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.welmenex.irib.market.gallery.ImageGalleryActivity;
import com.welmenex.tdh.visor.R;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryImageViewHolder> {

    public Context context;
    public ArrayList<String> images;
    public GalleryClickListener listener;

    public GalleryAdapter(Context context, ArrayList<String> images, GalleryClickListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return images != null ? images.size() : 0;
    }

    @Override
    public void onBindViewHolder(GalleryImageViewHolder galleryImageViewHolder, final int i) {
        try {
            // Any exception Glide throws while the load is being set up is caught and logged, and
            // the cell is left as it is.
            Glide.with(context).load(images.get(i)).into(galleryImageViewHolder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public GalleryImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_photo,
                viewGroup, false);
        return new GalleryImageViewHolder(view, listener);
    }

    public interface GalleryClickListener {
    }

    /**
     * A static class, so it keeps its own reference to the listener, which it gets from
     * onCreateViewHolder.
     */
    public static class GalleryImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public GalleryClickListener listener;

        public GalleryImageViewHolder(View itemView, GalleryClickListener listener) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.gallery_photo);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tapped row's adapter position, sent as galleryPosition so the viewer opens on
            // that image.
            int position = getAdapterPosition();
            GalleryFragment fragment = (GalleryFragment) listener;
            Intent intent = new Intent(fragment.getActivity(), ImageGalleryActivity.class);
            Bundle bundle = new Bundle();
            // Sends the fragment's list, which is the same list the fragment gave this adapter.
            bundle.putStringArrayList("galleryImages", fragment.images);
            bundle.putInt("galleryPosition", position);
            intent.putExtras(bundle);
            fragment.startActivity(intent);
        }
    }
}
