/*
 * Click listener that leaves the clicked view and the activity unchanged; the single shared
 * INSTANCE can be set on any view.
 */
package app.player;

import android.view.View;

import com.welmenex.irib.player.PlayerActivity;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View view) {
        int flag = PlayerActivity.controlsHideDelayMs;
    }
}
