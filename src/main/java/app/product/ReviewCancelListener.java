package app.product;

import android.view.View;

public final class ReviewCancelListener implements View.OnClickListener {
    public final ReportFragment owner;

    @Override
    public final void onClick(View v) {
        // Cancelling sends nothing to the server.
        owner.dismiss();
    }

    public ReviewCancelListener(ReportFragment fragment) {
	    owner = fragment;
    }
}
