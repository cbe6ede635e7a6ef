/*
 * Fragment that fetches the category tree and shows it in a grid through CategoryAdapter. onCreate
 * reads an optional provider id, then onCreateView builds the grid and the refresh layout and
 * calls showCategories. That call shows an already filled list, or starts a forced request with
 * loadCategories. onSuccess parses the "cats" array into CategoryItems, passes any slides to
 * MainActivity and sets a new adapter. onError and handleOffline hide the refresh indicator and
 * show a connection-error overlay or the empty-state view. Row clicks come back through
 * openCategory, which starts CategoryActivity.
 */
package ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.welmenex.irib.MainActivity;
import com.welmenex.irib.market.category.CategoryActivity;
import com.welmenex.tdh.visor.R;

import app.account2.ApiResponseHandler;
import app.account2.RetryListener;
import app.ui.helpers.AppUtils;
import app.ui.main.SwipeRefreshFragment;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends SwipeRefreshFragment
        implements ApiResponseHandler.ApiCallback, RetryListener, ExpandableRecyclerAdapter.ExpandCollapseListener,
        CategoryAdapter.CategoryClickListener {

    /**
     * Null until showCategories creates it. onSuccess calls clear() on it, so showCategories,
     * which onCreateView calls, must run before any response arrives.
     */
    public List<CategoryItem> categories;
    /**
     * Zero means no provider filter: it stays zero when the argument is missing.
     */
    public int providerId;
    public EmptyStateListener listener;
    public RecyclerView recyclerView;
    public CategoryAdapter adapter;
    public GridLayoutManager layoutManager;

    /**
     * forceRefresh goes unchanged to fetch, together with the activity's request tag.
     */
    public void loadCategories(boolean forceRefresh) {
        showRefreshing();
        HashMap<String, String> params = new HashMap<>();

        // The provider parameter is sent only when an id is set. For example, providerId 7 sends
        // provider=7, and 0 sends no parameters.
        if (providerId != 0)
            params.put("provider", String.valueOf(providerId));

        // Request code 0, with this fragment receiving the success, error and offline callbacks.
        ApiResponseHandler h = new ApiResponseHandler(getActivity(), params, 0, this
                , false);
        // Throws NullPointerException before any fetch if getBetterActivity returns null.
        Objects.requireNonNull(getBetterActivity());
        h.fetch(BetterActivity.requestTag, forceRefresh, 60);
    }

    public void showCategories() {
        if (categories == null)
            categories = new ArrayList<>();

        // A filled list is shown without any network call; an empty one triggers a forced reload.
        if (categories.size() > 0) {
            adapter = new CategoryAdapter(getActivity(), categories, this);
            adapter.setExpandCollapseListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            loadCategories(true);
        }
    }

    @Override
    public void onSuccess(int requestCode, JSONObject response) {
        // The indicator is hidden before the isAdded check, so it also stops when the fragment has
        // been detached.
        hideRefreshing();

        if (!isAdded())
            return;

        // The list is cleared and then refilled. If parsing fails partway, the entries parsed
        // before the failure stay and are shown; for example, a failure on the third entry leaves
        // two rows.
        categories.clear();
        try {
            JSONArray cats = response.getJSONArray("cats");

            for (int i = 0; i < cats.length(); i++) {
                CategoryItem c = new CategoryItem();
                c.parseJson(getActivity(), cats.getJSONObject(i));
                categories.add(c);
            }

            // A missing "slides" array gives null, and a missing "slidetime" gives 4000.
            MainActivity.dispatchSlides(getActivity(), response.optJSONArray("slides"),
                    response.optInt("slidetime", 4000));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter is set even after a parse error. CategoryItem starts every item collapsed,
        // so this resets any expanded rows.
        adapter = new CategoryAdapter(getActivity(), categories, this);
        adapter.setExpandCollapseListener(this);
        recyclerView.setAdapter(adapter);
    }

    public void openCategory(String caption, int id) {
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        // The id is sent as a String under catID; for example, 12 becomes "12". providerID, when
        // present, is sent as an int.
        intent.putExtra("catID", String.valueOf(id));
        intent.putExtra("caption", caption);

        if (providerId != 0)
            intent.putExtra("providerID", providerId);

        startActivity(intent);
    }

    /**
     * The adapter shows or hides the subcategories itself; nothing else changes here.
     */
    @Override
    public void onListItemExpanded(int position) {
    }

    @Override
    public void onListItemCollapsed(int position) {
    }

    @Override
    public void loadData() {
        // A pull-to-refresh loads without forcing, unlike the empty-list path in showCategories.
        loadCategories(false);
    }

    @Override
    public void onRetry() {
        // Removes the connection-error overlay, then shows the current list or forces a reload if
        // the list is empty.
        AppUtils.dismissConnectionError(getFragmentManager());
        showCategories();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener stays null when the host does not implement EmptyStateListener; onError
            // checks for that.
            listener = (EmptyStateListener) context;
        } catch (ClassCastException ignore) {
            // Context doesn't implement EmptyStateListener interface
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is absent, which leaves no provider filter.
            providerId = args.getInt("providerID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_recycler, container, false);
        recyclerView = view.findViewById(R.id.base_list);
        // The span count is half the card span resource, using integer division: 4 gives 2, and 5
        // also gives 2.
        layoutManager = new GridLayoutManager(getActivity(), getResources()
                .getInteger(R.integer.cards_span_count) / 2);
        recyclerView.setLayoutManager(layoutManager);

        setupRefresh(view, R.id.swipe_refresh_layout);

        // Only the pull gesture is turned off; showCategories still loads the list below.
        if (!AppUtils.hasMinimumUserLevel(getContext()))
            disableRefresh();

        showCategories();
        return view;
    }

    @Override
    public boolean handleOffline(int requestCode) {
        hideRefreshing();
        AppUtils.showConnectionError(getFragmentManager(), this, R.id.list_container, true);
        return true;
    }

    @Override
    public boolean onError(int requestCode, boolean connectionError) {
        hideRefreshing();
        // A connection error shows the retry overlay. Any other error notifies the host and shows
        // the list_empty_info view. The method returns false only when that view is already gone.
        if (connectionError) {
            AppUtils.showConnectionError(getFragmentManager(), this, R.id.list_container
                    , false);
            return true;
        } else {
            if (listener != null)
                listener.onEmptyState();

            if (getView() != null) {
                View info = getView().findViewById(R.id.list_empty_info);
                info.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

}
