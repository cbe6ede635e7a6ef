/*
 * Shows the signed-in user's profile. When the view is created it sends a profile request of type
 * 2. A successful reply is saved and its user object is parsed; on error the view falls back to
 * the info stored on the device. Both paths end in refreshView, which sets the title and the
 * credit line, builds the tab pager, and may open a purchase screen once. Logout goes through a
 * confirmation dialog from the options menu, and a login-required reply sends the user to the
 * login page.
 */
package app.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welmenex.account.AccountUtils;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.tdh.visor.R;

import androidx.fragment.app.FragmentPagerAdapter;

import app.account.AccountInfo;
import app.ui.listener.VisorUtils;
import app.ui.helpers.AppUtils;
import app.ui.listener.SectionResources;
import app.product.ProductReviewsFragment;
import app.product.ProductsFragment;
import user.subscriptions.SubscriptionsFragment;
import app.account2.ProfileRequest;
import app.ui.main.TabsFragment;

import ir.yrajabi.BetterActivity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends  BaseLoginFragment  implements ProfileRequest.ProfileCallback, View.OnClickListener
{
	/**
	 * Set only in onSuccess or onError, and read by refreshView and the pager adapter, so it stays
	 * null until the first profile reply.
	 */
	public AccountInfo userInfo;
	public View rootView;

	/**
	 * True when the fragment was opened with initialProfileAddCredit set. refreshView consumes it
	 * to open the purchase screen once, after profile data has arrived.
	 */
	public boolean pendingCreditPrompt;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.profile, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		switch (id)
		{
			case R.id.action_logout:
			{
				// The confirmation is handled by a LogoutClickListener built on this fragment.
				// Returning true marks the item as consumed, so super is not called.
				BetterActivity.showDialog(getActivity(), 0, R.string.profile_logout_prompt, 0, R.string.dialog_yes, R.string.dialog_no, null,
						new LogoutClickListener(this), null, true);
				return true;
			}
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_profile, container, false);

		// Kept hidden until refreshView fills in the credit text.
		rootView.findViewById(R.id.profile_credit_layout).setVisibility(View.GONE);
		rootView.findViewById(R.id.profile_credit_btn).setOnClickListener(this);

		// request for profile info/update
		new ProfileRequest(getActivity(), AccountUtils.getUserAndToken (getActivity(), null), 2, this, true)
				.request("ProfileUtils");

		pendingCreditPrompt = getArguments()!=null &&
				getArguments().getBoolean("initialProfileAddCredit", false);
		// Clearing the flag in the arguments keeps a recreated view, which reads the same Bundle,
		// from prompting for credit a second time.
		if (getArguments() != null)
			getArguments().putBoolean("initialProfileAddCredit", false);

		return rootView;
	}

	/**
	 * Must run after userInfo is set. For example, a credit of 12345 is formatted with Locale.US
	 * as "12,345", given a leading space, passed through localizeDigits, and then placed between
	 * the credit label and the coins word.
	 */
	void refreshView()
	{
		if (rootView == null)
			return;

		getActivity().setTitle(userInfo.name);
		VisorUtils.setTextViewById(rootView, R.id.profile_credit, getString(R.string.profile_credit_amount) +
				VisorUtils.localizeDigits(getActivity(), " " + String.format(Locale.US, "%,d", userInfo.credit)) + " " + getActivity().getString(R.string.currency_coins));
		rootView.findViewById(R.id.profile_credit_layout).setVisibility(View.VISIBLE);

		new ProfilePagerAdapter(getChildFragmentManager());
		TabsFragment.setupTabs(rootView, new ProfilePagerAdapter(getChildFragmentManager()), R.layout.tab, false, 0);

		// The flag is cleared before the purchase activity starts, so a later refresh, such as a
		// second profile reply, does not open it again. Request code 100 matches the one the
		// credit button uses.
		if (pendingCreditPrompt)
		{
			pendingCreditPrompt = false;
			ComponentActivity activity = getActivity();
			Intent intent = new Intent(activity, PurchaseActivity.class);
			intent.putExtra("purchaseType", 2);
			activity.startActivityForResult(intent, 100);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.profile_credit_btn:
				// Uses the same request code, 100, as the automatic credit prompt in refreshView.
				AppUtils.startPurchaseActivity(getActivity(), 0, 0, 100);
				break;
		}
	}

	@Override
	public boolean onError(int reqType, boolean isNetworkError)
	{
		// If the profile request fails, the view falls back to the user info stored on the device.
		// A reply after the fragment has left its activity gets only the default toast.
		if (!isAdded())
			return false;
		if (reqType == 2)
		{
			userInfo = AccountUtils.getUserInfo(getActivity());
			refreshView();
		}

		return false;
	}

	@Override
	public boolean canRetry() {return false;}

	@Override
	public void onSuccess(int reqType, JSONObject response)
	{
		// Replies that arrive after the fragment is detached are dropped, because requireContext
		// and getString throw IllegalStateException then.
		if (!isAdded())
			return;
		try
		{
			// The whole response is saved first, and only its user object is then parsed for
			// display. A missing user key throws JSONException, which shows the bad-response toast
			// and skips the refresh.
			AccountUtils.saveUserInfo(requireContext(), response, false);
			userInfo = new AccountInfo();
			userInfo.fromJson(response.getJSONObject("user"));
			refreshView();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			BetterActivity.showCustomToast(getBetterActivity(), R.layout.toast, R.id.toast_text, getString(R.string.profile_network_bad_response), Toast.LENGTH_LONG, BetterActivity.ToastType.TOAST_ERROR, 0);
		}
	}

	@Override
	public void onLoginRequired(int reqType)
	{
		listener.showLoginPage(PageType.PAGE_LOGIN);
	}

	/**
	 * The pager builds pages on demand, so getItem reads userInfo when each page is first created.
	 * By then refreshView has set userInfo.
	 */
	public class ProfilePagerAdapter extends FragmentPagerAdapter
	{
		public ProfilePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count and the titles both come from profileSections, but getItem only
			// builds pages for positions 0 to 4. Any higher position gets null.
			return SectionResources.profileSections.length;
		}

		@Override
		public Fragment getItem(int position)
		{
			switch (position)
			{
				case 0:
					// The info page receives email, phone and birth year through its arguments,
					// and it shares this fragment's listener.
					ProfileInfoFragment res = new ProfileInfoFragment();
					Bundle args = new Bundle();
					args.putString("userEmail", userInfo.email);
					args.putString("userPhone", userInfo.mobile);
					args.putInt("userBirthyear", userInfo.birthYear);
					res.setArguments(args);
					res.listener = listener;
					return res;
				case 1:
					// Positions 1 and 3 both use ProductsFragment, filtered by favorite here and
					// by owned products below.
					ListParams favoriteParams = new ListParams();
					favoriteParams.favorite = "1";
					return new ProductsFragment(favoriteParams, true, false);
				case 2:
					ProductReviewsFragment reviewsFragment = new ProductReviewsFragment();
					Bundle reviewsArgs = new Bundle();
					// Limits the reviews list to the current user's own reviews.
					reviewsArgs.putBoolean("onlyUserReviews", true);
					reviewsFragment.setArguments(reviewsArgs);
					return reviewsFragment;
				case 3:

					ListParams myParams = new ListParams();
					myParams.owned = "1";
					return new ProductsFragment(myParams, true, false);
				case 4:
					return new SubscriptionsFragment();
				default:
					break;
			}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			String pageTitle = getString(SectionResources.profileSections[position]);
			return pageTitle;
		}
	}
}
