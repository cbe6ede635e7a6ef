package app.player;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Objects;

public final class ArtworkLoadRunnable implements Runnable {
    public final PlaybackController controller;

    public ArtworkLoadRunnable(PlaybackController playbackController) {
        this.controller = playbackController;
    }

    @Override
    public final void run() {
        PlaybackController playbackController = this.controller;
        String str = playbackController.media.artworkUrl;
        Context context = playbackController.context;
        // Context is null once load() found no player view, so no load starts then.
        if (context != null) {
            f.c.a.i_2 requestManager = f.c.a.b.e(context);
            Objects.requireNonNull(requestManager);
            f.c.a.h_2 request = new f.c.a.h_2<>(requestManager.b, requestManager, Bitmap.class, requestManager.c).a(f.c.a.i_2.a_4);
            request.F = str;
            request.I = true;
            // On success PreviewListener stores the bitmap in artwork and enables the preview time
            // bar.
            request.w(new PreviewListener(playbackController));
            f.c.a.r.d_2 target = new f.c.a.r.d_2<>(Integer.MIN_VALUE, Integer.MIN_VALUE);
            request.u(target, target, request, f.c.a.t.e_2.b);
        }
    }
}
