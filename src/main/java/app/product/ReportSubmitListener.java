/*
 * Sends a report about the product with the fragment's text on each tap, with no check on the
 * text, so an empty report is sent as well.
 */
package app.product;

import android.view.View;

import com.welmenex.account.AccountUtils;
import com.welmenex.tdh.visor.R;

import app.account2.ApiResponseHandler;

import java.util.HashMap;

public final class ReportSubmitListener implements View.OnClickListener {
	public final ReportFragment owner;

	@Override
	public final void onClick(View v) {
		HashMap<String, String> params = new HashMap<>();
		params.put("product", String.valueOf(owner.productId));
		params.put("text", owner.reportText.getText().toString());
		
		// Built like the rating submit: parameters pass through AccountUtils.getUserAndToken and
		// the fragment's progress_view goes to the handler.
		new ApiResponseHandler(owner.getContext(), AccountUtils.getUserAndToken(owner.getContext(), params), 42, owner,
				owner.getView().findViewById(R.id.progress_view)).fetch(owner.getTag(), false, 0);
	}

	public ReportSubmitListener(ReportFragment fragment) {
		owner = fragment;
	}
}
