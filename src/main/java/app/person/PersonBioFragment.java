/*
 * Shows a person's biography, age with birthplace, and nationality from strings in the fragment
 * arguments. With no arguments the inflated layout is returned unfilled.
 */
package app.person;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;

import ir.yrajabi.BetterFragment;

public class PersonBioFragment extends BetterFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_person_bio, container, false);
		
		Bundle args = getArguments();
		
		if(args != null)
		{
			String personBio = args.getString("personBio");
			String personAge = args.getString("personAge");
			String personNat = args.getString("personNat");
			String personBP = args.getString("personBP");
			
			//noinspection deprecation
			VisorUtils.setTextViewById(view, R.id.person_bio_text, Html.fromHtml(personBio));
			// The age's digits are localized before they and the birthplace fill the two
			// placeholders of person_age_and_birth_place.
			VisorUtils.setTextViewById(view, R.id.person_age_birthplace,
					String.format(getString(R.string.person_age_and_birth_place),
							VisorUtils.localizeDigits(getContext(), personAge),
							personBP));
			// The nationality follows its label after a single space.
			VisorUtils.setTextViewById(view, R.id.person_nationality, getString(R.string.person_nationality) + " " + personNat);
		}
		
		return view;
	}
}
