/*
 * Opens the profile through MainActivity on any click, behaving the same as NavClickListener and
 * PrimaryNavClickListener.
 */
package app.ui.listener;

import android.view.View;

import com.welmenex.irib.MainActivity;

public final class SecondaryNavClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public SecondaryNavClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.showProfile();
    }
}
