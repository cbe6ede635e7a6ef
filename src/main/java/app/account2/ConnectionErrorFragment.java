/*
 * Shows a connection-error screen with a retry button and, when showSettingsButtons is set,
 * buttons that open the Wi-Fi or wireless settings screens. The same flag picks the message: a
 * no-internet text with the buttons, a null-response text without them. Retry clicks go to
 * retryListener, which onDestroy sets to null.
 */
package app.account2;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;

import ir.yrajabi.BetterFragment;

/**
 * Fragment to handle connection errors.
 */
public class ConnectionErrorFragment extends BetterFragment implements View.OnClickListener {

    /**
     * Set by the owner; while it is null, retry clicks do nothing.
     */
    public RetryListener retryListener;
    /**
     * Read only in onCreateView, so it must be set before the view is created to take effect.
     */
    public boolean showSettingsButtons;
    public View wifiSettingsButton, dataSettingsButton, retryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection_error,
                container, false);

        wifiSettingsButton = view.findViewById(R.id.connection_error_wifi_settings_btn);
        wifiSettingsButton.setOnClickListener(this);

        dataSettingsButton = view.findViewById(R.id.connection_error_data_settings_btn);
        dataSettingsButton.setOnClickListener(this);

        retryButton = view.findViewById(R.id.connection_error_retry_btn);
        retryButton.setOnClickListener(this);

        // Hide button container if we don't have settings buttons.
        if (!showSettingsButtons) {
            wifiSettingsButton.setVisibility(View.GONE);
            dataSettingsButton.setVisibility(View.GONE);
        }

        // Shown through setTextOrHide, so an empty resource string hides the description view.
        String message = showSettingsButtons ? getString(R.string.connection_error_no_internet)
                : getString(R.string.network_null_response);

        TextView messageView = view.findViewById(R.id.connection_error_desc);

        VisorUtils.setTextOrHide(messageView, message);

        return view;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The two settings buttons build an intent and fall through to startActivity below, while
        // retry and any other id return without starting anything.
        switch (view.getId()) {
            case R.id.connection_error_wifi_settings_btn:
                intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                break;
            case R.id.connection_error_data_settings_btn:
                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                break;
            case R.id.connection_error_retry_btn:
                if (retryListener != null)
                    retryListener.onRetry();
                return;
            default:
                return;
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            // The settings screen could not be opened.
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        retryListener = null;
    }
}
