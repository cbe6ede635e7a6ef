/*
 * Gives each installation a random UUID, stored in the private "INSTALLATION" preferences and
 * cached in a static field after the first call.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstallationId {

  public static String installationId;

  /**
   * The method is synchronized, so two first calls in one process cannot create two different ids.
   */
  public synchronized static String getInstallationId(Context context) {
    if (installationId == null) {
      SharedPreferences sharedPrefs =
          context.getSharedPreferences("INSTALLATION", Context.MODE_PRIVATE);
      // NOTSET marks a missing value; on first run a new UUID is saved with apply, which writes in
      // the background.
      String id = sharedPrefs.getString("id", "NOTSET");
      if (id.equals("NOTSET")) {
        id = UUID.randomUUID().toString();
        sharedPrefs.edit().putString("id", id).apply();
      }
      installationId = id;
    }
    return installationId;
  }
}
