/*
 * Splash task that starts loading the user profile for the app install id and then lets the splash
 * activity continue its launch.
 */
package app.ui.listener;

import com.welmenex.irib.SplashActivity;

import app.ui.helpers.AppUtils;

public final class SplashLoadRunnable implements Runnable {

    public final SplashActivity activity;

    public SplashLoadRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppUtils.loadUserProfile(activity, activity, VisorUtils.getAppInstallId(activity), null, true);
        activity.continueLaunch();
    }
}
