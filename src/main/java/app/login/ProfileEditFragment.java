/*
 * Builds a profile edit form with a name field, a birth year picker and two gender radio buttons,
 * all prefilled from the account info stored on the device. Cancel returns to the profile page
 * through the listener. Submit first checks that a gender is chosen, then passes the name, the
 * year and a male flag to the listener's saveProfile.
 */
package app.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.welmenex.account.AccountUtils;
import com.welmenex.tdh.visor.R;

import app.account.AccountInfo;

import ir.yrajabi.BetterActivity;

import net.soulwolf.widget.materialradio.MaterialRadioButton;

public class ProfileEditFragment extends BaseLoginFragment implements View.OnClickListener
{
	public ProfileEditFragment()
	{
		super();
	}

	public EditText nameInput;
	public NumberPicker yearPicker;
	public MaterialRadioButton maleButton;
	public MaterialRadioButton femaleButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);
		rootView.findViewById(R.id.profile_edit_submit_btn).setOnClickListener(this);
		rootView.findViewById(R.id.profile_edit_cancel_btn).setOnClickListener(this);
		nameInput = rootView.findViewById(R.id.profile_edit_name);
		yearPicker = rootView.findViewById(R.id.profile_birthyear_picker);

		// year range depends on the country of the device locale
		Context context = getActivity();
		int defaultYear;
		// Country code IR gives a 1294 to 1394 range with default 1374. Any other country,
		// including an empty country code, gives 1915 to 2015 with default 1995. In both cases the
		// default is 20 years below the maximum.
		if (context.getResources().getConfiguration().locale.getCountry().equals("IR"))
		{
			yearPicker.setMinValue(1294);
			yearPicker.setMaxValue(1394);
			defaultYear = 1374;
		}
		else
		{
			yearPicker.setMinValue(1915);
			yearPicker.setMaxValue(2015);
			defaultYear = 1995;
		}
		yearPicker.setValue(defaultYear);

		maleButton = rootView.findViewById(R.id.profile_gender_male);
		femaleButton = rootView.findViewById(R.id.profile_gender_female);

		// preset defaults
		AccountInfo userInfo = AccountUtils.getUserInfo(getActivity());
		nameInput.setText(userInfo.name);
		// Replaces the locale default set above with the stored birth year, when one is stored.
		if (userInfo.birthYear != 0)
			yearPicker.setValue(userInfo.birthYear);
		// Gender is stored as a string: "1" checks male and "2" checks female. Any other value
		// leaves both buttons unchecked, so submit shows the gender error until one is picked.
		maleButton.setChecked(userInfo.gender.equals("1"));
		femaleButton.setChecked(userInfo.gender.equals("2"));

		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.profile_edit_cancel_btn:
				if (listener != null)
					listener.showProfilePage();
				break;
			case R.id.profile_edit_submit_btn:
				// The year comes from the picker, so it always lies in the range set in
				// onCreateView. The last argument is true for male and false for female.
				if (!maleButton.isChecked() && !femaleButton.isChecked())
					getBetterActivity().showToast(R.string.profile_reg_gender_error, Toast.LENGTH_SHORT, BetterActivity.ToastType.TOAST_ERROR);
				else
					listener.saveProfile(nameInput.getText().toString(), yearPicker.getValue(), maleButton.isChecked());
				break;
		}
	}
}
