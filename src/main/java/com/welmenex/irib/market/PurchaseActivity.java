package com.welmenex.irib.market;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welmenex.account.AccountUtils;
import com.welmenex.irib.billing.IabActivity;
import com.welmenex.tdh.visor.R;

import app.account2.ApiResponseHandler;
import app.billing.GatewayAdapter;
import app.billing.SkuAdapter;
import app.billing.model.PurchaseItem;
import app.billing.model.Sku;
import app.core.common.billing.iab.BillingHelper;
import app.core.common.billing.iab.IabResult;
import app.core.common.billing.iab.Purchase;
import app.core.common.billing.iab.ResourceLoader;
import app.purchase.listeners.ActivityFinishListener;
import app.purchase.listeners.CloseActivityListener;
import app.purchase.listeners.PurchaseItemClickListener;
import app.purchase.listeners.PurchaseSkuClickListener;
import app.support.MarketLauncher;
import app.ui.listener.VisorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Buys a product ticket (purchaseType 1), credit (2), or a product, a provider or the full
 * subscription (4); extras productID, providerID, canGift. The server lists the payment methods
 * (request 18). A bank gateway opens the pay link of its pay request in a custom tab and, on
 * return, asks the second request of the pair whether the payment was made. A store sells one of
 * the store SKUs (30) through in-app billing; the store's purchase is then sent to the store's pay
 * request. RESULT_OK goes back to the opener only when a payment was confirmed.
 */
public class PurchaseActivity extends IabActivity implements ApiResponseHandler.ApiCallback {
    public static final int BANK_REQUEST = 1001;
    public static final int STORE_REQUEST = 1002;

    public int purchaseType;
    public int productID;
    public int providerID;
    public boolean canGift;

    public List<PurchaseItem> methods = new ArrayList<>();
    public List<Sku> skus = new ArrayList<>();
    /** The chosen payment method. */
    public PurchaseItem method;
    /** The server's reference of the open bank payment. */
    public String payRef;
    /** The store purchase sent to the server. */
    public Purchase purchase;

    public TextView summaryText;
    public View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        Intent intent = getIntent();
        purchaseType = intent.getIntExtra("purchaseType", 0);
        productID = intent.getIntExtra("productID", 0);
        providerID = intent.getIntExtra("providerID", 0);
        // Openers that forbid gifts say so; the others leave it open.
        canGift = intent.getBooleanExtra("canGift", true);

        summaryText = findViewById(R.id.purchase_summary);
        progressView = findViewById(R.id.purchase_progress);
        summaryText.setText(purchaseType == 2 ? R.string.purchase_type_credit
                : productID != 0 ? R.string.purchase_type_product : R.string.purchase_type_subscription);

        // IabActivity.onActivityResult reads the helper before any check, so it exists from the start.
        billingHelper = new BillingHelper(this);
        request(18, new HashMap<String, String>());
    }

    /** Sends a payment request with what is being bought and the user's token. */
    public void request(int requestCode, Map<String, String> params) {
        params.put("type", String.valueOf(purchaseType));
        if (productID != 0)
            params.put("product", String.valueOf(productID));
        if (providerID != 0)
            params.put("provider", String.valueOf(providerID));
        params.put("cangift", canGift ? "1" : "0");
        new ApiResponseHandler(this, AccountUtils.getUserAndToken(this, params), requestCode, this, progressView)
                .fetch(TAG, false, 0);
    }

    public void showMethods() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.purchase_choose_method)
                .setAdapter(new GatewayAdapter(this, methods), new PurchaseItemClickListener(this, methods))
                .setNegativeButton(R.string.dialog_cancel, new CloseActivityListener(this))
                .setCancelable(false)
                .show();
    }

    public void showSkus() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.purchase_choose_sku)
                .setAdapter(new SkuAdapter(this, skus), new PurchaseSkuClickListener(this, skus))
                .setNegativeButton(R.string.dialog_cancel, new CloseActivityListener(this))
                .setCancelable(false)
                .show();
    }

    /** Tells the outcome; its button closes the screen. */
    public void showOutcome(int messageRes) {
        if (isFinishing())
            return;
        showDialog(this, 0, messageRes, R.string.dialog_ok, 0, 0,
                new ActivityFinishListener(this), null, null, false);
    }

    public void startPaymentMethod(PurchaseItem item) {
        method = item;
        if (item.type == PurchaseItem.Type.BANK)
            request(item.type.payRequest, new HashMap<String, String>());
        else if (item.type.store != null)
            request(30, new HashMap<String, String>());
        else
            showOutcome(R.string.purchase_method_unavailable);
    }

    public void submitPurchase(String sku) {
        String storePackage = MarketLauncher.MARKET_PACKAGES[method.type.store.ordinal()];
        billingHelper.launchPurchaseFlow(this, storePackage, sku, STORE_REQUEST, this, "");
    }

    /** The store's answer (from IabActivity.onActivityResult) or a failure before the store answered. */
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isFailure()) {
            showOutcome(result.response == -1005 || result.response == 1
                    ? R.string.purchase_cancelled : R.string.purchase_failed);
            return;
        }
        this.purchase = purchase;
        Map<String, String> params = new HashMap<>();
        params.put("sku", purchase.sku);
        params.put("purchaseToken", purchase.token);
        request(method.type.payRequest, params);
    }

    @Override
    public void onPurchaseFinished(IabResult result, ResourceLoader.Callback resourceCallback) {
        super.onPurchaseFinished(result, resourceCallback);
        if (result.isFailure())
            onIabPurchaseFinished(result, null);
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // The custom tab brings no answer: the server is asked whether the payment was made.
        if (reqCode == BANK_REQUEST && method != null && payRef != null) {
            Map<String, String> params = new HashMap<>();
            params.put("ref", payRef);
            request(method.type.payRequest + 1, params);
        }
    }

    public void paid() {
        setResult(RESULT_OK);
        showOutcome(R.string.purchase_done);
    }

    @Override
    public void onSuccess(int requestCode, JSONObject response) {
        if (requestCode == 18) {
            methods.clear();
            JSONArray list = response.optJSONArray("methods");
            for (int i = 0; list != null && i < list.length(); i++) {
                PurchaseItem item = PurchaseItem.parseJson(list.optJSONObject(i));
                if (item.type != null)
                    methods.add(item);
            }
            int price = response.optInt("price");
            if (price > 0)
                summaryText.append("\n" + getString(R.string.purchase_price,
                        VisorUtils.localizeDigits(this, String.format(Locale.US, "%,d", price))));
            if (methods.isEmpty())
                showOutcome(R.string.purchase_no_methods);
            else
                showMethods();
        } else if (requestCode == 30) {
            skus.clear();
            JSONArray list = response.optJSONArray("skus");
            for (int i = 0; list != null && i < list.length(); i++)
                skus.add(Sku.parseJson(list.optJSONObject(i)));
            if (skus.isEmpty())
                showOutcome(R.string.purchase_method_unavailable);
            else
                showSkus();
        } else if (method != null && requestCode == method.type.payRequest) {
            if (method.type == PurchaseItem.Type.BANK) {
                payRef = response.optString("ref");
                VisorUtils.openCustomTab(this, response.optString("link"), BANK_REQUEST);
            } else {
                // The server accepted the store purchase; it is handed to IabActivity.consumePurchase.
                consumePurchase(purchase, null);
                paid();
            }
        } else if (method != null && requestCode == method.type.payRequest + 1) {
            paid();
        }
    }

    @Override
    public boolean onError(int requestCode, boolean hasConnection) {
        if (method != null && method.type == PurchaseItem.Type.BANK && requestCode == method.type.payRequest + 1)
            showOutcome(R.string.purchase_not_paid);
        else
            showOutcome(R.string.purchase_failed);
        return false;
    }

    @Override
    public boolean handleOffline(int requestCode) {
        showOutcome(R.string.purchase_failed);
        return false;
    }
}
