package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): starts the app as a phone would, with
 * the stand-in servers up, follows each screen it opens and writes a picture of each to
 * target/screens/. Not a test of its own: surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() {
        Phone.boot();
        try {
            Context context = Phone.context();
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity screen = Phone.open(launcher);
            List<String> reached = new ArrayList<>();
            for (int step = 1; screen != null && step <= 5; step++) {
                Phone.advance(1500);
                Activity shown = screen;
                Phone.waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null);
                String name = step + "-" + screen.getClass().getSimpleName();
                Phone.screenshot(screen, name);
                reached.add(name);
                Intent next = Phone.nextStarted(screen);
                screen = next == null ? null : Phone.open(next);
            }
            System.out.println("Screens reached (target/screens/): " + reached);
        } finally {
            Phone.shutdown();
            StandInServer.stop();
        }
    }
}
