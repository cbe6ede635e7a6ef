/*
 * Serves as the UpdateListener for version checks. It compares the server's version number with
 * the running one, can post a notification, and stores the result on the App object held in
 * listener. listener must be an App, since each callback casts it.
 */
package app.update.model;

import android.content.Context;

import com.welmenex.irib.App;

import app.update.UpdateChecker;
import app.ui.helpers.AppUtils;

import org.json.JSONObject;

public class UpdateResponseHandler implements UpdateChecker.UpdateListener {

    public Context context;
    public String appId;
    public int currentVersion;
    public boolean showNotification;

    public AppVersionProvider listener;

    public UpdateResponseHandler(Context context, String appId, int appVersion) {
        this.context = context;
        this.appId = appId;
        currentVersion = appVersion;
    }

    @Override
    public void onUpdateInfo(int method, JSONObject jsonObject) {
        try {
            AppVersion appVersion = new AppVersion().parse(jsonObject);
            // The check is strictly greater than: server 42 against current 41 counts as an
            // update, but 41 against 41 does not.
            boolean isUpdateAvailable = appVersion.versionCode > currentVersion;
            if (isUpdateAvailable && showNotification)
                AppUtils.showUpdateNotification(context, appVersion);
            // With no listener, the parsed version is used only for the notification and is then
            // dropped.
            if (listener != null) {
                App app = (App) listener;
                app.latestVersion = appVersion;
                app.updateAvailable = isUpdateAvailable;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isReady(int method) {
        // A non-null listener hides the timeout message, and handleFailure then reports each
        // failure as handled.
        if (listener != null) {
            App app = (App) listener;
            return true;
        }
        return false;
    }

    @Override
    public boolean handleFailure(int method, boolean payloadCheckFailed) {
        if (listener != null) {
            App app = (App) listener;
            return true;
        }
        return false;
    }
}
