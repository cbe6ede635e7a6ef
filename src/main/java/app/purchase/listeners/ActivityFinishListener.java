/*
 * Dialog button handler that dismisses the dialog and then finishes the given purchase activity,
 * whichever button was pressed.
 */
package app.purchase.listeners;

import android.content.DialogInterface;

import com.welmenex.irib.market.PurchaseActivity;

public final class ActivityFinishListener implements DialogInterface.OnClickListener {
    public final PurchaseActivity activity;

    public ActivityFinishListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        activity.finish();
    }
}
