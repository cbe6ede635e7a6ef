/*
 * Closes the activity's chooser dialog and starts playback of the clicked stream file.
 */
package app.product;

import android.view.View;
import android.widget.AdapterView;

import com.welmenex.irib.market.product.ProductActivity;

import app.catalog.StreamFile;

public final class ProductChooserListener implements AdapterView.OnItemClickListener {
	public final ProductActivity activity;
	
	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
		activity.dialog.dismiss();
	    
	    // The adapter must hold StreamFile items, since the item is cast directly.
	    activity.startPlayback((StreamFile) adapterView.getItemAtPosition(i));
	}
	
	public ProductChooserListener(ProductActivity activity) {
		this.activity = activity;
	}
}
