/*
 * Checks the connection-error screen that replaces the main list when the home request fails with
 * no network. The test cuts the network and stops StandInServer before launch, then checks the
 * message and the two settings buttons. It then restores both, presses retry and expects the error
 * fragment to go and the list to fill. Phone.boot runs before each test and Phone.shutdown after
 * it.
 */
package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.MainActivity;
import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testsupport.Phone;

/** The connection-error screen a list shows when its request fails, with settings and retry. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionErrorFragmentTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    /**
     * Looks the error screen up by its fragment tag; it returns null while no error is shown,
     * which the waits below rely on.
     */
    private static ConnectionErrorFragment error(MainActivity main) {
        return (ConnectionErrorFragment) main.getSupportFragmentManager().findFragmentByTag("connErrorFragment");
    }

    @Test
    public void offlineOffersSettingsAndRetryReloadsTheList() {
        ConnectivityManager cm = (ConnectivityManager) Phone.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be put back before retrying; nulling the active
        // network makes the device look offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        StandInServer.stop();
        MainActivity main = Phone.launch(MainActivity.class);
        assertTrue(Phone.waitFor(() -> error(main) != null && error(main).getView() != null));
        View screen = error(main).requireView();
        assertEquals(main.getString(R.string.connection_error_no_internet),
                ((TextView) screen.findViewById(R.id.connection_error_desc)).getText().toString());
        screen.findViewById(R.id.connection_error_wifi_settings_btn).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, Phone.nextStarted(main).getAction());
        screen.findViewById(R.id.connection_error_data_settings_btn).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, Phone.nextStarted(main).getAction());

        shadowOf(cm).setActiveNetworkInfo(online);
        StandInServer.start();
        screen.findViewById(R.id.connection_error_retry_btn).performClick();
        // The count of exactly one means only the retry's gethome request is among the recorded
        // ones, not one made while the server was stopped.
        assertTrue(Phone.waitFor(() -> error(main) == null && StandInServer.requests("gethome").size() == 1));
        RecyclerView list = main.findViewById(R.id.base_list);
        assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
    }
}
