/*
 * Fetches the market home reply, turns its sections and ad positions into a list of Section
 * objects and shows them with MarketHomeAdapter. The fragment passes itself as both the section
 * listener and the product click listener. onCreateView sets up the vertical list and swipe
 * refresh, then calls showSections, and a refresh fetches through loadData. onSuccess builds and
 * swaps in the new list, then hands any slides to MainActivity. Failures show a connection error
 * whose retry runs showSections again.
 */
package app.market.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.account.AccountUtils;
import com.welmenex.irib.MainActivity;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.tdh.visor.R;

import app.account2.ApiResponseHandler;
import app.account2.RetryListener;
import app.catalog.Section;
import app.product.ProductRecyclerAdapter;
import app.ui.helpers.AppUtils;
import app.ui.main.SwipeRefreshFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketHomeFragment extends SwipeRefreshFragment
        implements ProductRecyclerAdapter.ItemClickListener, MarketHomeAdapter.SectionListener, ApiResponseHandler.ApiCallback, RetryListener {

    public RecyclerView recyclerView;
    public List<Section> sections;

    /**
     * Reuses sections already loaded by wrapping them in a new adapter, and fetches only when the
     * list is empty. The list is created here for the first load; onSuccess replaces it.
     */
    public final void showSections() {
        if (this.sections == null) {
            this.sections = new ArrayList<>();
        }
        if (this.sections.size() > 0) {
            this.recyclerView.setAdapter(new MarketHomeAdapter(requireContext(), this.sections, this, this));
        } else {
            fetchSections(true);
        }
    }

    @Override
    public void onItemClick(View view, int id, String name, String thumb) {
        Intent intent = new Intent(getActivity(), ProductActivity.class);
        intent.putExtra("productID", id);
        intent.putExtra("productName", name);
        intent.putExtra("productThumbImage", thumb);
        startActivity(intent);
        AppUtils.logFeaturedClick(getTracker(), "Product");
    }

    @Override
    public void loadData() {
        // A swipe refresh fetches with forceFresh false, unlike the first load in showSections.
        fetchSections(false);
    }

    @Override
    public void onRetry() {
        AppUtils.dismissConnectionError(getFragmentManager());
        showSections();
    }

    @Override
    @SuppressLint("WrongConstant")
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_list_recycler_noad, viewGroup, false);

        this.recyclerView = view.findViewById(R.id.base_list);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));

        setupRefresh(view, R.id.swipe_refresh_layout);
        // Below the minimum user level the refresh gesture is turned off, though showSections
        // still runs the first load.
        if (!AppUtils.hasMinimumUserLevel(requireContext())) {
            disableRefresh();
        }

        showSections();
        return view;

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
        // Returns true only after showing the connection error for a failed request; other errors
        // just stop the spinner.
        if (requestFailed) {
            AppUtils.showConnectionError(getFragmentManager(), this, R.id.list_container, false);
            return true;
        }
        return false;
    }

    @Override
    public void onSuccess(int requestCode, JSONObject response) {
        hideRefreshing();
        // The spinner stops even when the fragment is detached, but the reply is then dropped,
        // since requireContext below would throw.
        if (!isAdded()) {
            return;
        }
        try {
            // Built in a new list that replaces the old sections only once it is whole, so a bad
            // reply leaves the shown sections and their adapter as they are.
            List<Section> sections = new ArrayList<>();
            JSONArray sectionsArr = response.optJSONArray("sections");
            // A reply without a sections array makes length() throw, and the catch below turns
            // that into a connection error. Section ids run 1, 2, 3 in reply order, so none
            // collides with the ad id -1.
            for (int i = 0; i < sectionsArr.length(); i++) {
                JSONObject sectionJson = sectionsArr.getJSONObject(i);
                Section section = new Section(i + 1);
                section.parseJson(sectionJson);
                sections.add(section);
            }

            // Ad slots are inserted at the positions given by the server.
            JSONArray ads = response.optJSONArray("ads");
            if (ads != null)
                for (int i = 0; i < ads.length(); i++) {
                    int position = ads.optInt(i);
                    // Each position counts the ads already inserted: with sections A, B, C and ads
                    // [0, 3], the list becomes Ad, A, B, C and then Ad, A, B, Ad, C. A position
                    // beyond the current size throws IndexOutOfBoundsException and ends in the
                    // catch.
                    sections.add(position, new Section(-1));
                }
            this.sections = sections;

            // A new adapter each time also starts a fresh cache of product adapters for the new
            // sections.
            this.recyclerView.setAdapter(new MarketHomeAdapter(requireContext(), this.sections, this, this));

            JSONArray slides = response.optJSONArray("slides");
            int slideTime = response.optInt("slidetime", 4000);
            MainActivity.dispatchSlides(getActivity(), slides, slideTime);
        } catch(Exception e) {
            e.printStackTrace();
            // Like a reply that does not parse: the connection error offers a retry.
            onError(requestCode, true);
        }
    }

    public void fetchSections(boolean forceFresh) {
        showRefreshing();
        HashMap<String, String> params = new HashMap<>();
        params.put("scheme", "visorkid");
        // The scheme parameter goes through AccountUtils.getUserAndToken, and the request is
        // tagged with this fragment's own tag.
        ApiResponseHandler handler = new ApiResponseHandler(getActivity(), AccountUtils.getUserAndToken(getActivity(), params), 3, this, false);
        handler.fetch(getTag(), forceFresh, 10);
    }

}
