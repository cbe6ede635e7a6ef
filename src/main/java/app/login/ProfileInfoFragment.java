/*
 * Shows the user's phone, email and birth year, with digits localized for display. The values are
 * read in onCreate from the arguments the profile pager supplies. The edit button asks the
 * listener for the edit page, and the remove button opens a confirmation dialog handled by
 * LoginPageClickListener. A profile reply of type 3, or a login-required reply, sends the listener
 * to the login page.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;
import app.account2.ProfileRequest;

import ir.yrajabi.BetterActivity;

import org.json.JSONObject;

public class ProfileInfoFragment extends BaseLoginFragment implements View.OnClickListener, ProfileRequest.ProfileCallback
{
	public ProfileInfoFragment()
	{
		super();
	}

	public String userEmail, userPhone;
	/**
	 * Stays 0 when the arguments carry no birth year. It is then still shown, as the label
	 * followed by a localized 0.
	 */
	public int userBirthyear;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null)
		{
			userEmail = args.getString("userEmail");
			userPhone = args.getString("userPhone");
			userBirthyear = args.getInt("userBirthyear");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_profile_info, container, false);
		rootView.findViewById(R.id.profile_edit_btn).setOnClickListener(this);
		rootView.findViewById(R.id.profile_remove_btn).setOnClickListener(this);

		String phoneText = VisorUtils.localizeDigits(getActivity(), userPhone);
		VisorUtils.setTextOrHide ((TextView) rootView.findViewById(R.id.profile_phonenumber), phoneText);

		String emailText = userEmail;
		VisorUtils.setTextOrHide ((TextView) rootView.findViewById(R.id.profile_email), emailText);

		String birthYearText = getString(R.string.profile_reg_birthyear) + " " +
				VisorUtils.localizeDigits(getActivity(), String.valueOf(userBirthyear));
		VisorUtils.setTextOrHide ((TextView) rootView.findViewById(R.id.profile_birthyear), birthYearText);

		((ImageView)rootView.findViewById(R.id.profile_avatar)).setImageResource(R.drawable.profile);

		// Replaces the listener the pager set with the hosting activity. That activity must
		// implement LoginListener, or the cast throws ClassCastException.
		listener = (LoginListener) getActivity();

		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.profile_edit_btn:
				// Editing opens the edit page through the listener.
				if (listener != null)
					listener.showEditPage();
				break;
			case R.id.profile_remove_btn:
				// Without a listener this button does nothing.
				if (listener != null)
					BetterActivity.showDialog(getBetterActivity(), R.string.profile_remove_dialog_title, R.string.profile_remove_dialog_message, R.string.dialog_cancel, R.string.profile_remove_dialog_ok,0,
						null, new LoginPageClickListener(this), null, true);
				break;
		}
	}
	@Override
	public void onSuccess(int reqType, JSONObject response)
	{
		switch (reqType)
		{

			// Only request type 3 is handled. Any exception thrown while switching pages is
			// printed and swallowed, so the callback still returns normally.
			case 3:
				try
				{
					listener.showLoginPage(PageType.PAGE_LOGIN);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public boolean onError(int reqType, boolean isNetworkError)
	{
		return false;
	}

	@Override
	public boolean canRetry() {return false;}

	@Override
	public void onLoginRequired(int reqType)
	{
		listener.showLoginPage(PageType.PAGE_LOGIN);
	}
}
