/*
 * Application entry point that stores itself in a static field for global access and sets up the
 * default font for inflated views. It gets the Firebase Analytics instance and schedules an update
 * check one second after start. It also creates a single shared DownloadController on first use,
 * and exposes a fixed version code and the app label.
 */
package com.welmenex.irib;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welmenex.tdh.visor.R;

import app.ui.listener.UpdateCheckTask;
import app.product.ui.DownloadController;
import app.update.model.AppVersion;
import app.update.model.AppVersionProvider;

import io.github.inflationx.viewpump.ViewPump;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class App extends Application implements AppVersionProvider {

    public boolean updateAvailable;

    /**
     * Set in onCreate and null before the Application is created, so getApplication and
     * getDownloadController only work after that point.
     */
    public static App instance;

    public AppVersion latestVersion;

    public static DownloadController downloadController;

    public static App getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Starting with an empty AppVersion means latestVersion is never null once onCreate has
        // run.
        latestVersion = new AppVersion();

        // Install the default font interceptor
        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath(this.getString(R.string.font_default_file)).setFontAttrId(R.attr.fontPath).build();
        // Set up here, before any activity inflates views, so the font interceptor applies to
        // them.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // onCreate runs on the main thread, so this Handler posts to the main looper, and the
        // update check runs there about 1000 ms later.
        new Handler().postDelayed(new UpdateCheckTask( this), 1000);

        String[] secrets = getResources().getStringArray(R.array.secrets);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Built on first call from the application context, so it does not hold on to an activity.
     */
    public static DownloadController getDownloadController() {
        if (downloadController == null)
            downloadController = new DownloadController(getApplication().getApplicationContext());
        return downloadController;
    }

    public static int getVersionCode(){
        return 890;
    }

    public static String getAppLabel(Context context){
        return context.getString(R.string.app_name);
    }
}
