package app.core.common.billing.iab;

import android.os.Handler;

import java.util.List;

/**
 * Consumes purchases on a worker thread, then ends the helper's async operation. Each purchase's
 * result goes to the listener and the done callback runs once at the end, both on the handler's
 * thread; either may be null.
 */
public class ConsumeRequest implements Runnable {
    public final BillingHelper helper;
    public final List<Purchase> purchases;
    public final BillingHelper.ConsumeFinishedListener listener;
    public final Handler handler;
    public final Runnable done;

    public ConsumeRequest(BillingHelper helper, List<Purchase> purchases,
                          BillingHelper.ConsumeFinishedListener listener, Handler handler, Runnable done) {
        this.helper = helper;
        this.purchases = purchases;
        this.listener = listener;
        this.handler = handler;
        this.done = done;
    }

    @Override
    public void run() {
        for (final Purchase purchase : purchases) {
            final IabResult result = helper.consume(purchase);
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }
        helper.flagEndAsync();
        if (done != null)
            handler.post(done);
    }
}
