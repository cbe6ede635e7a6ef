/*
 * Logs out from a dialog button: deletes the stored account token for the product activity, then
 * calls the activity's onLoggedOut.
 */
package app.product;

import android.content.DialogInterface;

import com.welmenex.account.AccountUtils;
import com.welmenex.irib.market.product.ProductActivity;

public final class ProductLogoutListener implements DialogInterface.OnClickListener {
	public final ProductActivity activity;
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		AccountUtils.deleteToken(activity);
		// Runs after deleteToken, so the token is already gone when onLoggedOut runs.
		activity.onLoggedOut();
	}
	
	public ProductLogoutListener(ProductActivity activity) {
		this.activity = activity;
	}
}
