/*
 * Dialog button handler that dismisses the dialog and finishes the given purchase activity,
 * whichever button was pressed.
 */
package app.purchase.listeners;

import android.content.DialogInterface;

import com.welmenex.irib.market.PurchaseActivity;

public class CloseActivityListener implements DialogInterface.OnClickListener
{
    public final PurchaseActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }

    public CloseActivityListener(PurchaseActivity activity) {
        this.activity = activity;
    }
}
