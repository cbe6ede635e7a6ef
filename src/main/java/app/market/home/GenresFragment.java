/*
 * Loads the genre list from the server, parses it into Option items and shows them in a grid
 * through GenresAdapter, which sends taps back to this fragment. showGenres reuses genres already
 * held and fetches only when there are none, while a swipe refresh fetches again through loadData.
 * Replies arrive in onSuccess, which refills the shared list, rebuilds the adapter and passes any
 * slides on to MainActivity. onError and handleOffline show a connection error whose retry calls
 * showGenres again.
 */
package app.market.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.MainActivity;
import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;
import app.ui.helpers.AppUtils;
import app.account2.ApiResponseHandler;
import app.account2.BaseApiRequest;
import app.account2.RetryListener;
import app.catalog.Option;
import app.ui.main.SwipeRefreshFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenresFragment extends SwipeRefreshFragment
        implements GenresAdapter.GenreClickListener, ApiResponseHandler.ApiCallback, RetryListener {
    public List<Option> genres;
    public RecyclerView recyclerView;

    public final void showGenres() {
        if (this.genres == null) {
            // Created here on first use; onSuccess later clears and refills this same list instead
            // of replacing it.
            this.genres = new ArrayList<>();
        }
        if (this.genres.size() > 0) {
            this.recyclerView.setAdapter(new GenresAdapter(getActivity(), this.genres, this));
        } else {
            // An empty list, including one a reply left empty, leads to a fetch with forceFresh
            // true.
            fetchGenres(true);
        }
    }

    @Override
    public void loadData() {
        fetchGenres(false);
    }

    @Override
    public void onRetry() {
        AppUtils.dismissConnectionError(getFragmentManager());
        showGenres();
    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_list_recycler, viewGroup, false);

        this.recyclerView = inflate.findViewById(R.id.base_list);
        this.recyclerView.setHasFixedSize(true);
        // Integer division halves the card span count: 4 gives 2 columns, and 5 also gives 2.
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.cards_span_count) / 2));

        setupRefresh(inflate, R.id.swipe_refresh_layout);
        // Below the minimum user level the pull-to-refresh gesture is turned off, though the first
        // load in showGenres still runs.
        if (!AppUtils.hasMinimumUserLevel(getContext())) {
            disableRefresh();
        }

        showGenres();
        return inflate;
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseApiRequest.cancelRequests(getActivity(), "GenresListFragment");
    }

    @Override
    public boolean handleOffline(int i) {
        hideRefreshing();
        AppUtils.showConnectionError(getFragmentManager(), this, R.id.list_container, true);
        return true;
    }

    @Override
    public boolean onError(int requestCode, boolean requestFailed) {
        hideRefreshing();
        // Returns false and shows nothing once detached; it returns true only after showing the
        // connection error for a failed request.
        if (!isAdded()) {
            return false;
        }
        if (requestFailed) {
            AppUtils.showConnectionError(getFragmentManager(), this, R.id.list_container, false);
            return true;
        }
        return false;
    }

    @Override
    public void onSuccess(int requestCode, JSONObject response) {
        hideRefreshing();
        // Clears in place, so the adapter already attached shows no rows until the new one is set
        // below; if parsing throws partway, the items added so far are kept and still shown.
        this.genres.clear();
        try {
            JSONArray grpsArr = response.optJSONArray("genres");
            if (grpsArr != null)
                for (int i = 0; i < grpsArr.length(); i++) {
                    JSONObject genreJson = grpsArr.getJSONObject(i);
                    Option genre = new Option();
                    genre.id = genreJson.optInt("id");
                    genre.label = genreJson.optString("name");
                    // Missing keys give 0 for the id and an empty string for the name and count;
                    // the count is stored as the value after localizeDigits.
                    genre.value = VisorUtils.localizeDigits(getActivity(), genreJson.optString("count"));
                    this.genres.add(genre);

                }

            JSONArray slides = response.optJSONArray("slides");
            // slidetime falls back to 4000 when absent, and slides is null when the reply has no
            // such array.
            int slideTime = response.optInt("slidetime", 4000);
            MainActivity.dispatchSlides(getActivity(), slides, slideTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.recyclerView.setAdapter(new GenresAdapter(getActivity(), this.genres, this));
    }

    public void fetchGenres(boolean forceFresh) {
        showRefreshing();
        HashMap<String, String> hashMap = new HashMap<>();
        // The tag passed here pairs with the cancel in onStop.
        new ApiResponseHandler(getActivity(), hashMap, 8, this, false).fetch("GenresListFragment", forceFresh, 60);

    }
}
