/*
 * Shows the provider screen's info button and avatar while the app bar has collapsed by less than
 * threshold pixels, and hides them beyond that.
 */
package provider.listeners;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.welmenex.irib.market.provider.ProviderActivity;

public final class ProviderAppBarListener implements AppBarLayout.OnOffsetChangedListener {
    public final ProviderActivity activity;
    public final int threshold;

    public ProviderAppBarListener(ProviderActivity activity, int threshold) {
        this.activity = activity;
        this.threshold = threshold;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when fully expanded and grows negative as the bar collapses. With
        // threshold 200, -150 keeps both shown and -250 hides them.
        if (verticalOffset > -threshold) {
            activity.infoButton.show(true);
            activity.avatarImage.setVisibility(View.VISIBLE);
        } else {
            activity.infoButton.hide(true);
            activity.avatarImage.setVisibility(View.INVISIBLE);
        }
    }
}
