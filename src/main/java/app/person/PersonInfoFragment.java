/*
 * Requests a person's data by id each time showLoading runs, showing the refresh indicator first
 * and passing the fragment as callback. A missing arguments bundle or personID key sends person 0.
 */
package app.person;

import android.os.Bundle;

import app.account2.ApiResponseHandler;
import ui.gallery.GalleryFragment;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.Objects;

public class PersonInfoFragment extends GalleryFragment
{
	@Override
	public void showLoading(boolean follow)
	{
		showRefreshing();
		
		Bundle args = getArguments();
		int personId = 0;
		
		if(args != null)
		{
			personId = args.getInt("personID");
		}
		
		HashMap<String, String> params = new HashMap<>();
		params.put("person", String.valueOf(personId));
		
		ApiResponseHandler apiResponseHandler = new ApiResponseHandler(getActivity(), params, 12, this, false);
		// Throws before the fetch if getBetterActivity() returns null.
		Objects.requireNonNull(getBetterActivity());
		apiResponseHandler.fetch(BetterActivity.requestTag, follow, 60);
	}
}
