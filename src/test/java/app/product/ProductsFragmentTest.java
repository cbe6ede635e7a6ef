/*
 * Opens product lists as links and from the bookmarks tab, and checks what ProductsFragment
 * requests and shows. link opens a products URL inside the app and fragment waits for the list in
 * the container. loaded waits until items are there and refreshing has stopped. card and names
 * scroll to each position before reading it. The tests cover request parameters, price footers,
 * stopping after a short page, the sort menu's reload and the favorites request.
 */
package app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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

import standin.StandInServer;
import testsupport.Phone;

/** Product lists: a link's list, its paging and sort menu, bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class ProductsFragmentTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    @Test
    public void aListShowsPriceFootersStopsAfterAShortPageAndATapOpensTheProduct() {
        AppCompatActivity screen = link("visorkid://products?sort=new");
        ProductsFragment list = fragment(screen);
        RecyclerView grid = loaded(list);
        StandInServer.Recorded first = StandInServer.requests("getproducts").get(0);
        // A sort link's first request carries its sort plus 24 per page and page 1.
        assertEquals(Arrays.asList("new", "24", "1"), Arrays.asList(first.params.get("sort"), first.params.get("perpage"), first.params.get("page")));
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals("Little Rabbit Free", card(grid, 0));
        // card joins name and price text with a space, so Little Rabbit with price text Free reads
        // Little Rabbit Free.
        assertEquals("Live Festival Online release", card(grid, 4));

        grid.scrollToPosition(8);
        // Nine items are fewer than the 24 asked for, so reaching the end must not fetch page 2
        // and the request count stays at one.
        Phone.settle();
        assertEquals(1, StandInServer.requests("getproducts").size());

        grid.scrollToPosition(0);
        Phone.idle();
        // Position 0 holds product 109, which the started ProductActivity intent carries as
        // productID.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent product = Phone.nextStarted(screen);
        assertEquals("com.welmenex.irib.market.product.ProductActivity", product.getComponent().getClassName());
        assertEquals(109, product.getIntExtra("productID", 0));
    }

    @Test
    public void theSortMenuReloadsTheListInTheChosenOrder() {
        AppCompatActivity screen = link("visorkid://products?maxprice=0");
        ProductsFragment list = fragment(screen);
        loaded(list);
        list.requireView().findViewById(R.id.list_sort_by_name).performClick();
        // The sort button makes a second request with sort=name, and the reloaded grid comes back
        // ordered by name.
        assertTrue(Phone.waitFor(() -> StandInServer.requests("getproducts").size() == 2));
        assertEquals("name", StandInServer.requests("getproducts").get(1).params.get("sort"));
        RecyclerView grid = loaded(list);
        assertEquals(Arrays.asList("Family House, episode 1", "Little Rabbit", "The Long Road"), names(grid));
    }

    @Test
    public void aListWithoutParametersShowsAllProducts() {
        AppCompatActivity screen = link("visorkid://products");
        // A new ProductsFragment with no arguments replaces the one the link opened, and it must
        // still load items.
        ProductsFragment list = new ProductsFragment();
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.container, list).commitNow();
        loaded(list);
    }

    @Test
    public void bookmarksTabListsTheUsersFavourites() {
        Phone.signIn();
        MainActivity main = Phone.launch(MainActivity.class);
        main.findViewById(R.id.tab_bookmarks).performClick();
        ProductsFragment list = fragment(main);
        assertEquals(Arrays.asList("The Long Road"), names(loaded(list)));
        StandInServer.Recorded request = StandInServer.requests("getproducts").get(0);
        // The bookmarks tab asks for favorite=1 with the signed-in user's token.
        assertEquals("1", request.params.get("favorite"));
        assertEquals(StandInServer.USER_TOKEN, request.params.get("token"));
    }

    /** Opens a products link as the home's "more" and the slides do (VisorUtils.openUrl). */
    private static AppCompatActivity link(String url) {
        // setPackage keeps the link inside this app, so one of the app's own activities handles
        // it.
        return (AppCompatActivity) Phone.open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(Phone.context().getPackageName()));
    }

    private static ProductsFragment fragment(AppCompatActivity screen) {
        assertTrue(Phone.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProductsFragment));
        return (ProductsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static RecyclerView loaded(ProductsFragment list) {
        RecyclerView grid = list.requireView().findViewById(R.id.base_list);
        // Also waiting for refreshing to stop keeps a reload, such as the sort's, from being read
        // half done.
        assertTrue(Phone.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0 && !list.swipeRefreshLayout.isRefreshing()));
        Phone.idle();
        return grid;
    }

    /** A card's name and footer as shown. */
    private static String card(RecyclerView grid, int position) {
        // Scrolls and idles first, since only laid-out positions have view holders.
        grid.scrollToPosition(position);
        Phone.idle();
        View card = grid.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) card.findViewById(R.id.item_name)).getText() + " " + ((TextView) card.findViewById(R.id.item_price)).getText();
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            Phone.idle();
            names.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }
}
