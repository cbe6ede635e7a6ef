/*
 * Opens the person page from a person link and checks what it shows. That covers the name, like
 * count, bio, an age worked out from the birth year, and three tabs whose gallery and products
 * pages load for the same person. Other tests like a person signed in and signed out, share the
 * person, and recover from a connection error through the retry button. All tests share open, text
 * and page; open waits until the view pager exists, which marks the person as loaded.
 */
package com.welmenex.irib.market.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;

import app.login.PendingAction;
import app.person.PersonInfoFragment;
import app.product.ProductsFragment;
import app.ui.listener.VisorUtils;
import standin.StandInServer;
import testsupport.Phone;

/** The person page as a person card or a person link opens it. */
@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    private static PersonActivity open(int id) {
        // Goes through an ACTION_VIEW link, as a shared person link would, rather than starting
        // PersonActivity directly.
        PersonActivity activity = (PersonActivity) Phone.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://catalog.example/person/?id=" + id)));
        // The view pager is only set once the person is shown. connectionErrorOffersARetry relies
        // on it staying null until a load succeeds.
        assertTrue(Phone.waitFor(() -> activity.viewPager != null));
        return activity;
    }

    private static String text(PersonActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment page(PersonActivity activity, int position) {
        ViewPager pager = activity.viewPager;
        // instantiateItem hands back the fragment for that position, so a tab can be checked
        // without swiping to it.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    @Test
    public void showsThePersonAndItsTabs() {
        PersonActivity activity = open(201);
        assertEquals("Sara Karimi", text(activity, R.id.person_name_fa));
        // The like count is compared in the localized digits the page writes.
        assertEquals(VisorUtils.localizeDigits(activity, "1,200"), text(activity, R.id.person_likes));
        assertEquals(3, activity.tabLayout.getTabCount());
        assertTrue(text(activity, R.id.person_bio_text).contains("Actress in films"));
        // Age is the current year minus the 1985 birth year, so the expected text follows the
        // clock. Its digits are localized before the compare.
        String age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1985);
        assertTrue(text(activity, R.id.person_age_birthplace).startsWith("Age " + VisorUtils.localizeDigits(activity, age) + ","));

        // Position 1 is the photo gallery and position 2 the person's products.
        PersonInfoFragment gallery = (PersonInfoFragment) page(activity, 1);
        RecyclerView photos = gallery.requireView().findViewById(R.id.base_list);
        assertTrue(Phone.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 3));
        assertEquals("201", StandInServer.requests("getpersonphotos").get(0).params.get("person"));
        Phone.idle();
        // Clicking the second photo opens the viewer at index 1 with all three images.
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent viewer = Phone.nextStarted(activity);
        assertEquals("com.welmenex.irib.market.gallery.ImageGalleryActivity", viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("galleryPosition", -1));
        assertEquals(3, viewer.getStringArrayListExtra("galleryImages").size());

        assertTrue(page(activity, 2) instanceof ProductsFragment);
        // The products tab sends its own getproducts request, filtered by person 201.
        assertTrue(Phone.waitFor(() -> !StandInServer.requests("getproducts").isEmpty()));
        assertEquals("201", StandInServer.requests("getproducts").get(0).params.get("person"));
    }

    @Test
    public void likeIsSentAndTheButtonGoes() {
        // Liking needs a signed-in user; the logged-out case is covered by
        // likeWhenLoggedOutAsksForLoginFirst.
        Phone.signIn();
        PersonActivity activity = open(203);
        activity.likeButton.performClick();
        // A second getperson.json request shows that the page reloaded the person after the like
        // was sent.
        assertTrue(Phone.waitFor(() -> StandInServer.requests("getperson.json").size() == 2));
        assertEquals("1", StandInServer.requests("sendpersonlike").get(0).params.get("like"));
        // Settling lets the reload's view updates finish before the button and the count are read.
        Phone.settle();
        assertEquals(View.INVISIBLE, activity.likeButton.getVisibility());
        assertEquals(VisorUtils.localizeDigits(activity, "4,101"), text(activity, R.id.person_likes));
    }

    @Test
    public void likeWhenLoggedOutAsksForLoginFirst() {
        PersonActivity activity = open(203);
        activity.likeButton.performClick();
        // A guest's like opens the profile screen for login, carrying the like-person reason, and
        // nothing is sent to the server.
        Intent login = Phone.nextStarted(activity);
        assertEquals("com.welmenex.irib.profile.ProfileActivity", login.getComponent().getClassName());
        assertEquals(PendingAction.POR_LIKE_PERSON, login.getSerializableExtra("loginReason"));
        assertTrue(StandInServer.requests("sendpersonlike").isEmpty());
    }

    @Test
    public void shareSendsTheNamesAndTheLink() {
        PersonActivity activity = open(202);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_person));
        Intent send = Phone.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // Person 202 has the same name in both name fields, so the text repeats the name in
        // brackets, then a newline and the person link.
        assertEquals("Reza Ahmadi (Reza Ahmadi)\nhttps://catalog.example/person/?id=202",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void connectionErrorOffersARetry() {
        // The server goes down before the page opens, so the first load fails and shows the error
        // fragment.
        StandInServer.setDown(true);
        PersonActivity activity = (PersonActivity) Phone.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://catalog.example/person/?id=201")));
        assertTrue(Phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("connErrorFragment") != null));
        // The server comes back up before the retry click, so the retry's request succeeds.
        StandInServer.setDown(false);
        Fragment error = activity.getSupportFragmentManager().findFragmentByTag("connErrorFragment");
        error.requireView().findViewById(R.id.connection_error_retry_btn).performClick();
        assertTrue(Phone.waitFor(() -> activity.viewPager != null));
        assertEquals("Sara Karimi", text(activity, R.id.person_name_fa));
        // A successful retry removes the error fragment from the page.
        assertFalse(error.isAdded());
    }
}
