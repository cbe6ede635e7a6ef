/*
 * Handles the "update now" button of the optional update dialog. It opens the update link and,
 * unlike ForceUpdateClickListener, leaves the app running.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.update.model.AppVersion;

public final class UpdateNowClickListener implements DialogInterface.OnClickListener {

    public final RatingDialog fragment;
    public final AppVersion updateInfo;

    public UpdateNowClickListener(RatingDialog fragment, AppVersion updateInfo) {
        this.fragment = fragment;
        this.updateInfo = updateInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VisorUtils.openExternalLink(fragment.getActivity(), updateInfo.updateLink);
    }
}
