package app.ui.main;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welmenex.tdh.visor.R;

/**
 * A fragment that shows pages in a ViewPager with a TabLayout over them.
 */
public class TabsFragment extends Fragment {

    /**
     * Binds the adapter to the ViewPager R.id.pager inside root and the TabLayout R.id.tabs to it.
     * Each tab gets a custom view inflated from tabLayoutRes. A scrollable TabLayout is used when
     * scrollable is true; the tab at initialTab ends up selected.
     */
    public static void setupTabs(View root, FragmentPagerAdapter adapter, int tabLayoutRes,
                                 boolean scrollable, int initialTab) {
        ViewPager viewPager = root.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = root.findViewById(R.id.tabs);
        if (scrollable) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabLayoutRes);
            }
        }
        // Select another tab first and then the wanted one, so the custom view of the wanted tab
        // shows the selected state
        try {
            tabLayout.getTabAt(initialTab == 0 ? 1 : 0).select();
            tabLayout.getTabAt(initialTab).select();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
