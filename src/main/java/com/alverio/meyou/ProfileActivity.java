/*
 * Shows another member's profile, loaded from the userId intent extra, and lets the viewer like,
 * dislike, rate, message, block or send a like to them. getProfileDetails calls RestClient on a
 * worker thread, fills profileMap and profilePicMap on the UI thread, preloads every picture, and
 * only when all loads have ended (or at once when there are none) runs populateProfileDetails to
 * bind the views. When the profile has an audio URL, saveAudioFile downloads it to one fixed file
 * and prepareMediaPlayer readies it; start, pause, resume and stop then share mPlayer,
 * playInterval and the voiceHandler ticker. Each RestClient call runs on a new thread only after
 * RestClient.isNetworkAvailable passes, and any view update from a response goes through
 * runOnUiThread.
 */
package com.alverio.meyou;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.alverio.meyou.adapters.ProfilePicsAdapter;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.AnimationsClass;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends Activity {

	/**
	 * PicUrl holds the Value of the first entry in the Pictures array and UserName the UserName
	 * field; both are set while parsing the profile response and shown in the block dialog, so
	 * they stay null until that response arrives.
	 */
	String PicUrl, UserName;

	/**
	 * profilePicMap maps "Picture" plus each picture's Key to its URL, and profileMap holds every
	 * other field of the response's Data object as a string. getProfileDetails replaces both maps
	 * when a response arrives.
	 */
	HashMap<String, String> profilePicMap, profileMap;
	/**
	 * Overlay spinner attached to the root layout, shown while a request or audio download is in
	 * progress.
	 */
	LoadingDialog loadingDialog;
	
	TextView personalityTv;
	ViewAnimator viewAnimator;
	ViewFlipper viewFlipper;
	
	/**
	 * Rating overlay that slides in from the right; while it is visible, onBackPressed closes it
	 * instead of finishing the activity.
	 */
	View ratingView;
	private MediaPlayer mPlayer = null;
	ProgressBar playPb;
	TextView playTimeTv;
	Utility utility,util;
	private ImageView playIv;

	String userId = "";

	String audioFilePath = "", audioFileName = "";
	/**
	 * Milliseconds of playback counted by the voiceHandler ticker in steps of 100; resumePlaying
	 * restarts the progress display from playInterval / 1000 seconds.
	 */
	int playInterval = 0;
	/**
	 * Set when the profile's MeAudioUrl is empty, so tapping play shows a toast instead of
	 * building a player.
	 */
	boolean noAudio = false;

	/**
	 * Posts voiceRunnable every 100 ms during playback; pausePlaying, resetMediaPlayer and
	 * onDestroy remove the callback and null both fields.
	 */
	Handler voiceHandler;
	Runnable voiceRunnable;
	/**
	 * Counts finished picture loads, whether they completed, failed or were cancelled;
	 * populateProfileDetails runs when it reaches profilePicMap.size().
	 */
	int imageLoadCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_fragment_layout);

		// The loading dialog needs the root layout to attach to, so it is built right after
		// setContentView.
		loadingDialog = new LoadingDialog(ProfileActivity.this, (RelativeLayout) findViewById(R.id.profile_root_layout));

		profilePicMap = new HashMap<>();
		profileMap = new HashMap<>();

		if (getIntent().hasExtra("isFromFlick")) {
			findViewById(R.id.profile_like_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.profile_like_layout).setVisibility(View.GONE);
		}
		// The like and rating panels start hidden whether or not the isFromFlick extra is present;
		// the rating overlay is reached only through the rating container tap.
		findViewById(R.id.profile_rating_layout).setVisibility(View.GONE);

		findViewById(R.id.profile_top_panel_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.profile_edit_iv).setVisibility(View.INVISIBLE);

		ratingView = findViewById(R.id.profile_rating_view);

		utility = new Utility(this);
		util = new Utility(this);
		
		viewAnimator = (ViewAnimator) findViewById(R.id.profile_viewflipper);
		
		// userId is taken from the extra here so that the like, dislike and dialog handlers below
		// can use it; it stays empty without the extra, and then the block and wave actions do
		// nothing.
		if (getIntent().hasExtra("userId")) {
			userId = getIntent().getStringExtra("userId");
		}
				
		((ImageView) findViewById(R.id.profile_sound_iv)).setImageResource(R.drawable.sound_icon);

		playIv = (ImageView) findViewById(R.id.profile_play_iv);

		playPb = (ProgressBar) findViewById(R.id.profile_play_pb);
		playPb.setVisibility(View.VISIBLE);
		playPb.setProgress(0);

		personalityTv = (TextView) findViewById(R.id.profile_personality_tv);

		playTimeTv = (TextView) findViewById(R.id.profile_play_time_tv);
		playTimeTv.setText("00:00 - 00:00");

		// Audio is always saved as my_audio.m4a in this directory, so each profile opened
		// overwrites the previous download.
		audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MeYou/audio/";
		audioFileName = "my_audio.m4a";

		// The directory is created up front; a failure is only logged, and saveAudioFile calls
		// mkdirs again before writing.
		try {
			File file = new File(audioFilePath);
			if (!file.exists())
				file.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewById(R.id.profile_record_layout).setVisibility(View.GONE);
		findViewById(R.id.profile_play_save_layout).setVisibility(View.GONE);
		findViewById(R.id.profile_play_delete_layout).setVisibility(View.GONE);
		findViewById(R.id.profile_play_layout).setVisibility(View.VISIBLE);

		findViewById(R.id.profile_top_panel_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		TextView partnerPersonalityTv = (TextView) findViewById(R.id.profile_partner_personality_tv);
		
		findViewById(R.id.profile_viewflipper_front_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				flipView();
			}
		});
		
		findViewById(R.id.profile_viewflipper_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				flipView();
			}
		});
		
		// The sound icon toggles playback: a playing player is stopped and released, otherwise a
		// new player is built from the downloaded file.
		findViewById(R.id.profile_sound_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mPlayer != null) {
					if (mPlayer.isPlaying()) {
						stopPlaying();
					} else {
						startPlaying();
					}
				} else {
					startPlaying();
				}
			}
		});

		ImageView likeIv = (ImageView) findViewById(R.id.profile_like_iv);
		ImageView dislikeIv = (ImageView) findViewById(R.id.profile_dislike_iv);

		// Like and dislike send "true" or "false" to swipeMember, which closes the screen once the
		// server answers.
		likeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				utility.generateHit("Press", "ProfileRightButton");
				swipeMember("true", userId);
			}
		});

		dislikeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				utility.generateHit("Press", "ProfileLeftButton");
				swipeMember("false", userId);
			}
		});

		RatingBar flickRb = (RatingBar) ratingView.findViewById(R.id.flick_rate_rb);
		RatingBar rb = (RatingBar) findViewById(R.id.profile_ratingbar);

		// Copies the current profile rating into the overlay's bar before sliding it in, so the
		// overlay starts at the value already shown.
		findViewById(R.id.profile_rb_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				utility.generateHit("Press", "ProfileRateButton");

				flickRb.setRating(rb.getRating());
				new AnimationsClass(ProfileActivity.this, ratingView).slideInFromRight(View.VISIBLE);
			}
		});

		findViewById(R.id.profile_block_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					blockshowConfirmationDialog(PicUrl,UserName,1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		findViewById(R.id.profile_wave_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showConfirmationDialog("Begin interacting with a friendly like?", "SEND A LIKE", 2);
			}
		});

		ratingView.findViewById(R.id.flick_rate_view_profile_button).setVisibility(View.INVISIBLE);
		ratingView.findViewById(R.id.flick_rate_message_button).setVisibility(View.INVISIBLE);

		ratingView.findViewById(R.id.flick_rate_latr_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				utility.generateHit("Press", "RateMeLaterButton");

				new AnimationsClass(ProfileActivity.this, ratingView).slideOutToRight(View.GONE);
			}
		});

		// Only ratings above zero chosen by the user are sent; setRating from code reports
		// fromUser as false and is ignored. The float is truncated, so 3.5 stars is sent as "3",
		// and the call is skipped when the response had no UserId.
		flickRb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if (rating > 0 && fromUser) {
					rb.setRating(rating);

					if (profileMap.containsKey("UserId"))
						rateProfile(String.valueOf((int) rating), profileMap.get("UserId"));

					new AnimationsClass(ProfileActivity.this, ratingView).slideOutToRight(View.GONE);
				}
			}
		});

		// Premium members go to the conversation screen with the profile's id and name; everyone
		// else is sent to the upgrade screen.
		findViewById(R.id.profile_message_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				utility.generateHit("Press", "ProfileSendAMessageButton");

				if (Utility.isPremiumMember()) {
					Intent intent = new Intent(ProfileActivity.this, ConversationActivity.class);
					intent.putExtra("userId", profileMap.get("UserId"));
					intent.putExtra("userName", profileMap.get("UserName"));
					intent.putExtra("backTitle", "PROFILE");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right,R.anim.hold);
				} else {
					Intent intent = new Intent(ProfileActivity.this, UpgradeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right,R.anim.hold);
				}
			}
		});

		// With no player yet, play builds one through startPlaying; with an existing player it
		// toggles between resumePlaying and pausePlaying.
		playIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noAudio) {
					Toast.makeText(ProfileActivity.this, "No Audio is available.", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mPlayer != null) {
					utility.generateHit("Press", "ProfileVoiceNotePlayButton");
					if (!mPlayer.isPlaying()) {
						resumePlaying();
					} else {
						pausePlaying();
					}

				} else {
					startPlaying();
				}
			}
		});

		// The profile request starts last, after every view and listener it feeds has been set up.
		if (getIntent().hasExtra("userId"))
			getProfileDetails(getIntent().getStringExtra("userId"));
	}

	boolean isTextShown = true;

	/**
	 * Marks the indicator at position as active and all others inactive; it expects one child per
	 * picture, added by prepareViewPager.
	 */
	private void setIndicators(int position) {

		LinearLayout layout = (LinearLayout) findViewById(R.id.profile_pic_indicator_container);
		TextView indicatorTv;

		for (int i = 0; i < layout.getChildCount(); i++) {

			indicatorTv = (TextView) layout.getChildAt(i).findViewById(R.id.indicator_tv);

			if (i == position) {
				indicatorTv.setBackgroundResource(R.drawable.indicator_active);
			} else {
				indicatorTv.setBackgroundResource(R.drawable.indicator_inactive);
			}
		}
	}

	/**
	 * Builds the picture pager and its dot indicators from profilePicMap. Each call adds one
	 * indicator view per picture to the container without clearing it.
	 */
	private void prepareViewPager() {

		ArrayList<String> list = new ArrayList<>();

		// The TreeMap orders pictures by key as text, so "Picture1", "Picture10", "Picture2" come
		// in that order, not by number.
		Map<String, String> map = new TreeMap<>(profilePicMap);

		for (Map.Entry<String, String> entry : map.entrySet()) {
			list.add(entry.getValue());
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.profile_pic_indicator_container);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < list.size(); i++) {
			layout.addView(inflater.inflate(R.layout.indicator_view, null));
		}

		ViewPager pager = (ViewPager) findViewById(R.id.profile_pic_view_pager);
		pager.setPageTransformer(true, new ZoomOutPageTransformer());

		pager.setAdapter(new ProfilePicsAdapter(this, list));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setIndicators(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		setIndicators(0);
	}

	/**
	 * Binds profileMap and profilePicMap to the views on the UI thread. Missing keys leave the
	 * layout's default text, and several views are built by appending to their current text, so
	 * later fields depend on earlier ones having run first.
	 */
	private void populateProfileDetails() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The pager is built here rather than on response so that it appears only after
				// all pictures have been preloaded into the image cache.
				prepareViewPager();

				if (profilePicMap.containsKey("Picture1"))
					ImageLoader.getInstance().displayImage(profilePicMap.get("Picture1"), (ImageView) ratingView.findViewById(R.id.flick_rate_iv));

				// When audio is downloaded, the loading dialog is hidden once the download finishes
				boolean hideLoading = true;

				// A non-empty audio URL starts the download and leaves the loading dialog up,
				// because saveAudioFile hides it when the download ends; an empty URL disables
				// play and hides the sound icon.
				if (profileMap.containsKey("MeAudioUrl")) {
					if (!profileMap.get("MeAudioUrl").isEmpty()) {
						noAudio = false;
						hideLoading = false;

						playIv.setAlpha(1.0f);
						playIv.setEnabled(true);

						saveAudioFile(profileMap.get("MeAudioUrl"), audioFilePath + audioFileName);

						((ImageView) findViewById(R.id.profile_sound_iv)).setVisibility(View.VISIBLE);
					} else {
						noAudio = true;
						playIv.setAlpha(0.5f);
						playIv.setEnabled(false);
						playTimeTv.setText("No audio available!");

						((ImageView) findViewById(R.id.profile_sound_iv)).setVisibility(View.GONE);
					}
				}

				if (profileMap.containsKey("IdCheck")) {
					if (profileMap.get("IdCheck").equals("true"))
						((ImageView) findViewById(R.id.profile_id_iv)).setImageResource(R.drawable.id);
					else
						((ImageView) findViewById(R.id.profile_id_iv)).setImageResource(R.drawable.no_id);
				}

				if (profileMap.containsKey("Rating")) {
					RatingBar rb = (RatingBar) findViewById(R.id.profile_ratingbar);
					rb.setEnabled(true);
					rb.setRating(Float.parseFloat(profileMap.get("Rating")));
				}

				TextView flickNameTv = (TextView) ratingView.findViewById(R.id.flick_rate_name_tv);
				if (profileMap.containsKey("UserName")) {
					((TextView) findViewById(R.id.profile_username_tv)).setText(profileMap.get("UserName"));
					flickNameTv.setText(profileMap.get("UserName"));
				}
				
				// Age, religion and country build one line, for example "29 I Christian I Spain";
				// the overlay name becomes "Name, 29".
				TextView basicInfoTv1 = (TextView) findViewById(R.id.profile_basic_info_tv1);
				if (profileMap.containsKey("Age")) {
					basicInfoTv1.setText(profileMap.get("Age") + " I ");
					flickNameTv.setText(flickNameTv.getText().toString() + ", " + profileMap.get("Age"));
				}

				TextView flickReligionTv = (TextView) ratingView.findViewById(R.id.flick_rate_religion_tv);
				if (profileMap.containsKey("ReligionDesc")) {
					basicInfoTv1.setText(basicInfoTv1.getText().toString() + profileMap.get("ReligionDesc") + " I ");
					flickReligionTv.setText(profileMap.get("ReligionDesc"));
				}
				if (profileMap.containsKey("Country"))
					basicInfoTv1.setText(basicInfoTv1.getText().toString() + profileMap.get("Country"));

				// The distance is truncated to whole miles and capped in the text: "732.6" shows
				// "500+ Miles Away", "12.9" shows "12 Miles Away", and a value that does not parse
				// keeps -1 and hides the view.
				if (profileMap.containsKey("Distance")) {
					int distance = -1;
					try {
						distance = (int) Double.parseDouble(profileMap.get("Distance"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					TextView milesAwayTv = (TextView) findViewById(R.id.profile_milesaway_tv);
					if (distance < 0)
						milesAwayTv.setVisibility(View.GONE);
					else {
						milesAwayTv.setText ((distance > 500 ) ? "500+"+" Miles Away" :
								distance +" Miles Away");
						milesAwayTv.setVisibility(View.VISIBLE);
					}
				}

				// The occupation line is hidden both when the key is absent and when its value is
				// empty.
				if (profileMap.containsKey("OccupationDesc")) {
					if (profileMap.get("OccupationDesc").isEmpty())
						findViewById(R.id.profile_basic_info_tv2).setVisibility(View.GONE);
					else
						((TextView) findViewById(R.id.profile_basic_info_tv2)).setText(profileMap.get("OccupationDesc"));
				} else
					findViewById(R.id.profile_basic_info_tv2).setVisibility(View.GONE);

				if (profileMap.containsKey("Motto"))
					((TextView) findViewById(R.id.profilr_moto_tv)).setText("\" " + profileMap.get("Motto") + " \"");

				if (profileMap.containsKey("Diet"))
					((TextView) findViewById(R.id.profile_diet_tv)).setText(profileMap.get("Diet"));

				if (profileMap.containsKey("HasChildren"))
					((TextView) findViewById(R.id.profile_have_child_tv)).setText(profileMap.get("HasChildren"));

				if (profileMap.containsKey("MaritalStatusDesc"))
					((TextView) findViewById(R.id.profile_marital_tv)).setText(profileMap.get("MaritalStatusDesc"));

				// Feet and inches are joined, for example "5' 10"; inches alone are appended to
				// whatever text the view already has.
				TextView heightTv = (TextView) findViewById(R.id.profile_height_tv);
				if (profileMap.containsKey("HeightFeet"))
					heightTv.setText(profileMap.get("HeightFeet") + "' ");
				if (profileMap.containsKey("HeightInches"))
					heightTv.setText(heightTv.getText().toString() + profileMap.get("HeightInches"));

				if (profileMap.containsKey("Smoke"))
					((TextView) findViewById(R.id.profile_smoke_tv)).setText(profileMap.get("Smoke"));

				if (profileMap.containsKey("Drink"))
					((TextView) findViewById(R.id.profile_drink_tv)).setText(profileMap.get("Drink"));

				if (profileMap.containsKey("Education"))
					((TextView) findViewById(R.id.profile_education_tv)).setText(profileMap.get("Education"));

				if (profileMap.containsKey("Personality"))
					if(!profileMap.get("Personality").isEmpty()) {
					((TextView) findViewById(R.id.profile_personality_tv)).setText(profileMap.get("Personality"));
				}

				if (profileMap.containsKey("PartnerPersonality"))
					((TextView) findViewById(R.id.profile_partner_personality_tv)).setText(profileMap.get("PartnerPersonality"));

				// An empty value or the literal text "null" is shown as "Not Answered".
				if (profileMap.containsKey("PartnerDiet"))
					if(!profileMap.get("PartnerDiet").isEmpty() && !profileMap.get("PartnerDiet").equals("null"))
					{
						((TextView) findViewById(R.id.profile_diet2_tv)).setText(profileMap.get("PartnerDiet"));
					}
					else
					{
						((TextView) findViewById(R.id.profile_diet2_tv)).setText("Not Answered");
					}

				TextView ageTv = (TextView) findViewById(R.id.profile_age_tv);
				if (profileMap.containsKey("PartnerAgeFrom"))
					ageTv.setText(profileMap.get("PartnerAgeFrom") + " - ");
				if (profileMap.containsKey("PartnerAgeTo"))
					ageTv.setText(ageTv.getText().toString() + profileMap.get("PartnerAgeTo"));

				// The partner height range is built piece by piece, for example from 5, 2, 6 and 0
				// the text is "5'2 - 6'0"; a from-feet value of "0" or empty then replaces it all
				// with "Not Answered".
				TextView height2Tv = (TextView) findViewById(R.id.profile_height2_tv);
				if (profileMap.containsKey("PartnerHeightFromFeets"))
					height2Tv.setText(profileMap.get("PartnerHeightFromFeets") + "'");
				if (profileMap.containsKey("PartnerHeightFromInches"))
					height2Tv.setText(height2Tv.getText().toString() + profileMap.get("PartnerHeightFromInches") + " - ");
				if (profileMap.containsKey("PartnerHeightToFeets"))
					height2Tv.setText(height2Tv.getText().toString() + profileMap.get("PartnerHeightToFeets") + "'");
				if (profileMap.containsKey("PartnerHeightToInches"))
					height2Tv.setText(height2Tv.getText().toString() + profileMap.get("PartnerHeightToInches"));

				if(profileMap.containsKey("PartnerHeightFromFeets") && (profileMap.get("PartnerHeightFromFeets").equals("0") || profileMap.get("PartnerHeightFromFeets").isEmpty()))
					height2Tv.setText("Not Answered");

				// PartnerReligion is stored as JSON text; its values are joined with ",\n" and the
				// last has no separator, so two values A and B give "A,\nB" appended to the view's
				// current text. An empty object shows "Not Answered", and a parse error is only
				// logged.
				if (profileMap.containsKey("PartnerReligion")) {
					TextView religionTv = (TextView) findViewById(R.id.profile_religion_tv);
					JSONObject partnerReligionObj = null;
					try {

						partnerReligionObj = new JSONObject(profileMap.get("PartnerReligion"));

						if((partnerReligionObj.length())==0)
							religionTv.setText("Not Answered");

						Iterator<String> iter = partnerReligionObj.keys();
						while (iter.hasNext()) {
							String key = iter.next();

							if (iter.hasNext())
								religionTv.setText(religionTv.getText().toString()
										+ partnerReligionObj.getString(key) + ",\n");
							else {
								religionTv.setText(religionTv.getText().toString()
										+ partnerReligionObj.getString(key));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (hideLoading)
					hideLoadingDialog();
			}
		});
	}

	/**
	 * Fetches the profile on a worker thread and parses it on the UI thread. The loading dialog is
	 * shown only when the network check passes, and with no network nothing is requested.
	 */
	public void getProfileDetails(final String userId) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				RestClient client = new RestClient(ProfileActivity.this);
				final String response = client.getProfileDetails(userId);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (response != null) {
							try {
								JSONObject dataObj = new JSONObject(response);
								// Both maps are replaced before parsing, so a failed status or
								// parse error leaves them empty and the details are populated with
								// nothing.
								profileMap = new HashMap<>();
								profilePicMap = new HashMap<>();

								if(dataObj.getInt("StatusCode") == Utility.STATUS_SUCCESS)
								{
									if(dataObj.has("Data"))
									{
										JSONObject profileData = dataObj.getJSONObject("Data");
										Iterator<String> keys = profileData.keys();
										while(keys.hasNext())
										{
											String key = keys.next();
											// Each picture's Key becomes part of the map key, so a
											// Key of "1" gives "Picture1"; duplicate Keys keep the
											// last URL.
											if(key.equalsIgnoreCase("Pictures"))
											{
												JSONArray jsonArr = profileData.getJSONArray("Pictures");
												for(int j = 0;j<jsonArr.length();j++)
												{
													PicUrl = jsonArr.getJSONObject(0).getString("Value");
													profilePicMap.put("Picture"+jsonArr.getJSONObject(j).getString("Key"), jsonArr.getJSONObject(j).getString("Value"));
												}
											}else {
												profileMap.put(key,profileData.get(key).toString());
											}
											UserName = profileMap.get("UserName");
										}
									}
								}else{
									utility.showErrorDialog(dataObj.getInt("StatusCode"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// The counter is reset before the loads start because the listeners
						// compare it with the picture count to know when the last one has
						// finished.
						imageLoadCount = 0;

						// Details are shown once every picture has finished loading, whatever the outcome
						if (profilePicMap.isEmpty())
							populateProfileDetails();
						else {
							for (Map.Entry<String, String> entry : profilePicMap.entrySet()) {
								ImageLoader.getInstance().loadImage(entry.getValue(), new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										imageLoadCount++;
										Log.d("ProfileImageLoader", "Image " + imageLoadCount + " Failed");
										if (imageLoadCount == profilePicMap.size())
											populateProfileDetails();
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										imageLoadCount++;
										Log.d("ProfileImageLoader", "Image " + imageLoadCount + " Loaded");
										if (imageLoadCount == profilePicMap.size())
											populateProfileDetails();
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										imageLoadCount++;
										Log.d("ProfileImageLoader", "Image " + imageLoadCount + " Cancelled");
										if (imageLoadCount == profilePicMap.size())
											populateProfileDetails();
									}
								});
							}
						}
					}
				});
			}
		});

		if (RestClient.isNetworkAvailable(ProfileActivity.this,utility)) {
			thread.start();
			showLoadingDialog();
		}
	}

	/**
	 * Sends the rating without waiting for or reading the response.
	 */
	protected void rateProfile(final String rating, final String userId) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				new RestClient(ProfileActivity.this).rateProfile(rating, userId);
			}
		});

		if (RestClient.isNetworkAvailable(ProfileActivity.this,utility))
			thread.start();
	}

	/**
	 * After the server answers, with any status or even no response, the loading dialog is hidden
	 * and onBackPressed closes the overlay or the screen. A failing status code also shows an
	 * error dialog first.
	 */
	protected void swipeMember(final String key, final String userId) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				RestClient client = new RestClient(ProfileActivity.this);
				final String response = client.swipeMemberCall(key, userId);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (response != null) {
							try {
								JSONObject dataObj = new JSONObject(response);
								if(dataObj.getInt("StatusCode") == Utility.STATUS_SUCCESS)
								{
									if(dataObj.get("Data") != null)
									{
										JSONObject dataObject = dataObj.getJSONObject("Data");
										if(dataObject.has("Value"))
										{
											dataObject.getBoolean("Value");
										}
									}
								}else{
									utility.showErrorDialog(dataObj.getInt("StatusCode"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						hideLoadingDialog();
						onBackPressed();
					}
				});
			}
		});

		if (RestClient.isNetworkAvailable(ProfileActivity.this,utility)) {
			showLoadingDialog();
			thread.start();
		}
	}

	/**
	 * Blocks the member without a reason; only a success status calls onBackPressed, any other
	 * status shows an error dialog, and the loading dialog is hidden in every case once the call
	 * returns.
	 */
	protected void blockUser(final String userId) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				RestClient client = new RestClient(ProfileActivity.this);
				final String response = client.blockUser(userId);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (response != null) {
							try {
								JSONObject dataObj = new JSONObject(response);

								if(dataObj.getInt("StatusCode") == Utility.STATUS_SUCCESS)
								{
									onBackPressed();
								} else{
									utility.showErrorDialog(dataObj.getInt("StatusCode"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						hideLoadingDialog();
					}
				});
			}
		});

		if (RestClient.isNetworkAvailable(ProfileActivity.this,utility))
		{
			showLoadingDialog();
			thread.start();
		}
	}

	/**
	 * Blocks the member with the reason index chosen in the block dialog and the free text typed
	 * there; success and failure are handled as in the one-argument version.
	 */
	protected void blockUser(final String userIdToBlock,final int reasonId,final String description) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				RestClient client = new RestClient(ProfileActivity.this);
				final String response = client.blockUser(userIdToBlock,reasonId,description);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (response != null) {
							try {
								JSONObject dataObj = new JSONObject(response);

								if(dataObj.getInt("StatusCode") == Utility.STATUS_SUCCESS)
								{
									onBackPressed();
								}else{
									utility.showErrorDialog(dataObj.getInt("StatusCode"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						hideLoadingDialog();
					}
				});
			}
		});

		if (RestClient.isNetworkAvailable(ProfileActivity.this,utility))
		{
			showLoadingDialog();
			thread.start();
		}
	}
	
	/**
	 * Sends a like without waiting for or reading the response.
	 */
	protected void sendWave(final String userId) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				new RestClient(ProfileActivity.this).sendWave(userId);
			}
		});

		if (RestClient.isNetworkAvailable(ProfileActivity.this,utility))
			thread.start();
	}

	/**
	 * Continues from the paused position: the ticker restarts at playInterval / 1000 seconds, so a
	 * pause at 4300 ms shows "00:04" again.
	 */
	private void resumePlaying() {
		if (mPlayer == null) {
			startPlaying();
		} else {
			playIv.setImageResource(R.drawable.pausenew);
			((TextView) findViewById(R.id.profile_play_label_tv)).setText("PAUSE");
			mPlayer.start();

			try {
				showPlayProgress(playInterval / 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new player on the downloaded file and prepares it synchronously; the sound icon
	 * switches to the pause image only after preparation succeeds, and reverts if any step throws.
	 * Completion calls stopPlaying, which releases the player.
	 */
	private void startPlaying() {

		mPlayer = new MediaPlayer();

		try {

			mPlayer.setDataSource(audioFilePath + audioFileName);
			mPlayer.prepare();

			((ImageView) findViewById(R.id.profile_sound_iv)).setImageResource(R.drawable.pausenew);

			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					if (mPlayer != null) {
						mPlayer.start();
					}
				}
			});

			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					stopPlaying();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			((ImageView) findViewById(R.id.profile_sound_iv)).setImageResource(R.drawable.sound_icon);
		}
	}

	/**
	 * Readies the player after a download and resets the display to zero; the duration is shown in
	 * whole seconds padded to two digits, so 7 seconds gives "00:00 - 00:07".
	 */
	private void prepareMediaPlayer() {
		mPlayer = new MediaPlayer();
		try {

			mPlayer.setDataSource(audioFilePath + audioFileName);
			mPlayer.prepare();

			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					playInterval = 0;

					playIv.setImageResource(R.drawable.playnew);
					((TextView) findViewById(R.id.profile_play_label_tv)).setText("PLAY");

					int durationSec = mPlayer.getDuration() / 1000;
					String durationText = durationSec < 10 ? "0" + durationSec : durationSec + "";

					playTimeTv.setText("00:00 - 00:" + durationText);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses the player and drops the ticker; playInterval keeps its value so resumePlaying can
	 * continue the count. The try block covers the case where no ticker exists.
	 */
	private void pausePlaying() {

		playIv.setImageResource(R.drawable.playnew);
		((TextView) findViewById(R.id.profile_play_label_tv)).setText("PLAY");

		mPlayer.pause();

		try {
			voiceHandler.removeCallbacks(voiceRunnable);
			voiceHandler = null;
			voiceRunnable = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the 100 ms ticker that drives the progress bar and time text from startInSec. The
	 * bar's maximum is the duration in milliseconds, the same unit as playInterval.
	 */
	private void showPlayProgress(int startInSec) {
		final int durationSec = mPlayer.getDuration() / 1000;
		final String durationText = durationSec < 10 ? "0" + durationSec : durationSec + "";
		String startText = startInSec < 10 ? "0" + startInSec : startInSec + "";

		playTimeTv.setText("00:" + startText + " - 00:" + durationText);
		playPb.setMax(mPlayer.getDuration());

		voiceHandler = new Handler();
		voiceRunnable = new Runnable() {

			public void run() {
				// The ticker runs while playInterval has not passed the whole-second duration: for
				// a 12.4 s clip durationSec is 12, the tick at 12000 ms still runs and advances to
				// 12100, and the next tick calls stopPlaying.
				if (playInterval <= durationSec * 1000) {
					playInterval += 100;
					// The text changes only on whole seconds, so after ten ticks playInterval is
					// 1000 and the view shows "00:01".
					if (playInterval % 1000 == 0) {
						if (playInterval / 1000 < 10)
							playTimeTv.setText("00:0" + (playInterval / 1000) + " - 00:" + durationText);
						else
							playTimeTv.setText("00:" + (playInterval / 1000) + " - 00:" + durationText);
					}
					playPb.setProgress(playInterval);

					try {
						voiceHandler.postDelayed(this, 100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					stopPlaying();
			}
		};

		voiceHandler.postDelayed(voiceRunnable, 100);

		if (mPlayer != null) mPlayer.start();
	}

	/**
	 * Shows the full duration with a zero position, then resets the controls and releases the
	 * player through resetMediaPlayer.
	 */
	private void stopPlaying() {
		if (mPlayer != null) {
			int durationSec = mPlayer.getDuration() / 1000;
			playTimeTv.setText("00:00 - 00:" + (durationSec < 10 ? "0" + durationSec : durationSec));
		} else
			playTimeTv.setText("00:00 - 00:00");

		resetMediaPlayer();
	}

	/**
	 * Returns all controls to the play state, cancels the ticker and releases the player; mPlayer
	 * is null afterwards, so the next play builds a new one.
	 */
	private void resetMediaPlayer() {

		((ImageView) findViewById(R.id.profile_sound_iv)).setImageResource(R.drawable.sound_icon);
		playIv.setImageResource(R.drawable.playnew);
		((TextView) findViewById(R.id.profile_play_label_tv)).setText("PLAY");
		playPb.setProgress(0);

		if (voiceHandler != null && voiceRunnable != null)
			voiceHandler.removeCallbacks(voiceRunnable);

		voiceHandler = null;
		voiceRunnable = null;

		if (mPlayer != null)
			mPlayer.release();

		mPlayer = null;
	}

	/**
	 * Downloads the audio on a new thread, replacing any previous file, copying the stream one
	 * byte at a time, then prepares the player on the UI thread. The loading dialog is hidden
	 * whether the download succeeded or threw.
	 */
	private void saveAudioFile(final String Url, final String fileName) {

		Thread fetchAudioThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(Url).openStream();
					Log.d("Input Stream", "url.openStream()");
					File file = new File(audioFilePath, audioFileName);
					if (file.exists())
						file.delete();

					file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					Log.d("Output Stream", "FileOutputStream: " + file);

					int data = 0;

					while ((data = is.read()) != -1) {
						fos.write(data);
					}

					fos.close();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							prepareMediaPlayer();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
				hideLoadingDialog();
			}
		});

		fetchAudioThread.start();
	}

	private void showLoadingDialog() {
		loadingDialog.showLoadingDialog();
	}

	private void hideLoadingDialog() {
		loadingDialog.hideLoadingDialog();
	}

	/**
	 * Back first closes the rating overlay when it is visible; only otherwise does it finish the
	 * activity with the slide-out animation.
	 */
	@Override
	public void onBackPressed() {
		if (ratingView.getVisibility() == View.VISIBLE)
			new AnimationsClass(ProfileActivity.this, ratingView).slideOutToRight(View.GONE);
		else {
			finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_out_from_top);
		}
	}

	/**
	 * Pager transformer that shrinks and fades pages as they leave the centre. At position 0.1 the
	 * scale is 0.9 and the alpha is 0.5 + (0.05 / 0.15) × 0.5, about 0.67; from position 0.15
	 * outward the scale stays at 0.85 and the alpha at 0.5.
	 */
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to
				// shrink the page as well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					// The translation pulls a shrunken page back toward the centre so the gap left
					// by scaling is partly closed on the side facing the current page.
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	private void flipView()
	{
	}
	
	/**
	 * Stops the ticker and releases the player so that neither outlives the activity.
	 */
	@Override
	public void onDestroy() {
		Log.i("Ringdroid", "EditActivity OnDestroy");

		if (voiceHandler != null && voiceRunnable != null)
			voiceHandler.removeCallbacks(voiceRunnable);

		voiceHandler = null;
		voiceRunnable = null;

		if (mPlayer != null)
			mPlayer.release();

		mPlayer = null;

		super.onDestroy();
	}

	/**
	 * Leaving the screen stops playback and releases the player, so playing again afterwards
	 * starts from the beginning.
	 */
	@Override
	protected void onPause() {
		stopPlaying();

		super.onPause();
	}

	/**
	 * Yes/cancel dialog; requestCode 1 blocks the member without a reason and then calls
	 * onBackPressed, and requestCode 2 sends a like. Both require a non-empty userId, and the
	 * dialog is dismissed on either button.
	 */
	public void showConfirmationDialog(String message, String title, final int requestCode) {

		final Dialog alert = new Dialog(ProfileActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alert.setContentView(R.layout.dialog_layout);

		((TextView) alert.findViewById(R.id.dialog_message_tv)).setText(message);
		((TextView) alert.findViewById(R.id.dialog_message_tv)).setTextColor(Color.parseColor("#000000"));
		((Button) alert.findViewById(R.id.dialog_ok_button)).setText("YES");
		((Button) alert.findViewById(R.id.dialog_cancel_button)).setText("CANCEL");
		alert.findViewById(R.id.dialog_button_div_tv).setVisibility(View.VISIBLE);
		alert.findViewById(R.id.dialog_cancel_button).setVisibility(View.VISIBLE);
		((TextView) alert.findViewById(R.id.dialog_title_tv)).setText(title);

		alert.findViewById(R.id.dialog_ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (requestCode == 1) {
					if (!userId.isEmpty()) {
						utility.generateHit("Press", "ProfileBlockButton");

						blockUser(userId);
						onBackPressed();
					}
				} else if (requestCode == 2) {
					if (!userId.isEmpty()) {
						utility.generateHit("Press", "ProfileSendAWaveButton");

						sendWave(userId);
					}
				}
				alert.dismiss();
			}
		});
		alert.findViewById(R.id.dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.dismiss();
			}
		});
		alert.show();
		// The width is set after show() so that it applies to the window the dialog has just
		// created.
		alert.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
	}


	/**
	 * Block dialog with the member's picture, name, a reason spinner and an optional message. With
	 * no picture URL a default image is shown.
	 */
	public void blockshowConfirmationDialog(String PicUrl,String name,final int requestCode) throws IOException {

		final Dialog alert = new Dialog(ProfileActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alert.setContentView(R.layout.block_dialog_layout);

		Spinner reasonSpinner = (Spinner) alert.findViewById(R.id.block_reason_spinner);
		ImageView profile = (ImageView) alert.findViewById(R.id.block_profilepic);

		if (PicUrl == null || PicUrl.isEmpty()) {
			Picasso.get().load(R.drawable.profile).fit().into(profile);
		} else {
			Picasso.get().load(PicUrl).fit().into(profile);
		}

		((TextView) alert.findViewById(R.id.block_name)).setText(name);

		utility = new Utility(this);
		util = new Utility(this);

		// Position 0 is a prompt, not a reason, so the spinner position passed to blockUser is 1
		// or 2.
		String reason[] = { "Please select reason", "Not my type","Inappropriate behaviour"
		};
		Spinner blockSpinner = (Spinner) alert.findViewById(R.id.block_reason_spinner);
		ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item,
				reason);
		reasonSpinner.setAdapter(reasonAdapter);

		alert.findViewById(R.id.block_dialog_ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (requestCode == 1) {
					if (!userId.isEmpty()) {
						utility.generateHit("Press", "ProfileBlockButton");

						TextView desc = (TextView) alert.findViewById(R.id.block_dialog_additional_message);
						Spinner block_reason = (Spinner) alert.findViewById(R.id.block_reason_spinner);
						// With the prompt still selected, return leaves the dialog open and shows
						// the warning view; only a real reason blocks the member and dismisses the
						// dialog.
						if(block_reason.getSelectedItemPosition()==0)
						{
							// No reason selected: keep the dialog open and show the warning
							alert.findViewById(R.id.alertType).setVisibility(View.VISIBLE);
							return;
						}
						else {
							blockUser(userId, block_reason.getSelectedItemPosition(), desc.getText().toString());
							onBackPressed();
						}
					}
				} else if (requestCode == 2) {
					if (!userId.isEmpty()) {
						utility.generateHit("Press", "ProfileSendAWaveButton");

						sendWave(userId);
					}
				}

				alert.dismiss();
			}
		});

		alert.findViewById(R.id.block_dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.dismiss();
			}
		});
		alert.show();
		alert.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Reports this screen to analytics each time it becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		FirebaseUtils.setCurrentScreen(ProfileActivity.this);
	}
	@Override
	public void onStop() {
		super.onStop();
	}
}
