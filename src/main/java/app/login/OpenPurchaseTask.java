/*
 * Runnable bound to a profile activity that, when run, starts the purchase activity from it with
 * zero for each of the three numeric arguments.
 */
package app.login;

import com.welmenex.account.AccountUtils;
import com.welmenex.irib.profile.ProfileActivity;

/**
 * Does nothing unless the user is logged in.
 */
public class OpenPurchaseTask implements java.lang.Runnable {
    public final ProfileActivity activity;

    public OpenPurchaseTask(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (AccountUtils.isLoggedIn(activity)) {
            app.ui.helpers.AppUtils.startPurchaseActivity(activity, 0, 0, 0);
        }
    }
}
