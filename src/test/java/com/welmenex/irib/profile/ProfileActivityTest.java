package com.welmenex.irib.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.Cache;
import com.google.android.material.tabs.TabLayout;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.welmenex.account.AccountUtils;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.account2.VolleyQueueManager;
import app.login.OtpLoginFragment;
import app.login.PendingAction;
import app.login.ProfileEditFragment;
import app.login.ProfileInfoFragment;
import app.product.ProductReviewsFragment;
import app.ui.listener.VisorUtils;
import standin.StandInServer;
import testsupport.Phone;

/** The account screens of ProfileActivity: profile, edit, delete, log out, credit, links, login when needed. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    /**
     * Builds an explicit ACTION_VIEW intent with the link as its data, so the activity picks its
     * page from the link.
     */
    private static ProfileActivity open(String link) {
        return Phone.launch(ProfileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link), Phone.context(), ProfileActivity.class));
    }

    private static ProfileActivity openProfile() {
        // Signing in first makes the link open the profile page rather than the login page.
        Phone.signIn();
        ProfileActivity activity = open("visorkid://profile");
        // The title becomes the user's name once the profile reply is in, and the info tab needs a
        // view, so after this wait both the header and the tab can be read.
        assertTrue(Phone.waitFor(() -> "Sample User".contentEquals(activity.getTitle()) && tab(activity, ProfileInfoFragment.class) != null));
        return activity;
    }

    private static <T extends Fragment> T page(ProfileActivity activity, String tag) {
        Phone.idle();
        // The cast is unchecked; the method gives null when no fragment has this tag.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static <T extends Fragment> T tab(ProfileActivity activity, Class<T> type) {
        Fragment profile = page(activity, "profile");
        // A tab is returned only once its view exists, so callers can call requireView on it;
        // while the page or tab is still loading it gives null, and openProfile's wait depends on
        // that.
        if (profile != null && profile.getView() != null)
            for (Fragment tab : profile.getChildFragmentManager().getFragments())
                if (type.isInstance(tab) && tab.getView() != null)
                    return type.cast(tab);
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static void confirm() {
        // The negative button is the one that confirms in these dialogs; the delete and logout
        // tests both go on through it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void profileShowsNameCreditInfoAndTabs() {
        ProfileActivity activity = openProfile();
        View root = page(activity, "profile").requireView();
        // The expected text runs " 20,000", with its leading space, through localizeDigits, so the
        // digits match whatever digit set the activity shows.
        assertEquals("Credit:" + VisorUtils.localizeDigits(activity, " 20,000") + " coins", text(root, R.id.profile_credit));
        assertEquals(View.VISIBLE, root.findViewById(R.id.profile_credit_layout).getVisibility());
        TabLayout tabs = root.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        // Comparing the joined titles checks both the number of tabs and their order.
        assertEquals("[Account, Bookmarks, Reviews, Purchases, Subscriptions]", titles.toString());
        View infoView = tab(activity, ProfileInfoFragment.class).requireView();
        assertEquals(VisorUtils.localizeDigits(activity, StandInServer.USER_MOBILE), text(infoView, R.id.profile_phonenumber));
        assertEquals(StandInServer.USER_EMAIL, text(infoView, R.id.profile_email));
        assertTrue(text(infoView, R.id.profile_birthyear).endsWith(VisorUtils.localizeDigits(activity, "1365")));
        // The profile request identifies the user by id in its user parameter.
        assertEquals(StandInServer.USER_ID, StandInServer.requests("getprofile").get(0).params.get("user"));

        RecyclerView list = tab(activity, ProductReviewsFragment.class).reviewList;
        // The reviews tab fills its list asynchronously, so the test waits for a first row before
        // reading it.
        assertTrue(Phone.waitFor(() -> list.getChildCount() > 0));
        assertEquals("Loved it.", text(list.getChildAt(0), R.id.review_text));
        assertEquals("The Long Road", text(list.getChildAt(0), R.id.review_product_name));

        root.findViewById(R.id.profile_credit_btn).performClick();
        assertEquals(PurchaseActivity.class.getName(), Phone.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void storedInfoShowsWhenTheProfileRequestFails() {
        // With the server down, openProfile still sees the user's name as the title, and the email
        // comes from stored data.
        StandInServer.setDown(true);
        ProfileActivity activity = openProfile();
        assertEquals(StandInServer.USER_EMAIL, text(tab(activity, ProfileInfoFragment.class).requireView(), R.id.profile_email));
    }

    @Test
    public void aFailedProfileReplyAfterTheScreenClosedIsOnlyToasted() {
        Phone.signIn();
        StandInServer.setDown(true);
        StandInServer.setDelay(300);
        // The activity is set up and torn down before the reply, which is delayed 300 ms, can
        // arrive, so the failure reaches a destroyed screen and only a toast shows.
        Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("visorkid://profile"),
                Phone.context(), ProfileActivity.class)).setup().pause().stop().destroy();
        assertTrue(Phone.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals(Phone.context().getString(R.string.network_null_response), toast());
    }

    @Test
    public void editNeedsAGenderAndSendsTheProfile() {
        ProfileActivity activity = openProfile();
        tab(activity, ProfileInfoFragment.class).requireView().findViewById(R.id.profile_edit_btn).performClick();
        ProfileEditFragment edit = page(activity, "edit");
        // Unchecking male leaves no gender chosen, so the submit below must be refused with a
        // toast and must send no editprofile request.
        edit.maleButton.setChecked(false);
        edit.nameInput.setText("New Name");
        edit.yearPicker.setValue(1990);
        edit.requireView().findViewById(R.id.profile_edit_submit_btn).performClick();
        assertEquals(activity.getString(R.string.profile_reg_gender_error), toast());
        assertTrue(StandInServer.requests("editprofile").isEmpty());

        edit.femaleButton.setChecked(true);
        edit.requireView().findViewById(R.id.profile_edit_submit_btn).performClick();
        // The title changes to the new name only after the edit reply, so this wait also orders
        // the checks on the server record.
        assertTrue(Phone.waitFor(() -> "New Name".contentEquals(activity.getTitle())));
        // The server now stores gender "2" for the female choice and the birth year from the
        // picker.
        assertEquals("2", StandInServer.user(StandInServer.USER_ID).optString("gender"));
        assertEquals(1990, StandInServer.user(StandInServer.USER_ID).optInt("birthyear"));
    }

    @Test
    public void deleteAsksThenRemovesTheAccountAndForgetsTheUser() {
        ProfileActivity activity = openProfile();
        tab(activity, ProfileInfoFragment.class).requireView().findViewById(R.id.profile_remove_btn).performClick();
        confirm();
        assertTrue(Phone.waitFor(() -> StandInServer.user(StandInServer.USER_ID) == null));
        // Deletion goes out as an editprofile request with delete=1, not as a separate call.
        assertEquals("1", StandInServer.requests("editprofile").get(0).params.get("delete"));
        assertTrue(Phone.waitFor(activity::isFinishing));
        assertFalse(AccountUtils.isLoggedIn(activity));
    }

    @Test
    public void expiredSessionForgetsTheUserAndShowsTheLoginPage() {
        // Saves a token for the sample user that the server will not accept, so the first profile
        // request fails as an expired session.
        AccountUtils.saveUserToken(Phone.context(), StandInServer.USER_ID, "expired-token");
        ProfileActivity activity = open("visorkid://profile");
        assertTrue(Phone.waitFor(() -> page(activity, "login") != null));
        // Forgetting the user leaves "0" as the stored user id.
        assertEquals("0", AccountUtils.getUserId(activity));
    }

    @Test
    public void logoutAsksSendsLogoutWipesTheUserAndRestartsTheApp() {
        ProfileActivity activity = openProfile();
        Cache cache = VolleyQueueManager.instance.getQueue().getCache();
        Cache.Entry entry = new Cache.Entry();
        entry.data = new byte[0];
        // Puts an entry in Volley's cache so the test can check that logout empties it.
        cache.put("cached", entry);
        // ProcessPhoenix ends the process (Runtime.exit) once it has started its activity: stop there.
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (ProcessPhoenix.class.getName().equals(intent.getComponent().getClassName()))
                    throw new IllegalStateException("stopped before Runtime.exit");
                // Returning null for every other intent lets those starts go ahead without the
                // monitor stepping in.
                return null;
            }
        });
        // Feature id 0 with only an item id is enough to reach the logout action.
        activity.onMenuItemSelected(0, new RoboMenuItem(R.id.action_logout));
        confirm();
        assertTrue(Phone.waitFor(() -> !StandInServer.requests("logout").isEmpty() && !AccountUtils.isLoggedIn(activity)));
        Intent phoenix = Phone.nextStarted(activity);
        assertEquals(ProcessPhoenix.class.getName(), phoenix.getComponent().getClassName());
        // ProcessPhoenix carries the intents to restart in the phoenix_restart_intents extra, and
        // the first of them has to be the splash screen.
        Intent restart = phoenix.<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0);
        assertEquals("com.welmenex.irib.SplashActivity", restart.getComponent().getClassName());
        assertNull(cache.get("cached"));
        // Logout also removes the user's current token from the server's token list.
        assertFalse(StandInServer.user(StandInServer.USER_ID).optJSONArray("tokens").toString().contains(StandInServer.USER_TOKEN));
    }

    @Test
    public void addCreditLinkOpensThePurchaseAndTheFullSubscriptionOnReturn() {
        Phone.signIn();
        ProfileActivity activity = open("visorkid://profile/addcredit?next=fsub");
        Intent[] started = new Intent[1];
        // The array lets the lambda store the intent it found, since a lambda cannot assign to a
        // local variable.
        assertTrue(Phone.waitFor(() -> (started[0] = Phone.nextStarted(activity)) != null));
        Intent credit = started[0];
        assertEquals(PurchaseActivity.class.getName(), credit.getComponent().getClassName());
        assertEquals(2, credit.getIntExtra("purchaseType", 0));
        // A successful credit purchase, together with next=fsub in the link, leads to a second
        // purchase screen and a profile reload.
        shadowOf(activity).receiveResult(credit, Activity.RESULT_OK, null);
        Phone.settle();
        Intent fullSub = Phone.nextStarted(activity);
        assertEquals(PurchaseActivity.class.getName(), fullSub.getComponent().getClassName());
        assertEquals(4, fullSub.getIntExtra("purchaseType", 0));
        assertTrue(Phone.waitFor(() -> StandInServer.requests("getprofile").size() == 2));
    }

    @Test
    public void profileLinkSavesTheIdAndToken() {
        ProfileActivity activity = open("visorkid://profile?id=1001&token=sample-token-1001");
        // The token is given in the link, and it is expected to equal StandInServer.USER_TOKEN.
        assertEquals(StandInServer.USER_TOKEN, AccountUtils.getToken(activity));
        // The pending action comes back as its ordinal plus one, so even ordinal 0 gives 1 and
        // never matches RESULT_CANCELED, which is 0.
        assertEquals(PendingAction.POR_SHOW_LOGIN.ordinal() + 1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Logs in on the login page with the sample user's one-time code; the screen then closes. */
    private static void logIn(ProfileActivity activity) {
        OtpLoginFragment login = page(activity, "login");
        login.phoneTab.performClick();
        login.phoneEdit.setText(StandInServer.USER_MOBILE);
        login.phoneSubmitButton.performClick();
        // Child 2 of the flipper is the code page, shown once the phone number has been accepted.
        assertTrue(Phone.waitFor(() -> login.pageFlipper.getDisplayedChild() == 2));
        // Typing the code is enough to finish the login here, with no submit click, and the screen
        // then closes.
        login.pinCodeEdit.setText(StandInServer.otpFor(StandInServer.USER_MOBILE));
        assertTrue(Phone.waitFor(activity::isFinishing));
    }

    @Test
    public void loginLinkFromABrowserClosesOnceLoggedIn() {
        ProfileActivity activity = Phone.launch(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("visorkid://login"),
                Phone.context(), ProfileActivity.class).putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome"));
        logIn(activity);
    }

    @Test
    public void loginWhenNeededShowsTheReasonAndReturnsThePendingAction() {
        Intent intent = new Intent(Phone.context(), ProductActivity.class).putExtra("productID", 101);
        ProductActivity product = Phone.launch(ProductActivity.class, intent);
        assertTrue(Phone.waitFor(() -> product.product != null));
        // Marking a favourite while signed out starts the login screen instead of sending the
        // favourite.
        product.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite_product));
        Intent loginIntent = Phone.nextStarted(product);
        ProfileActivity activity = (ProfileActivity) Phone.open(loginIntent);
        // The login reason toast is checked only after the clock has moved 600 ms.
        Phone.advance(600);
        assertEquals(activity.getString(R.string.profile_login_reason_fav_product), toast());

        logIn(activity);
        int result = shadowOf(activity).getResultCode();
        assertEquals(PendingAction.POR_FAVORITE_PRODUCT.ordinal() + 1, result);

        // Handing the login result back to the product carries out the pending favourite, which
        // shows up in the server's favourites for the user.
        shadowOf(product).receiveResult(loginIntent, result, null);
        assertTrue(Phone.waitFor(() -> StandInServer.favourites(StandInServer.USER_ID).contains(101)));
    }
}
