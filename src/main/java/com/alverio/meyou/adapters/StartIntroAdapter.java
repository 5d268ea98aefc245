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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StartIntroAdapter extends PagerAdapter{

	LayoutInflater inflater;
	Activity activity;
	ImageLoader imageLoader;
	int[] ids; 
	DisplayImageOptions options;
	
	public StartIntroAdapter(Activity activity, int[] ids) {
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.ids = ids;

		imageLoader= ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.delayBeforeLoading(0)
		.cacheOnDisc(false)
		.resetViewBeforeLoading(false)
		.build();
	}

	@Override
	public int getCount() {
		return ids.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {

		View v = inflater.inflate(R.layout.start_intro_view,null);
		ImageView iv = (ImageView)v.findViewById(R.id.flick_intro_iv);
		// Example: position 0 gets padding 0, and position 2 gets the dimension in pixels, cast to
		// int, which drops any fraction.
		int padding=(int)(position!=0 ? activity.getResources().getDimension(R.dimen.intro_screens_padding):0);
		iv.setPadding(padding, padding, padding, padding);
		try{
			imageLoader.displayImage("drawable://"+ids[position], iv,options);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		((ViewPager) container).addView(v,0);	
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==(View)object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View)object);
	}

}
