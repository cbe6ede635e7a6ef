package app.message.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.storage.MessageDatabase;
import app.ui.main.Section;
import app.ui.main.SwipeRefreshFragment;

import com.welmenex.tdh.visor.R;

import app.ui.helpers.AppUtils;

public class MessageListFragment extends SwipeRefreshFragment implements MessageListAdapter.ItemListener {

  public RecyclerView list;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_list_recycler_noad, container, false);
    list = view.findViewById(R.id.base_list);

    // The list's own size does not depend on its content
    list.setHasFixedSize(true);

    LinearLayoutManager mLayoutManager = new LinearLayoutManager(
        getActivity(),
        LinearLayoutManager.VERTICAL,
        false
    );
    list.setLayoutManager(mLayoutManager);

    setupRefresh(view, R.id.swipe_refresh_layout);

    if (!AppUtils.hasMinimumUserLevel(getContext())) {
      disableRefresh();
    }

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    loadMessages();
  }

  @Override
  public void loadData() {
    // Reloading from the local database is synchronous, so the refresh indicator can be hidden
    // right away.
    loadMessages();
    hideRefreshing();
  }

  public final void loadMessages() {
    Cursor cursor;
    Context context = getActivity();
    // Created with the application context, so the shared instance does not hold this activity.
    if (MessageDatabase.instance == null) {
      MessageDatabase.instance = new MessageDatabase(context.getApplicationContext());
    }
    MessageDatabase database = MessageDatabase.instance;
    database.database = database.getReadableDatabase();

    // The output from the query is:
    //   _id | message_id | title | headline | thumb | receive_time | message_read
    cursor = database.database.query("messages",
        new String[]{"_id", "message_id", "title", "headline", "thumb", "receive_time", "message_read"},
        null, null, null, null, "_id DESC", "100");

    if (cursor != null) {
      cursor.moveToFirst();
    }

    MessageListAdapter adapter = new MessageListAdapter(getActivity(), cursor, this);
    // The cursor of the list shown before is closed once the new one replaces it.
    MessageListAdapter previous = (MessageListAdapter) list.getAdapter();
    list.setAdapter(adapter);
    if (previous != null) {
      previous.cursor.close();
    }

    // The empty-state view is shown only when the query returned no rows.
    boolean showEmptyView = cursor.getCount() < 1;
    if (showEmptyView) {
      AppUtils.showEmptyStateNoAction(getView(), R.id.list_empty_info, Section.MESSAGES);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // The adapter reads the cursor while the list is shown, so the database is closed only once
    // the list is no longer visible. onStart queries it again.
    if (MessageDatabase.instance != null) {
      MessageDatabase.instance.closeDatabase();
    }
  }
}
