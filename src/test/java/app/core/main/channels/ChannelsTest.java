/*
 * Opens live-channel screens in MainActivity and checks their tab titles and each page's channel
 * names: TV and radio by deep link, webcams and ziarat by bottom-bar tab. The helpers share one
 * pattern: shown waits for a fragment type in the container, page finds a pager page by its
 * adapter tag, and names waits for that page's list to fill before reading its channels field. The
 * TV test then taps the first channel and checks the player intent's caption, stream link and
 * image extras.
 */
package app.core.main.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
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

import app.catalog.Product;
import testsupport.Phone;

/** Live channels as the main screen opens them: by deep link (TV, radio) and by bottom-bar tab (webcams, ziarat). */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    @Test
    public void tvTabsListTheirChannelsAndAChannelOpensThePlayerOnItsStream() {
        MainActivity main = Phone.launch(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("visorkid://channels/tv"), Phone.context(), MainActivity.class));
        ChannelsFragment tv = shown(main, ChannelsFragment.class);
        assertEquals(Arrays.asList("National", "International", "Provincial"), tabTitles(tv));

        ChannelCategoryFragment national = page(tv, 0);
        assertEquals(Arrays.asList("Channel One", "Channel Two"), names(national));
        TabLayout tabs = tv.requireView().findViewById(R.id.tabs);
        // Selecting the third tab makes the pager create that page, so page(tv, 2) can find it;
        // pages 0 and 1 are found without selecting.
        tabs.getTabAt(2).select();
        assertEquals(Arrays.asList("North Province"), names(page(tv, 2)));

        // Lets pending layout run so the first row has a view holder;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        Phone.idle();
        RecyclerView list = national.requireView().findViewById(R.id.base_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent player = Phone.nextStarted(main);
        assertEquals("com.welmenex.irib.player.PlayerActivity", player.getComponent().getClassName());
        assertEquals("Channel One", player.getStringExtra("caption"));
        assertEquals("https://player.example/live/301/index.m3u8", player.getStringExtra("streamLink"));
        assertTrue(player.getStringExtra("streamImage").endsWith("channel/301.png"));
    }

    @Test
    public void radioLinkShowsTheRadioSections() {
        MainActivity main = Phone.launch(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://media.example/channels/radio"), Phone.context(), MainActivity.class));
        ChannelsFragment radio = shown(main, ChannelsFragment.class);
        assertEquals(Arrays.asList("National", "International", "Provincial"), tabTitles(radio));
        assertEquals(Arrays.asList("Radio Talk"), names(page(radio, 0)));
        assertEquals(Arrays.asList("Radio World"), names(page(radio, 1)));
    }

    @Test
    public void webcamTabShowsTheWebcamSections() {
        MainActivity main = Phone.launch(MainActivity.class);
        // The webcam tab is a bottom-bar button, so no link is needed; it shows a ChannelsFragment
        // with the webcam sections as its tabs.
        main.findViewById(R.id.tab_cams).performClick();
        ChannelsFragment cams = shown(main, ChannelsFragment.class);
        assertEquals(Arrays.asList("Wildlife", "Landscapes", "Cities"), tabTitles(cams));
        assertEquals(Arrays.asList("Forest Camera"), names(page(cams, 0)));
        assertEquals(Arrays.asList("City Square Camera"), names(page(cams, 2)));
    }

    @Test
    public void ziaratTabShowsTheOneWebcamCategory() {
        MainActivity main = Phone.launch(MainActivity.class);
        // Unlike the other three tests, the ziarat tab puts a single ChannelCategoryFragment in
        // the container, with no tabs.
        main.findViewById(R.id.tab_ziarat).performClick();
        ChannelCategoryFragment ziarat = shown(main, ChannelCategoryFragment.class);
        assertEquals(Arrays.asList("Mountain Camera"), names(ziarat));
    }

    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // Polls until the container holds the asked type, since the fragment is swapped in after
        // launch or a tab click; the assert fails if the wait gives up.
        assertTrue(Phone.waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container))));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    private static List<String> tabTitles(ChannelsFragment fragment) {
        TabLayout tabs = fragment.requireView().findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        // Titles come from each tab's custom view, so every tab is expected to have a TextView as
        // its custom view.
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        return titles;
    }

    /** The pager's page at the position (FragmentPagerAdapter names it by the pager id). */
    private static ChannelCategoryFragment page(ChannelsFragment fragment, int position) {
        // The tag has the form android:switcher:<pager id>:<position> and is looked up in the
        // child fragment manager, since the pages belong to the ChannelsFragment.
        String tag = "android:switcher:" + R.id.pager + ":" + position;
        assertTrue(Phone.waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag(tag) != null));
        return (ChannelCategoryFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the list to load and returns its channel names. */
    private static List<String> names(ChannelCategoryFragment fragment) {
        // An adapter with at least one item shows the reply has arrived; names are then read from
        // the channels field, not from views, so rows need not be laid out.
        assertTrue(Phone.waitFor(() -> fragment.recyclerView.getAdapter() != null
                && fragment.recyclerView.getAdapter().getItemCount() > 0));
        List<String> names = new ArrayList<>();
        for (Product channel : fragment.channels)
            names.add(channel.name);
        return names;
    }
}
