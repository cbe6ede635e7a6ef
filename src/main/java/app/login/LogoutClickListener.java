package app.login;

import android.content.DialogInterface;

/**
 * Dialog button that confirms logging out through the target's listener.
 */
public final class LogoutClickListener implements DialogInterface.OnClickListener {
    public final ProfileFragment target;

    public LogoutClickListener(ProfileFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        target.listener.logOut();
    }
}
