/*
 * Base RecyclerView adapter over a database cursor; it tracks whether the cursor can be read and
 * refreshes the list when that changes. The constructor records the cursor and its _id column,
 * then registers ChangeObserver, which flips dataValid and calls notifyDataSetChanged. While
 * dataValid is false, getItemCount and getItemId report nothing. onBindViewHolder fills message
 * rows directly, so the adapter must be a MessageListAdapter and the cursor must carry message_id,
 * title, headline and thumb at indexes 1 to 4, as the message list query does.
 */
package app.support;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

import app.message.ui.MessageListAdapter;
import app.ui.listener.VisorUtils;

import com.bumptech.glide.Glide;

import com.welmenex.tdh.visor.R;

public abstract class CursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

  /**
   * True while the cursor can be read; the observer sets it.
   */
  public boolean dataValid;

  public int idColumn;

  public Cursor cursor;

  public DataSetObserver observer;

  public CursorAdapter(Cursor cursor) {
    this.cursor = cursor;
    this.dataValid = this.cursor != null;
    // idColumn is -1 when no cursor was given. getItemId() never reads it then, because dataValid is
    // false.
    this.idColumn = this.dataValid ? cursor.getColumnIndex("_id") : -1;

    observer = new ChangeObserver();
    if (this.cursor != null) {
      this.cursor.registerDataSetObserver(observer);
    }
  }

  @Override
  public void onBindViewHolder(VH holder, int position) {
    if (!dataValid) {
      throw new IllegalStateException("this should only be called when the cursor is valid");
    }
    // moveToPosition returns false for a position outside 0 to count minus 1, which would mean the
    // count and the cursor disagree.
    if (!cursor.moveToPosition(position)) {
      throw new IllegalStateException("couldn't move cursor to position " + position);
    }

    // This cast ties the base class to message rows, so any other subclass throws here.
    MessageListAdapter adapter = (MessageListAdapter) this;
    MessageListAdapter.ViewHolder h = (MessageListAdapter.ViewHolder) holder;
    h.messageId = cursor.getInt(1);
    h.titleView.setText(cursor.getString(2));
    h.headlineView.setText(cursor.getString(3));
    long receiveTime = cursor.getLong(cursor.getColumnIndex("receive_time"));
    long diffInMillis = System.currentTimeMillis() - receiveTime;
    // Whole days by integer division: 36 hours gives 1 and shows the ago text, while 20 hours
    // gives 0 and shows today; a receive time in the future also gives 0 or less and reads as
    // today.
    long days = diffInMillis / (1000 * 60 * 60 * 24);
    Context context = adapter.context;
    String itemDate = days <= 0 ?
        context.getString(R.string.message_receive_time_today) :
        context.getString(R.string.message_receive_time_ago, days);
    h.timeView.setText(itemDate);
    int itemRead = cursor.getInt(cursor.getColumnIndex("message_read"));
    // Read rows, where message_read equals 1, are dimmed to 75 percent opacity.
    h.itemView.setAlpha(itemRead == 1 ? 0.75F : 1.0F);
    // A failed thumbnail load is only logged, so the rest of the row still shows.
    try {
      Glide.with(adapter.context)
          .load(cursor.getString(4))
          .apply(VisorUtils.defaultPlaceholderOptions)
          .into(h.thumbView);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public int getItemCount() {
    if (dataValid && cursor != null) {
      return cursor.getCount();
    } else {
      return 0;
    }
  }

  @Override
  public long getItemId(int position) {
    if (dataValid && cursor != null && cursor.moveToPosition(position)) {
      // Returns the _id column, or 0 when the cursor is invalid or cannot reach the position.
      return cursor.getLong(idColumn);
    } else {
      return 0;
    }
  }

  public class ChangeObserver extends DataSetObserver {

    @Override
    public void onChanged() {
      super.onChanged();
      // Data becomes readable again after a change notice, and the whole list is redrawn because
      // no changed range is known.
      dataValid = true;
      notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
      super.onInvalidated();
      // After invalidation getItemCount reports 0, so the list empties instead of reading the
      // cursor.
      dataValid = false;
      notifyDataSetChanged();
    }
  }
}
