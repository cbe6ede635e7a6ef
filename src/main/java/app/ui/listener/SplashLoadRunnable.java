package app.ui.listener;

import com.welmenex.irib.SplashActivity;

import app.ui.helpers.d_2;

public final class SplashLoadRunnable implements Runnable {

    public final SplashActivity activity;

    public SplashLoadRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SplashActivity activity = this.activity;
        d_2.p(activity, activity, AppUtils.getAppInstallId(activity), null, true);
        activity.continueLaunch();
    }
}
