package com.welmenex.irib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmenex.account.AccountUtils;
import com.welmenex.irib.download.DownloadsActivity;
import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;
import app.ui.listener.SplashLoadRunnable;
import app.account2.ProfileRequest;
import app.product.ui.DownloadController;

import ir.yrajabi.BetterActivity;

import org.json.JSONObject;

/**
 * Splash screen with the app logo, shown while the user profile is loading.
 */
public class SplashActivity extends BetterActivity implements ProfileRequest.ProfileCallback, View.OnClickListener {

    public static final int REQUEST_CODE = 0;

    /** Handler that schedules the delayed navigation runnable. */
    public Handler handler = new Handler();
    public Runnable navigateRunnable = new SplashLoadRunnable(this);
    /**
     * True once another screen has been launched from here,
     * to avoid launching twice.
     */
    public boolean navigated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Navigation runs 1 * 1000 = 1000 ms after creation, on this activity's main-thread
        // handler.
        handler.postDelayed(navigateRunnable, 1 * 1000);

        findViewById(R.id.splash_retry_btn).setOnClickListener(this);
        findViewById(R.id.splash_downloads_btn).setOnClickListener(this);

        ImageView logo = findViewById(R.id.splash_image);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fall_appear_from_top);
        logo.startAnimation(animation);

        // Reset on every creation. The delayed runnable cannot run before this returns because it
        // is posted to the same thread.
        navigated = false;
    }

    /**
     * Returns the screen to its loading state. The downloads button uses GONE, so it takes no
     * layout space until showError shows it again.
     */
    public final void resetSplashViews() {
        findViewById(R.id.splash_error).setVisibility(View.INVISIBLE);
        findViewById(R.id.splash_retry_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.splash_progress).setVisibility(View.VISIBLE);
        findViewById(R.id.splash_downloads_btn).setVisibility(View.GONE);
    }

    public final void showError(boolean noInternetError) {
        VisorUtils.setTextOrHide(findViewById(R.id.splash_error),
                getString(noInternetError ? R.string.connection_error_no_internet : R.string.network_null_response));
        findViewById(R.id.splash_error).setVisibility(View.VISIBLE);
        findViewById(R.id.splash_retry_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.splash_progress).setVisibility(View.INVISIBLE);

        // Show downloads button if there are any downloads
        DownloadController downloadController = App.getDownloadController();
        downloadController.initDownloadManager();
        // The button is only ever shown here, and only when at least one download exists.
        // resetSplashViews is what hides it.
        boolean hasDownloads = downloadController.downloadTracker.getDownloads().size() > 0;
        if (hasDownloads) {
            findViewById(R.id.splash_downloads_btn).setVisibility(View.VISIBLE);
        }

        // Notify user if has an active VPN.
        if (!noInternetError && VisorUtils.isVpnActive(this)) {
            showToast(R.string.toast_please_turn_vpn_off, Toast.LENGTH_LONG, BetterActivity.ToastType.TOAST_WARNING);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Helpers

    public final void launchActivity(Class<?> targetClass) {
        startActivity(new Intent(this, targetClass));
        finish();
        // Set after finish() so later callbacks can tell this screen has already left.
        navigated = true;
    }

    /**
     * Runs right after the start-up profile load is sent. It only shows the loading state; the
     * load's callbacks (onSuccess, onError, canRetry) decide which screen comes next.
     */
    public final void continueLaunch() {
        resetSplashViews();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Listeners

    @Override
    public void onClick(View clickedView) {
        // Both buttons start from the loading state. Retry resets again after sending the request.
        resetSplashViews();

        switch (clickedView.getId()) {
        case R.id.splash_retry_btn:
            // Launch profile request again.
            app.ui.helpers.AppUtils.loadUserProfile(this, this, VisorUtils.getAppInstallId(this), null, true);
            resetSplashViews();
            break;
        case R.id.splash_downloads_btn:
            launchActivity(DownloadsActivity.class);
        }
    }

    @Override
    public boolean onError(int reference, boolean isNetworkError) {
        // Once another screen is launched, errors are ignored and false is returned. Only network
        // errors keep the user here with retry; any other error still opens MainActivity.
        if (navigated) {
            return false;
        } else if (isNetworkError) {
            showError(false);
        } else {
            launchActivity(MainActivity.class);
        }
        return true;
    }

    @Override
    public void onLoginRequired(int reference) {
    }

    @Override
    public void onSuccess(int reference, JSONObject profile) {
        // Save the received user info.
        AccountUtils.saveUserInfo(this, profile, false);
        // The main screen opens only if no other screen was launched from here yet.
        if (!navigated)
            launchActivity(MainActivity.class);
    }

    @Override
    public boolean canRetry() {
        // Shows the no-internet message and always returns true.
        showError(true);
        return true;
    }
}
