/*
 * Shows one section's channels as a grid and keeps the parsed channels in a field that outlives
 * the view. onCreate reads the arguments. onCreateView sets up the grid and pull-to-refresh, then
 * calls showChannels, which rebinds a non-empty list or starts a request. onSuccess, onError and
 * handleOffline finish that request, and onRetry starts over from the connection-error view.
 * onStop cancels pending requests by the same name used to start them, and a click finds the
 * channel by id to start playback.
 */
package app.core.main.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.account.AccountUtils;
import com.welmenex.irib.ui.widgets.GridAutofitLayoutManager;
import com.welmenex.tdh.visor.R;

import app.account2.ApiResponseHandler;
import app.account2.BaseApiRequest;
import app.account2.RetryListener;
import app.catalog.Product;
import app.catalog.VideoProduct;
import app.product.ProductRecyclerAdapter;
import app.ui.helpers.AppUtils;
import app.ui.listener.SectionResources;
import app.ui.listener.VisorUtils;
import app.ui.main.Section;
import app.ui.main.SwipeRefreshFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live channels of one section ("chType" kind, "chCat" section index) as a grid of cards,
 * loaded from getiptvchannels. A card opens the player on the channel's stream.
 */
public class ChannelCategoryFragment extends SwipeRefreshFragment
        implements ProductRecyclerAdapter.ItemClickListener, ApiResponseHandler.ApiCallback, RetryListener {
    /**
     * Both default to 0 when arguments are missing.
     */
    public int chType, chCat;
    /**
     * Kept across view re-creation, so showChannels can rebind the list without a new request.
     */
    public List<Product> channels;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            chType = args.getInt("chType", 0);
            chCat = args.getInt("chCat", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list_recycler, container, false);

        recyclerView = root.findViewById(R.id.base_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(getActivity(),
                getResources().getInteger(R.integer.product_card_width_dips)));

        setupRefresh(root, R.id.swipe_refresh_layout);
        // Users below the minimum level cannot pull to refresh, but the first load below still
        // runs.
        if (!AppUtils.hasMinimumUserLevel(getContext()))
            disableRefresh();

        showChannels();
        return root;
    }

    public void showChannels() {
        if (channels == null)
            channels = new ArrayList<>();
        // A non-empty list is shown at once. An empty one, whether new or left empty by an earlier
        // load, is requested again with the cache allowed.
        if (channels.size() > 0)
            bindAdapter();
        else
            fetchChannels(true);
    }

    public void fetchChannels(boolean useCache) {
        showRefreshing();
        HashMap<String, String> values = new HashMap<>();
        values.put("chType", String.valueOf(chType));
        values.put("chCat", String.valueOf(chCat));
        // The name passed to fetch is the same string onStop gives cancelRequests.
        new ApiResponseHandler(getActivity(), AccountUtils.getUserAndToken(getActivity(), values), 7, this, false)
                .fetch("ChannelCategoryFragment", useCache, 10);
    }

    @Override
    public void loadData() {
        // A pull always bypasses the cache, unlike the first load and a retry.
        fetchChannels(false);
    }

    @Override
    public void onRetry() {
        AppUtils.dismissConnectionError(getChildFragmentManager());
        showChannels();
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseApiRequest.cancelRequests(getActivity(), "ChannelCategoryFragment");
    }

    @Override
    public boolean handleOffline(int code) {
        hideRefreshing();
        AppUtils.showConnectionError(getChildFragmentManager(), this, R.id.list_container, true);
        return true;
    }

    @Override
    public boolean onError(int code, boolean requestFailed) {
        hideRefreshing();
        // A response can arrive after the fragment was detached. Without this check, the child
        // fragment manager and views used below would not be available.
        if (!isAdded())
            return false;
        // A failed request shows a connection error with this fragment as retry listener, and an
        // existing list is left as it was.
        if (requestFailed) {
            AppUtils.showConnectionError(getChildFragmentManager(), this, R.id.list_container, false);
            return true;
        }
        if (channels.isEmpty())
            AppUtils.showEmptyStateNoAction(getView(), R.id.list_empty_info, Section.GENERAL);
        return false;
    }

    @Override
    public void onSuccess(int code, JSONObject response) {
        hideRefreshing();
        if (!isAdded())
            return;
        // The old list is cleared before parsing. If parsing throws partway, the channels read so
        // far are kept and shown. A missing "list" key leaves the list empty and shows the empty
        // state.
        channels.clear();
        try {
            JSONArray list = response.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                VideoProduct channel = new VideoProduct(0);
                channel.parseJson(getContext(), obj);
                channel.streamLink = obj.optString("stream_link");
                // Colors cycle through the palette: with n colors, the channel at index n gets the
                // same color as index 0.
                channel.colorRes = SectionResources.colorPalette[i % SectionResources.colorPalette.length];
                channels.add(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bindAdapter();
        if (channels.isEmpty())
            AppUtils.showEmptyStateNoAction(getView(), R.id.list_empty_info, Section.GENERAL);
        else if (getView() != null)
            getView().findViewById(R.id.list_empty_info).setVisibility(View.GONE);
    }

    public void bindAdapter() {
        recyclerView.setAdapter(new ProductRecyclerAdapter(getContext(), channels, this,
                ProductRecyclerAdapter.FooterMode.PRODUCT_FOOTER_NONE));
    }

    @Override
    public void onItemClick(View view, int id, String name, String iconUrl) {
        for (Product channel : channels) {
            // The first channel with the clicked id wins, and no match ignores the click. The cast
            // holds because onSuccess adds only VideoProduct items.
            if (channel.id == id) {
                VisorUtils.openPlayer(requireActivity(), String.valueOf(id), name,
                        ((VideoProduct) channel).streamLink, iconUrl, null, 0L, null, false, false);
                return;
            }
        }
    }
}
