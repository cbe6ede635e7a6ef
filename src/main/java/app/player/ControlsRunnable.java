/*
 * Runnable that hides the given PlayerActivity's controls when it runs; it holds the activity
 * strongly for as long as it lives.
 */
package app.player;

import com.welmenex.irib.player.PlayerActivity;

public final class ControlsRunnable implements Runnable {
    public final PlayerActivity activity;

    public ControlsRunnable(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        PlayerActivity playerActivity = this.activity;
        int flag = PlayerActivity.controlsHideDelayMs;
        playerActivity.hideControls();
    }
}
