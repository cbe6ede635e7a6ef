/*
 * Robolectric tests that walk the app from SplashActivity into MainActivity and then drive the
 * main screen as a user would: slides, navigation drawer, double-back exit, bottom-bar tabs and
 * the search tab. Each tab is checked by the fragment it puts into R.id.container and by the
 * request it sends to StandInServer. A section therefore counts as switched only once its data has
 * been asked for. Phone is booted before each test and shut down after it, so each test starts
 * from a freshly booted app.
 */
package com.welmenex.irib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmenex.account.AccountUtils;
import com.welmenex.irib.market.person.PersonsListActivity;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.profile.ProfileActivity;
import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.main.channels.ChannelCategoryFragment;
import app.core.main.channels.ChannelsFragment;
import app.market.home.GenresFragment;
import app.market.home.MarketHomeFragment;
import app.person.PersonListFragment;
import app.product.ProductsFragment;
import app.support.InstallationId;
import standin.StandInServer;
import testsupport.Phone;
import ui.category.CategoryFragment;

/** The start (splash to main screen) and the main screen's sections, drawer and back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    private static Fragment shown(MainActivity main) {
        // Pending main-looper work runs first because fragment transactions commit asynchronously.
        // Without this, findFragmentById could still return the previous section.
        Phone.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a bottom-bar tab and waits until the section's request reached the server. */
    private static Fragment tab(MainActivity main, int tabId, String request) {
        // The count is taken before the click, so the wait passes only for a request sent by this
        // click and not for one sent on an earlier visit.
        int before = StandInServer.requests(request).size();
        main.bottomBar.findViewById(tabId).performClick();
        assertTrue(request, Phone.waitFor(() -> StandInServer.requests(request).size() > before));
        return shown(main);
    }

    @Test
    public void splashLoadsTheSavedUserAndOpensTheMainScreen() {
        // The user must be stored before the splash starts, because the splash sends login2 with
        // that user's id.
        Phone.signIn();
        SplashActivity splash = Phone.launch(SplashActivity.class);
        Phone.advance(1000);
        // navigated is the splash's own flag for having moved on. The login2 request is read only
        // after it is set.
        assertTrue(Phone.waitFor(() -> splash.navigated));
        StandInServer.Recorded login = StandInServer.requests("login2").get(0);
        assertEquals(InstallationId.getInstallationId(splash), login.params.get("device"));
        assertEquals(StandInServer.USER_ID, login.params.get("user"));
        assertEquals("Sample User", AccountUtils.getUserInfo(splash).name);

        MainActivity main = (MainActivity) Phone.follow(splash);
        assertTrue(shown(main) instanceof MarketHomeFragment);
        // The slides come in a reply of their own, so the pager is waited for separately from the
        // section fragment.
        assertTrue(Phone.waitFor(() -> main.slidesPager.getVisibility() == View.VISIBLE && !main.slides.isEmpty()));
        // Passing false opens the drawer without animation, so the header can be read after a
        // single idle.
        main.drawerLayout.openDrawer(main.navigationView, false);
        Phone.idle();
        View header = main.navigationView.getHeaderView(0);
        assertEquals("Sample User", ((TextView) header.findViewById(R.id.navigation_profile_name)).getText().toString());
        header.findViewById(R.id.navigation_profile_btn).performClick();
        assertEquals(ProfileActivity.class.getName(), Phone.nextStarted(main).getComponent().getClassName());

        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed(); // starts closing the drawer (its animation does not run here)
        // While the drawer is open, back must not count toward the exit, so no new toast appears.
        assertEquals(toasts, ShadowToast.shownToastCount());
        main.drawerLayout.closeDrawer(main.navigationView, false);
        // The first back press of the exit pair comes two clock-seconds after the press that
        // closed the drawer.
        Phone.advance(2000);
        main.onBackPressed();
        // The first back press only shows the hint toast. The second press right after it finishes
        // the activity.
        assertEquals(main.getString(R.string.main_double_back_exit_hint),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bottomBarSwitchesSectionsAndSearchOpensSearch() {
        // The view intent's URI selects the clips section at start-up. That section still shows
        // MarketHomeFragment, but with the clips title.
        MainActivity main = Phone.launch(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("visorkid://videos/clips"), Phone.context(), MainActivity.class));
        assertEquals(MainActivity.Section.SECTION_CLIPS, main.currentSection);
        assertTrue(shown(main) instanceof MarketHomeFragment);
        // The title is set with a leading space, so the expected text includes it.
        assertEquals(" " + main.getString(R.string.main_clip), main.toolbar.getTitle().toString());

        assertTrue(tab(main, R.id.tab_cats, "getallcats") instanceof CategoryFragment);
        assertTrue(tab(main, R.id.tab_genres, "getgenres") instanceof GenresFragment);
        assertTrue(tab(main, R.id.tab_bookmarks, "getproducts") instanceof ProductsFragment);
        // The bookmarks tab is the product list requested with favorite set to 1.
        assertEquals("1", StandInServer.requests("getproducts").get(0).params.get("favorite"));
        assertTrue(tab(main, R.id.tab_cams, "getiptvchannels") instanceof ChannelsFragment);
        // No new getiptvchannels request reaches the server here, so no wait is possible and only
        // the fragment is checked.
        main.bottomBar.findViewById(R.id.tab_ziarat).performClick(); // the webcams' reply, from the cache
        assertTrue(shown(main) instanceof ChannelCategoryFragment);
        // The movies tab shows MarketHomeFragment again and is checked the same way, with no
        // request count.
        main.bottomBar.findViewById(R.id.tab_movies).performClick();
        assertTrue(shown(main) instanceof MarketHomeFragment);
        assertTrue(tab(main, R.id.tab_persons, "getpersons") instanceof PersonListFragment);

        // Search starts a different screen depending on the current section. From persons it
        // starts PersonsListActivity with its search box expanded; from the main section it starts
        // ProductsListActivity.
        main.bottomBar.findViewById(R.id.tab_search).performClick();
        Intent search = Phone.nextStarted(main);
        assertEquals(PersonsListActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("expandSearch", false));
        main.bottomBar.findViewById(R.id.tab_main).performClick();
        main.bottomBar.findViewById(R.id.tab_search).performClick();
        assertEquals(ProductsListActivity.class.getName(), Phone.nextStarted(main).getComponent().getClassName());
    }
}
