// Stand-in for the app store (its billing service and its purchase screen; the store app is not
// here). It answers unpaid: the buyer leaves the store's purchase screen without paying. Only a
// test's own call to setPaidForTests makes it answer a purchase.
package com.android.vending.billing;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/** The store's billing service. */
public final class StandInStore implements IInAppBillingService {

    public static final IInAppBillingService SERVICE = new StandInStore();

    private static volatile boolean paid;

    private StandInStore() {
    }

    /** For tests only: true makes the purchase screen answer a purchase (with the store's signature). */
    public static void setPaidForTests(boolean value) {
        paid = value;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Context context = ActivityThread.currentApplication();
        Intent screen = new Intent(context, PurchaseScreen.class)
                .putExtra("packageName", packageName)
                .putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Nothing was bought unless a test said so: 8 = item not owned.
        return paid ? 0 : 8;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /** The store's purchase screen: it closes at once with the store's answer. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent answer = new Intent();
            if (paid) {
                try {
                    String sku = getIntent().getStringExtra("sku");
                    String data = new JSONObject()
                            .put("orderId", "standin-order-" + sku)
                            .put("packageName", getIntent().getStringExtra("packageName"))
                            .put("productId", sku)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0)
                            .put("developerPayload", getIntent().getStringExtra("developerPayload"))
                            .put("purchaseToken", "standin-token-" + sku)
                            .toString();
                    answer.putExtra("RESPONSE_CODE", 0);
                    answer.putExtra("INAPP_PURCHASE_DATA", data);
                    // The store signs with its own key, which is not here: the signature is a placeholder.
                    answer.putExtra("INAPP_DATA_SIGNATURE",
                            Base64.encodeToString("stand-in store signature".getBytes(), Base64.NO_WRAP));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                setResult(RESULT_OK, answer);
            } else {
                // 1 = the buyer cancelled.
                answer.putExtra("RESPONSE_CODE", 1);
                setResult(RESULT_CANCELED, answer);
            }
            finish();
        }
    }
}
