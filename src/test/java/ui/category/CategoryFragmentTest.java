/*
 * Robolectric tests that drive the category list in the main activity's categories tab and on the
 * first page of a provider's pager, checking the rows shown, the expansion of a parent row and the
 * intents a tap starts. The helpers chain together: provider launches the activity, page finds the
 * list fragment by its pager tag, loaded waits for rows, and rows reads each row as caption, a
 * space and count.
 */
package ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welmenex.irib.MainActivity;
import com.welmenex.irib.market.provider.ProviderActivity;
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

/** Categories from the main screen's tab and inside a provider. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    @Test
    public void categoriesShowCountsExpandToSubcategoriesAndATapOpensThatCategory() {
        MainActivity main = Phone.launch(MainActivity.class);
        main.findViewById(R.id.tab_cats).performClick();
        assertTrue(Phone.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoryFragment));
        CategoryFragment cats = (CategoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = loaded(cats.recyclerView);
        assertEquals(Arrays.asList("Movies ۳", "Series ۳", "Music ۲", "Kids ۱"), rows(list));

        // Tapping Movies at position 0 expands it: its two subcategories are inserted at positions
        // 1 and 2, which pushes Series to 3 and Kids to 5.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Phone.idle();
        assertEquals(Arrays.asList("Movies ۳", "Drama films ۲", "Comedy films ۱", "Series ۳", "Music ۲", "Kids ۱"), rows(list));
        // Position 1 is now the child Drama films, and tapping a child starts CategoryActivity
        // with the child's id and caption as string extras.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent drama = Phone.nextStarted(main);
        assertEquals("com.welmenex.irib.market.category.CategoryActivity", drama.getComponent().getClassName());
        assertEquals("11", drama.getStringExtra("catID"));
        assertEquals("Drama films", drama.getStringExtra("caption"));

        // Position 5 is Kids, moved down by the two inserted rows; the tap is expected to start an
        // activity with catID "4".
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals("4", Phone.nextStarted(main).getStringExtra("catID"));
    }

    @Test
    public void insideAProviderItsCategoriesShowAndNoneHandsOnToItsProducts() {
        ProviderActivity provider = provider(1);
        CategoryFragment cats = page(provider);
        assertEquals(Arrays.asList("Movies ۱", "Series ۳"), rows(loaded(cats.recyclerView)));
        // The first recorded getallcats request must carry the provider id as the string "1".
        assertEquals("1", StandInServer.requests("getallcats").get(0).params.get("provider"));
        cats.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Phone.idle();
        // After Movies is expanded, position 1 is its child Drama films; inside a provider the
        // intent also carries providerID as an int.
        cats.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent drama = Phone.nextStarted(provider);
        assertEquals("11", drama.getStringExtra("catID"));
        assertEquals(1, drama.getIntExtra("providerID", 0));

        // With provider 9, the test expects the pager to leave the categories page on its own and
        // settle on page 1.
        ProviderActivity empty = provider(9);
        page(empty);
        ViewPager pager = empty.findViewById(R.id.pager);
        assertTrue(Phone.waitFor(() -> pager.getCurrentItem() == 1));
    }

    /** As a product page opens its provider. */
    private static ProviderActivity provider(int id) {
        return Phone.launch(ProviderActivity.class, new Intent(Phone.context(), ProviderActivity.class).putExtra("providerID", id));
    }

    private static CategoryFragment page(ProviderActivity provider) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager's view id plus
        // ":" plus the item id, so item 0 is the categories page.
        String tag = "android:switcher:" + R.id.pager + ":0";
        assertTrue(Phone.waitFor(() -> provider.getSupportFragmentManager().findFragmentByTag(tag) != null));
        return (CategoryFragment) provider.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static RecyclerView loaded(RecyclerView list) {
        // An empty list never passes this wait, so loaded() fails for it.
        assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        Phone.idle();
        return list;
    }

    /** Each row as the user reads it: caption and count. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for a position with no laid-out
            // holder, so every row must be laid out or this throws.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.cat_caption)).getText() + " "
                    + ((TextView) row.findViewById(R.id.cat_count)).getText());
        }
        return rows;
    }
}
