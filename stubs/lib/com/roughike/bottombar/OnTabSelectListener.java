// Stand-in for BottomBar's OnTabSelectListener (library not served): only what this app calls.
package com.roughike.bottombar;

/** Told when a different tab becomes selected (and once for the initial tab on registration). */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
