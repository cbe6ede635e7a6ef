/*
 * Loads the gallery for one product by sending request 41 with the product id from the arguments,
 * or zero when there are none. The cache flag is passed straight through, and results return
 * through the GalleryFragment callbacks this fragment inherits.
 */
package app.product;

import android.os.Bundle;

import ir.yrajabi.BetterActivity;

import app.account2.ApiResponseHandler;
import ui.gallery.GalleryFragment;

import java.util.HashMap;
import java.util.Map;

public class PurchaseFragment extends GalleryFragment {

    @Override
    public void showLoading(boolean cache) {
        showRefreshing();
        int product = 0;
        Bundle args = getArguments();
        if (args != null)
            product = args.getInt("productID");
        Map<String, String> params = new HashMap<>();
        params.put("product", String.valueOf(product));
        ApiResponseHandler handler = new ApiResponseHandler(getActivity(),
                params, 41, this, false);
        handler.fetch(BetterActivity.requestTag, cache, 60);
    }
}
