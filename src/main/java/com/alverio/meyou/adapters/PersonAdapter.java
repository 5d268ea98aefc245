/*
 * Binds a list of Person objects to rows showing name, age with religion, and a profile picture
 * loaded through the shared ImageLoader. Tapping the picture records a hit and opens
 * ProfileActivity for that person's id with a slide-up transition. On the shortlist screen, each
 * row also shows or hides a rating bar based on the person's flag and rating text. The list is
 * held by reference, so changes the caller makes to it appear when the list refreshes.
 */
package com.alverio.meyou.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alverio.meyou.MainActivity;
import com.alverio.meyou.ProfileActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.fragments.ShortlistFragment;
import com.alverio.meyou.utils.Person;
import com.alverio.meyou.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class PersonAdapter extends BaseAdapter implements Filterable {
	ArrayList<Person> personList;
	LayoutInflater inflater;
	Activity activity;
	ShortlistFragment shortlistFragment;
	ImageLoader imageLoader;
	boolean isTypeRole;
	
	public PersonAdapter(Activity activity, ArrayList<Person> persons){
		// With a null activity the constructor returns early and leaves every field null, so
		// getCount would then throw on personList.
		if(activity==null) return;
		
		personList = persons;
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Same setup as the two-argument constructor, and it also keeps the shortlist fragment.
	 */
	public PersonAdapter(Activity activity, ArrayList<Person> persons,ShortlistFragment shortlistFragment){
		if(activity==null) return;
		
		personList = persons;
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.shortlistFragment = shortlistFragment;
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return personList.size();
	}

	@Override
	public Object getItem(int position) {
		return personList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View cView, ViewGroup parent) {
		
		if(cView==null){				
			cView = inflater.inflate(R.layout.whoviewedme_list_item_layout, null);
		}
		try{
			final Person person = personList.get(position);
								
			// The tag holds the person id so callers can tell which person a row belongs to.
			cView.setTag(person.personId);
			
			((TextView)cView.findViewById(R.id.tv_person_name)).setText(person.personName);
			
			((TextView)cView.findViewById(R.id.tv_person_other_details)).setText(person.personAge+" | "+person.personReligion);
			
			ImageView iv = (ImageView)cView.findViewById(R.id.iv_person_profile);
			iv.setBackgroundColor(Color.parseColor("#000000"));
			// displayImage is tied to the ImageView, so a recycled row loads the new person's
			// picture into the same view.
			ImageLoader.getInstance().displayImage(person.personProfilePicURL, iv);

			// A new listener is attached on every bind and captures this row's person, so a
			// recycled view opens the current person, not the earlier one.
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new Utility(activity).generateHit("Press", "ShortlistsProfileImageButton");
					activity.startActivity(new Intent(activity, ProfileActivity.class).putExtra("userId", person.personId));
					activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
				}
			});
			
			if(!person.isImageLoaded){
				person.isImageLoaded=true;
			}
			
			
			// The rating bar appears only on the shortlist screen, and only for people flagged
			// showRatingBar; a recycled row hides it for the others.
			if(Utility.CURRENT_FRAGMENT.equals("ShortList")){
				if(person.showRatingBar){
					RatingBar ratingbar = ((RatingBar)cView.findViewById(R.id.shortlist_ratingbar));
					ratingbar.setVisibility(View.VISIBLE);
					
					// The rating arrives as text. The literal "null" and text that doesn't parse
					// show 0.
					if(!person.personRating.equals("null")){
						try{
							ratingbar.setRating(Float.parseFloat(person.personRating));
						}catch(NumberFormatException e){
							ratingbar.setRating(0);
						}
					}
					else ratingbar.setRating(0);
				}
				else cView.findViewById(R.id.shortlist_ratingbar).setVisibility(View.GONE);
				
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return cView;
	}
	
	private void displayImage(String url,final ImageView iv){
		imageLoader.loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
				iv.setImageBitmap(MainActivity.getRoundCornerBitmap(loadedBitmap, 25));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
	}

	@Override
	public Filter getFilter() {

		return null;
	
	}

}
