// Stand-in for BottomBar's OnTabReselectListener (library not served): only what this app calls.
package com.roughike.bottombar;

/** Told when the already selected tab is tapped again. */
public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
