/*
 * Robolectric tests of the items in MainActivity's options menu, each chosen by calling
 * onOptionsItemSelected with a RoboMenuItem. setUp boots Phone and launches a fresh main screen,
 * which every test then uses. Items that open another screen are followed into it with menu. That
 * screen's buttons are pressed by their position under the root layout, through tap, because they
 * have no ids. The chooser intents those buttons start are unwrapped by chosen, which asserts the
 * action and returns the intent inside.
 */
package com.welmenex.irib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.StandInServer;
import testsupport.Phone;

/** The main screen's options menu: share the app, feedback and rating, clear cache, intro. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Phone.boot();
        main = Phone.launch(MainActivity.class);
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    /** Chooses a menu item and opens the screen it starts. */
    private Activity menu(int itemId) {
        main.onOptionsItemSelected(new RoboMenuItem(itemId));
        // The started screen is returned rather than the main one, so later taps and nextStarted
        // look at the screen that sends the chooser.
        return Phone.follow(main);
    }

    /** The n-th view under the screen's root layout (the buttons there have no ids). */
    private static void tap(Activity screen, int n) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(n).performClick();
    }

    private static Intent chosen(Activity screen) {
        Intent chooser = Phone.nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, and callers assert on that inner
        // intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsTheApkThroughTheFileProviderOrTheLinkText() throws Exception {
        Activity share = menu(R.id.action_share_app);
        // On the share screen, child 1 shares the APK file and child 2 shares the link text.
        tap(share, 1);
        Intent apk = chosen(share);
        assertEquals("application/zip", apk.getType());
        Uri uri = apk.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.welmenex.tdh.visor.provider/extracted_apk/visor.apk", uri.toString());
        // The APK is copied into the cache's ExtractedApk folder before it is offered. The
        // provider URI points at that copy, and a non-empty file shows the copy was written.
        assertTrue(new File(share.getCacheDir(), "ExtractedApk/visor.apk").length() > 0);
        tap(share, 2);
        assertTrue(chosen(share).getStringExtra(Intent.EXTRA_TEXT).contains("https://dl.app.example"));
    }

    @Test
    public void feedbackSendsAnEmailWithTheFooter() {
        Activity feedback = menu(R.id.action_feedback);
        tap(feedback, 1);
        Intent email = chosen(feedback);
        // The address is carried in the mailto data, and the subject is the app name.
        assertEquals("mailto:support@feedback.example", email.getDataString());
        assertEquals(feedback.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with the footer text, then the user id (0 with no one signed in), then
        // the app version.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith(feedback.getString(R.string.feedback_email_footer) + "\nuid: 0\nAppVer: 8.9.0"));
    }

    @Test
    public void rateOpensTheStorePageAtOnce() {
        Activity feedback = menu(R.id.action_feedback);
        tap(feedback, 2);
        Activity rate = Phone.follow(feedback);
        assertTrue(rate instanceof RateActivity);
        Intent store = Phone.nextStarted(rate);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is addressed by package name. RateActivity finishes at once and does not
        // stay on screen.
        assertEquals("https://play.google.com/store/apps/details?id=" + rate.getPackageName(), store.getDataString());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void clearCacheDropsCachedRepliesAndSaysSo() {
        Phone.signIn();
        main.bottomBar.findViewById(R.id.tab_bookmarks).performClick();
        assertTrue(Phone.waitFor(() -> StandInServer.requests("getproducts").size() == 1));
        // Settling after the first reply lets it be cached, so the second visit can be answered
        // without a request.
        Phone.settle();
        main.bottomBar.findViewById(R.id.tab_main).performClick();
        main.bottomBar.findViewById(R.id.tab_bookmarks).performClick(); // answered from the cache
        Phone.settle();
        // The count is still one, which shows the second visit was served from the cache.
        assertEquals(1, StandInServer.requests("getproducts").size());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_cache));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.dialog_cache_cleared),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        main.bottomBar.findViewById(R.id.tab_main).performClick();
        main.bottomBar.findViewById(R.id.tab_bookmarks).performClick();
        // After clearing, the same tab must reach the server again, which raises the count to 2.
        assertTrue(Phone.waitFor(() -> StandInServer.requests("getproducts").size() == 2));
    }

    @Test
    public void introItemOpensTheIntro() {
        assertTrue(menu(R.id.action_display_intro) instanceof IntroActivity);
    }
}
