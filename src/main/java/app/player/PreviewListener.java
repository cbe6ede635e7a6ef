package app.player;

import android.graphics.Bitmap;

import com.welmenex.irib.player.PlayerActivity;

import f.c.a.n.t.r;

/**
 * Keeps the loaded preview sprite in controller.artwork, then turns on the preview time bar.
 */
public class PreviewListener implements f.c.a.r.e_2 {
    public final PlaybackController controller;

    public PreviewListener(PlaybackController playbackController) {
        this.controller = playbackController;
    }

    @Override
    public boolean e(Object resource, Object model, f.c.a.r.i.h_2 target, f.c.a.n.a source, boolean isFirstResource) {
        Bitmap bitmap = (Bitmap) resource;
        try {
            this.controller.artwork = Bitmap.createBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            // If the bitmap can't be created, the preview stays disabled.
            return false;
        }
        ((PlayerActivity) this.controller.host).previewTimeBar.setPreviewEnabled(true);
        return true;
    }

    @Override
    public boolean m(r exception, Object model, f.c.a.r.i.h_2 target, boolean isFirstResource) {
        return false;
    }
}
