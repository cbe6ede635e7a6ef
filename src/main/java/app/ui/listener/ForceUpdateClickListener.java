/*
 * Positive button of the forced-update dialog: it opens the update link from the version info and
 * then kills the app process.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.update.model.AppVersion;

public final class ForceUpdateClickListener implements DialogInterface.OnClickListener {

    public final RatingDialog fragment;
    public final AppVersion updateInfo;

    public ForceUpdateClickListener(RatingDialog fragment, AppVersion updateInfo) {
        this.fragment = fragment;
        this.updateInfo = updateInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VisorUtils.openExternalLink(fragment.getActivity(), updateInfo.updateLink);
        // The process is killed only after the link has been handed to openExternalLink.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
