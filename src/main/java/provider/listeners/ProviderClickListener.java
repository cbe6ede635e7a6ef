/*
 * Reloads the provider on each click by calling the activity's loadProvider with its current
 * providerId and true.
 */
package provider.listeners;

import android.view.View;

import com.welmenex.irib.market.provider.ProviderActivity;

public final class ProviderClickListener implements View.OnClickListener {
    public final ProviderActivity activity;

    public ProviderClickListener(ProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.loadProvider(activity.providerId,
                true);
    }
}
