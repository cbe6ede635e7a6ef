/*
 * Shows a paged, endlessly scrolling grid of people, filtered by product and search text or, for
 * the full list, sent with a today flag, fetched 24 per page. refreshAdapter starts each load,
 * onSuccess appends the returned people to the items list the adapter shares and marks the end on
 * a short page, and the EndlessRecyclerView pager calls shouldLoad and loadNextPage for later
 * pages. onError, handleOffline and onRetry cover empty results and connection problems, while
 * loadData clears everything back to page 1.
 */
package app.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.irib.MainActivity;
import com.welmenex.tdh.visor.R;

import app.account2.ApiResponseHandler;
import app.account2.RetryListener;
import app.catalog.Person;
import app.ui.helpers.AppUtils;
import app.ui.main.Section;
import app.ui.main.SwipeRefreshFragment;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonListFragment extends SwipeRefreshFragment implements
		PersonAdapter.PersonClickListener,
		ApiResponseHandler.ApiCallback,
		RetryListener,
		EndlessRecyclerView.Pager
{
	public EndlessRecyclerView recycler;
	public List<Person> items;
	
	/**
	 * Last requested page, starting at 1; loadNextPage advances it before each request.
	 */
	public int page;
	
	/**
	 * loading gates only the pager; endReached also makes refreshAdapter skip fetching; emptyShown
	 * makes refreshAdapter show the empty state instead of fetching until loadData clears it.
	 */
	public boolean loading = false;
	public boolean endReached = false;
	public boolean emptyShown;

	public int pageSize = 24;
	
	public int productId;
	public String search;
	public boolean fullList;
	
	public final void refreshAdapter()
	{
		if(items == null)
		{
			items = new ArrayList<>();
		}
		
		// A non-empty list that has reached its end is only re-attached without a new request, so
		// calling this again, as onViewCreated and onRetry do, reuses the loaded people.
		if(items.size() > 0 && endReached)
		{
			recycler.setAdapter(new PersonAdapter(getActivity(), items, fullList, this));
		}
		else
		{
			if(emptyShown)
			{
				showEmptyState();
				return;
			}
			
			// The request goes out before the adapter is attached; results arrive later in
			// onSuccess and land in the same items list this adapter wraps.
			loadPage(page, true);
			recycler.setAdapter(new PersonAdapter(getActivity(), items, fullList, this));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		
		if(args != null)
		{
			productId = args.getInt("productID", 0);
			search = args.getString("search", null);
			fullList = args.getBoolean("personFullList", false);
		}
		
		page = 1;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_list_endless_recycler, container, false);
		
		recycler = view.findViewById(R.id.base_list);
		recycler.setHasFixedSize(true);
		recycler.setLayoutManager(new GridLayoutManager(
				getActivity(),
				getResources().getInteger(R.integer.cards_span_count) / 2));
		setupRefresh(view, R.id.swipe_refresh_layout);
		
		// Users below the minimum level get no swipe-to-refresh.
		if(!AppUtils.hasMinimumUserLevel(getContext()))
			disableRefresh();
		
		recycler.setPager(this);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		refreshAdapter();
	}
	
	@Override
	public void onSuccess(int requestId, JSONObject jsonObject)
	{
		if(isDetached())
		{
			return;
		}
		
		try
		{
			final JSONArray dataJson = jsonObject.getJSONArray("list");
			JSONObject json;
			
			for(int i = 0; i < dataJson.length(); i++)
			{
				json = dataJson.getJSONObject(i);
				Person person = new Person();
				// A failure on any entry stops the loop, keeping the people already added and
				// leaving endReached as it was.
				person.parseJson(getActivity().getApplicationContext(), json);
				
				items.add(person);
			}
			
			// A short page marks the end: with pageSize 24, 10 entries ends paging while 24 leaves
			// it open.
			endReached = dataJson.length() < pageSize;
			
			if(fullList && page == 1)
			{
				// Slides are sent only with the first page of the full list, with 4000 as the
				// slide time when slidetime is absent.
				MainActivity.dispatchSlides(getActivity(), jsonObject.optJSONArray("slides"), jsonObject.optInt("slidetime", 4000));
			}
		}
		catch(final Exception e)
		{
			e.printStackTrace();
		}
		
		// Reached after a parse failure too, so the loading flag and refresh indicator are cleared
		// either way.
		recycler.getAdapter().notifyDataSetChanged();
		loading = false;
		
		hideRefreshing();
	}
	
	public void loadPage(int pageNum, boolean follow)
	{
		HashMap<String, String> params = new HashMap<>();
		params.put("product", String.valueOf(productId));
		params.put("page", String.valueOf(pageNum));
		params.put("perpage", String.valueOf(pageSize));
		
		// Non-empty search text takes precedence; the today flag is sent only for the full list
		// without a search.
		if(search != null && search.length() > 0)
		{
			params.put("search", search);
		}
		else if(fullList)
		{
			params.put("today", String.valueOf(true));
		}
		
		showRefreshing();
		ApiResponseHandler apiResponseHandler = new ApiResponseHandler(getActivity(), params, 9, this, false);
		Objects.requireNonNull(getBetterActivity());
		apiResponseHandler.fetch(BetterActivity.requestTag, follow, 30);
	}
	
	public final boolean showEmptyState()
	{
		AppUtils.showEmptyStateNoAction(getView(), R.id.list_empty_info,
				search == null ? Section.PERSONS : Section.SEARCH_RESULT);
		
		emptyShown = true;
		return true;
	}
	
	@Override
	public boolean handleOffline(int type)
	{
		// Shows the connection error with true, unlike the false passed in onError, and clears
		// loading so shouldLoad can allow another page.
		AppUtils.showConnectionError(getFragmentManager(), this, R.id.list_container, true);
		
		loading = false;
		hideRefreshing();
		return true;
	}
	
	@Override
	public boolean onError(int requestId, boolean requestFailed)
	{
		loading = false;
		hideRefreshing();
		
		// A false status when the count is a multiple of the page size gives the empty state
		// at 0 items and otherwise ends paging. At 48 items it ends; at 30 nothing changes.
		if(!requestFailed && items.size() % pageSize == 0)
		{
			if(items.size() == 0)
			{
				showEmptyState();
			}
			else
			{
				endReached = true;
			}
		}
		
		// Only a failed request shows the connection error and returns true; a false status
		// returns false.
		if(requestFailed)
		{
			AppUtils.showConnectionError(getFragmentManager(), this, R.id.list_container, false);
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean shouldLoad()
	{
		// No new page while one is loading or after the end was reached.
		return !loading && !endReached;
	}
	
	@Override
	public void loadNextPage()
	{
		loading = true;
		// Pre-increment: from page 1 this requests page 2.
		loadPage(++page, true);
	}
	
	@Override
	public void loadData()
	{
		// Resets paging and drops the list, so refreshAdapter builds a new list and adapter and
		// starts again from page 1.
		page = 1;
		items = null;
		emptyShown = false;
		refreshAdapter();
	}
	
	@Override
	public void onRetry()
	{
		AppUtils.dismissConnectionError(getFragmentManager());
		
		// Dismisses the error first, then repeats the current page's request unless the data is
		// complete or the empty state is shown.
		refreshAdapter();
	}
}
