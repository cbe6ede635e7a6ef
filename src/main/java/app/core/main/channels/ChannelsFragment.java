/*
 * Reads the channel kind once in onCreate and builds a tabbed pager whose tab count and titles
 * come from getSections for that kind. Each page is a ChannelCategoryFragment whose arguments
 * carry the kind, with the page position as its section.
 */
package app.core.main.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welmenex.tdh.visor.R;

import app.ui.listener.SectionResources;
import app.ui.main.TabsFragment;

import ir.yrajabi.BetterFragment;

/**
 * Live channels of one kind ("chType" 0 TV, 1 radio, 2 webcam), one tab per section of that kind.
 * Each tab is a ChannelCategoryFragment for the section's index.
 */
public class ChannelsFragment extends BetterFragment {
    /**
     * Defaults to 0, which getSections treats as TV.
     */
    public int chType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            chType = args.getInt("chType", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channels, container, false);
        // Tabs are fixed rather than scrollable, and the first tab starts selected.
        TabsFragment.setupTabs(root, new ChannelsPagerAdapter(getChildFragmentManager()), R.layout.tab, false, 0);
        return root;
    }

    public int[] getSections() {
        // Any kind other than 1 or 2, including a negative one, falls back to the TV sections.
        switch (chType) {
            case 1:
                return SectionResources.radioSections;
            case 2:
                return SectionResources.webcamSections;
            default:
                return SectionResources.tvSections;
        }
    }

    public class ChannelsPagerAdapter extends FragmentPagerAdapter {
        public ChannelsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count is read from the section array each time, so it follows the outer
            // fragment's current chType.
            return getSections().length;
        }

        @Override
        public Fragment getItem(int position) {
            ChannelCategoryFragment fragment = new ChannelCategoryFragment();
            Bundle args = new Bundle();
            args.putInt("chType", chType);
            // The position is the section index, so tab 2 loads section 2 of this kind.
            args.putInt("chCat", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The section arrays hold string resource ids, which getString turns into tab titles.
            return getString(getSections()[position]);
        }
    }
}
