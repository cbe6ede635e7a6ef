/*
 * Shows a paged product grid fetched from the API, with optional sorting, and appends each page of
 * results to one list that a freshly built ProductRecyclerAdapter displays. Query parameters come
 * from the fragment arguments, or from saved state after recreation, and loadPage turns them into
 * request fields. As the user scrolls, the endless recycler calls shouldLoad and loadNextPage,
 * while refresh is the common entry for the first load, sorting and retry. onSuccess and onError
 * clear the loading flags and set endReached or the empty state, and refresh checks both before
 * fetching again.
 */
package app.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.account2.ApiResponseHandler;
import app.account2.RetryListener;
import app.catalog.Product;
import app.ui.helpers.AppUtils;
import app.ui.listener.SectionResources;
import app.ui.main.Section;
import app.ui.main.SwipeRefreshFragment;

import com.github.clans.fab.FloatingActionMenu;
import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.account.AccountUtils;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.irib.ui.widgets.GridAutofitLayoutManager;
import com.welmenex.tdh.visor.R;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsFragment extends SwipeRefreshFragment
        implements ProductRecyclerAdapter.ItemClickListener,
        ApiResponseHandler.ApiCallback, RetryListener,
        EndlessRecyclerView.Pager,
        View.OnClickListener {
    private EndlessRecyclerView recyclerView;
    private ListParams params;
    private List<Product> products;
    /**
     * A 1-based page number. loadNextPage increments it before fetching, and sortBy and loadData
     * reset it to 1.
     */
    private int page;
    private boolean sortable, useCache;
    /**
     * loadingMore blocks the pager while a next-page fetch is pending, endReached stops further
     * paging, and emptyShown makes refresh show the empty state instead of fetching.
     */
    private boolean loadingMore = false, endReached = false, emptyShown;
    /**
     * Sent as perpage and used to detect the last page. A random sort switches it to 96, and it
     * stays at 96 for this fragment afterwards.
     */
    private int pageSize = 24;
    private Random random;
    private FloatingActionMenu sortMenu;

    public ProductsFragment() {
    }

    /**
     * The settings are stored as arguments, so they are available again when the system recreates
     * the fragment through the empty constructor and onCreate reads them.
     */
    public ProductsFragment(ListParams params, boolean sortable, boolean useCache) {
        Bundle args = new Bundle();
        args.putParcelable("productsParams", params);
        args.putBoolean("productsSortable", sortable);
        args.putBoolean("productsUseCache", useCache);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            params = args.getParcelable("productsParams");
            sortable = args.getBoolean("productsSortable", false);
            // Caching is on when the argument is absent.
            useCache = args.getBoolean("productsUseCache", true);

            try {
                // A category starting with "module:" turns sorting off even when the argument
                // asked for it.
                if (params.category.startsWith("module:"))
                    sortable = false;
           } catch (Exception e) {} // params or its category might be null
        }

        // Saved params replace the ones from the arguments, so a sort chosen before recreation
        // survives. The sortable flag still comes from the arguments.
        if (savedInstanceState != null)
            params = savedInstanceState.getParcelable("productsParams");

        page = 1;
        random = new Random();
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c, Bundle savedInstanceState) {
        View root = i.inflate(R.layout.fragment_list_endless_recycler, c, false);

        recyclerView = root.findViewById(R.id.base_list);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(getActivity(),
                getResources().getInteger(R.integer.product_card_width_dips)));
        // The recycler calls shouldLoad and loadNextPage on this fragment as the user scrolls.
        recyclerView.setPager(this);

        // Sort buttons get listeners only when the list is sortable, and onClick checks the flag
        // again.
        if (sortable) {
            root.findViewById(R.id.list_sort_by_time).setOnClickListener(this);
            root.findViewById(R.id.list_sort_by_name).setOnClickListener(this);
            root.findViewById(R.id.list_sort_by_visits).setOnClickListener(this);
            root.findViewById(R.id.list_sort_by_production_year).setOnClickListener(this);
            sortMenu = root.findViewById(R.id.list_sort_menu);
            sortMenu.setVisibility(View.VISIBLE);
            sortMenu.setClosedOnTouchOutside(true);
        }

        setupRefresh(root, R.id.swipe_refresh_layout);
        // Users below the minimum user level get no pull-to-refresh.
        if (!AppUtils.hasMinimumUserLevel(getContext()))
            disableRefresh();

        return root;
    }

    @Override
    public void onItemClick(View view, int id, String name, String iconUrl) {
        Intent i = new Intent(getActivity(), ProductActivity.class);
        i.putExtra("productID", id);
        i.putExtra("productName", name);
        i.putExtra("productThumbImage", iconUrl);

        startActivity(i);
    }

    @Override
    public boolean shouldLoad() {
        return !loadingMore && !endReached;
    }

    @Override
    public void loadNextPage() {
        // The flag is set before fetching, so shouldLoad returns false until onSuccess, onError or
        // handleOffline clears it.
        loadingMore = true;
        page++;
        loadPage(page, useCache);
    }

    @Override
    public void loadData() {
        // Discards all loaded items and restarts from page 1 through refresh.
        page = 1;
        products = null;
        refresh();
    }

    @Override
    public void onRetry() {
        // Removes the connection error view and fetches the current page again.
        AppUtils.dismissConnectionError(getFragmentManager());
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (!sortable)
            return;

        // Each button maps to a sort key sent as the sort parameter. For example, the
        // production-year button sends recent.
        switch (v.getId()) {
            case R.id.list_sort_by_name:
                sortBy("name");
                break;
            case R.id.list_sort_by_production_year:
                sortBy("recent");
                break;
            case R.id.list_sort_by_time:
                sortBy("new");
                break;
            case R.id.list_sort_by_visits:
                sortBy("allvisit");
                break;
        }

        // Once the list is sortable, the menu closes after any click, including an id the switch
        // does not match.
        sortMenu.close(true);
    }

    private void sortBy(String sortBy) {
        // A null params is replaced by a new ListParams, so the sort can be stored and later saved
        // with the instance state.
        if (params == null)
            params = new ListParams();
        params.sort = sortBy;
        products = null;
        page = 1;

        View root = getView();
        if (root != null) {
            // Hiding the empty view and clearing emptyShown is required, because otherwise refresh
            // would show the empty state again instead of fetching the newly sorted list.
            root.findViewById(R.id.list_empty_info).setVisibility(View.INVISIBLE);
            emptyShown = false;
            if (sortable)
                sortMenu.setVisibility(View.VISIBLE);
        }
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("productsParams", params);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Starts the first load once the view, and with it recyclerView, exists.
        refresh();
    }

    @Override
    public boolean handleOffline(int code) {
        // Shows the connection error with this fragment as retry listener, and clears the loading
        // flag so paging can resume after a retry.
        AppUtils.showConnectionError(getFragmentManager(), this, R.id.list_container, true);
        loadingMore = false;
        hideRefreshing();

        return true;
    }

    public void refresh() {
        // The list is created lazily, because loadData and sortBy set it to null to start over.
        if (products == null)
            products = new ArrayList<>();

        // no need to refresh
        if (products.size() > 0 && endReached) {
            // When every page is already loaded, a new adapter is bound over the existing list and
            // no request is sent.
            bindAdapter();
            return;
        }

        if (emptyShown) {
            showEmptyState();
            return;
        }

        loadPage(page, useCache);
        // The fetch completes later, so bindAdapter attaches a new adapter over the list right
        // away and onSuccess fills it and notifies.
        bindAdapter();
    }

    public void loadPage(int page, boolean cache) {
        showRefreshing();

        HashMap<String, String> values = new HashMap<>();
        boolean overrideCache = false;
        if (params != null) {
            // Each field is passed under the PARAM_KEYS entry with the matching index.
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[0], params.category);
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[1], params.noCategory);
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[2], params.provider);
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[3], params.search);
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[4], params.tag);
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[5], params.sort);
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[6], params.owned);
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[7], params.productsInPack);
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[8], params.packsOfProduct);
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[9], params.minPrice);
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[10], params.maxPrice);
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[11], params.person);
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[12], params.group);
            params.putIfNotEmpty(values, ListParams.PARAM_KEYS[13], params.favorite);

            // random sorting
            if (overrideCache = (params.sort != null && params.sort.startsWith("random"))) {
                // A random sort asks for 96 items per page, and overrideCache turns off caching
                // for this request in fetch.
                pageSize = 96;
            }
        }

        // perpage and page are sent even when params is null.
        values.put("perpage", String.valueOf(pageSize));
        values.put("page", String.valueOf(page));

        ApiResponseHandler responseHandler = new ApiResponseHandler(getActivity(),
                AccountUtils.getUserAndToken(getActivity(), values), 1, this, false);
        responseHandler.fetch(getBetterActivity().apiUrl, cache && !overrideCache, 10);
    }

    @Override
    public boolean onError(int code, boolean requestFailed) {
        // Both the loading flag and the spinner are cleared first, whatever the failure, so paging
        // can try again.
        loadingMore = false;
        hideRefreshing();

        if (!requestFailed) {
            // A false status when the count is a multiple of the page size counts as no more
            // data. With 0 items the empty state shows. With 48 items at 24 per page the end is
            // marked. With 30 items nothing changes.
            if (products.size() % pageSize == 0) {
                if (products.size() == 0)
                    showEmptyState();
                else
                    endReached = true;
            }
        }

        // Only a failed request shows the connection error, with this fragment handling the retry.
        if (requestFailed) {
            AppUtils.showConnectionError(getFragmentManager(), this, R.id.list_container, false);
            return true;
        }

        return false;
    }

    @Override
    public void onSuccess(int code, JSONObject json) {
        // A response that arrives after the fragment is detached is dropped.
        if (isDetached())
            return;

        try {
            JSONArray jProducts = json.getJSONArray("list");

            for (int i = 0; i < jProducts.length(); i++) {
                JSONObject jProduct = jProducts.getJSONObject(i);
                // Each product gets a random palette color, which the adapter shows as the
                // thumbnail placeholder or behind the name, depending on the footer mode.
                Product p = new Product();
                p.parseJson(getContext(), jProduct);
                // Random color
                p.colorRes = SectionResources.colorPalette[
                        random.nextInt(SectionResources.colorPalette.length)];
                products.add(p);
            }

            // A short page marks the end. For example, 24 items at 24 per page leaves paging on,
            // while 10 items ends it.
            endReached = jProducts.length() < pageSize;

        } catch (Exception e) { e.printStackTrace(); }

        // The adapter shares the products list, so notifying it shows the appended items. This
        // also runs when parsing throws, and then shows whatever was added before the failure.
        recyclerView.getAdapter().notifyDataSetChanged();
        loadingMore = false;
        hideRefreshing();
    }

    private void showEmptyState() {
        // Search results take precedence over purchases when both search and owned are set.
        // Otherwise the generic products section is used.
        Section section = Section.PRODUCTS;
        if (params != null && params.search != null)
            section = Section.SEARCH_RESULT;
        else if (params != null && params.owned != null)
            section = Section.PURCHASES;

        AppUtils.showEmptyStateNoAction(getView(), R.id.list_empty_info, section);
        // emptyShown keeps refresh showing this state until sortBy clears it, and the sort menu is
        // hidden while it shows.
        emptyShown = true;
        if (sortable)
            sortMenu.setVisibility(View.GONE);
    }

    protected void bindAdapter() {
        // A person filter switches the footer to occupation, and otherwise prices show.
        ProductRecyclerAdapter.FooterMode footerMode = params == null || params.person == null
                ? ProductRecyclerAdapter.FooterMode.PRODUCT_FOOTER_PRICE
                : ProductRecyclerAdapter.FooterMode.PRODUCT_FOOTER_OCCUPATION;

        // A new adapter is built on each bind, always around the same products list reference.
        recyclerView.setAdapter(new ProductRecyclerAdapter(getContext(), products, this, footerMode));
    }
}
