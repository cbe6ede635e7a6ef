/*
 * Opens the SQLite file "MESSAGES" at schema version 1 and keeps the open handle in a public field
 * that callers assign.
 */
package app.message.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

  public SQLiteDatabase database;

  public DatabaseHelper(Context context) {
    super(context, "MESSAGES", null, 1);
  }

  /**
   * Does nothing when database was never assigned; afterwards the field still refers to the closed
   * handle.
   */
  public void closeDatabase() {
    if (database != null) {
      database.close();
    }
  }
}
