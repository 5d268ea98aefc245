/*
 * Backs a ListView of conversations, where each row is a map of string fields. A row shows the
 * other user's picture, their name coloured by whether the conversation was viewed, a preview of
 * the first message, and the send time formatted against today and yesterday. Tapping the picture
 * opens ProfileActivity for that user, sliding in from the bottom. When the row may not be
 * messaged, the preview and arrow are hidden and an overlay is shown. Each row view is tagged with
 * its UserId.
 */
package com.alverio.meyou.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alverio.meyou.ProfileActivity;
import com.alverio.meyou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ConvListAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	Activity activity ;

	/**
	 * Held by reference; each map needs IsViewed, CanIMessage and DateSent, since getView calls
	 * methods on them without null checks.
	 */
	ArrayList<HashMap<String, String>> al ;
	DisplayImageOptions options ;
	ImageLoader imageLoader ;

	public ConvListAdapter(Activity activity,ArrayList<HashMap<String, String>> al) 
	{
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity ;
		this.al = al;

		 // resetViewBeforeLoading clears a recycled row's picture before the new load, so the
		 // previous user's picture isn't shown on this row.
		 options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageOnLoading(R.drawable.noprofileload)
		.resetViewBeforeLoading(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() 
	{
		return al.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return al.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Rows are recycled and keep their old state, so everything below is set on every call,
		// including both branches of each visibility choice.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.msg_conv_list_item, null);
		}

		final HashMap<String, String> map = al.get(position);

		ImageView ivProfile = (ImageView)convertView.findViewById(R.id.conv_list_image_iv);
		ivProfile.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// The listener captures this row's map and is replaced on every bind, so a tap
				// opens the profile of the user currently shown.
				activity.startActivity(new Intent(activity,ProfileActivity.class).putExtra("userId", map.get("UserId")));
				activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
			}
		});
		displayImage(map.get("Picture"), ivProfile);

		TextView tvUserName = (TextView)convertView.findViewById(R.id.conv_list_uname_tv);
		tvUserName.setText(map.get("UserName"));
		// Only "true" (any case) counts as viewed and gets the first colour; any other value gets
		// the second.
		if(map.get("IsViewed").equalsIgnoreCase("true"))
			tvUserName.setTextColor(Color.parseColor("#4E4E4E"));
		else
			tvUserName.setTextColor(Color.parseColor("#F68E2D"));

		TextView tvMessage = (TextView)convertView.findViewById(R.id.conv_list_msg_tv);
		tvMessage.setText(map.get("BeginingText"));

		TextView tvTime = (TextView)convertView.findViewById(R.id.conv_list_time_tv);
		formatTime(tvTime, map.get("DateSent"));
		
		View tvOverlay = convertView.findViewById(R.id.conv_list_overlay_tv);
		// Only "false" (any case) hides the preview and arrow and shows the overlay; any other
		// value shows the normal row.
		if(map.get("CanIMessage").equalsIgnoreCase("false"))
		{
			tvMessage.setVisibility(View.GONE);
			tvOverlay.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.conv_list_arrow_iv).setVisibility(View.INVISIBLE);
		}
		else
		{
			tvMessage.setVisibility(View.VISIBLE);
			tvOverlay.setVisibility(View.GONE);
			convertView.findViewById(R.id.conv_list_arrow_iv).setVisibility(View.VISIBLE);
		}
		
		convertView.setTag(map.get("UserId"));

		return convertView;
	}


	/**
	 * Today's times show as "hh:mm a", the previous calendar day as "yesterday", anything older as
	 * dd/MM/yyyy; if parsing fails the view keeps whatever text it held before.
	 */
	private void formatTime(TextView tv,String timeStr)
	{
		// Replaces every "T" with a space, so a value in the form yyyy-MM-ddTHH:mm:ss fits the
		// pattern below.
		timeStr = timeStr.replaceAll("T", " ");

		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = formatter.parse(timeStr);

			// Comparing year and day of year, rather than subtracting times, makes "yesterday"
			// mean the previous calendar day, also across a year boundary.
			Calendar yester = Calendar.getInstance();
			yester.add(Calendar.DAY_OF_YEAR, -1);

			Calendar pasttime = Calendar.getInstance();
			pasttime.setTime(date);

			if(Calendar.getInstance().get(Calendar.YEAR) == pasttime.get(Calendar.YEAR)
					&& Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == pasttime.get(Calendar.DAY_OF_YEAR))
			{
				formatter.applyPattern("hh:mm a");
				tv.setText(formatter.format(date));
			}
			else if(yester.get(Calendar.YEAR) == pasttime.get(Calendar.YEAR)
					&& yester.get(Calendar.DAY_OF_YEAR) == pasttime.get(Calendar.DAY_OF_YEAR))
			{
				tv.setText("yesterday");
			}
			else
			{
				formatter.applyPattern("dd/MM/yyyy");
				tv.setText(formatter.format(date));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	private void displayImage(String imageUrl,final ImageView iv)
	{
		// displayImage binds the load to iv: a recycled row drops its earlier load and shows the
		// loading picture until its own picture arrives, and keeps it if that load fails.
		imageLoader.displayImage(imageUrl, iv, options, new ImageLoadingListener() 
		{
			

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap bitmap) {
				iv.setImageBitmap(bitmap);
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
		});
	}

}
