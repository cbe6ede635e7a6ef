/*
 * Lists persons in a fragment and lets the user search them from the action bar. onCreate shows
 * the full list, reusing the fragment already held under TAG after recreation. Each submitted
 * query replaces it with a new fragment that gets the query as its "search" argument. Search runs
 * only on submit, not while typing, and each submit is logged as a "search" analytics event.
 */
package com.welmenex.irib.market.person;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welmenex.tdh.visor.R;

import app.person.PersonListFragment;
import app.account2.BaseApiRequest;

import ir.yrajabi.BetterActivity;

public class PersonsListActivity extends BetterActivity {
    /**
     * Set from the "expandSearch" extra. When true, the search item opens expanded as soon as the
     * menu is built.
     */
    public boolean expandSearch;
    public SearchView searchView;

    @Override
    public void onStop() {
        super.onStop();
        BaseApiRequest.cancelRequests(this, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_persons);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            expandSearch = extras.getBoolean("expandSearch");
        }

        // Load and show the persons list
        showPersonsFragment(true, "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_view, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchItem.getActionView();
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // With iconified-by-default off, the field shows in full rather than as an icon whenever
        // the action view is shown.
        searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
        if (expandSearch)
            searchItem.expandActionView();

        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // Returning true marks each text change as handled, so nothing runs per keystroke.
                @Override
                public boolean onQueryTextChange(String newText) {
                    // No real-time search
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Clearing focus dismisses the keyboard before the new results load.
                    searchView.clearFocus();
                    // restoreLast is false, so a new fragment is always built and each query
                    // replaces the previous results.
                    showPersonsFragment(false, query);
                    Bundle bundle = new Bundle();
                    bundle.putString("search_term", query);
                    firebaseAnalytics.logEvent("search", bundle);
                    return true;
                }
            });
        }

        return true;
    }

    /**
     * restoreLast true keeps a fragment the FragmentManager restored under TAG, whatever search is
     * passed. The search must not be null, because its length is read.
     */
    public final void showPersonsFragment(boolean restoreLast, String search) {
        FragmentManager fragMan = getSupportFragmentManager();
        Fragment existing = fragMan.findFragmentByTag(TAG);

        PersonListFragment personFragment;
        if (restoreLast && existing != null) {
            // Reuse the existing fragment
            personFragment = (PersonListFragment) existing;
        } else {
            // Create a new fragment
            personFragment = new PersonListFragment();
            // Pass search parameters to the fragment using Bundle
            Bundle args = new Bundle();
            // An empty string asks the fragment for the full list through "personFullList" instead
            // of a search.
            if (search.length() > 0)
                args.putString("search", search);
            else
                args.putBoolean("personFullList", true);

            personFragment.setArguments(args);
        }

        // Show the fragment in the list container
        FragmentTransaction transaction = fragMan.beginTransaction();
        // Tagging with TAG lets a later call with restoreLast true find and reuse this fragment.
        transaction.replace(R.id.persons_list, personFragment, TAG);
        transaction.commit();
    }
}
