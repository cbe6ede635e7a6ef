/*
 * Startup task that configures the static fields of BrimevioInstallationReporter, reports the
 * installation, and then sends an update check whose result goes to App as the listener. The
 * reporter fields are shared static state. They must be set before sendInstallation runs and
 * before the handler reads the token and the version.
 */
package app.ui.listener;

import android.content.Context;

import com.welmenex.irib.App;

import app.brimevio.BrimevioInstallationReporter;
import app.update.UpdateChecker;
import app.update.model.UpdateResponseHandler;

import java.util.HashMap;

public final class UpdateCheckTask implements Runnable {

    public final App app;

    public UpdateCheckTask(App app) {
        this.app = app;
    }

    @Override
    public final void run() {
        Context context = app.getApplicationContext();
        String token = VisorUtils.getAppInstallId(app);
        // Set appToken
        BrimevioInstallationReporter.appToken = "YOUR_APP_TOKEN";
        // Set serviceId
        BrimevioInstallationReporter.serviceId = 25;
        BrimevioInstallationReporter.brimevioVersion = 890;
        // The app install id is also used as the reporter id.
        BrimevioInstallationReporter.brimevioId = token;
        BrimevioInstallationReporter.enabled = true;
        BrimevioInstallationReporter.sendInstallation(context);

        Context updateContext = app.getApplicationContext();
        if (BrimevioInstallationReporter.enabled) {
            UpdateResponseHandler handler = new UpdateResponseHandler(updateContext,
                    BrimevioInstallationReporter.appToken, BrimevioInstallationReporter.brimevioVersion);
            handler.listener = app;
            // The check runs without a notification; App receives the result through the listener
            // set above.
            handler.showNotification = false;
            HashMap<String, String> data = new HashMap<>();
            // The request sends the handler's appId as "code", with request code 1 and the tag
            // "update_checker".
            data.put("code", String.valueOf(handler.appId));
            UpdateChecker updateChecker = new UpdateChecker(handler.context, data,
                    1, handler, null, true);
            updateChecker.sendRequest("update_checker", false, 0);
        }
    }
}
