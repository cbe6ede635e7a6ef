/*
 * Handles a tap on the player area. It first asks the activity to dismiss the quality menu, and
 * hides the controls only when that returns false and the controls are shown.
 */
package app.player;

import android.view.View;

import com.welmenex.irib.player.PlayerActivity;

public final class PlayerClickListener implements View.OnClickListener {
    public final PlayerActivity activity;

    public PlayerClickListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void onClick(View view) {
        PlayerActivity playerActivity = this.activity;
        if (!playerActivity.dismissQualityMenu() && playerActivity.controlsShown) {
            playerActivity.hideControls();
        }
    }
}
