package app.ui.listener;

import com.google.android.material.navigation.NavigationView;
import com.welmenex.irib.MainActivity;

public final class NavigationItemListener implements NavigationView.a {

    public final MainActivity activity;

    public NavigationItemListener(MainActivity activity) {
        this.activity = activity;
    }
}
