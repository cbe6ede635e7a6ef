package app.login;

import android.content.DialogInterface;

/**
 * Dialog button that confirms removing the profile through the target's listener.
 */
public final class LoginPageClickListener implements DialogInterface.OnClickListener {
    public final ProfileInfoFragment target;

    public LoginPageClickListener(ProfileInfoFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        target.listener.removeProfile();
    }
}
