/*
 * Gives a scroll gallery one image URL. The gallery asks for the full page through loadMedia and
 * for the thumbnail through loadThumbnail, and both go through load. The only difference between
 * the two is the target view, so the thumbnail is the same image fitted to a smaller view.
 */
package app.ui.main.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import app.ui.listener.VisorUtils;

/**
 * Gallery item for one image URL: the page and its thumbnail both load it with Glide, showing the
 * default placeholder until it arrives.
 */
public class PlaceholderImage implements MediaLoader {
    public final String url;

    public PlaceholderImage(String url) {
        this.url = url;
    }

    @Override
    public void loadMedia(Context context, ImageView imageView, SuccessCallback callback) {
        load(context, imageView, callback);
    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback) {
        load(context, thumbnailView, callback);
    }

    private void load(Context context, ImageView imageView, final SuccessCallback callback) {
        Glide.with(context)
                .load(url)
                .apply(VisorUtils.defaultPlaceholderOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself. The gallery's
                        // callback is not called, so it is never told that this image loaded.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // The gallery is notified first. Returning false then lets Glide go on to
                        // set the drawable on the view.
                        callback.onSuccess();
                        return false;
                    }
                })
                .into(imageView);
    }
}
