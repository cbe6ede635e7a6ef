package testsupport;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.welmenex.account.AccountUtils;
import com.welmenex.irib.App;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.account2.ApiClient;
import app.account2.BaseApiRequest;
import app.account2.VolleyQueueManager;
import app.support.InstallationId;
import network.cache.RequestManager;
import standin.StandInServer;

/** The host's part in tests: Robolectric is the phone, the stand-in servers run on this machine. */
public final class Phone {

    private Phone() {
    }

    /** Starts the stand-in servers with their data as shipped and forgets what the last test left. */
    public static void boot() {
        StandInServer.start();
        StandInServer.reset();
        VolleyQueueManager.instance = null;
        ApiClient.apiClient = null;
        BaseApiRequest.clearCache(context()); // no cached reply of an earlier test
        App.downloadController = null;
        InstallationId.installationId = null;
    }

    /**
     * Ends a test. Its screens stay alive, and a reply still on its way would reach them in the next
     * test and load images there through this test's Glide after its teardown: so the requests left
     * are cancelled first (Volley delivers none then), and what Glide posts until its teardown is
     * dropped with the main looper at the test's end.
     */
    public static void shutdown() {
        idle();
        if (ApiClient.apiClient != null)
            cancelAll(ApiClient.apiClient.requestQueue);
        if (VolleyQueueManager.instance != null)
            cancelAll(VolleyQueueManager.instance.requestQueue);
        if (RequestManager._instance != null)
            cancelAll(RequestManager._instance.requestQueue);
        Glide.tearDown();
    }

    private static void cancelAll(RequestQueue queue) {
        if (queue != null)
            queue.cancelAll(request -> true);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Moves the clock on, running what falls due (posted delays, timers). */
    public static void advance(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main thread while background threads (network, images) work, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int round = 0; round < 300; round++) {
            idle();
            if (condition.getAsBoolean())
                return true;
            sleep(20);
        }
        return false;
    }

    /** Lets replies that are on their way arrive (about half a second of real time). */
    public static void settle() {
        for (int round = 0; round < 25; round++) {
            idle();
            sleep(20);
        }
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(context(), activityClass));
    }

    /** The next intent an activity (or the application) started, or null. */
    public static Intent nextStarted(Activity from) {
        return from != null ? shadowOf(from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the activity an intent names or resolves to, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
            if (info == null)
                return null;
            name = info.activityInfo.name;
        }
        try {
            return launch((Class<? extends Activity>) Class.forName(name), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the next activity that the given one started, or returns null. */
    public static Activity follow(Activity from) {
        Intent next = nextStarted(from);
        return next == null ? null : open(next);
    }

    /** Stores the stand-in's sample user as a finished login does. */
    public static void signIn() {
        try {
            JSONObject reply = new JSONObject().put("token", StandInServer.USER_TOKEN)
                    .put("user", StandInServer.user(StandInServer.USER_ID));
            AccountUtils.saveUserInfo(context(), reply, false);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Draws an activity's window into target/screens/NAME.png (native graphics mode). */
    public static File screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
