/*
 * Binds a list of Person records to cards in a RecyclerView and opens the person page when a card
 * is tapped. getItemViewType picks each row's type, onCreateViewHolder inflates the matching card,
 * and onBindViewHolder fills it; the row type also decides what the likes line shows. The adapter
 * and every holder share the same items list object, so a holder finds the tapped person through
 * its current adapter position in that list.
 */
package app.person;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.welmenex.irib.market.person.PersonActivity;
import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;
import app.catalog.Person;

import java.util.List;

public class PersonAdapter extends RecyclerView.Adapter
{
	public Context context;
	public List<Person> items;
	public PersonClickListener listener;
	/**
	 * Set from the constructor's full flag; only when it is true can a row get a view type other
	 * than 0.
	 */
	public boolean altLayout;
	
	@Override
	public int getItemViewType(int position)
	{
		// With altLayout on, the birthday field is parsed as the view type: "1" gives type 1 and
		// the alt card, while null, empty or non-numeric text throws inside the try and falls back
		// to 0.
		if(altLayout)
		{
			try
			{
				int viewType = Integer.parseInt(items.get(position).birthday);
				return viewType;
			}
			catch(Exception ignored)
			{
				return 0;
			}
		}
		else
		{
			return 0;
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		PersonViewHolder holder = (PersonViewHolder) viewHolder;
		Person p = items.get(position);
		
		holder.nameFa.setText(p.nameFa);
		holder.nameEn.setText(p.nameEn);
		
		// Type 0 cards show the likes text; any other type shows the born-today string in the same
		// view.
		if(holder.getItemViewType() == 0)
		{
			holder.likes.setText(p.likesText);
		}
		else
		{
			holder.likes.setText(context.getString(R.string.person_born_today));
		}
		
		holder.occupation.setText(p.occupation);
		
		// Glide loads the photo into the holder's image view; an exception here is printed and
		// leaves the text already bound in place.
		try
		{
			Glide.with(context)
					.load(p.photo)
					.apply(VisorUtils.profileOptions)
					.into(holder.photo);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Type 0 inflates the standard card and every other type the alt one, matching the split
		// in onBindViewHolder.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				viewType == 0 ? R.layout.person_card_item : R.layout.person_card_item_alt,
				parent,
				false);
		return new PersonViewHolder(view, listener, items);
	}
	
	public PersonAdapter(Context context, List<Person> items, boolean full, PersonClickListener listener)
	{
		this.context = context;
		this.items = items;
		this.altLayout = full;
		this.listener = listener;
	}
	
	@Override
	public int getItemCount()
	{
		// A null list counts as empty, so the adapter can be built before any data exists.
		return items != null ? items.size() : 0;
	}
	
	public static class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public List<Person> items;
		public PersonClickListener listener;
		
		public ImageView photo;
		public TextView nameFa;
		public TextView nameEn;
		public TextView likes;
		public TextView occupation;
		
		@Override
		public void onClick(View v)
		{
			// getAdapterPosition indexes the shared items list, so the tapped person matches the
			// current data even after rows shift.
			Person p = items.get(getAdapterPosition());
			
			// the listener is always the person list that opens the person page
			Fragment fragment = (PersonListFragment) listener;
			
			// The extras carry the id, nameFa and photo of the tapped person.
			Intent intent = new Intent(fragment.getActivity(), PersonActivity.class);
			intent.putExtra("personID", p.id);
			intent.putExtra("personName", p.nameFa);
			intent.putExtra("personImage", p.photo);
			
			// The photo view is the shared element of the scene transition, named by the
			// transition_person_thumb_image string.
			ActivityOptions options = ActivityOptions.
					makeSceneTransitionAnimation(fragment.getActivity(), photo, fragment.getString(R.string.transition_person_thumb_image));
			
			Context activity = fragment.getActivity();
			activity.startActivity(intent, options.toBundle());
		}
		
		public PersonViewHolder(View view, PersonClickListener listener, List<Person> items)
		{
			super(view);
			this.items = items;
			
			photo = view.findViewById(R.id.person_photo);
			nameFa = view.findViewById(R.id.person_name_fa);
			nameEn = view.findViewById(R.id.person_name_en);
			likes = view.findViewById(R.id.person_likes);
			occupation = view.findViewById(R.id.person_occupation);
			
			this.listener = listener;
			// The whole card is the click target, routed to onClick above.
			view.setOnClickListener(this);
		}
	}
	
	/**
	 * Has no methods; it only types the listener handed to each holder.
	 */
	public interface PersonClickListener
	{
	}
}
