// Stand-in for the app-store in-app billing service (IAB v3 interface; the store app is not here):
// only what this app calls. Behind the connection there is always the stand-in store (StandInStore).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The store's billing service as the app sees it once bound. */
public interface IInAppBillingService extends IInterface {

    /** 0 when the store bills items of this type for this API version. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** RESPONSE_CODE and, when 0, BUY_INTENT: a PendingIntent to the store's purchase screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    /** 0 when the purchase with this token was consumed. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        /** The service behind the binder the store handed over: the stand-in store, whatever binder
         *  (even none) the connection brings, unless the binder is a local service itself. */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder != null) {
                IInterface local = binder.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IInAppBillingService)
                    return (IInAppBillingService) local;
            }
            return StandInStore.SERVICE;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
