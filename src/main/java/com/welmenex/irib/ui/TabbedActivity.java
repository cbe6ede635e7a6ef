/*
 * Base for screens that pair a ViewPager with a TabLayout: the subclass supplies the pager adapter
 * and a resource that setupTabs sets as the custom view of every tab. setupTabs looks up
 * R.id.pager and R.id.tabs, so it must run after the subclass has set a content view holding both.
 */
package com.welmenex.irib.ui;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welmenex.tdh.visor.R;

import androidx.fragment.app.FragmentPagerAdapter;

import ir.yrajabi.BetterActivity;

public abstract class TabbedActivity extends BetterActivity {
    public ViewPager viewPager;
    public TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setupTabs(FragmentPagerAdapter adapter, int iconResId) {
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        tabLayout = findViewById(R.id.tabs);
        correctViewDirection(tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(iconResId);
            }
        }
        // Select the second tab and then the first one, so the first tab ends up selected
        try {
            tabLayout.getTabAt(1).select();
            tabLayout.getTabAt(0).select();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
