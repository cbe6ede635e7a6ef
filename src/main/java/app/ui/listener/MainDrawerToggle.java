/*
 * Drawer toggle that keeps the standard toolbar icon handling of ActionBarDrawerToggle and also
 * refreshes the profile area each time the drawer opens.
 */
package app.ui.listener;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welmenex.irib.MainActivity;

import androidx.appcompat.app.ActionBarDrawerToggle;

public class MainDrawerToggle extends ActionBarDrawerToggle {

    public final MainActivity activity;
    public final View drawerView;

    /**
     * The activity receives the profile callback, while wrapped is the Activity the base toggle is
     * built on. drawerView is the view passed to initProfile.
     */
    public MainDrawerToggle(
            MainActivity activity, Activity wrapped, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes, View drawerView) {
        super(wrapped, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
        this.drawerView = drawerView;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // Uses the view kept from construction rather than the callback parameter, so the profile
        // is filled into that view every time the drawer opens.
        this.activity.initProfile(this.drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
    }
}
