/*
 * Opens gift-code links and follows the redeem flow through MainActivity's GiftCodeDialog. Signed
 * in, the link fills in the code, the clock is moved 500 ms and voucher/check is sent, and the
 * dialog closes on success. Signed out, no dialog opens and ProfileActivity is started with a
 * return link. After Phone.signIn that link opens the dialog, and a used code leaves it open with
 * the server's message.
 */
package app.ui.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.welmenex.irib.MainActivity;
import com.welmenex.irib.profile.ProfileActivity;
import com.welmenex.irib.web.WebActivity;
import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;
import testsupport.Phone;

/** Redeeming a gift code from its link: the dialog the main screen opens, and login first when logged out. */
@RunWith(RobolectricTestRunner.class)
public class GiftCodeFragmentTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    private static Activity openLink(String link) {
        Activity screen = Phone.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // Idling lets the opened activity add its dialog before tests look it up.
        Phone.idle();
        return screen;
    }

    private static GiftCodeFragment dialog(Activity main) {
        // Returns null when no dialog is shown, which both the signed-out check and the wait for
        // closing rely on.
        return (GiftCodeFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("GiftCodeDialog");
    }

    @Test
    public void linkSubmitsTheCodeAndTheDialogClosesOnSuccess() {
        Phone.signIn();
        Activity main = openLink("https://app.example/giftcode?code=GIFT-2468");
        GiftCodeFragment dialog = dialog(main);
        assertEquals("GIFT-2468", ((EditText) dialog.requireView().findViewById(R.id.giftcode)).getText().toString());
        Phone.advance(500);
        assertTrue(Phone.waitFor(() -> dialog(main) == null));
        Map<String, String> check = StandInServer.requests("voucher/check").get(0).params;
        assertEquals(StandInServer.USER_ID, check.get("user_id"));
        assertEquals("GIFT-2468", check.get("code"));
        // The request carries the user's id, the code and a fixed service_id.
        assertEquals("25", check.get("service_id"));
        assertEquals("The gift code was applied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutUserLogsInFirstAndAUsedCodeGetsTheServersMessage() {
        Activity main = openLink("https://app.example/giftcode?code=USED-1357");
        assertNull(dialog(main));
        Intent login = Phone.nextStarted(main);
        assertEquals(ProfileActivity.class.getName(), login.getComponent().getClassName());
        String back = login.getStringExtra("loginNextUri");
        // The return link has a slash added before the query, unlike the link that was opened.
        assertEquals("https://app.example/giftcode/?code=USED-1357", back);

        Phone.signIn(); // the login screen then opens its return address
        main = openLink(back);
        GiftCodeFragment dialog = dialog(main);
        Phone.advance(500);
        assertTrue(Phone.waitFor(() -> "This gift code has already been used.".equals(ShadowToast.getTextOfLatestToast())));
        Phone.idle();
        // After the failure the dialog stays open and its submit button is enabled again for
        // another try.
        assertTrue(dialog.isVisible());
        assertTrue(dialog.submitButton.isEnabled());

        dialog.requireView().findViewById(R.id.giftcode_about_link).performClick();
        Intent about = Phone.nextStarted(main);
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        // The about link opens WebActivity on the gift-code help page.
        assertEquals("https://media.example/web/giftcode.html", about.getStringExtra("url"));
    }
}
