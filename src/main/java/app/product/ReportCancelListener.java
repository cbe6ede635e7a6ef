/*
 * Click handler for a report dialog's cancel button that dismisses the owning ReportFragment.
 */
package app.product;

import android.view.View;

public final class ReportCancelListener implements View.OnClickListener {
    public final ReportFragment owner;

    @Override
    public final void onClick(View v) {
        // Cancelling sends nothing to the server.
        owner.dismiss();
    }

    public ReportCancelListener(ReportFragment fragment) {
	    owner = fragment;
    }
}
