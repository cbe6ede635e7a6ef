/*
 * Glide listener that puts a loaded poster drawable on the controller's PlayerView as its default
 * artwork. PlaybackController.load uses it when no video format is known yet.
 */
package app.player;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ArtworkListener implements RequestListener {
    public final PlaybackController controller;

    public ArtworkListener(PlaybackController playbackController) {
        this.controller = playbackController;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource source, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        this.controller.playerView.setDefaultArtwork(drawable);
        // Returning true tells Glide the resource was handled here, so the request target gets no
        // update.
        return true;
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide; the view keeps its current artwork.
        return false;
    }
}
