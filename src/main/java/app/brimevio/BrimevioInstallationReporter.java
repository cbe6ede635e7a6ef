/*
 * Reports an app installation to the server, but only once enabled is true. It sends the service,
 * user and id parameters through UpdateChecker with a listener that does nothing, so the reply is
 * ignored. The static fields are read at call time, so they must be set before sendInstallation.
 */
package app.brimevio;

import android.content.Context;

import com.welmenex.account.AccountUtils;

import app.update.UpdateChecker;
import app.update.noop.NoOpUpdateListener;

import java.util.HashMap;

public class BrimevioInstallationReporter {

    public static volatile BrimevioInstallationReporter instance;
    public static String appToken;
    public static int serviceId;
    public static String brimevioId;
    public static int brimevioVersion;
    public static boolean enabled;

    public static void sendInstallation(Context context) {
        if (!enabled)
            return;

        // The shared listener is created on first use without locking; it holds no state, so any
        // instance serves.
        if (NoOpUpdateListener.INSTANCE == null) {
            NoOpUpdateListener.INSTANCE = new NoOpUpdateListener();
        }
        UpdateChecker.UpdateListener listener = NoOpUpdateListener.INSTANCE;

        // Define request parameters
        HashMap<String, String> p = new HashMap<>();
        p.put("service_id", String.valueOf(serviceId));
        p.put("user_id", AccountUtils.getUserId(context));
        p.put("brimevio_id", brimevioId);

        // Method 0 selects "installations/add" with toasts suppressed. The request tagged
        // "installation" is sent with no caching.
        UpdateChecker checker = new UpdateChecker(context, p, 0, listener, null, true);
        checker.sendRequest("installation", false, 0);
    }
}
