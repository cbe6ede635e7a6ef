/*
 * Drives the product search screen two ways: through the main screen's search tab with a typed
 * query, and through an ACTION_SEARCH intent whose query matches nothing. Each test checks what
 * the screen shows and also the "getproducts" request StandInServer recorded, which ties the query
 * to the request's search parameter. The names helper reads the list only after the fragment has
 * stopped refreshing.
 */
package com.welmenex.irib.market.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.MainActivity;
import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.product.ProductsFragment;
import standin.StandInServer;
import testsupport.Phone;

/** Search: the search view from the main screen's search tab, and search intents. */
@RunWith(RobolectricTestRunner.class)
public class ProductsListActivityTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    @Test
    public void theSearchViewListsWhatMatches() {
        MainActivity main = Phone.launch(MainActivity.class);
        main.findViewById(R.id.tab_search).performClick();
        // Phone.follow hands back the activity that the tab click started; the cast fails if the
        // click opened some other screen.
        ProductsListActivity search = (ProductsListActivity) Phone.follow(main);
        Phone.idle();
        assertTrue(search.expandSearch);
        // Passing true submits the query as if search were pressed, and that is what sends the
        // request.
        search.searchView.setQuery("family", true);
        // The wait matches on the search parameter, so only a request that carries this query ends
        // it.
        assertTrue(Phone.waitFor(() -> StandInServer.requests("getproducts").stream().anyMatch(r -> "family".equals(r.params.get("search")))));
        // List equality is positional, so the result order is checked as well as the names.
        assertEquals(Arrays.asList("Family House (full season)", "Family House, episode 1", "Family House, episode 2"), names(search));
    }

    @Test
    public void aSearchIntentWithNoMatchShowsTheSearchEmptyText() {
        ProductsListActivity search = Phone.launch(ProductsListActivity.class, new Intent(Intent.ACTION_SEARCH)
                .setClass(Phone.context(), ProductsListActivity.class).putExtra(SearchManager.QUERY, "nothing-like-this"));
        TextView empty = search.findViewById(R.id.list_empty_info);
        assertTrue(Phone.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(search.getString(R.string.list_empty_search), empty.getText().toString());
        // Index 0 means the very first products request must already carry the intent's query.
        assertEquals("nothing-like-this", StandInServer.requests("getproducts").get(0).params.get("search"));
    }

    private static List<String> names(ProductsListActivity screen) {
        assertTrue(Phone.waitFor(() -> {
            ProductsFragment shown = (ProductsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
            // The fragment's view is null until it is created, and a finished refresh means the
            // reply has been applied to the list.
            return shown != null && shown.getView() != null && !shown.swipeRefreshLayout.isRefreshing();
        }));
        RecyclerView list = screen.getSupportFragmentManager().findFragmentById(R.id.container).requireView().findViewById(R.id.base_list);
        // Idling lets the RecyclerView lay out its rows, so view holders exist for the loop below.
        Phone.idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_name)).getText().toString());
        return names;
    }
}
