/*
 * Drives a purchase through a store's billing service in three steps. launchPurchaseFlow binds and
 * checks support once, launch gets a buy intent and starts it for a result, and consume later
 * spends a purchase token on a worker thread. setupDone and asyncInProgress are shared state:
 * setupDone lets later flows skip binding, and asyncInProgress blocks a second launch while one is
 * open. Every failure before the store's screen goes through report.
 */
package app.core.common.billing.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Talks to a store's in-app billing service (API version 3): binds to it, starts the store's
 * purchase screen and consumes purchases. The purchase screen's answer arrives in the activity's
 * onActivityResult (IabActivity); failures before that screen go to {@link #purchaseListener}.
 */
public class BillingHelper {
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    public int requestCode;
    public PurchaseFinishedListener purchaseListener;
    public String purchasingItemType;
    /** The store's public key for checking purchase signatures (Base64); the code sets none. */
    public String publicKey;
    /**
     * Set only after isBillingSupported answers 0. Until then each launchPurchaseFlow binds again
     * and consume throws.
     */
    public boolean setupDone;
    public ServiceConnection serviceConnection;
    public Context context;
    public boolean disposed;
    public IInAppBillingService service;
    /**
     * Set by flagStartAsync in launch. It is cleared on launch's failure paths and by
     * ConsumeRequest, but not when the purchase screen starts.
     */
    public boolean asyncInProgress;
    public String asyncOperation = "";

    /** Told how a purchase flow ended when it ends before the store's purchase screen answers. */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, ResourceLoader.Callback resourceCallback);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Told when an inventory query ends. */
    public interface QueryInventoryListener {
    }

    public BillingHelper(Context context) {
        // The application context is kept so that the service binding holds no reference to a
        // short-lived activity.
        this.context = context.getApplicationContext();
    }

    public void checkNotDisposed() {
        if (disposed)
            throw new IllegalStateException("The billing helper was disposed of.");
    }

    public void checkSetupDone(String operation) {
        if (!setupDone)
            throw new IllegalStateException("The billing helper is not set up; cannot " + operation + ".");
    }

    public void flagStartAsync(String operation) {
        if (asyncInProgress)
            throw new IllegalStateException("Cannot start " + operation + " while " + asyncOperation + " runs.");
        asyncOperation = operation;
        asyncInProgress = true;
    }

    public void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * Binds to the store's billing service in the given package (once), then opens the store's
     * purchase screen for the item, started for requestCode.
     */
    public void launchPurchaseFlow(final Activity activity, String storePackage, final String sku, final int requestCode,
                                   PurchaseFinishedListener listener, final String payload) {
        checkNotDisposed();
        // The listener is replaced on every call, so report reaches the caller of the latest flow.
        purchaseListener = listener;
        if (setupDone) {
            launch(activity, sku, requestCode, payload);
            return;
        }
        // An earlier connection that never finished setup is unbound before a new one is made, so
        // old bindings do not pile up.
        if (serviceConnection != null)
            context.unbindService(serviceConnection);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after the helper was disposed of is ignored, so
                // nothing is launched.
                if (disposed)
                    return;
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // A null binder counts as 3 ("Billing unavailable") and a RemoteException as
                    // -1001 ("Remote exception during initialization"). Both take the report path
                    // below.
                    response = service == null ? 3 : service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = -1001;
                }
                if (response != 0) {
                    report(new IabResult(response, "In-app billing is not available."));
                    return;
                }
                // Marked done only on response 0, so a failed check leaves setup to be tried again
                // on the next call.
                setupDone = true;
                launch(activity, sku, requestCode, payload);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent(BIND_ACTION).setPackage(storePackage);
        // If binding cannot start, no connection callback will come, so the failure is reported
        // here with response 3.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            report(new IabResult(3, "The store's billing service is not available."));
        }
    }

    public void launch(Activity activity, String sku, int requestCode, String payload) {
        // Requires a bound service, which setupDone indicates. Each failure path below ends the
        // async mark again, so a failed launch does not block the next one.
        flagStartAsync("launchPurchaseFlow");
        this.requestCode = requestCode;
        purchasingItemType = ITEM_TYPE_INAPP;
        try {
            Bundle buyIntent = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            // Any non-zero code ends the flow. For example, 7 is reported as "Unable to buy the
            // item. (response: 7:Item already owned)".
            int response = buyIntent.getInt("RESPONSE_CODE");
            if (response != 0) {
                flagEndAsync();
                report(new IabResult(response, "Unable to buy the item."));
                return;
            }
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            report(new IabResult(-1004, "Failed to send the purchase intent."));
        } catch (RemoteException e) {
            flagEndAsync();
            report(new IabResult(-1001, "Remote exception while starting the purchase."));
        }
    }

    /** Consumes one purchase with the store; called on a worker thread by ConsumeRequest. */
    public IabResult consume(Purchase purchase) {
        checkNotDisposed();
        checkSetupDone("consume");
        // A null or empty token is never sent to the store. Its code -1007 maps to helper[-1001 -
        // (-1007)] = helper[6], "Missing token".
        if (purchase.token == null || purchase.token.isEmpty())
            return new IabResult(-1007, "No purchase token for sku " + purchase.sku);
        try {
            // The store's code passes through unchanged, so 8 reads as "Item not owned".
            int response = service.consumePurchase(3, context.getPackageName(), purchase.token);
            return new IabResult(response, response == 0 ? "Consumed sku " + purchase.sku
                    : "Error consuming sku " + purchase.sku);
        } catch (RemoteException e) {
            return new IabResult(-1001, "Remote exception while consuming sku " + purchase.sku);
        }
    }

    public void report(IabResult result) {
        // With no listener set, failures are dropped. The second argument is always null here.
        if (purchaseListener != null)
            purchaseListener.onPurchaseFinished(result, null);
    }

    /** A text for a store response code (0 to 8) or one of the helper's own codes (-1001 to -1008). */
    public static String getResponseDesc(int code) {
        String[] store = {"OK", "User canceled", "Unknown", "Billing unavailable", "Item unavailable",
                "Developer error", "Error", "Item already owned", "Item not owned"};
        String[] helper = {"Remote exception during initialization", "Bad response received",
                "Purchase signature verification failed", "Send intent failed", "User cancelled",
                "Unknown purchase response", "Missing token", "Unknown error"};
        if (code >= 0 && code < store.length)
            return code + ":" + store[code];
        // Accepts -1001 down to -1008, that is -1000 minus the eight helper texts. The index -1001
        // - code maps -1001 to 0 and -1008 to 7. Anything else, such as 9 or -1000, gets "Unknown
        // response".
        if (code <= -1001 && code >= -1000 - helper.length)
            return code + ":" + helper[-1001 - code];
        return code + ":Unknown response";
    }
}
