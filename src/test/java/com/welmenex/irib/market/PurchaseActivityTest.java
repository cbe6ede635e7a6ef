/*
 * Drives the purchase screen through Robolectric as its three openers start it: the product page,
 * AppUtils for a provider, and a bare add-credit intent. For each opener it checks the
 * getpaymentmethods request that opener sends. Later tests take the screen through a gateway and
 * through the store, and check that an unpaid or refused purchase ends cancelled with no bazaarpay
 * request. Every test starts signed in on a freshly booted Phone. follow, dialog and buyFromStore
 * chain together, so a test can wait for the method dialog, pick a store SKU and hand the store's
 * answer back to the screen.
 */
package com.welmenex.irib.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.android.vending.billing.StandInStore;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ui.helpers.AppUtils;
import app.ui.listener.VisorUtils;
import standin.StandInServer;
import testsupport.Phone;

/** The purchase screen as its openers start it; the pay page and the store answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Before
    public void setUp() {
        // Boot comes before sign-in, and every test in this class runs signed in.
        Phone.boot();
        Phone.signIn();
    }

    @After
    public void tearDown() {
        // The paid flag is cleared before shutdown because
        // paidStorePurchaseIsRefusedAtTheSignatureCheck turns it on through a static setter, and
        // it would otherwise carry into the next test.
        StandInStore.setPaidForTests(false);
        Phone.shutdown();
    }

    /** Opens the purchase screen as the opener asked and waits for the dialog listing the gateways. */
    static PurchaseActivity follow(Intent started) {
        // The cast holds because the opener's intent names PurchaseActivity. Waiting for the
        // choose-method dialog means the payment methods have arrived, so callers can read the
        // getpaymentmethods request straight away.
        PurchaseActivity screen = (PurchaseActivity) Phone.open(started);
        dialog(R.string.purchase_choose_method);
        return screen;
    }

    /**
     * Opens a product page by id alone and waits until the product and its name have loaded, so
     * purchaseProduct has a product to buy.
     */
    static ProductActivity productPage(int id) {
        Intent intent = new Intent(Phone.context(), ProductActivity.class).putExtra("productID", id);
        ProductActivity page = Phone.launch(ProductActivity.class, intent);
        assertTrue(Phone.waitFor(() -> page.product != null && page.product.name != null));
        return page;
    }

    static AlertDialog dialog(int titleOrMessage) {
        // Matching either the title or the message lets one helper serve dialogs titled with the
        // text and dialogs that show it as their message. The resource text also becomes the
        // assertion message if the wait fails.
        String text = Phone.context().getString(titleOrMessage);
        assertTrue(text, Phone.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle()))
                    || text.equals(String.valueOf(shadowOf(d).getMessage())));
        }));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads one parameter of the first recorded request to the endpoint. It yields null when that
     * request lacked the key, which openFromProvider relies on to show that no product was sent.
     */
    static String sent(String endpoint, String key) {
        return StandInServer.requests(endpoint).get(0).params.get(key);
    }

    /** Chooses a store and its first SKU; the store's purchase screen answers. */
    static Activity buyFromStore(PurchaseActivity screen) {
        // Picks the store at position 1 of the method list and the first SKU. The store is started
        // through an IntentSender, hence the wait on the last intent-sender request.
        shadowOf(dialog(R.string.purchase_choose_method)).clickOnItem(1);
        shadowOf(dialog(R.string.purchase_choose_sku)).clickOnItem(0);
        assertTrue(Phone.waitFor(() -> shadowOf(screen).getLastIntentSenderRequest() != null));
        // Brings up the store's screen, which answers OK or cancelled according to StandInStore's
        // paid flag.
        Activity store = Phone.follow(null);
        // Robolectric does not route the store's result back by itself, so it is delivered by
        // hand. It carries the request code the screen used, which lets the screen match it to its
        // store request.
        shadowOf(screen).callOnActivityResult(shadowOf(screen).getLastIntentSenderRequest().requestCode,
                shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        return store;
    }

    @Test
    public void openFromProduct() {
        ProductActivity page = productPage(102);
        // purchaseProduct starts the purchase screen from the page, and Phone.nextStarted hands
        // over that intent so follow can open it.
        page.purchaseProduct();
        PurchaseActivity screen = follow(Phone.nextStarted(page));
        // A purchase opened from a product page sends type 4 together with the product id.
        assertEquals("4", sent("getpaymentmethods", "type"));
        assertEquals("102", sent("getpaymentmethods", "product"));
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getCount());
        // Digits are localized the same way the screen writes them, so the expected 25,000 matches
        // whatever digit script the locale uses.
        String price = VisorUtils.localizeDigits(screen, "25,000");
        assertTrue(screen.summaryText.getText().toString().contains(price));
    }

    @Test
    public void openFromProvider() {
        Activity provider = Robolectric.buildActivity(Activity.class).setup().get();
        // The call is made from a bare Activity, as any provider screen would make it. The request
        // then carries a provider and no product.
        AppUtils.startPurchaseActivity(provider, 3, 0, 101);
        follow(Phone.nextStarted(provider));
        assertEquals("3", sent("getpaymentmethods", "provider"));
        assertNull(sent("getpaymentmethods", "product"));
    }

    @Test
    public void openFromAddCredit() {
        // Only purchaseType 2 is given, so this add-credit purchase names no product and no
        // provider.
        Intent intent = new Intent(Phone.context(), PurchaseActivity.class).putExtra("purchaseType", 2);
        Phone.launch(PurchaseActivity.class, intent);
        dialog(R.string.purchase_choose_method);
        assertEquals("2", sent("getpaymentmethods", "type"));
    }

    @Test
    public void gatewayOpensThePayLinkWhichStaysUnpaid() {
        ProductActivity page = productPage(102);
        page.purchaseProduct();
        Intent opened = Phone.nextStarted(page);
        PurchaseActivity screen = follow(opened);
        // Drains every recorded start-for-result, so the peek below can only see the one that the
        // gateway choice makes.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) // the opener's start of this screen
            continue;
        // Item 0 of the method list is the gateway that opens the pay link.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(Phone.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        Intent tab = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(tab.getDataString().startsWith("https://service.example/pay/"));
        // A cancelled result is what the screen receives when the user comes back from the pay
        // page without paying.
        shadowOf(screen).receiveResult(tab, Activity.RESULT_CANCELED, null);
        dialog(R.string.purchase_not_paid).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // The count covers every tcipay request of the flow. It is read after idling, so none is
        // still pending.
        assertEquals(2, StandInServer.requests("tcipay").size());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Product loads are counted before the result is passed back, so the wait below can only
        // succeed on a fresh load.
        int loads = StandInServer.requests("getproduct.json").size();
        // Hands the screen's cancelled result to the product page under the intent that opened the
        // screen. The page is expected to reload its product in answer.
        shadowOf(page).receiveResult(opened, shadowOf(screen).getResultCode(), null);
        assertTrue(Phone.waitFor(() -> StandInServer.requests("getproduct.json").size() > loads));
    }

    @Test
    public void skuBoughtFromTheStoreStaysUnpaid() {
        Intent intent = new Intent(Phone.context(), PurchaseActivity.class).putExtra("purchaseType", 2);
        PurchaseActivity screen = Phone.launch(PurchaseActivity.class, intent);
        // The store answers cancelled because the paid flag is off, and the screen shows its
        // cancelled dialog.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buyFromStore(screen)).getResultCode());
        dialog(R.string.purchase_cancelled);
        assertTrue(StandInServer.requests("bazaarpay").isEmpty());
    }

    @Test
    public void paidStorePurchaseIsRefusedAtTheSignatureCheck() {
        // Makes the store answer paid, so only the screen's own check can stop the purchase.
        StandInStore.setPaidForTests(true);
        Intent intent = new Intent(Phone.context(), PurchaseActivity.class).putExtra("purchaseType", 2);
        PurchaseActivity screen = Phone.launch(PurchaseActivity.class, intent);
        // The billing helper holds no public key. With it missing, the test expects the store's
        // paid answer to be refused rather than confirmed.
        assertNull(screen.billingHelper.publicKey);
        assertEquals(Activity.RESULT_OK, shadowOf(buyFromStore(screen)).getResultCode());
        dialog(R.string.purchase_failed);
        assertTrue(StandInServer.requests("bazaarpay").isEmpty());
        // The screen finishes cancelled even though the store answered OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
