/*
 * Robolectric tests of two jobs App does at start-up (reporting the installation to StandInServer
 * and fetching the version record) and of how MainActivity turns that record into an update
 * dialog. Each test boots Phone in setUp and shuts it down in tearDown, so each test starts from a
 * freshly booted app. startWith must run before the main screen is launched. It sets the version
 * the server will return, moves the clock so App's posted task runs, and waits until latestVersion
 * holds a reply. The dialog checks depend on that record being in place before MainActivity is
 * created.
 */
package app.ui.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.welmenex.irib.App;
import com.welmenex.irib.MainActivity;
import com.welmenex.irib.profile.ProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.Map;

import app.login.PageType;
import app.login.PendingAction;
import app.support.InstallationId;
import standin.StandInServer;
import testsupport.Phone;

/** What App's start-up task reports and finds, and the update dialog the main screen opens from it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    /** Lets the task App posted run against the stand-in's version record, then opens the main screen. */
    private static MainActivity startWith(String version) {
        StandInServer.setVersion(version);
        // The clock is moved so that the task App posted can run. A versionCode above zero marks
        // that the reply has been stored.
        Phone.advance(1000);
        assertTrue(Phone.waitFor(() -> App.getApplication().latestVersion.versionCode > 0));
        return Phone.launch(MainActivity.class);
    }

    private static AlertDialog updateDialog(MainActivity main) {
        // The dialog is found by its fragment tag. Null means the main screen showed no update
        // dialog, which the no-dialog tests assert.
        RatingDialog dialog = (RatingDialog) main.getSupportFragmentManager().findFragmentByTag("updateDialog");
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    @Test
    public void installationIsReportedAtStartAndAfterEachLogin() {
        Phone.advance(1000);
        // Exactly one report is expected before any login, so a second report can only come from
        // the login below.
        assertTrue(Phone.waitFor(() -> StandInServer.requests("installations/add").size() == 1));
        Map<String, String> report = StandInServer.requests("installations/add").get(0).params;
        assertEquals("25", report.get("service_id"));
        // user_id is "0" because no one has signed in yet.
        assertEquals("0", report.get("user_id"));
        assertEquals(InstallationId.getInstallationId(Phone.context()), report.get("brimevio_id"));

        Phone.signIn(); // the code login has stored the user; the login screen then loads the profile
        // The profile screen is opened on its login page and its success callback is called
        // directly. This should send a second report that carries the signed-in user's id.
        Phone.launch(ProfileActivity.class, new Intent(Phone.context(), ProfileActivity.class)
                .putExtra("initialProfilePage", PageType.PAGE_LOGIN).putExtra("loginReason", PendingAction.POR_SHOW_LOGIN))
                .onLoginSucceeded();
        assertTrue(Phone.waitFor(() -> StandInServer.requests("installations/add").size() == 2));
        assertEquals(StandInServer.USER_ID, StandInServer.requests("installations/add").get(1).params.get("user_id"));
    }

    @Test
    public void sameVersionOpensNoDialog() {
        MainActivity main = startWith(StandInServer.VERSION_SAME);
        // The version request sends the app's code in the "code" parameter. Only the first such
        // request is inspected.
        assertEquals("YOUR_APP_TOKEN", StandInServer.requests("getversiondetail").get(0).params.get("code"));
        assertFalse(App.getApplication().updateAvailable);
        assertNull(updateDialog(main));
    }

    @Test
    public void newerVersionIsOfferedAndUpdateNowOpensItsLink() {
        MainActivity main = startWith(StandInServer.VERSION_NEWER);
        AlertDialog dialog = updateDialog(main);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        Intent link = Phone.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://dl.app.example/app.apk", link.getDataString());
        // Update now only opens the link. The process must still be alive, unlike in the forced
        // case below.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndExitEndsTheApp() {
        MainActivity main = startWith(StandInServer.VERSION_FORCED);
        RatingDialog fragment = (RatingDialog) main.getSupportFragmentManager().findFragmentByTag("updateDialog");
        // A forced update cannot be cancelled, so back or a tap outside cannot close it. Its
        // negative button ends the process.
        assertFalse(fragment.isCancelable());
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void laterPutsTheDialogOffForTheRestOfTheDay() {
        MainActivity main = startWith(StandInServer.VERSION_NEWER);
        updateDialog(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        // Later stores LastUpdateDay in the default preferences. A main screen launched afterwards
        // must then show no dialog.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).contains("LastUpdateDay"));
        assertNull(updateDialog(Phone.launch(MainActivity.class)));
    }
}
