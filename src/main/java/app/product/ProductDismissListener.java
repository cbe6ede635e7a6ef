/*
 * Stops an adapter's once-a-second progress timer when its dialog is dismissed.
 */
package app.product;

import android.content.DialogInterface;

public final class ProductDismissListener implements DialogInterface.OnDismissListener {
    public final ProductFilesAdapter adapter;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        adapter.timer.cancel();
        // After cancel the timer takes no new tasks, so refreshing cannot resume for this adapter.
        adapter.timer.purge();
    }

    public ProductDismissListener(ProductFilesAdapter adapter) {
	    this.adapter = adapter;
    }
}
