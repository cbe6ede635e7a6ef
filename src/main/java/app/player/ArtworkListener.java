package app.player;

import android.graphics.drawable.Drawable;

import f.c.a.n.t.r;

/**
 * Sets the loaded drawable as the player view's default artwork. The resource must be a Drawable,
 * and failures return false.
 */
public class ArtworkListener implements f.c.a.r.e_2 {
    public final PlaybackController controller;

    public ArtworkListener(PlaybackController playbackController) {
        this.controller = playbackController;
    }

    @Override
    public boolean e(Object resource, Object model, f.c.a.r.i.h_2 target, f.c.a.n.a source, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        this.controller.playerView.setDefaultArtwork(drawable);
        return true;
    }

    @Override
    public boolean m(r exception, Object model, f.c.a.r.i.h_2 target, boolean isFirstResource) {
        return false;
    }
}
