/*
 * Glide listener for the preview sprite fetched by ArtworkLoadRunnable. On success it stores the
 * Bitmap.createBitmap result in the controller's artwork field and then enables previews on the
 * activity's time bar, so loadPreview has a sprite to crop.
 */
package app.player;

import android.graphics.Bitmap;

import com.welmenex.irib.player.PlayerActivity;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class PreviewListener implements RequestListener {
    public final PlaybackController controller;

    public PreviewListener(PlaybackController playbackController) {
        this.controller = playbackController;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource source, boolean isFirstResource) {
        Bitmap bitmap = (Bitmap) resource;
        try {
            this.controller.artwork = Bitmap.createBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed createBitmap leaves previews disabled and returns false, leaving the result
            // to Glide.
            return false;
        }
        ((PlayerActivity) this.controller.host).previewTimeBar.setPreviewEnabled(true);
        // Returning true tells Glide the resource was consumed here.
        return true;
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
        return false;
    }
}
