package app.login;

import android.content.DialogInterface;

/**
 * Dialog button that tells the target's listener the login page should change.
 */
public final class LoginPageClickListener implements DialogInterface.OnClickListener {
    public final ProfileInfoFragment target;

    public LoginPageClickListener(ProfileInfoFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        target.listener.onLoginPageChanged();
    }
}
