/*
 * Drives the one-time-code login page of ProfileActivity, reached from the main screen, from a
 * gift-code request, or from login, register and code links. loginPage and requestCode are shared
 * steps: the first advances the clock before finding the page by tag, the second submits MOBILE
 * and waits for child 2 of the page flipper. Tests then type a right or wrong code. They check the
 * stored user, the requests StandInServer recorded, the toast and where the screen goes next.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.welmenex.account.AccountUtils;
import com.welmenex.irib.MainActivity;
import com.welmenex.irib.profile.ProfileActivity;
import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.Phone;

/** One-time-code login (OtpLoginFragment in ProfileActivity) and the links that open it. */
@RunWith(RobolectricTestRunner.class)
public class OtpLoginFragmentTest {
    /**
     * The number every phone login here uses; StandInServer.otpFor and StandInServer.user look up
     * its code and account.
     */
    private static final String MOBILE = "09351112233";

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    private static OtpLoginFragment loginPage(ProfileActivity activity) {
        // The lookup follows 600 ms of clock time; the tests expect the login page to be present
        // by then.
        Phone.advance(600);
        return (OtpLoginFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
    }

    private static ProfileActivity openLink(String link) {
        return Phone.launch(ProfileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link), Phone.context(), ProfileActivity.class));
    }

    private static void requestCode(OtpLoginFragment login) {
        login.phoneTab.performClick();
        login.phoneEdit.setText(MOBILE);
        login.phoneSubmitButton.performClick();
        // Child 2 of the flipper is the pin-code page, which the tests need shown before they type
        // a code.
        assertTrue(Phone.waitFor(() -> login.pageFlipper.getDisplayedChild() == 2));
    }

    @Test
    public void phoneCodeLogsInReportsTheInstallationAndShowsTheProfile() {
        MainActivity main = Phone.launch(MainActivity.class);
        main.showProfile();
        ProfileActivity activity = (ProfileActivity) Phone.follow(main);
        OtpLoginFragment login = loginPage(activity);
        requestCode(login);
        assertEquals(MOBILE, StandInServer.requests("requestotp.php").get(0).params.get("mobile"));
        // Right after a request the resend button is disabled; after 60 s of clock time it is
        // expected to read the resend label.
        assertFalse(login.resendButton.isEnabled());
        Phone.advance(60000);
        assertEquals(activity.getString(R.string.profile_login_pincode_resend), login.resendButton.getText().toString());

        // Only the text is set, with no submit click, so the pin field itself sends the code once
        // it is typed.
        login.pinCodeEdit.setText(StandInServer.otpFor(MOBILE));
        assertTrue(Phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("profile") != null));
        String userId = StandInServer.user(MOBILE).optString("id");
        assertEquals(userId, AccountUtils.getUserId(activity));
        assertEquals(userId, StandInServer.requests("login2").get(0).params.get("user"));
        // The installation report is waited for separately after the profile appears, matched by
        // this user's id in installations/add.
        assertTrue(Phone.waitFor(() -> StandInServer.requests("installations/add").stream()
                .anyMatch(r -> userId.equals(r.params.get("user_id")))));
    }

    @Test
    public void loginAskedWithANextLinkOpensTheLinkAfterwards() {
        MainActivity main = Phone.launch(MainActivity.class);
        // Asking for a gift code while logged out leads to ProfileActivity; after login it must
        // finish and start the gift-code link, with a slash added before the query.
        main.showGiftCodeDialog("GIFT-2468");
        ProfileActivity activity = (ProfileActivity) Phone.follow(main);
        OtpLoginFragment login = loginPage(activity);
        requestCode(login);
        login.pinCodeEdit.setText(StandInServer.otpFor(MOBILE));
        assertTrue(Phone.waitFor(activity::isFinishing));
        Intent next = Phone.nextStarted(activity);
        assertEquals("https://app.example/giftcode/?code=GIFT-2468", next.getDataString());
    }

    @Test
    public void badPhoneAndEmailAreRefusedAndAnEmailGetsACode() {
        OtpLoginFragment login = loginPage(openLink("visorkid://login"));
        login.phoneTab.performClick();
        // The first number is one digit shorter than MOBILE and the second differs in its second
        // digit; only the error left after the second try is checked.
        login.phoneEdit.setText("0935111223");
        login.phoneSubmitButton.performClick();
        login.phoneEdit.setText("08351112233");
        login.phoneSubmitButton.performClick();
        assertEquals(login.getString(R.string.error_phone_not_valid), login.phoneEdit.getError().toString());

        login.emailTab.performClick();
        login.emailEdit.setText("someone@mail");
        login.emailSubmitButton.performClick();
        assertEquals(login.getString(R.string.error_email_address_not_valid), login.emailEdit.getError().toString());
        // Settling first lets any request started by the refused submits be recorded, so the empty
        // list shows none was sent.
        Phone.settle();
        assertTrue(StandInServer.requests("requestotp.php").isEmpty());

        // An address with a space is accepted, and the code is issued for the address with the
        // space removed.
        login.emailEdit.setText("some one@mail.example");
        login.emailSubmitButton.performClick();
        assertTrue(Phone.waitFor(() -> login.pageFlipper.getDisplayedChild() == 2));
        assertNotNull(StandInServer.otpFor("someone@mail.example"));
    }

    @Test
    public void wrongCodeShowsTheMessageAndThePinPageAgain() {
        OtpLoginFragment login = loginPage(openLink("visorkid://register"));
        requestCode(login);
        String code = StandInServer.otpFor(MOBILE);
        // Types a code sure to differ from the real one: 2222 when the real one is 1111, otherwise
        // 1111.
        login.pinCodeEdit.setText(code.equals("1111") ? "2222" : "1111");
        // The pin field is emptied after a wrong code, which marks that the reply was handled.
        assertTrue(Phone.waitFor(() -> login.pinCodeEdit.length() == 0));
        assertEquals("The code is not right.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, login.pageFlipper.getDisplayedChild());
        assertFalse(AccountUtils.isLoggedIn(login.requireContext()));
    }

    @Test
    public void codeLinksFillInAndSendTheCode() {
        OtpLoginFragment login = loginPage(openLink("visorkid://login"));
        requestCode(login);
        // A second ProfileActivity opened by the code link logs in by itself and finishes.
        ProfileActivity fromSms = openLink("visorkid://otp/" + StandInServer.otpFor(MOBILE));
        Phone.advance(600);
        assertTrue(Phone.waitFor(() -> AccountUtils.isLoggedIn(fromSms) && fromSms.isFinishing()));

        // Logging out and asking again gives a fresh code for the web-style otp link; each link
        // makes one submitotp.php request, two in all.
        AccountUtils.deleteUserInfo(fromSms);
        requestCode(login);
        ProfileActivity fromWeb = openLink("https://player.example/otp/?otp=" + StandInServer.otpFor(MOBILE));
        Phone.advance(600);
        assertTrue(Phone.waitFor(() -> AccountUtils.isLoggedIn(fromWeb)));
        assertEquals(2, StandInServer.requests("submitotp.php").size());
    }
}
