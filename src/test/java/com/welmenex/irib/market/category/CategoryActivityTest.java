/*
 * Opens the categories tab of MainActivity, picks the fourth category and checks the
 * CategoryActivity it starts. The checks cover the title and provider subtitle in its action bar,
 * the products grid inside it, and its share and search menu items. The server reply is delayed,
 * so the screen lays out before its data arrives. Each request the screen makes is checked for the
 * category id 4.
 */
package com.welmenex.irib.market.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.MainActivity;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.product.ProductsFragment;
import standin.StandInServer;
import testsupport.Phone;
import ui.category.CategoryFragment;

/** One category as the categories tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    @Test
    public void aCategoryShowsItsTitleProviderAndProductsAndSharesAndSearchesIt() {
        MainActivity main = Phone.launch(MainActivity.class);
        main.findViewById(R.id.tab_cats).performClick();
        // The tab swaps its fragment into the container, and the cast below is only safe once that
        // fragment is there, hence the wait.
        assertTrue(Phone.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoryFragment));
        RecyclerView cats = ((CategoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).recyclerView;
        assertTrue(Phone.waitFor(() -> cats.getAdapter() != null && cats.getAdapter().getItemCount() == 4));
        // Idling lets the list lay out, so view holders exist for
        // findViewHolderForAdapterPosition.
        Phone.idle();
        StandInServer.setDelay(1500); // the reply comes after the screen's first layout, as over a network
        // Position 3, the fourth category, is the one named Kids with id 4.
        cats.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Phone.follow returns the activity that the main screen started, here the category
        // screen.
        CategoryActivity kids = (CategoryActivity) Phone.follow(main);

        // The subtitle only appears with the delayed reply, so this wait has to outlast the 1500
        // ms delay.
        assertTrue(Phone.waitFor(() -> "Open Channel".equals(String.valueOf(kids.getSupportActionBar().getSubtitle()))));
        assertEquals("Kids", kids.getSupportActionBar().getTitle().toString());
        // The value is read at index 1, the second getallcats request recorded since boot.
        assertEquals("4", StandInServer.requests("getallcats").get(1).params.get("cat"));
        ProductsFragment products = (ProductsFragment) kids.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView grid = products.requireView().findViewById(R.id.base_list);
        // The grid holds this category's single product once loaded. Idling then lays it out, so
        // row 0 can be read.
        assertTrue(Phone.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1));
        Phone.idle();
        assertEquals("Little Rabbit", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_name)).getText().toString());
        assertEquals("4", StandInServer.requests("getproducts").get(0).params.get("cat"));
        assertTrue(products.requireView().findViewById(R.id.list_sort_menu).isShown());

        kids.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_category));
        // The share goes through a chooser, so the text is read from the intent wrapped in
        // EXTRA_INTENT.
        Intent share = Phone.nextStarted(kids).getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the end of the text is checked: the category name, a colon, a newline and the
        // category link with id 4.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Kids:\nhttps://catalog.example/cat/?id=4"));

        kids.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Intent search = Phone.nextStarted(kids);
        // Search opens a products list preset to this category and asks it to open with the search
        // field expanded.
        assertEquals("4", ((ListParams) search.getParcelableExtra("productsParams")).category);
        assertTrue(search.getBooleanExtra("expandSearch", false));
    }
}
