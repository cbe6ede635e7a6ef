/*
 * Checks MainActivity's home and genres tabs, on a 400dp by 1000dp screen, against the data
 * StandInServer returns. The home list mixes section rows with ad rows; its cards open products
 * and its more buttons open product-list links. Pull-to-refresh is checked before and after
 * Phone.signIn, and a failed load must show the connection-error screen until retry loads again.
 * The genres grid's tiles show images and open a product list. shown and loaded are the shared
 * waits for a fragment in the container and for a filled, laid-out list.
 */
package app.market.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.MainActivity;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.tdh.visor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import testsupport.Phone;

/** The main screen's home and genres tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class MarketHomeTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    @Test
    public void homeShowsSectionRowsWithAdsBetweenAndOpensProductsAndLinks() {
        MainActivity main = Phone.launch(MainActivity.class);
        MarketHomeFragment home = shown(main, MarketHomeFragment.class);
        RecyclerView list = loaded(home.recyclerView);
        // The home request carries the app's link scheme as its scheme parameter.
        assertEquals("visorkid", StandInServer.requests("gethome").get(0).params.get("scheme"));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            rows.add(list.getAdapter().getItemViewType(i) == 1 ? "ad" : home.sections.get(i).title);
        assertEquals(Arrays.asList("New", "ad", "Free to watch", "ad", "Family"), rows);
        // After the home load the main activity holds three slides.
        assertEquals(3, main.slides.size());

        // Row 2 is Free to watch, the section between the two ads; its inner list holds three
        // cards, the first being product 101.
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Free to watch", ((TextView) row.findViewById(R.id.market_section_title)).getText().toString());
        RecyclerView items = row.findViewById(R.id.market_section_items);
        assertEquals(3, items.getAdapter().getItemCount());
        View card = items.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("The Long Road", ((TextView) card.findViewById(R.id.item_name)).getText().toString());
        card.performClick();
        Intent product = Phone.nextStarted(main);
        assertEquals("com.welmenex.irib.market.product.ProductActivity", product.getComponent().getClassName());
        assertEquals(101, product.getIntExtra("productID", 0));

        row.findViewById(R.id.market_section_more_btn).performClick();
        Intent more = Phone.nextStarted(main);
        // The more button opens a list link for the section, here products with a maximum price of
        // 0, captioned with the section title.
        assertEquals("visorkid://products?maxprice=0", more.getDataString());
        assertEquals("Free to watch", more.getStringExtra("caption"));
    }

    @Test
    public void pullToRefreshIsOnlyForLevelTenAndUp() {
        MainActivity main = Phone.launch(MainActivity.class);
        MarketHomeFragment home = shown(main, MarketHomeFragment.class);
        // Logged out, the refresh gesture is disabled.
        assertFalse(home.swipeRefreshLayout.isEnabled());

        Phone.signIn();
        // Switching to genres and back shows the home again after Phone.signIn, and this time the
        // gesture is expected to be enabled.
        main.findViewById(R.id.tab_genres).performClick();
        shown(main, GenresFragment.class);
        main.findViewById(R.id.tab_main).performClick();
        home = shown(main, MarketHomeFragment.class);
        assertTrue(home.swipeRefreshLayout.isEnabled());
        loaded(home.recyclerView);
        // The count taken before loadData marks where the refresh's request lands, so get(before)
        // is that request, carrying the user id.
        int before = StandInServer.requests("gethome").size();
        home.loadData();
        assertTrue(Phone.waitFor(() -> StandInServer.requests("gethome").size() > before));
        assertEquals(StandInServer.USER_ID, StandInServer.requests("gethome").get(before).params.get("user"));
    }

    @Test
    public void failedLoadShowsTheConnectionErrorAndRetryLoads() throws Exception {
        // With the server down the first home load fails and the error screen, tagged
        // connErrorFragment, appears.
        StandInServer.setDown(true);
        MainActivity main = Phone.launch(MainActivity.class);
        MarketHomeFragment home = shown(main, MarketHomeFragment.class);
        assertTrue(Phone.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("connErrorFragment") != null
                && main.findViewById(R.id.connection_error_retry_btn) != null));
        StandInServer.setDown(false);
        main.findViewById(R.id.connection_error_retry_btn).performClick();
        // Retry loads the same five rows: three sections and two ads.
        assertEquals(5, loaded(home.recyclerView).getAdapter().getItemCount());
        assertTrue(Phone.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("connErrorFragment") == null));

        home.onSuccess(3, new JSONObject().put("status", true)); // a reply without sections keeps the rows shown
        assertEquals(5, home.recyclerView.getAdapter().getItemCount());
        // Such a reply also brings the connection-error screen back.
        assertTrue(Phone.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("connErrorFragment") != null));
    }

    @Test
    public void genresShowTilesWithImagesAndATapListsTheGenre() {
        MainActivity main = Phone.launch(MainActivity.class);
        main.findViewById(R.id.tab_genres).performClick();
        GenresFragment genres = shown(main, GenresFragment.class);
        RecyclerView grid = loaded(genres.recyclerView);
        assertEquals(4, grid.getAdapter().getItemCount());
        View tile = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Family", ((TextView) tile.findViewById(R.id.genre_caption)).getText().toString());
        // The tile's background drawable may be set only after the tile is bound, hence the wait.
        assertTrue(Phone.waitFor(() -> ((ImageView) tile.findViewById(R.id.genre_bg)).getDrawable() != null));

        tile.performClick();
        Intent list = Phone.nextStarted(main);
        assertEquals("com.welmenex.irib.market.product.ProductsListActivity", list.getComponent().getClassName());
        // Tile 2, Family, passes tag "3" in its list parameters, and its caption ends with the
        // genre name.
        assertEquals("3", ((ListParams) list.getParcelableExtra("productsParams")).tag);
        assertTrue(list.getStringExtra("caption").endsWith(" Family"));
    }

    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        assertTrue(Phone.waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container))));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    private static RecyclerView loaded(RecyclerView list) {
        assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        // Idling after the wait lets the rows be laid out before tests look for view holders.
        Phone.idle();
        return list;
    }
}
