/*
 * Defines the messages table and marks rows as read. One shared instance lives in the static field
 * instance; the list fragment creates it on first use and assigns its database field before
 * querying. markAsRead depends on that field holding an open handle.
 */
package app.message.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MessageDatabase extends DatabaseHelper {

  public static MessageDatabase instance;

  public MessageDatabase(Context context) {
    super(context);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    String CREATE_MESSAGE_TABLE =
        "CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "message_id INTEGER, " +
            "title TEXT, " +
            "headline TEXT, " +
            "thumb TEXT, " +
            "image TEXT, " +
            "link TEXT, " +
            "body TEXT, " +
            "survey TEXT, " +
            "competition TEXT, " +
            "receive_time INTEGER, " +
            "message_read INTEGER " +
            ");";
    db.execSQL(CREATE_MESSAGE_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any schema change drops every stored message before recreating the empty table.
    db.execSQL("DROP TABLE IF EXISTS messages");
    onCreate(db);
  }

  public int markAsRead(int messageId) {
    ContentValues values = new ContentValues();
    values.put("message_read", 1);
    // Matches on message_id, not the _id key, and returns the number of rows changed, which is 0
    // when no row has that id.
    return database.update("messages", values, "message_id=" + messageId, null);
  }
}
