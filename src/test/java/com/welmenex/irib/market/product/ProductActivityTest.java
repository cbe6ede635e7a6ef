/*
 * Opens the product page with the extras a product card passes and checks its header, tabs and
 * dialogs, and the screens it starts. It does this for products picked by id: free, unpaid, owned,
 * premium, a bundle and a pack. Helpers chain the same way in most tests: card builds the page,
 * shown waits until it has loaded, tab and dialog reach fragments inside it, and row lays out a
 * list so a row's view holder exists. Login flows are driven by hand: the test signs in, then
 * returns the pending action to the page as the login screen's result.
 */
package com.welmenex.irib.market.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.market.category.CategoryActivity;
import com.welmenex.irib.market.gallery.ImageGalleryActivity;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.tdh.visor.R;
import com.willy.ratingbar.BaseRatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.login.PendingAction;
import app.person.PersonListFragment;
import app.product.ProductInfoFragment;
import app.product.ProductReviewsFragment;
import app.product.ProductsFragment;
import app.product.PurchaseFragment;
import app.product.ReportFragment;
import app.product.ReviewFragment;
import app.product.TicketDialog;
import app.ui.listener.VisorUtils;
import standin.StandInServer;
import testsupport.Phone;

/** The product page as a product card opens it, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    /**
     * These class names are kept as strings and compared against the component names of the
     * started intents.
     */
    static final String PLAYER = "com.welmenex.irib.player.PlayerActivity";
    static final String PURCHASE = "com.welmenex.irib.market.PurchaseActivity";

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    /** Opens the page with the extras a product card gives, and waits for the product. */
    static ProductActivity open(int id) {
        // get() returns the activity that the controller has already set up.
        return shown(card(id).get());
    }

    static ActivityController<ProductActivity> card(int id) {
        Intent intent = new Intent(Phone.context(), ProductActivity.class);
        intent.putExtra("productID", id);
        // The card's name differs from every loaded name, so a test reading product_name proves
        // that the page replaced it with the server's name.
        intent.putExtra("productName", "Card name");
        intent.putExtra("productThumbImage", "https://catalog.example/p/" + id + ".jpg");
        // setup runs the activity through create, start, resume and visible. Returning the
        // controller lets a test fetch the page from it again after a login result.
        return Robolectric.buildActivity(ProductActivity.class, intent).setup();
    }

    static ProductActivity shown(ProductActivity page) {
        // Both layouts turn visible only after the product and its rating have loaded, so this
        // wait marks a fully loaded page.
        assertTrue(Phone.waitFor(() -> page.findViewById(R.id.product_buttons_layout).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.product_rating_layout).getVisibility() == View.VISIBLE));
        return page;
    }

    static <T extends Fragment> T tab(ProductActivity page, int position, Class<T> type) {
        page.viewPager.setCurrentItem(position);
        // Idling lets the pager attach the fragment for the chosen position before the fragment
        // manager is searched.
        Phone.idle();
        // Returns the first fragment of the type, not strictly the one at the position, so each
        // tab is looked up by its own class.
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    static <T extends DialogFragment> T dialog(ProductActivity page, String tag) {
        // Pending fragment transactions run first, because a dialog shown with a tag can only be
        // found after its commit has executed.
        Phone.idle();
        @SuppressWarnings("unchecked")
        T d = (T) page.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, d);
        return d;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position));
        // Measuring and laying out at 480 by 4000 pixels makes the list bind view holders for its
        // rows; without it findViewHolderForAdapterPosition returns null. For example, position 2
        // needs at least three items before the wait ends.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void viewShowsHeaderLinksBadgesVisitsButtonsAndRating() {
        Phone.signIn();
        ProductActivity page = open(101);
        assertEquals("The Long Road", text(page, R.id.product_name));
        assertFalse(text(page, R.id.product_category).isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.product_hd_badge).getVisibility());
        assertTrue(text(page, R.id.product_visits).endsWith(VisorUtils.localizeDigits(page, "541")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.product_download_btn).getVisibility());
        assertTrue(text(page, R.id.product_rating_count).contains(VisorUtils.localizeDigits(page, "4.5")));
        BaseRatingBar stars = page.findViewById(R.id.product_overall_rating);
        // The bar has a single star, so the 4.5 out of 5 shown in the count text fills 0.9 of it.
        assertEquals(1, stars.getChildCount());
        assertEquals(0.9f, stars.getRating(), 0.01f);
        assertEquals(5, page.tabLayout.getTabCount());
        assertEquals("101", StandInServer.requests("getproduct").get(0).params.get("product"));
        // Signed in, the page sends the user's token with its product request.
        assertEquals(StandInServer.USER_TOKEN, StandInServer.requests("getproduct").get(0).params.get("token"));
        assertEquals("101", StandInServer.requests("getrates").get(0).params.get("product"));

        page.findViewById(R.id.product_category).performClick();
        Intent category = Phone.nextStarted(page);
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        // The category id goes out as the string extra 11, while the provider id is an int.
        assertEquals("11", category.getStringExtra("catID"));
        page.findViewById(R.id.product_provider).performClick();
        assertEquals(2, Phone.nextStarted(page).getIntExtra("providerID", 0));
        page.findViewById(R.id.product_image_small).performClick();
        Intent full = Phone.nextStarted(page);
        // The small image opens the full image in its wide form.
        assertTrue(full.getStringExtra("url").endsWith("p/101-wide.jpg"));
        // Opening the full-image intent checks that the screen it names can start.
        assertNotNull(Phone.open(full));
    }

    @Test
    public void ticketButtonAndNoDownloadForPremiumAndNoVisitsForGuests() {
        ProductActivity page = open(104);
        // For premium product 104 seen by a guest, the watch button offers a ticket, and both
        // download and visits stay hidden.
        assertEquals(page.getString(R.string.product_purchase_ticket_btn), text(page, R.id.product_watch_btn));
        assertEquals(View.GONE, page.findViewById(R.id.product_download_btn).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.product_visits).getVisibility());
    }

    @Test
    public void infoTabShowsTheFactsAndItsChipsAndTeaserOpenTheirScreens() {
        ProductActivity page = open(101);
        ProductInfoFragment info = tab(page, 0, ProductInfoFragment.class);
        View v = info.requireView();
        assertTrue(((TextView) v.findViewById(R.id.product_year)).getText().toString().contains(VisorUtils.localizeDigits(page, "1398")));
        assertTrue(((TextView) v.findViewById(R.id.product_imdb_rate)).getText().toString().contains(VisorUtils.localizeDigits(page, "7.4")));
        assertTrue(((TextView) v.findViewById(R.id.product_description)).getText().toString().contains("free drama"));
        TextView genres = v.findViewById(R.id.product_genres);
        // Each genre is a clickable span inside one TextView, and this product has two of them.
        ClickableSpan[] chips = ((Spanned) genres.getText()).getSpans(0, genres.length(), ClickableSpan.class);
        assertEquals(2, chips.length);
        // Clicking the first chip opens a products list filtered by tag 1.
        chips[0].onClick(genres);
        Intent list = Phone.nextStarted(page);
        assertEquals(ProductsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("1", ((ListParams) list.getParcelableExtra("productsParams")).tag);

        v.findViewById(R.id.product_teaser_btn).performClick();
        Intent teaser = Phone.nextStarted(page);
        assertEquals(PLAYER, teaser.getComponent().getClassName());
        assertEquals("https://player.example/vod/101/teaser.mp4", teaser.getStringExtra("streamLink"));
    }

    @Test
    public void castTabListsThePersonsOfTheProduct() {
        ProductActivity page = open(101);
        PersonListFragment cast = tab(page, 1, PersonListFragment.class);
        // The cast tab loads its persons with its own request once it is shown.
        assertTrue(Phone.waitFor(() -> !StandInServer.requests("getpersons").isEmpty()));
        assertEquals("101", StandInServer.requests("getpersons").get(0).params.get("product"));
        RecyclerView list = cast.requireView().findViewById(R.id.base_list);
        // Row 1 exists only if at least two rows came back.
        assertNotNull(row(list, 1));
    }

    @Test
    public void photoOpensTheGalleryAtThatPhoto() {
        ProductActivity page = open(101);
        // This page's photo grid lives in a PurchaseFragment at tab 2 and holds three images.
        PurchaseFragment photos = tab(page, 2, PurchaseFragment.class);
        RecyclerView grid = photos.requireView().findViewById(R.id.base_list);
        // Clicking the third photo opens the gallery at index 2 with all three images.
        row(grid, 2).itemView.performClick();
        Intent gallery = Phone.nextStarted(page);
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, gallery.getStringArrayListExtra("galleryImages").size());
        assertEquals(2, gallery.getIntExtra("galleryPosition", -1));
        ImageGalleryActivity shown = (ImageGalleryActivity) Phone.open(gallery);
        Phone.idle();
        // Once idled, the gallery screen's pager sits on the photo it was opened at.
        assertEquals(2, shown.galleryView.viewPager.getCurrentItem());
    }

    @Test
    public void relatedTabListsTheGenreAndPackTabListsThePackProducts() {
        ProductActivity page = open(101);
        tab(page, 3, ProductsFragment.class);
        assertTrue(Phone.waitFor(() -> !StandInServer.requests("getproducts").isEmpty()));
        // The related tab lists products with tag 1, the same tag as the first genre chip.
        assertEquals("1", StandInServer.requests("getproducts").get(0).params.get("tag"));

        Phone.signIn();
        // Requests are cleared, so get(0) below is the pack page's getproducts request and not the
        // related tab's.
        StandInServer.clearRequests();
        ProductActivity pack = open(106);
        // A pack page opens on tab 3, its pack products, without any tab change.
        assertEquals(3, pack.viewPager.getCurrentItem());
        assertTrue(Phone.waitFor(() -> !StandInServer.requests("getproducts").isEmpty()));
        assertEquals("106", StandInServer.requests("getproducts").get(0).params.get("productsinpack"));
    }

    @Test
    public void reviewsShowTheirHeaderFlipVoteAndReport() {
        Phone.signIn();
        ProductActivity page = open(101);
        ProductReviewsFragment reviews = tab(page, 4, ProductReviewsFragment.class);
        RecyclerView list = reviews.requireView().findViewById(R.id.base_list);
        // Waiting for row 2 ensures that the header row and the rows after it have loaded before
        // they are counted.
        row(list, 2);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("24", StandInServer.requests("getcomments").get(0).params.get("perpage"));
        // Row 0 is the header, which carries the write-review button.
        assertNotNull(row(list, 0).itemView.findViewById(R.id.user_review_btn));
        View card = row(list, 1).itemView;
        assertEquals("Good story.", ((TextView) card.findViewById(R.id.review_text)).getText().toString());
        // Clicking the card flips its ViewFlipper to child 1 before the vote and report buttons
        // are pressed.
        card.performClick();
        assertEquals(1, ((android.widget.ViewFlipper) card.findViewById(R.id.review_flipper)).getDisplayedChild());
        card.findViewById(R.id.review_pos_btn).performClick();
        card.findViewById(R.id.review_report_btn).performClick();
        assertTrue(Phone.waitFor(() -> StandInServer.requests("sendcommentreport").size() == 1
                && StandInServer.requests("sendcommentrate").size() == 1));
        StandInServer.Recorded vote = StandInServer.requests("sendcommentrate").get(0);
        // The positive vote sends rate 1 for comment 2, the review shown in row 1.
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(vote.params.get("rate"), vote.params.get("comment")));
        assertEquals("2", StandInServer.requests("sendcommentreport").get(0).params.get("comment"));
    }

    @Test
    public void guestVoteAsksForLogin() {
        ProductActivity page = open(101);
        ProductReviewsFragment reviews = tab(page, 4, ProductReviewsFragment.class);
        RecyclerView list = reviews.requireView().findViewById(R.id.base_list);
        // A guest's negative vote goes to login with the write-review reason instead of to the
        // server.
        row(list, 1).itemView.findViewById(R.id.review_neg_btn).performClick();
        Intent login = Phone.nextStarted(page);
        assertEquals(PendingAction.POR_WRITE_REVIEW, login.getSerializableExtra("loginReason"));
        assertTrue(StandInServer.requests("sendcommentrate").isEmpty());
    }

    @Test
    public void rateAndReviewFromTheRatingBoxSendsTheComment() {
        Phone.signIn();
        ProductActivity page = open(102);
        page.findViewById(R.id.product_rating_layout).performClick();
        ReviewFragment review = dialog(page, "reviewDialog");
        ((BaseRatingBar) review.requireView().findViewById(R.id.review_rate_bar)).setRating(4);
        ((EditText) review.requireView().findViewById(R.id.review_text)).setText("Nice");
        review.requireView().findViewById(R.id.review_submit_btn).performClick();
        // getDialog() returning null means the dialog was dismissed after the comment went out.
        assertTrue(Phone.waitFor(() -> !StandInServer.requests("sendcomment").isEmpty() && review.getDialog() == null));
        StandInServer.Recorded sent = StandInServer.requests("sendcomment").get(0);
        // The rating of 4 goes out as the float text 4.0.
        assertEquals(Arrays.asList("102", "4.0", "Nice"),
                Arrays.asList(sent.params.get("product"), sent.params.get("rate"), sent.params.get("text")));
    }

    @Test
    public void listHeaderAndEmptyStateOpenTheReviewDialog() {
        Phone.signIn();
        ProductActivity page = open(101);
        RecyclerView list = tab(page, 4, ProductReviewsFragment.class).requireView().findViewById(R.id.base_list);
        View header = row(list, 0).itemView;
        ((BaseRatingBar) header.findViewById(R.id.user_rate_bar)).setRating(3);
        ReviewFragment fromHeader = dialog(page, "reviewDialog");
        assertEquals(3f, ((BaseRatingBar) fromHeader.requireView().findViewById(R.id.review_rate_bar)).getRating(), 0f);
        fromHeader.dismiss();

        ProductActivity empty = open(103);
        ProductReviewsFragment none = tab(empty, 4, ProductReviewsFragment.class);
        // Product 103 has no reviews, so the list shows its empty state, whose button opens the
        // same dialog.
        assertTrue(Phone.waitFor(() -> none.emptyShown));
        none.requireView().findViewById(R.id.list_empty_btn).performClick();
        dialog(empty, "reviewDialog");
    }

    @Test
    public void favouriteLogsInAddsOnceThenDeletes() {
        // The controller is kept, so the page can be fetched from it again after the login result.
        ActivityController<ProductActivity> card = card(102);
        ProductActivity guest = shown(card.get());
        guest.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite_product));
        Intent login = Phone.nextStarted(guest);
        assertEquals(PendingAction.POR_FAVORITE_PRODUCT, login.getSerializableExtra("loginReason"));
        Phone.signIn();
        // The login result code is the pending action's ordinal plus one. With it, the page
        // carries out the favourite by itself after sign-in.
        shadowOf(guest).receiveResult(login, PendingAction.POR_FAVORITE_PRODUCT.ordinal() + 1, null);
        Phone.idle();
        ProductActivity page = shown(card.get());
        assertTrue(Phone.waitFor(() -> page.favorite));
        // Settling before counting shows that exactly one add request went out.
        Phone.settle();
        assertEquals(1, StandInServer.requests("sendproductfavorite/add").size());
        assertTrue(StandInServer.favourites(StandInServer.USER_ID).contains(102));
        // A second toggle on the favourite page deletes the favourite on the server.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite_product));
        assertTrue(Phone.waitFor(() -> !page.favorite));
        assertFalse(StandInServer.favourites(StandInServer.USER_ID).contains(102));
    }

    @Test
    public void shareSendsTheLinkTextAndTheLinkOpensTheProduct() {
        ProductActivity page = open(101);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_product));
        Intent chooser = Phone.nextStarted(page);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Reads the text from the wrapped intent if the chooser wraps one, and from the started
        // intent itself otherwise.
        String text = (share != null ? share : chooser).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://app.example/product/?id=101"));
        assertTrue(text, text.contains("The Long Road"));

        // A product link for id 102 opens the product page on that product.
        Activity linked = Phone.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/product/?id=102")));
        ProductActivity shownByLink = shown((ProductActivity) linked);
        assertEquals("Laugh Out Loud", text(shownByLink, R.id.product_name));
    }

    @Test
    public void reportSendsTheText() {
        Phone.signIn();
        ProductActivity page = open(101);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_report_product));
        ReportFragment report = dialog(page, "reportDialog");
        ((EditText) report.requireView().findViewById(R.id.report_text)).setText("Wrong year");
        report.requireView().findViewById(R.id.report_submit_btn).performClick();
        // The report is checked in the server's stored state rather than in the request log.
        assertTrue(Phone.waitFor(() -> StandInServer.state().optJSONArray("productReports").length() == 1));
        assertEquals("Wrong year", StandInServer.state().optJSONArray("productReports").optJSONObject(0).optString("text"));
    }

    @Test
    public void guestWatchLogsInFirstThenPlays() {
        ActivityController<ProductActivity> card = card(107);
        ProductActivity page = shown(card.get());
        page.findViewById(R.id.product_watch_btn).performClick();
        Intent login = Phone.nextStarted(page);
        assertEquals("com.welmenex.irib.profile.ProfileActivity", login.getComponent().getClassName());
        assertEquals(PendingAction.POR_WATCH_PRODUCT, login.getSerializableExtra("loginReason"));
        // The login intent also carries the string resource that explains why login is asked for.
        assertEquals(R.string.profile_login_reason_watch_product, login.getIntExtra("loginReasonResId", 0));
        Phone.signIn();
        // The same ordinal-plus-one result tells the page to go on and watch after sign-in.
        shadowOf(page).receiveResult(login, PendingAction.POR_WATCH_PRODUCT.ordinal() + 1, null);
        Phone.idle();
        ProductActivity again = shown(card.get());
        // The controller now holds a different activity than the first page, and that new page
        // starts the player by itself.
        assertTrue(again != page);
        assertEquals(PLAYER, Phone.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void freeProductWithOneFilePlaysIt() {
        Phone.signIn();
        Intent player = watch(open(107));
        assertEquals(PLAYER, player.getComponent().getClassName());
        assertEquals("https://player.example/vod/107/360p.mp4", player.getStringExtra("streamLink"));
        // The default here is true, so the check also fails if the extra is missing.
        assertFalse(player.getBooleanExtra("streamIsDemo", true));
    }

    @Test
    public void ownedProductWithSeveralFilesOffersTheChooser() {
        Phone.signIn();
        ProductActivity page = open(103);
        page.findViewById(R.id.product_watch_btn).performClick();
        // Several files bring up a dialog listing them; picking index 1 plays the 480p file.
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.base_list);
        assertEquals(2, files.getCount());
        shadowOf(files).performItemClick(1);
        Intent player = Phone.nextStarted(page);
        assertEquals("https://player.example/vod/103/480p.mp4", player.getStringExtra("streamLink"));
    }

    @Test
    public void unpaidProductPlaysTheDemoThenBuys() {
        Phone.signIn();
        ProductActivity page = open(102);
        page.findViewById(R.id.product_watch_btn).performClick();
        // The demo is started for a result, with product id 102 as its request code.
        ShadowActivity.IntentForResult demo = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(102, demo.requestCode);
        assertEquals("https://player.example/vod/102/demo.mp4", demo.intent.getStringExtra("streamLink"));
        assertTrue(demo.intent.getBooleanExtra("streamIsDemo", false));
        // Returning OK from the demo leads the page straight on to the purchase screen, with type
        // 4 for a product purchase.
        shadowOf(page).receiveResult(demo.intent, Activity.RESULT_OK, null);
        Intent buy = Phone.nextStarted(page);
        assertEquals(PURCHASE, buy.getComponent().getClassName());
        assertEquals(4, buy.getIntExtra("purchaseType", 0));
        assertEquals(102, buy.getIntExtra("productID", 0));
    }

    @Test
    public void premiumShowsTheTicketDialog() {
        Phone.signIn();
        ProductActivity page = open(104);
        page.findViewById(R.id.product_watch_btn).performClick();
        TicketDialog ticket = dialog(page, "ProductTicketDialog");
        assertTrue(((TextView) ticket.requireView().findViewById(R.id.ticket_product_title)).getText().toString().contains("Night Concert"));
        ticket.requireView().findViewById(R.id.ticket_purchase_btn).performClick();
        Intent buy = Phone.nextStarted(page);
        assertEquals(PURCHASE, buy.getComponent().getClassName());
        // Buying from the ticket dialog sends purchase type 1, unlike the type 4 sent after a
        // demo.
        assertEquals(1, buy.getIntExtra("purchaseType", 0));
        assertEquals(104, buy.getIntExtra("productID", 0));
    }

    @Test
    public void bundlePlaysItsStreamAndPackShowsItsGuide() {
        Phone.signIn();
        Intent live = watch(open(105));
        // The bundle plays its live stream directly.
        assertEquals("https://player.example/live/105/index.m3u8", live.getStringExtra("streamLink"));

        ProductActivity pack = open(106);
        pack.findViewById(R.id.product_watch_btn).performClick();
        // The pack shows its guide as the message of a dialog instead of playing.
        TextView guide = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(pack.getString(R.string.product_pack_guide), guide.getText().toString());
    }

    static Intent watch(ProductActivity page) {
        // Clicks watch and returns the intent that was started, for products that play without a
        // chooser or a dialog.
        page.findViewById(R.id.product_watch_btn).performClick();
        return Phone.nextStarted(page);
    }
}
