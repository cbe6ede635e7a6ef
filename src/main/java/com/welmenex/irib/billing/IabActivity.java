/*
 * Base for screens that run In-App Billing. It turns the billing screen's result into an IabResult
 * and, when possible, a Purchase, and hands them to the helper's purchase listener. It records
 * whether the last purchase failed, runs consumes on a background thread, and tears the helper
 * down when the activity is destroyed. Subclasses must set billingHelper before a billing result
 * arrives or a consume is requested, because both read it without a null check. Every listener
 * call casts the helper's purchaseListener to PurchaseActivity, so the listener must be one.
 */
package com.welmenex.irib.billing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;

import com.welmenex.irib.market.PurchaseActivity;

import app.core.common.billing.iab.BillingHelper;
import app.core.common.billing.iab.ConsumeRequest;
import app.core.common.billing.iab.IabResult;
import app.core.common.billing.iab.InventoryHelper;
import app.core.common.billing.iab.Purchase;
import app.core.common.billing.iab.ResourceLoader;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Base activity that holds the In-App Billing helper, handles billing activity results,
 * consumes purchases and releases the helper when destroyed.
 */
public abstract class IabActivity extends BetterActivity
        implements BillingHelper.PurchaseFinishedListener {

    /**
     * The helper instance used to send requests for In-App Billing.
     */
    public BillingHelper billingHelper;
    /**
     * Optional progress dialog; dismissProgress and onDestroy dismiss it only when it is not null.
     */
    public ProgressDialog progressDialog;

    public InventoryHelper inventoryHelper;

    /**
     * Set from the result passed to {@link #onPurchaseFinished}; purchases are only consumed
     * while this is true.
     */
    public boolean purchaseFailed;
    public String pendingSku;

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Activity life cycle handlers

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        String log = "onActivityResult(" + reqCode + "," + resCode + "," + data;
        BillingHelper helper = billingHelper;
        boolean handled = false;
        // Only results carrying the helper's own request code are parsed here; any other code
        // skips to the unhandled branch at the end.
        if (reqCode == helper.requestCode) {
            // Stops early if the helper was disposed or never set up, then calls flagEndAsync
            // before any listener is told the outcome.
            helper.checkNotDisposed();
            helper.checkSetupDone("handleActivityResult");
            helper.flagEndAsync();

            // A null Intent is reported as error -1002 with no purchase.
            if (data == null) {
                IabResult result = new IabResult(-1002, "Null data in IAB result");
                if (helper.purchaseListener != null) {
                    ((PurchaseActivity) helper.purchaseListener).onIabPurchaseFinished(result, null);
                }
            } else {
                // The response code may come as an Integer or a Long
                Object responseCodeExtra = data.getExtras().get("RESPONSE_CODE");
                int responseCode;
                // A missing code counts as 0, which is the success value tested below. A Long is
                // narrowed to int, so Long 7 becomes 7. Any other type aborts with a
                // RuntimeException.
                if (responseCodeExtra == null) {
                    responseCode = 0;
                } else if (responseCodeExtra instanceof Integer) {
                    responseCode = (Integer) responseCodeExtra;
                } else if (responseCodeExtra instanceof Long) {
                    responseCode = (int) ((Long) responseCodeExtra).longValue();
                } else {
                    responseCodeExtra.getClass().getName();
                    throw new RuntimeException("Unexpected type for intent response code: "
                            + responseCodeExtra.getClass().getName());
                }

                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // Success needs both RESULT_OK and response code 0. For example, RESULT_OK with
                // code 1 goes to the failure branch and is reported with that code 1.
                if (resCode == RESULT_OK && responseCode == 0) {
                    new StringBuilder("Extras: ").append(data.getExtras()).toString();
                    String itemType = helper.purchasingItemType;
                    // Both the purchase JSON and its signature must be present; if either is null
                    // the result is -1008.
                    if (purchaseData != null && dataSignature != null) {
                        try {
                            // Parsing the JSON can throw JSONException, which is reported as -1002
                            // with no purchase.
                            Purchase purchase = new Purchase(itemType, purchaseData, dataSignature);
                            String sku = purchase.sku;
                            // The signature is checked against the helper's public key. On a
                            // mismatch the listener still receives the parsed purchase, but with
                            // error -1003.
                            if (!app.ui.helpers.AppUtils.verifySignature(helper.publicKey, purchaseData, dataSignature)) {
                                IabResult result = new IabResult(-1003,
                                        "Signature verification failed for sku " + sku);
                                if (helper.purchaseListener != null) {
                                    ((PurchaseActivity) helper.purchaseListener).onIabPurchaseFinished(result, purchase);
                                }
                            } else if (helper.purchaseListener != null) {
                                IabResult result = new IabResult(0, "Success");
                                ((PurchaseActivity) helper.purchaseListener).onIabPurchaseFinished(result, purchase);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            IabResult result = new IabResult(-1002, "Failed to parse purchase data.");
                            if (helper.purchaseListener != null) {
                                ((PurchaseActivity) helper.purchaseListener).onIabPurchaseFinished(result, null);
                            }
                        }
                    } else {
                        data.getExtras().toString();
                        IabResult result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
                        if (helper.purchaseListener != null) {
                            ((PurchaseActivity) helper.purchaseListener).onIabPurchaseFinished(result, null);
                        }
                    }
                } else {
                    BillingHelper.getResponseDesc(responseCode);
                    // With a nonzero response code, the error keeps that code under RESULT_OK,
                    // becomes -1005 on RESULT_CANCELED, and becomes -1006 for any other result
                    // code.
                    if (resCode == RESULT_OK) {
                        if (helper.purchaseListener != null) {
                            IabResult result = new IabResult(responseCode, "Problem purchashing item.");
                            ((PurchaseActivity) helper.purchaseListener).onIabPurchaseFinished(result, null);
                        }
                    } else if (resCode == RESULT_CANCELED) {
                        IabResult result = new IabResult(-1005, "User canceled.");
                        if (helper.purchaseListener != null) {
                            ((PurchaseActivity) helper.purchaseListener).onIabPurchaseFinished(result, null);
                        }
                    } else {
                        IabResult result = new IabResult(-1006, "Unknown purchase response.");
                        if (helper.purchaseListener != null) {
                            ((PurchaseActivity) helper.purchaseListener).onIabPurchaseFinished(result, null);
                        }
                    }
                }
            }
            // Set for every result with the helper's request code, whatever outcome was reported.
            handled = true;
        }

        if (!handled) {
            super.onActivityResult(reqCode, resCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed first so it is not left attached to a finishing activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();

        if (billingHelper != null) {
            // Release the billing service connection and the helper's references.
            billingHelper.setupDone = false;
            try {
                ServiceConnection serviceConnection = billingHelper.serviceConnection;
                if (serviceConnection != null) {
                    Context context = billingHelper.context;
                    if (context != null) {
                        context.unbindService(serviceConnection);
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // The context, connection, service and listener references are dropped, so the helper
            // keeps nothing from this activity once it is destroyed.
            billingHelper.disposed = true;
            billingHelper.context = null;
            billingHelper.serviceConnection = null;
            billingHelper.service = null;
            billingHelper.purchaseListener = null;
        }
        billingHelper = null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Billing helpers

    public void dismissProgress(boolean success, ResourceLoader.Callback resourceCallback) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPurchaseFinished(IabResult result, ResourceLoader.Callback resourceCallback) {
        // The result's isFailure decides purchaseFailed, which is the only gate in
        // consumePurchase.
        purchaseFailed = result.isFailure();
    }

    public void consumePurchase(Purchase purchase, BillingHelper.ConsumeFinishedListener listener) {
        // A consume starts only while purchaseFailed is set; otherwise the call does nothing.
        if (purchaseFailed) {
            BillingHelper helper = billingHelper;
            helper.checkNotDisposed();
            helper.checkSetupDone("consume");
            // The single purchase is wrapped in a one-element list for ConsumeRequest.
            ArrayList<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread. flagStartAsync is called before the
            // background thread starts.
            Handler handler = new Handler();
            helper.flagStartAsync("consume");
            // Consume on a background thread.
            new Thread(new ConsumeRequest(helper, purchases, null, handler, null)).start();
        }
    }

    public BillingHelper.QueryInventoryListener queryListener = new BillingHelper.QueryInventoryListener() {
    };
}
