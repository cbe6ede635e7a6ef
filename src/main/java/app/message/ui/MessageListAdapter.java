/*
 * RecyclerView adapter for the message list, built over a cursor from the messages table. This
 * class creates the row views, while the inherited CursorAdapter binds cursor data into them and
 * casts back to this class to reach context. Clicking a row opens MessageActivity for the message
 * id stored in its holder.
 */
package app.message.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.CursorAdapter;

import com.welmenex.service.pull.ui.MessageActivity;
import com.welmenex.tdh.visor.R;

/**
 * Extends the raw CursorAdapter type, so the view holder type is not checked at compile time.
 */
public class MessageListAdapter extends CursorAdapter {

  public Context context;

  public LayoutInflater inflater;

  public ItemListener listener;

  public MessageListAdapter(Context context, Cursor cursor, ItemListener itemListener) {
    super(cursor);
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.listener = itemListener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Rows are not attached to the parent here, because RecyclerView attaches them itself.
    View view = inflater.inflate(R.layout.messages_list_row, parent, false);
    return new ViewHolder(view, listener);
  }

  /**
   * Declares no methods; ViewHolder.onClick casts the listener to MessageListFragment, so any
   * other implementation fails with ClassCastException on click.
   */
  public interface ItemListener {

  }

  public static class ViewHolder extends RecyclerView.ViewHolder implements
      View.OnClickListener {

    public TextView titleView;

    public TextView headlineView;

    public ImageView thumbView;

    public TextView timeView;

    /**
     * Set by CursorAdapter.onBindViewHolder from cursor column 1 each time the holder is bound.
     */
    public int messageId;

    public ItemListener listener;

    public ViewHolder(View v, ItemListener listener) {
      super(v);
      titleView = v.findViewById(R.id.message_title);
      headlineView = v.findViewById(R.id.message_headline);
      thumbView = v.findViewById(R.id.message_thumb_image);
      timeView = v.findViewById(R.id.message_time);
      this.listener = listener;
      v.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      MessageListFragment fragment = (MessageListFragment) listener;
      // The fragment supplies the context and starts the activity, so the holder keeps no context
      // of its own.
      Intent intent = new Intent(fragment.getContext(), MessageActivity.class);
      intent.putExtra("messageId", messageId);
      fragment.startActivity(intent);
    }
  }
}
