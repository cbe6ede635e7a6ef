/*
 * Runnable that sets the activity's quality selector button to not activated when it runs.
 */
package app.player;

import com.welmenex.irib.player.PlayerActivity;

public final class HideIconRunnable implements Runnable {
    public final PlayerActivity activity;

    public HideIconRunnable(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        this.activity.qualitySelectorButton.setActivated(false);
    }
}
