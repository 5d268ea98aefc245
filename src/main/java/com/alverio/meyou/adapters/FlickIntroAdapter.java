/*
 * Pages a ViewPager through intro screens given as layout resource ids, one page per id, inflating
 * each page when the pager asks for it and removing it when the pager destroys it. The page built
 * from flick_intro_screen3 gets a go-button handler. That handler re-enables the main activity's
 * sliding menu, hides the intro container inside the search fragment's view, and stores a
 * preference so the intro is not shown again.
 */
package com.alverio.meyou.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alverio.meyou.MainActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.fragments.FlickSearchFragment;
import com.alverio.meyou.utils.MeYouPreferences;

public class FlickIntroAdapter extends PagerAdapter{

	Activity activity;
	int[] ids;
	FlickSearchFragment flickFragment;
	
	LayoutInflater inflater;
	
	public FlickIntroAdapter(Activity activity, int[] layoutIds,FlickSearchFragment flickFragment){
		this.activity=activity;
		// The inflater comes from the fragment's activity rather than the activity argument, so
		// the fragment must already be attached when the adapter is built.
		inflater = (LayoutInflater) flickFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.flickFragment=flickFragment;
		ids=layoutIds;
	}
	
	@Override
	public int getCount() {
		return ids.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==(View)object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(View container, int position) {

		View v = inflater.inflate(ids[position],null);
		// Only the layout id is compared, so any position holding this layout gets the handler.
		if(ids[position]==R.layout.flick_intro_screen3){
			v.findViewById(R.id.flick_intro3_go_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)activity).slidingMenu.setSlidingEnabled(true);
					flickFragment.flickView.findViewById(R.id.flick_intro_layout).setVisibility(View.GONE);
					
					new MeYouPreferences(flickFragment.getActivity()).setShowFlickIntro(false);
				}
			});
		}
		((ViewPager)container).addView(v, 0);
		// The inflated view itself is the page key, which is why isViewFromObject can compare by
		// identity.
		return v;
	}
}
