/*
 * Fades the product toolbar title in as the app bar collapses past a given offset.
 */
package app.product;

import com.google.android.material.appbar.AppBarLayout;
import com.welmenex.irib.market.product.ProductActivity;

public final class ProductTitleFadeListener implements AppBarLayout.OnOffsetChangedListener {
    public final ProductActivity activity;
    public final int offset;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // the title stays hidden until the app bar has scrolled past the offset, then fades in
        if (verticalOffset > -offset) {
            activity.toolbarTitle.setAlpha(0.0F);
        } else {
            // verticalOffset drops below 0 while collapsing. Example: offset 100, scroll range
            // 400, verticalOffset -200 gives 100/400 = 0.25 and alpha 0.5; -300 gives alpha 1.0.
            float fraction = (float) Math.abs(verticalOffset + offset) / appBarLayout.getTotalScrollRange();
            activity.toolbarTitle.setAlpha(fraction * 2.0F);
        }
    }

    public ProductTitleFadeListener(ProductActivity activity, int offset) {
	    this.activity = activity;
	    this.offset = offset;
    }
}
