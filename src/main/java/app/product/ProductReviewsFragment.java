/*
 * Shows a product's reviews, or only the signed-in user's reviews, in an endless grid fed page by
 * page from the server. loadReviews chooses between re-showing what is held, showing the empty
 * state, or requesting the current page. requestPage sends request 13, and onSuccess appends
 * parsed entries to the shared reviews list that the adapter displays. The pager callbacks
 * shouldLoad and loadNextPage drive further pages through the loading and endReached flags, while
 * loadData resets state for a refresh. Review cards call back into submitRate to vote or report.
 */
package app.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.account.AccountUtils;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.tdh.visor.R;

import ir.yrajabi.BetterActivity;

import app.account2.ApiResponseHandler;
import app.account2.RetryListener;
import app.catalog.UserRating;
import app.login.PendingAction;
import app.ui.helpers.AppUtils;
import app.ui.main.Section;
import app.ui.main.SwipeRefreshFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductReviewsFragment extends SwipeRefreshFragment
        implements ReviewAdapter.ReviewActionListener, app.login.ReviewAdapter.ReviewListener,
        ApiResponseHandler.ApiCallback, RetryListener, EndlessRecyclerView.Pager,
        View.OnClickListener {

    public EndlessRecyclerView reviewList;
    public boolean loading = false;
    public boolean endReached = false;
    public boolean emptyShown;
    /**
     * page is the last page requested, starting at 1; loadNextPage increments it before sending,
     * so after a failure it still names the failed page.
     */
    public int page;
    /**
     * perPage is sent as "perpage" and also judges the end: a reply with fewer comments than this
     * means there are no more pages.
     */
    public int perPage = 24;
    public int productId;
    /**
     * The same list object is handed to the adapter, so appending here and calling
     * notifyDataSetChanged updates the grid; it is null only between loadData and the loadReviews
     * that follows.
     */
    public List<UserRating> reviews;
    public boolean onlyUserReviews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            productId = args.getInt("productID");
            onlyUserReviews = args.getBoolean("onlyUserReviews");
        }
        // page is reset here, so a newly created fragment starts from the first page.
        page = 1;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_endless_recycler, container, false);

        reviewList = v.findViewById(R.id.base_list);
        reviewList.setHasFixedSize(true);
        // Columns are half the card span count, using integer division: a value of 4 gives 2
        // columns, and 5 also gives 2.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.cards_span_count)
                        / 2);
        // the header item spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the adapter's user-rate header, which takes every column; each
                // review card takes one.
                return position == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
        reviewList.setLayoutManager(layoutManager);
        reviewList.setPager(this);

        setupRefresh(v, R.id.swipe_refresh_layout);

        // Users below the minimum level get no pull-to-refresh.
        if (!AppUtils.hasMinimumUserLevel(getContext())) {
            disableRefresh();
        }

        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        // The first load waits until the view exists because updateAdapter sets the adapter on
        // reviewList.
        loadReviews();
    }

    public final void showEmptyState() {
        AppUtils.showEmptyState(getView(), R.id.list_empty_info,
                R.id.list_empty_btn, this,
                onlyUserReviews ? Section.USER_COMMENTS : Section.COMMENTS);
        // emptyShown makes later loadReviews calls show the empty state again instead of sending a
        // request.
        emptyShown = true;
    }

    public void loadReviews() {
        if (reviews == null) {
            reviews = new ArrayList<>();
        }
        // With reviews held and the end reached, nothing is requested; the adapter is only rebuilt
        // over the held list.
        if (reviews.size() > 0 && endReached) {
            updateAdapter();
        } else if (emptyShown) {
            updateAdapter();
            showEmptyState();
        } else {
            // updateAdapter after the request builds the adapter over the same list the reply
            // appends to, which is the adapter onSuccess notifies.
            requestPage(page);
            updateAdapter();
        }
    }

    public final void requestPage(int page) {
        showRefreshing();
        Map<String, String> params = new HashMap<>();
        // For the user's own reviews, the request is narrowed by the signed-in user id.
        if (onlyUserReviews) {
            params.put("user_id", AccountUtils.getUserId(requireContext()));
        }
        params.put("product", String.valueOf(productId));
        params.put("perpage", String.valueOf(perPage));
        params.put("page", String.valueOf(page));
        // Request id 13 is what onSuccess and onError switch on; replies with other ids, such as
        // the votes sent from submitRate, fall through both switches.
        ApiResponseHandler handler = new ApiResponseHandler(getActivity(),
                params, 13, this, false);
        handler.fetch(BetterActivity.requestTag, true, 60);
    }

    @Override
    public void onSuccess(int requestId, JSONObject jsonObj) {
        switch (requestId) {
            case 13:
                try {
                    JSONArray comments = jsonObj.getJSONArray("comments");
                    // Each comment is parsed into a UserRating and appended, so earlier pages stay
                    // in place.
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject comment = comments.getJSONObject(i);
                        UserRating entity = new UserRating();
                        entity.parseJson(getActivity(), comment);
                        reviews.add(entity);
                    }
                    // With 24 per page, a reply of 10 sets endReached and stops paging, while a
                    // reply of 24 leaves it false so the pager asks again.
                    endReached = comments.length() < perPage;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reviewList.getAdapter().notifyDataSetChanged();
                loading = false;
                hideRefreshing();
                break;
        }
    }

    @Override
    public boolean onError(int requestCode, boolean requestFailed) {
        switch (requestCode) {
            case 13:
                if (!requestFailed) {
                    // Only a false status counts. With a multiple of 24 reviews, zero shows the
                    // empty state and any other count is taken as the end; 30 reviews changes
                    // nothing.
                    if (reviews.size() % perPage == 0) {
                        if (reviews.size() == 0) {
                            showEmptyState();
                        } else {
                            endReached = true;
                        }
                    }
                }
                // The loading flag and the spinner are cleared for every outcome of request 13.
                loading = false;
                hideRefreshing();
                break;
        }
        return false;
    }

    @Override
    public boolean handleOffline(int id) {
        // The connection error view is placed in list_container as a child fragment.
        AppUtils.showConnectionError(getChildFragmentManager(), this, R.id.list_container, true);
        loading = false;
        hideRefreshing();
        return true;
    }

    @Override
    public void onRetry() {
        AppUtils.dismissConnectionError(getChildFragmentManager());
        // loadReviews requests the current page again: if page 3 failed after loadNextPage, page
        // is still 3 and reviews is non-empty without endReached, so page 3 is requested once
        // more.
        loadReviews();
    }

    @Override
    public boolean shouldLoad() {
        // The pager may fetch a page only when none is in flight and the last reply was full.
        return !loading && !endReached;
    }

    @Override
    public void loadNextPage() {
        loading = true;
        // loading is set before the request, so shouldLoad returns false until the reply or the
        // error clears it.
        requestPage(++page);
    }

    @Override
    public void loadData() {
        page = 1;
        // Dropping the list makes loadReviews create a new one and a fresh adapter; clearing
        // emptyShown lets the request go out.
        reviews = null;
        emptyShown = false;
        loadReviews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_empty_btn:
                // The host must be a ProductActivity, and the review dialog opens with an initial
                // rate of zero.
                if (getActivity() != null) {
                    ((ProductActivity) getActivity()).showReviewDialog(0);
                }
                break;
        }
    }

    public final void submitRate(int position, Map<String, String> params,
                                 int type) {
        // Users who are not logged in are sent to login with a pending write-review action
        // instead.
        if (!AccountUtils.isLoggedIn(getActivity())) {
            AppUtils.startLoginActivity(getActivity(), PendingAction.POR_WRITE_REVIEW);
        } else {
            // position is already shifted past the header by the caller; the review id goes out as
            // "comment", and the user and token are added to the params.
            params.put("comment", String.valueOf(reviews.get(position).id));
            ApiResponseHandler handler = new ApiResponseHandler(getActivity(),
                    AccountUtils.getUserAndToken(getActivity(), params),
                    type, this, false);
            handler.fetch(BetterActivity.requestTag, false, 0);
            BetterActivity.showToast(getActivity(), R.string.review_sending, 0,
                    BetterActivity.ToastType.TOAST_NONE);
        }
    }

    public final void updateAdapter() {
        // Both adapter types receive this fragment as listener and the same reviews list.
        reviewList.setAdapter(onlyUserReviews ? new app.login.ReviewAdapter(getActivity(),
                reviews, this)
                : new ReviewAdapter(getActivity(), reviews, this));

    }

}
