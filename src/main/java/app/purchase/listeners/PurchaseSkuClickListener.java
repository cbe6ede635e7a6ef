/*
 * Handles a choice in a list dialog: the clicked index selects a Sku from skus, and a purchase of
 * that Sku's id is submitted.
 */
package app.purchase.listeners;

import android.content.DialogInterface;

import com.welmenex.irib.market.PurchaseActivity;

import app.billing.model.Sku;

import java.util.List;

public class PurchaseSkuClickListener implements DialogInterface.OnClickListener
{
    public final PurchaseActivity activity;
    public final List skus;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The list order must match the dialog's entries; an out-of-range index or a non-Sku
        // element throws.
        activity.submitPurchase(((Sku) skus.get(which)).id);
    }

    public PurchaseSkuClickListener(PurchaseActivity activity, List skus) {
        this.activity = activity;
        this.skus = skus;
    }
}
