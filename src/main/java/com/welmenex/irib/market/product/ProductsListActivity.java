/*
 * Builds a product list screen whose filters live in the shared params object. onCreate fills
 * params in three steps, each able to overwrite the last: intent extras, then query parameters of
 * the intent's data URI, then the query of a search action. It then shows a ProductsFragment built
 * from those params in the container. The search view in the options menu later rewrites
 * params.search and forces a fresh fragment. onStop cancels requests tagged with TAG.
 */
package com.welmenex.irib.market.product;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.tdh.visor.R;

import androidx.fragment.app.FragmentTransaction;

import app.account2.BaseApiRequest;
import app.product.ProductsFragment;

import ir.yrajabi.BetterActivity;

/**
 * Lists products for the given params and lets the user search among them.
 **/
public class ProductsListActivity extends BetterActivity {

    /**
     * Filters passed to every new ProductsFragment; the search listener changes them in place
     * after creation.
     */
    public ListParams params;
    public boolean expandSearch;
    public SearchView searchView;
    public String caption;
    public boolean useCache;
    public String headerImage;

    /**
     * Loads/Reloads products in the Fragment
     * @param reuseExisting
     *          reuses the fragment that is already attached, if there is one;
     *          otherwise a new fragment is created for the current params
     */
    public final void showProducts(boolean reuseExisting) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG);

        ProductsFragment productsFragment;

        // With reuseExisting false, a new fragment is built even if one is attached; after a
        // search submit this is what makes the new term take effect.
        if (!reuseExisting || fragment == null) {
            productsFragment = new ProductsFragment(params,
                    true, useCache);
        }
        else {
            // The cast relies on the fragment under TAG being a ProductsFragment, which is what
            // this method places there.
            productsFragment = (ProductsFragment) fragment;
        }

        @SuppressLint("CommitTransaction")
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container, productsFragment, TAG);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container_ex);

        // This default can be lost when the extras lack "productsParams", since getParcelable then
        // returns null; the null check below restores it.
        params = new ListParams(); // will contain the query string params for loading products

        Bundle rootBundle = getIntent().getExtras();
        if (rootBundle != null) {
            caption = rootBundle.getString("caption");
            params = rootBundle.getParcelable("productsParams");
            expandSearch = rootBundle.getBoolean("expandSearch");
            // useCache defaults to true when the extra is absent, while expandSearch defaults to
            // false.
            useCache = rootBundle.getBoolean("productsUseCache", true);
            headerImage = rootBundle.getString("headerImage"); //not used so far
        }

        // Captions of length 0 or 1 are ignored here and for the search hint alike.
        if (caption != null && caption.length() > 1)
            setTitle(caption);

        if (params == null)
            params = new ListParams();

        // Link parameters override the extras field by field, and a key absent from the URI sets
        // its field to null. If a read throws, fields set before it keep their new values and
        // later ones keep the extras' values.
        Uri appLinkData = getIntent().getData();
        if ( appLinkData != null ) {
            // Extract the query params from the data
            try {
                params.category = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[0]);
                params.noCategory = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[1]);
                params.provider = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[2]);
                params.search = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[3]);
                params.tag = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[4]);
                params.sort = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[5]);
                params.owned = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[6]);
                params.productsInPack = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[7]);
                params.packsOfProduct = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[8]);
                params.minPrice = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[9]);
                params.maxPrice = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[10]);
                params.person = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[11]);
                params.group = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[12]);
                params.favorite = appLinkData.getQueryParameter(ListParams.PARAM_KEYS[13]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs last, so a search action's query beats any search value from extras or a link.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            String query = getIntent().getStringExtra(SearchManager.QUERY);
            params.search = query;
        }
        // Passing true keeps a fragment the FragmentManager already holds under TAG, such as one
        // restored from saved state, instead of building another.
        showProducts(true);
    }

    @Override
    public void onStop()
    {
        // Requests are cancelled whenever the screen stops being visible, not only when it is
        // destroyed.
        super.onStop();
        // Cancel the pending requests tagged for this activity
        BaseApiRequest.cancelRequests(this, TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.search_view, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        if (caption != null && caption.length() > 1) {
            searchView.setQueryHint(getString(R.string.search_in_hint)+" "+caption);
        }

        // Callers such as the provider screen's search action set expandSearch so the field opens
        // straight away.
        if (expandSearch)
            searchMenuItem.expandActionView();

        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The shared params are changed before showProducts(false) builds the
                    // replacement fragment from them.
                    params.search = query;
                    searchView.clearFocus();
                    showProducts(false);

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning true without acting means typing alone never reloads the list;
                    // only a submit does.
                    return true;
                }
            });
        }

        return true;
    }
}
