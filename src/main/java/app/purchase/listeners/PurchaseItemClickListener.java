/*
 * Handles a choice in a list dialog: the clicked index selects a PurchaseItem from items, the
 * dialog is dismissed, and payment starts for that item.
 */
package app.purchase.listeners;

import android.content.DialogInterface;

import com.welmenex.irib.market.PurchaseActivity;

import app.billing.model.PurchaseItem;

import java.util.List;

public class PurchaseItemClickListener implements DialogInterface.OnClickListener
{
    public final PurchaseActivity activity;
    public final List items;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The index must match the dialog's entries in order; an out-of-range index or a
        // non-PurchaseItem element throws.
        activity.startPaymentMethod((PurchaseItem) items.get(which));
    }

    public PurchaseItemClickListener(PurchaseActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }
}
