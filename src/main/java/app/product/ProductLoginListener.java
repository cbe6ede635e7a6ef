/*
 * Opens the login screen from the product activity with PendingAction.POR_NONE when the dialog
 * button is pressed, ignoring which button it was.
 */
package app.product;

import android.content.DialogInterface;

import com.welmenex.irib.market.product.ProductActivity;

import app.login.PendingAction;
import app.ui.helpers.AppUtils;

public final class ProductLoginListener implements DialogInterface.OnClickListener {
	public final ProductActivity activity;
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		AppUtils.startLoginActivityWithReason(activity, PendingAction.POR_NONE, null, 100);
	}
	
	public ProductLoginListener(ProductActivity activity) {
		this.activity = activity;
	}
}
