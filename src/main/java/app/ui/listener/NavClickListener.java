/*
 * Click handler that opens the profile through MainActivity. It ignores the clicked view, so it
 * can be attached to any view.
 */
package app.ui.listener;

import android.view.View;

import com.welmenex.irib.MainActivity;

public final class NavClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public NavClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.showProfile();
    }
}
