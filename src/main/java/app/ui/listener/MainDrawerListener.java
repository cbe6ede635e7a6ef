package app.ui.listener;

import com.welmenex.irib.MainActivity;

import com.roughike.bottombar.OnTabReselectListener;

public class MainDrawerListener implements OnTabReselectListener {

    public final MainActivity activity;

    public MainDrawerListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Reselecting a bottom tab shows its section again, as selecting it does.
     */
    @Override
    public void onTabReSelected(int tabId) {
        new MainTabListener(activity).onTabSelected(tabId);
    }

}
