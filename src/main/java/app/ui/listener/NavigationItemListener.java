package app.ui.listener;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.welmenex.irib.MainActivity;

public final class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

    public final MainActivity activity;

    public NavigationItemListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Drawer items are handled like the options menu items; the drawer closes afterwards.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        activity.onOptionsItemSelected(item);
        activity.drawerLayout.closeDrawers();
        return true;
    }
}
