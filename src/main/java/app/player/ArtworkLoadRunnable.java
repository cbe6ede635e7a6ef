/*
 * Fetches the current media's preview sprite as a Bitmap and hands it to PreviewListener, which
 * stores it for scrub previews. PlaybackController posts it one second after each timeline change.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.Objects;

public final class ArtworkLoadRunnable implements Runnable {
    public final PlaybackController controller;

    public ArtworkLoadRunnable(PlaybackController playbackController) {
        this.controller = playbackController;
    }

    @Override
    public final void run() {
        PlaybackController playbackController = this.controller;
        String spriteUrl = playbackController.media.previewSpriteUrl;
        Context context = playbackController.context;
        // context is null after load() ran without a PlayerView, and then nothing is fetched.
        if (context != null) {
            RequestManager requestManager = Glide.with(context);
            Objects.requireNonNull(requestManager);
            RequestBuilder<Bitmap> request = requestManager.asBitmap();
            request = request.load(spriteUrl);
            request.listener(new PreviewListener(playbackController));
            // submit() loads without a view target, so the result only reaches the listener.
            request.submit();
        }
    }
}
