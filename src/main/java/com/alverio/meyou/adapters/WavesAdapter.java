/*
 * Lists wave entries as rows with a picture, a name and an age with religion line. Each entry is a
 * map of string fields such as UserId, UserName, Age, Religion, Picture and IsViewed. Tapping a
 * row opens ProfileActivity. The rate and like icons hand the row's map to WavesFragment, which
 * shows its rating view or a confirmation dialog. The message icon opens ConversationActivity for
 * premium members and UpgradeActivity for everyone else.
 */
package com.alverio.meyou.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alverio.meyou.ConversationActivity;
import com.alverio.meyou.MainActivity;
import com.alverio.meyou.ProfileActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.UpgradeActivity;
import com.alverio.meyou.fragments.WavesFragment;
import com.alverio.meyou.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class WavesAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the caller's changes show when the list refreshes.
	 */
	ArrayList<HashMap<String,String>> al;
	LayoutInflater inflater;
	Activity activity;
	/**
	 * Kept so row buttons can call back into the fragment and share the chosen entry through
	 * curUserMap.
	 */
	WavesFragment waveFragment;
	ImageLoader imageLoader;

	public WavesAdapter(Activity activity, ArrayList<HashMap<String, String>> messages, WavesFragment waveFragment) {

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity=activity;

		al=messages;
		this.waveFragment=waveFragment;

		imageLoader= ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if(convertView==null){
			convertView = inflater.inflate(R.layout.waves_list_item_layout, null);
		}

		// Every listener and the image runnable capture this map, so each bind points a recycled
		// view at the current entry.
		final HashMap<String, String> map = al.get(position);
		
		final ImageView profileIv=(ImageView)convertView.findViewById(R.id.wave_list_item_iv);
		profileIv.setBackgroundColor(Color.BLACK);
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, ProfileActivity.class).putExtra("userId",map.get("UserId")));
				activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
			}
		});
		
		// A Handler made here posts to the looper of the thread running getView, so the image load
		// starts after this row has been returned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				ImageLoader.getInstance().displayImage(map.get("Picture"), profileIv);
			}
		});
		
		
		TextView nameTv = ((TextView)convertView.findViewById(R.id.wave_list_item_uname_tv));
		nameTv.setText(map.get("UserName"));
		
		TextView infoTv = ((TextView)convertView.findViewById(R.id.wave_list_item_info_tv));
		infoTv.setText(map.get("Age")+" | "+map.get("Religion"));
		
		// equalsIgnoreCase also accepts "TRUE" or "True", and any other value gives the second
		// color. A missing IsViewed key makes get return null, and this call then throws, since
		// getView has no catch.
		if(map.get("IsViewed").equalsIgnoreCase("true"))
			nameTv.setTextColor(Color.parseColor("#F68E2D"));
		else
			nameTv.setTextColor(Color.parseColor("#4E4E4E"));
		
		// The tag is the same id the row click passes to ProfileActivity.
		convertView.setTag(al.get(position).get("UserId"));
		convertView.findViewById(R.id.wave_list_item_rate_iv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				waveFragment.showRatingView(map);
			}
		});
		convertView.findViewById(R.id.wave_list_item_wave_iv).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// curUserMap is set before the dialog is shown, so the fragment already holds this
				// entry when the dialog appears.
				waveFragment.curUserMap=map;
				waveFragment.showConfirmationDialog("Begin interacting with a friendly like?", "SEND A LIKE", 1);
			}
		});
		convertView.findViewById(R.id.wave_list_item_msg_iv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Premium status is checked at click time, not bind time, so a change applies
				// without rebinding the row.
				if(Utility.isPremiumMember()){
					Intent intent= new Intent(activity,ConversationActivity.class);
					intent.putExtra("userId", map.get("UserId"));
					intent.putExtra("userName", map.get("UserName"));
					// Passes the label for the conversation screen's back title.
					intent.putExtra("backTitle","WAVES");
					
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
				}else{
					Intent intent = new Intent(activity, UpgradeActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
				}
			}
		});

		return convertView;
	}

	private void displayImage(String url,final ImageView iv){
		imageLoader.loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
				iv.setImageBitmap(MainActivity.getRoundCornerBitmap(loadedBitmap, 20));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
	}


}
