/*
 * Shows the products of one category and separately fetches the category's own details to fill the
 * toolbar. The category id comes from the "catID" extra, or from a link's "id" query parameter,
 * which wins. onCreate sends the details request and puts a ProductsFragment into the container,
 * filtered by category and by provider when one is set. onSuccess later writes the parsed name and
 * provider into the action bar, and the share and search menu actions read the same categoryData.
 * Requests carry the activity's TAG, so onStop can cancel them.
 */
package com.welmenex.irib.market.category;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welmenex.account.AccountUtils;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.tdh.visor.R;

import app.ui.helpers.AppUtils;
import app.ui.listener.VisorUtils;
import app.catalog.Category;
import app.product.ProductsFragment;
import app.account2.ApiResponseHandler;
import app.account2.BaseApiRequest;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BetterActivity implements ApiResponseHandler.ApiCallback {
    /**
     * Null when neither the extras nor a link supply an id.
     */
    public String categoryId;
    /**
     * Zero means no provider filter; Bundle.getInt returns 0 when "providerID" is missing.
     */
    public int providerId;
    public Category categoryData;
    public ProductsFragment productsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            categoryId = bundle.getString("catID");
            providerId = bundle.getInt("providerID");
            // Caption for the toolbar title
            String caption = bundle.getString("caption");
            if (caption != null)
                getSupportActionBar().setTitle(caption);
        }

        // When opened from a link
        Uri data = getIntent().getData();
        // A link's id replaces any "catID" from the extras, while providerId and caption still
        // come from the extras.
        if (data != null) {
            categoryId = data.getQueryParameter("id");
        }

        // An empty Category is created before the request, so onSuccess and the menu actions
        // always have an object to read, even before any data arrives.
        if (categoryData == null) {
            // Load category details and display on screen
            categoryData = new Category();
            Map<String, String> params = new HashMap<>();
            params.put("cat", categoryId);

            // Request code 0 is the only code this activity sends, which is why onSuccess does not
            // switch on it.
            ApiResponseHandler responseHandler = new ApiResponseHandler(
                    this, AccountUtils.getUserAndToken(this, params), 0, this, false
            );
            responseHandler.fetch(TAG, true, 360);
        }

        FragmentManager fragMan = getSupportFragmentManager();
        Fragment existing = fragMan.findFragmentByTag(TAG);
        // After recreation the FragmentManager still holds the fragment under TAG, so it is reused
        // rather than rebuilt.
        if (existing != null) {
            // Reuse the existing fragment
            productsFragment = (ProductsFragment) existing;
        } else {
            // Load the products inside a fragment
            ListParams productsParams = new ListParams();
            productsParams.category = categoryId;
            if (providerId != 0)
                productsParams.provider = String.valueOf(providerId);

            productsFragment = new ProductsFragment(productsParams, true, true);
        }
        // Show the fragment in the container
        FragmentTransaction transaction = fragMan.beginTransaction();
        transaction.replace(R.id.container, productsFragment, TAG);
        transaction.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending requests sent under TAG, including the details request, so no callback
        // arrives after the activity stops.
        BaseApiRequest.cancelRequests(this, TAG);
    }

    @Override
    public void onSuccess(int reqCode, JSONObject response) {
        try {
            JSONArray categories = response.getJSONArray("cats");
            // Only the first element of "cats" is read. If parsing throws, the title below is
            // still set from whatever the Category holds.
            categoryData.parseJson(this, categories.getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getSupportActionBar().setTitle(categoryData.name);
        // An empty provider leaves the subtitle unchanged.
        if (categoryData.provider.length() > 0)
            getSupportActionBar().setSubtitle(categoryData.provider);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_share_category:
                String shareText = getString(R.string.category_share_text, categoryData.name);
                // The shared text is the localized message followed by a link built from the
                // loaded category id.
                VisorUtils.shareText(this, shareText + "https://catalog.example/cat/?id=" + categoryData.id);
                AppUtils.logShareEvent(firebaseAnalytics, "CATEGORY", categoryData.name, "cat/" + categoryData.id);
                break;
            case R.id.action_search:
                // Open the products list with the search expanded
                Intent intent = new Intent(this, ProductsListActivity.class);

                // The search screen gets only the category filter; providerId is not passed on.
                ListParams params = new ListParams();
                params.category = categoryId;
                intent.putExtra("productsParams", params);
                intent.putExtra("expandSearch", true);
                intent.putExtra("caption", categoryData.name);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean handleOffline(int reqCode) {
        return false;
    }

    @Override
    public boolean onError(int reqCode, boolean requestFailed) {
        return false;
    }
}
