/*
 * Shows a swipeable set of pictures, one page per URL in pictureUrls. Each page inflates a layout
 * whose root is the ImageView, and the shared ImageLoader fills it. The loader's options cache in
 * memory and on disc, scale exactly, clear the view before loading and fade the image in over 300
 * ms. The constructor sets up the loader through Utility when it is not yet initialised, so pages
 * can display images straight away.
 */
package com.alverio.meyou.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alverio.meyou.R;
import com.alverio.meyou.utils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class ProfilePicsAdapter extends PagerAdapter{

	LayoutInflater inflater;
	Activity activity;
	ArrayList<String> pictureUrls; 
	ImageLoader imageLoader;
	DisplayImageOptions defaultOptions;
	
	
	public ProfilePicsAdapter(Activity activity, ArrayList<String> pictureUrls) {
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.pictureUrls = pictureUrls;
		
		// These options are built once and reused for every page.
		defaultOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageOnLoading(0)
		.resetViewBeforeLoading(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

		
		imageLoader= ImageLoader.getInstance();
		if(!imageLoader.isInited()){
			new Utility(activity).initImageLoader();
		}
	}
	
	@Override
	public int getCount() {
		return pictureUrls.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		
		View v = inflater.inflate(R.layout.profile_pic_pager_item_layout,null); 
		try{
			// The cast assumes the layout's root is an ImageView; if loading throws, the exception
			// is printed and the page is still added without an image.
			imageLoader.displayImage(pictureUrls.get(position), ((ImageView)v),defaultOptions);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		((ViewPager) container).addView(v,0);	
		// The inflated view is the page key, matched by identity in isViewFromObject and removed
		// in destroyItem.
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

}
