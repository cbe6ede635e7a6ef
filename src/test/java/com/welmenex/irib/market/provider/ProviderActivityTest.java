/*
 * Opens the provider screen from a provider web link and checks its title, its two tabs and the
 * requests they send, the info button for a subscribed user, a free provider and a priced one, a
 * retry after a failed load, and the options menu. Provider ids 1, 2 and 3 select different
 * StandInServer records, and the assertions pin their names. Every test except the retry test goes
 * through open, which waits for the getprovider reply, so the checks never race the first load.
 */
package com.welmenex.irib.market.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.product.ProductsFragment;
import provider.listeners.ProviderClickListener;
import standin.StandInServer;
import testsupport.Phone;
import ui.category.CategoryFragment;

/** The provider page as a provider link opens it, and its info button in each state. */
@RunWith(RobolectricTestRunner.class)
public class ProviderActivityTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    /**
     * Waits until provider.name is set, which happens only after the provider reply has been
     * applied, so callers can read activity fields right away.
     */
    private static ProviderActivity open(int id) {
        ProviderActivity activity = (ProviderActivity) Phone.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://shop.example/provider/?id=" + id)));
        assertTrue(Phone.waitFor(() -> activity.provider.name != null));
        return activity;
    }

    private static String infoDialogText(ProviderActivity activity) {
        activity.infoButton.performClick();
        // getLatestDialog returns the most recently shown dialog; assertNotNull catches only the
        // case where no dialog was shown at all.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog's message sits in android.R.id.text1, and the test reads it from there.
        return ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void showsTheProviderWithItsCategoriesAndProducts() {
        ProviderActivity activity = open(1);
        assertEquals("Studio One", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals("1", StandInServer.requests("getprovider").get(0).params.get("id"));
        // instantiateItem makes the pager create or return each page's fragment, so the tab order,
        // categories first and then products, is checked without swiping.
        assertTrue(activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 0) instanceof CategoryFragment);
        assertTrue(activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 1) instanceof ProductsFragment);
        // The two tab loads are separate and asynchronous, so both are awaited before index 0 of
        // either list is read.
        assertTrue(Phone.waitFor(() -> !StandInServer.requests("getproducts").isEmpty() && !StandInServer.requests("getallcats").isEmpty()));
        assertEquals("1", StandInServer.requests("getproducts").get(0).params.get("provider"));
        assertEquals("1", StandInServer.requests("getallcats").get(0).params.get("provider"));
    }

    @Test
    public void infoButtonShowsTheEndDateWhenSubscribed() throws Exception {
        Phone.signIn();
        // The expected date is read from StandInServer's record of the signed-in user's first
        // subscription, so the check follows the fixture and no date is hard-coded.
        String end = StandInServer.user(StandInServer.USER_ID).getJSONArray("subs").getJSONObject(0).getString("enddate");
        assertTrue(infoDialogText(open(1)).contains(end));
    }

    @Test
    public void infoButtonSaysAFreeProviderSellsNoSubscription() {
        assertEquals("This provider sells no subscription.", infoDialogText(open(2)));
    }

    @Test
    public void infoButtonBuysThePricedSubscriptionThenReloads() {
        Phone.signIn();
        ProviderActivity activity = open(3);
        activity.infoButton.performClick();
        Intent purchase = Phone.nextStarted(activity);
        assertEquals("com.welmenex.irib.market.PurchaseActivity", purchase.getComponent().getClassName());
        // The extras are read with default 0, so a missing extra fails the check instead of
        // passing.
        assertEquals(4, purchase.getIntExtra("purchaseType", 0));
        assertEquals(3, purchase.getIntExtra("providerID", 0));
        // Hands back a successful result for request code 101; the screen must then reload the
        // provider, which shows up as a second getprovider request.
        activity.onActivityResult(101, Activity.RESULT_OK, null);
        assertTrue(Phone.waitFor(() -> StandInServer.requests("getprovider").size() == 2));
    }

    @Test
    public void afterAFailedLoadTheButtonRetries() {
        StandInServer.setDown(true);
        ProviderActivity activity = (ProviderActivity) Phone.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://shop.example/provider/?id=2")));
        // With the server down the load fails, and the wait ends only once the info button's
        // listener is a ProviderClickListener.
        assertTrue(Phone.waitFor(() -> Shadows.shadowOf(activity.infoButton).getOnClickListener() instanceof ProviderClickListener));
        // The server is brought back before the click so that the retried load can succeed and
        // provider 2's name arrives.
        StandInServer.setDown(false);
        activity.infoButton.performClick();
        assertTrue(Phone.waitFor(() -> "Open Channel".equals(activity.provider.name)));
    }

    @Test
    public void menuSearchesInTheProviderClearsTheCacheAndShares() {
        ProviderActivity activity = open(3);
        // A RoboMenuItem carrying only the id is enough here because the activity picks the action
        // from the item id.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Intent search = Phone.nextStarted(activity);
        assertEquals("com.welmenex.irib.market.product.ProductsListActivity", search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("expandSearch", false));
        assertEquals("Premium House", search.getStringExtra("caption"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_cache));
        // Clearing the cache shows a dialog first, so the test checks only that one appeared.
        assertNotNull(ShadowDialog.getLatestDialog());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_provider));
        // Sharing starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT, so the text
        // is read from the wrapped intent.
        Intent send = Phone.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is "Watch " plus the provider name, a colon and a newline, then the provider
        // link with the same id that opened the screen.
        assertEquals("Watch Premium House:\nhttps://shop.example/provider/?id=3", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
