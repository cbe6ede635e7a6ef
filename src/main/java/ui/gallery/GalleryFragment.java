/*
 * Abstract base for photo grid fragments. onCreateView sets up the grid and the refresh layout,
 * then setupAdapter shows the images already held, or shows the refresh indicator when there are
 * none. Nothing in this class starts a request. onSuccess expects a result with a "photos" array
 * of strings, replaces the list with them and sets a new adapter. Errors hide the indicator and
 * show either a connection-error overlay with retry or the photos empty state. The fragment also
 * acts as the adapter's click listener, so the image viewer gets this list.
 */
package ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.ui.widgets.GridAutofitLayoutManager;
import com.welmenex.tdh.visor.R;

import app.account2.ApiResponseHandler;
import app.account2.RetryListener;
import app.ui.helpers.AppUtils;
import app.ui.main.Section;
import app.ui.main.SwipeRefreshFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GalleryFragment extends SwipeRefreshFragment
        implements GalleryAdapter.GalleryClickListener, ApiResponseHandler.ApiCallback, RetryListener {

    /**
     * Shared with the adapter and passed whole to the image viewer when a cell is tapped.
     */
    public ArrayList<String> images;
    public RecyclerView recyclerView;

    public final void setupAdapter() {
        // Makes sure the list exists before onSuccess calls clear() on it.
        if (images == null)
            images = new ArrayList<>();

        if (images != null && images.size() > 0) {
            GalleryAdapter mGalleryAdapter = new GalleryAdapter(getActivity(), images, this);
            recyclerView.setAdapter(mGalleryAdapter);
        } else
            showLoading(true);
    }

    @Override
    public void onSuccess(int requestCode, JSONObject result) {
        hideRefreshing();
        // The list is cleared before parsing, so a result without "photos" leaves an empty grid.
        images.clear();

        try {
            JSONArray photos = result.optJSONArray("photos");
            if (photos != null)
                for (int i = 0; i < photos.length(); i++) {
                    // A JSONException here is caught below, and the photos read before it stay in
                    // the list.
                    String photo = photos.getString(i);
                    images.add(photo);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        GalleryAdapter mGalleryAdapter = new GalleryAdapter(getActivity(), images, this);
        recyclerView.setAdapter(mGalleryAdapter);
    }

    @Override
    public void loadData() {
        showLoading(false);
    }

    @Override
    public void onRetry() {
        // Overlays here use the child fragment manager, and a retry runs setupAdapter again.
        AppUtils.dismissConnectionError(getChildFragmentManager());
        setupAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_recycler, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.base_list);
        recyclerView.setHasFixedSize(false);
        // The layout manager gets its column width from the person_gallery_photo_width_dips
        // resource.
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(getActivity(), getResources()
                .getInteger(R.integer.person_gallery_photo_width_dips)));

        setupRefresh(view, R.id.swipe_refresh_layout);

        setupAdapter();
        return view;
    }

    @Override
    public boolean handleOffline(int requestCode) {
        hideRefreshing();
        AppUtils.showConnectionError(getChildFragmentManager(), this, R.id.list_container, true);
        return true;
    }

    /**
     * Always returns true. A non-connection error shows the empty state for the PHOTOS section in
     * list_empty_info.
     */
    @Override
    public boolean onError(int requestCode, boolean connectionError) {
        hideRefreshing();
        if (connectionError)
            AppUtils.showConnectionError(getChildFragmentManager(), this, R.id.list_container
                    , false);
        else
            AppUtils.showEmptyStateNoAction(getView(), R.id.list_empty_info, Section.PHOTOS);
        return true;
    }

    public void showLoading(boolean show) {
        showRefreshing();
    }
}
