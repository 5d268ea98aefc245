/*
 * Lets the user edit partner preferences (an age range and a set of religions) and saves them to a
 * server. onCreate takes the age range from Utility.userProfileMap, falling back to
 * UserPreferences. It takes the selected religions from the stored "PartnerReligion" JSON, or,
 * when none is stored, from a background GetReligions fetch that selects every returned entry. The
 * seek bar listener and the checkbox rows change the shared partnerAgeFrom/partnerAgeTo strings
 * and the religionMap field. Save checks that at least one religion is selected, builds
 * aboutPartnerObj and posts it on a worker thread. On success it copies the values back into
 * Utility.userProfileMap and finishes with RESULT_OK.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RangeSeekBar;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.UserPreferences;
import com.alverio.meyou.utils.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutPartnerActivity extends Activity {

	ImageView imgBack;
	TextView btnSave, lil_about_partner_lbl;
	LoadingDialog loadingDialog;
	Utility util;
	EditText aboutEt;
	/**
	 * aboutPartnerObj is the request body filled by the save handler; jsonPartnerReligion holds
	 * the parsed stored or fetched religion JSON, or null after a failed parse.
	 */
	JSONObject aboutPartnerObj, jsonPartnerReligion;
	/**
	 * Written only by the UI-thread runnable in updateAboutPartnerCall and read right after to
	 * decide whether to finish.
	 */
	boolean isSuccess = false;
	private UserPreferences mPreferences;
	String partnerAgeFrom, partnerAgeTo;
	/**
	 * Selected religions, keyed like Utility.religionMap; a key's presence is what draws a row's
	 * checkbox as checked.
	 */
	HashMap<String,String> religionMap;
	/**
	 * Last range that met the five-year gap; the seek bar reverts to these on an invalid move.
	 */
	int preMaxValue = 0;
	int preMinValue = 0;
	LinearLayout religion_flow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);

		setContentView(R.layout.activity_about_partner);

		loadingDialog = new LoadingDialog(AboutPartnerActivity.this,
				(RelativeLayout) findViewById(R.id.login_root_layout));
		mPreferences = new UserPreferences(this);
		util = new Utility(AboutPartnerActivity.this);
		aboutPartnerObj = new JSONObject();
		aboutEt = (EditText) findViewById(R.id.lil_about_partner_et);
		aboutEt.setText(Utility.userProfileMap.get("PartnerPersonality"));
		aboutEt.setTypeface(Utility.helvetica_regular);

		// The personality label and field are hidden, yet aboutEt's text is still sent as
		// "PartnerPersonality" on save.
		findViewById(R.id.lil_about_partner_tv).setVisibility(View.GONE);
		findViewById(R.id.lil_about_partner_et).setVisibility(View.GONE);
		String storedReligions = Utility.userProfileMap.get("PartnerReligion");
		religionMap = new HashMap<>();
		// With no stored selection, the list is fetched; the rows drawn at the end of onCreate are
		// replaced when the fetch returns.
		if(storedReligions == null){
			new GetReligions().execute();
		}
		else{
			try {
				jsonPartnerReligion = new JSONObject(storedReligions);
				Iterator keys = jsonPartnerReligion.keys();
				while (keys.hasNext()) {
					Object key = keys.next();
					String strKey = key.toString();
					religionMap.put(strKey, jsonPartnerReligion.get(strKey).toString());
				}
			}catch (Exception e){
				// On a bad stored JSON, religionMap keeps whatever keys were copied before the
				// failure.
				jsonPartnerReligion = null;
				e.printStackTrace();
			}
		}
		
		aboutEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is cleared while focused and restored on blur.
				if (hasFocus) {
					aboutEt.setHint("");
				} else {
					aboutEt.setHint("A few words about your partner");
				}
			}
		});

		imgBack = (ImageView) findViewById(R.id.flick_menu_iv);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hold,
						R.anim.slide_out_from_right);
			}
		});

		btnSave = (TextView) findViewById(R.id.save);
		btnSave.setTypeface(Utility.helvetica_bold);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Labels are reset to grey first so a red mark from an earlier failed save does
				// not linger.
				boolean isValid = true;
				((TextView) findViewById(R.id.lil_about_partner_tv))
						.setTextColor(Color.parseColor("#4e4e4e"));
				((TextView) findViewById(R.id.abt_prtnr_religion_label_tv))
						.setTextColor(Color.parseColor("#4e4e4e"));

				if (religionMap.isEmpty()) {
					isValid = false;
					((TextView) findViewById(R.id.abt_prtnr_religion_label_tv))
							.setTextColor(Color.RED);
				}

				if (!isValid) {

					util.showErrorDialog(
							"Invalid information. Please review and try again.",
							"Missing Information");
					return;
				}else {
					// A "0" entry is dropped only when other entries are also selected, so a lone
					// "0" is still sent.
					if(religionMap.size() > 1) {
						if(religionMap.containsKey("0"))
							religionMap.remove("0");
					}
					JSONObject obj = null;
					try {
						obj = new JSONObject();
						for (Map.Entry<String, String> entry : religionMap.entrySet()) {
							obj.put(entry.getKey(), entry.getValue());
						}
						aboutPartnerObj.put("PartnerAgeFrom", partnerAgeFrom);
						aboutPartnerObj.put("PartnerAgeTo", partnerAgeTo);
						aboutPartnerObj.put("PartnerReligion", obj);
						aboutPartnerObj.put("PartnerPersonality", aboutEt.getText()
								.toString().trim());
						// Returns at once; the server reply is handled later on the UI thread.
						updateAboutPartnerCall();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs once the request has started, so the local preferences take the new range
				// whatever the server replies; the invalid path returned earlier and skips it.
				updatePartnerAgeRange();
			}
		});
		findViewById(R.id.flick_search_iv).setVisibility(View.INVISIBLE);
		findViewById(R.id.flick_search_iv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						util.generateHit("Press", "TopBarFlickSearchIcon");
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						startActivity(intent);
						finish();

					}
				});

		lil_about_partner_lbl = (TextView) findViewById(R.id.lil_about_partner_tv);
		religion_flow = (LinearLayout) findViewById(R.id.lay_religion_flow);

		partnerAgeFrom = Utility.userProfileMap.get("PartnerAgeFrom");
		partnerAgeTo = Utility.userProfileMap.get("PartnerAgeTo");

		try {
			// If either bound is missing from the profile, both come from UserPreferences, so the
			// pair stays consistent.
			if (partnerAgeFrom == null || partnerAgeTo == null) {
				partnerAgeFrom = String.valueOf(mPreferences.getAgeFrom());
				partnerAgeTo = String.valueOf(mPreferences.getAgeTo());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The selectable range is 18 to 60 inclusive.
		final RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(18, 60,
				AboutPartnerActivity.this);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Integer minValue, Integer maxValue) {
				Log.i("Range", "User selected new range values: MIN=" + minValue
						+ ", MAX=" + maxValue);

				// Keep at least five years between the bounds, otherwise revert
				if (maxValue - minValue >= 5) {
					preMinValue = minValue;
					preMaxValue = maxValue;
					partnerAgeFrom = String.valueOf(minValue);
					partnerAgeTo = String.valueOf(maxValue);
				} else {
					// Example: with 25–35 accepted, dragging the minimum to 32 leaves a gap of 3,
					// so the bar snaps back to 25–35.
					seekBar.setSelectedMinValue(preMinValue);
					seekBar.setSelectedMaxValue(preMaxValue);
					partnerAgeFrom = String.valueOf(preMinValue);
					partnerAgeTo = String.valueOf(preMaxValue);
				}
			}
		});

		// Add to layout
		ViewGroup layout = (ViewGroup) findViewById(R.id.lay_csb_age_range);
		layout.addView(seekBar);

		// Both strings must parse as integers here.
		seekBar.setSelectedMinValue(Integer.parseInt(partnerAgeFrom));
		seekBar.setSelectedMaxValue(Integer.parseInt(partnerAgeTo));
		// The seeded range becomes the first fallback for a rejected move.
		preMaxValue = seekBar.getSelectedMaxValue();
		preMinValue = seekBar.getSelectedMinValue();
		// The listener fires during the drag, so the gap rule is applied continuously rather than
		// only on release.
		seekBar.setNotifyWhileDragging(true);

		setReligionTextViews();
	}

	/**
	 * Writes the range to UserPreferences; if only partnerAgeTo fails to parse, the new "from"
	 * value is already stored.
	 */
	private void updatePartnerAgeRange() {
		try {
			mPreferences
					.setAgeFrom(Integer.parseInt(partnerAgeFrom));
			mPreferences.setAgeTo(Integer.parseInt(partnerAgeTo));
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
	}


	/**
	 * Builds two-column checkbox rows into religion_flow from Utility.religionMap, checking each
	 * row whose key is in religionMap; callers must clear religion_flow first to avoid duplicate
	 * rows.
	 */
	public void setReligionTextViews(){
		try {
			LayoutInflater inflater = (LayoutInflater)
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.religion_checkbox_item_layout, null);
			// The TreeMap orders entries by string key, so "10" sorts before "2".
			Map<String, String> map = new TreeMap<String, String>(Utility.religionMap);
			Iterator it = map.entrySet().iterator();
			int count = 0;
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				TextView tv;
				boolean needToAdd = false;
				// Two religions per row: start a new row on every even item
				if(count % 2 == 0) {
					rowView = inflater.inflate(R.layout.religion_checkbox_item_layout, null);
					needToAdd = true;
					// Resetting count keeps the parity cycle: items 0,1 go to one row, then count
					// becomes 2, wraps to 0 and starts a new row.
					count = 0;
				}

				// The first slot is used until it is made visible; the next item on that row then
				// takes the second slot.
				if(rowView.findViewById(R.id.religion_item_tv1).getVisibility() != View.VISIBLE)
					tv = (TextView) rowView.findViewById(R.id.religion_item_tv1);
				else
					tv = (TextView) rowView.findViewById(R.id.religion_item_tv2);
				tv.setVisibility(View.VISIBLE);
				tv.setText(Utility.religionMap.get(pair.getKey()));
				// The tag carries the key so the click handler can look up and toggle this entry.
				tv.setTag(pair.getKey());
				if(religionMap.containsKey(pair.getKey())){
					tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_checked), null, null, null);
				}
				else{
					tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox), null, null, null);
				}

				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						TextView textView = (TextView) view;
						String s = textView.getTag().toString();
						// The check compares by display value, so any selected key with the same
						// name counts as selected.
						if(religionMap.containsValue(Utility.religionMap.get(s))){
							textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox), null, null, null);
							religionMap.remove(s);
						}
						else{
							textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_checked), null, null, null);
							religionMap.put(s, Utility.religionMap.get(s));
						}
					}
				});

				// Only a newly inflated row is added; the second item fills a row already in the
				// layout.
				if(needToAdd) {
					religion_flow.addView(rowView);
				}
				count++;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sends aboutPartnerObj on a new thread and handles the reply on the UI thread, which is
	 * needed for dialogs and for finishing the activity.
	 */
	private void updateAboutPartnerCall() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final RestClient mRest = new RestClient(
						AboutPartnerActivity.this);
				final String response = mRest
						.updateAboutPartner(aboutPartnerObj);
				runOnUiThread(new Runnable() {
					public void run() {

						try {
							if (response != null) {
								JSONObject jsonResponseObj = new JSONObject(
										response);
								int statusCode = jsonResponseObj
										.getInt("StatusCode");
								if (statusCode == Utility.STATUS_SUCCESS)
								{
									// A success status can still carry a failure: a "Data.Value"
									// string ending in "false" is treated as rejected.
									if (((JSONObject) jsonResponseObj
											.get("Data")).get("Value")
											.toString().endsWith("false")) {
										util.showErrorDialog(
												"Please try again.",
												"About Partner could not be changed.");
										isSuccess = false;
									}
									else
									{
										isSuccess = true;
										// Only the age bounds and religions are copied back; the
										// stored JSON is rebuilt from religionMap, after any "0"
										// removal.
										Utility.userProfileMap.put("PartnerAgeFrom", partnerAgeFrom);
										Utility.userProfileMap.put("PartnerAgeTo", partnerAgeTo);
										Utility.userProfileMap.put("PartnerReligion", new JSONObject(religionMap).toString());
									}
								}
								else
								{
									util.showErrorDialog(statusCode);
									isSuccess = false;
								}
							} else {
								util.showErrorDialog("Please try again.",
										"Error");
								isSuccess = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
							util.showErrorDialog("Please try again.", "Error");
							isSuccess = false;
						}
						hideLoadingDialog();
						if (isSuccess) {

							finishActivity();
						}
						else
						{
							util.showErrorDialog("Please try again.",
									"Error");
						}
					}
				});
			}
		});

		// Without a network the thread is never started and no loading dialog appears.
		if (RestClient.isNetworkAvailable(AboutPartnerActivity.this, util)) {
			thread.start();
			// The dialog opens after start(); it is closed in the UI runnable on every reply path,
			// including exceptions.
			loadingDialog.showLoadingDialog();
		}
	}

	private void finishActivity() {
		// Returns the launching intent as the result data with RESULT_OK.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	private void hideLoadingDialog() {
		loadingDialog.hideLoadingDialog();
	}


	@Override
	public void onStart() {
		super.onStart();
		// Reports this activity as the current screen to Firebase each time it becomes visible.
		FirebaseUtils.setCurrentScreen(this);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Fetches the ordered religion list off the main thread and, on return, selects every entry
	 * under "Data" and redraws the rows.
	 */
	private class GetReligions extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {

			RestClient mRest = new RestClient(AboutPartnerActivity.this);
			return mRest.getReligionListOrdered();
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			// A null or empty reply leaves religionMap empty and the unchecked rows from onCreate
			// in place.
			if (s != null && !s.isEmpty()) {

				try {
					jsonPartnerReligion = new JSONObject(s).getJSONObject("Data");
					Iterator keys = jsonPartnerReligion.keys();
					while (keys.hasNext()) {
						Object key = keys.next();
						String strKey = key.toString();
						religionMap.put(strKey, jsonPartnerReligion.get(strKey).toString());
					}
				}catch (JSONException je){
					je.printStackTrace();
				}

				// onCreate already laid out the rows, unchecked; they are built again checked.
				religion_flow.removeAllViews();
				setReligionTextViews();
			}
		}
	}
}
