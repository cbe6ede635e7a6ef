/*
 * Shows the signed-in user's provider subscriptions in a grid, and offers a full-subscription
 * purchase when the user lacks one. onCreateView builds the list and calls updateList, which
 * reuses the loaded list or requests it through ApiResponseHandler. The handler answers through
 * onSuccess, onError or handleOffline, and each of these stops the refresh indicator. onSuccess
 * refills the shared subscriptions list, sets a new adapter and updates the purchase option.
 * Retry, refresh and a return from the purchase screen reload the list.
 */
package user.subscriptions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account2.ApiResponseHandler;
import app.account2.RetryListener;
import app.ui.main.SwipeRefreshFragment;
import app.catalog.ProviderOffer;

import com.welmenex.account.AccountUtils;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.tdh.visor.R;

import app.ui.helpers.AppUtils;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscriptions list screen, showing the user's provider subscriptions.
 */
public class SubscriptionsFragment
        extends SwipeRefreshFragment
        implements SubscriptionsAdapter.SubscriptionListener,
        ApiResponseHandler.ApiCallback,
        RetryListener,
        View.OnClickListener {

    /**
     * Identifies the purchase screen's result in onActivityResult.
     */
    private static final int PURCHASE_REQUEST_CODE = 101;

    /**
     * Shared with each adapter and its view holders, which read clicked rows from it. That is why
     * it is cleared and refilled in place rather than replaced.
     */
    public List<ProviderOffer> subscriptions;
    /**
     * Set from the last successful response; when true, the purchase option is hidden.
     */
    public boolean hasFullSub;
    public RecyclerView recyclerView;

    /**
     * Uses a recycler view to load a list of items, and handling
     * refresh pull and activity data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_user_subs, container, false);

        recyclerView = rootView.findViewById(R.id.base_list);

        // Use a grid layout with half the card span count
        recyclerView.setHasFixedSize(true);
        // Rounds half the span count up: 3 gives 2, 4 gives 2, 1 gives 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                (getResources().getInteger(R.integer.cards_span_count) + 1) / 2));

        setupRefresh(rootView, R.id.swipe_refresh_layout);

        // Users below the minimum level cannot pull to refresh, but the list still loads once
        // below.
        if (!AppUtils.hasMinimumUserLevel(getContext())) {
            disableRefresh();
        }

        rootView.findViewById(R.id.user_full_sub_purchase_btn)
                .setOnClickListener(this);

        updateList();

        return rootView;
    }

    ////// *** Normal methods *** //////

    public final void updateList() {
        // The field outlives the fragment's view, so a recreated view can show the earlier list
        // without a request.
        if (subscriptions == null) {
            subscriptions = new ArrayList<>();
        }
        if (subscriptions.size() > 0) {
            recyclerView.setAdapter(new SubscriptionsAdapter(getActivity(),
                    subscriptions, SubscriptionsFragment.this));
        } else {
            // An empty list is refetched, including when the last response held no subscriptions.
            loadSubscriptions(false);
        }
    }

    /**
     * Requests the user's subscriptions from the server.
     */
    public void loadSubscriptions(boolean deep) {
        showRefreshing();

        Map<String, String> params = new HashMap<>();
        // The call's return value is used, so it may hand back a different map rather than fill
        // the one passed.
        params = AccountUtils.getUserAndToken(getContext(), params);

        // deep is forwarded to fetch unchanged, along with the request tag shared through
        // BetterActivity.
        new ApiResponseHandler(getActivity(), params,
                27, this, false)
                .fetch(
                        BetterActivity.requestTag,
                        deep, 0);
    }

    /**
     * Updates pay for full subscription option visibility.
     */
    public final void updateFullSubVisibility() {
        // A callback can arrive after the view is destroyed; in that case there is nothing to
        // update.
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.user_full_sub_layout)
                .setVisibility(hasFullSub ? View.GONE : View.VISIBLE);
    }

    ////// *** Listeners *** //////

    @Override
    public boolean handleOffline(int api) {
        hideRefreshing();
        AppUtils.showConnectionError(getChildFragmentManager(), this,
                R.id.list_container, true);

        return true;
    }

    @Override
    public boolean onError(int api, boolean requestFailed) {
        // A failed request shows the connection error. A false status shows the empty-info view
        // and the purchase option.
        hideRefreshing();

        // Problem fetching data
        if (requestFailed) {
            AppUtils.showConnectionError(getChildFragmentManager(), this,
                    R.id.list_container, false);
        } else {
            // hasFullSub keeps its last value here, which is false if no response has succeeded.
            // The purchase option therefore shows unless an earlier success set it.
            updateFullSubVisibility();

            getView().findViewById(R.id.list_empty_info)
                    .setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void onSuccess(int api, JSONObject response) {
        hideRefreshing();
        // Cleared first so each response replaces the rows; the adapters already built hold this
        // same list.
        subscriptions.clear();

        try {
            // Load purchased subscriptions
            JSONArray purchaseJsonArray = response.optJSONArray("sub");

            // A missing key gives false, which shows the purchase option.
            hasFullSub = response.optBoolean("hasFullSub");

            if (purchaseJsonArray != null) {
                for (int i = 0; i < purchaseJsonArray.length(); i++) {

                    JSONObject jsonObject = purchaseJsonArray.getJSONObject(i);

                    ProviderOffer subscription = new ProviderOffer();

                    // If parsing throws, the offers added before it stay in the list.
                    subscription.parseDetails(getContext(), jsonObject);

                    subscriptions.add(subscription);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a parse error, so partial results are shown.
        recyclerView.setAdapter(new SubscriptionsAdapter(getActivity(), subscriptions,
                SubscriptionsFragment.this));

        updateFullSubVisibility();
    }

    @Override
    public void onRetry() {
        AppUtils.dismissConnectionError(getChildFragmentManager());
        // updateList requests again only when the list is empty; a non-empty list is just bound
        // again.
        updateList();
    }

    @Override
    public void loadData() {
        // Always requests, unlike updateList.
        loadSubscriptions(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_full_sub_purchase_btn) {
            Intent intent = new Intent(getContext(), PurchaseActivity.class);
            intent.putExtra("purchaseType", 4);
            intent.putExtra("productID", 0);
            intent.putExtra("providerID", 0);
            // Launched for a result so the list can be reloaded on return.
            startActivityForResult(intent, PURCHASE_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PURCHASE_REQUEST_CODE) {
            // Reloads for any resultCode, so a cancelled purchase also triggers a request.
            loadSubscriptions(false);
        }
    }
}
