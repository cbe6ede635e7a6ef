/*
 * Checks that the installation id is made once, read back from the INSTALLATION preferences after
 * the cached static copy is cleared, and replaced once those preferences are cleared.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application is configured, so the test runs without the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallationIdTest {

    @Test
    public void idIsMadeOnceAndKeptAcrossRestarts() {
        Context context = RuntimeEnvironment.getApplication();
        InstallationId.installationId = null;
        String first = InstallationId.getInstallationId(context);
        InstallationId.installationId = null; // as after a process restart
        assertEquals(first, InstallationId.getInstallationId(context));
        // commit writes at once, unlike apply, so the preferences are empty before the next call
        // reads them.
        context.getSharedPreferences("INSTALLATION", Context.MODE_PRIVATE).edit().clear().commit();
        InstallationId.installationId = null;
        assertNotEquals(first, InstallationId.getInstallationId(context));
    }
}
