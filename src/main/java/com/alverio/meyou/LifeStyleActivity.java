/*
 * Lets the user edit diet, smoking and drinking: a diet spinner and two ComboSeekBars are preset
 * from Utility.userProfileMap, and the save text turns the choices back into ids in setProfileMap.
 * setProfileDetailsCall posts that map through RestClient on a worker thread and parses the JSON
 * reply on the UI thread. It writes the new ids into the shared profile only on success.
 * hideLoadingDialog then removes the overlay after two seconds and finishes the screen if the save
 * worked, so after a failure the user stays here to retry. The top bar offers back and a jump to
 * MainActivity.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;
import com.infteh.comboseekbar.ComboSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class LifeStyleActivity extends Activity {
	TextView btnSave;
	/**
	 * Ids parsed from the shared profile in onCreate; dietId is later replaced by the id resolved
	 * from the chosen label and written back on success.
	 */
	int dietId, drinkId, smokeId;
	Spinner dietSpinner;
	/**
	 * Request body for setLifeStyleDetail; it is seeded with the stored ids, so any value the save
	 * handler does not overwrite goes out unchanged.
	 */
	HashMap<String, String> setProfileMap;
	LoadingDialog loadingDialog;
	Utility util;
	private ComboSeekBar csbSmoke;
	private ComboSeekBar csbDrink;
	ArrayList<String> smokeValues;
	ArrayList<String> drinkValues;
	/**
	 * Set by the response handler and read by the delayed runnable, which finishes the screen only
	 * when it is true.
	 */
	boolean isSuccess = false;
	ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the entering animation applies to this screen's own
		// opening.
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);

		setContentView(R.layout.activity_life_style);
		loadingDialog = new LoadingDialog(this,
				(RelativeLayout) findViewById(R.id.login_root_layout));
		util = new Utility(this);
		setProfileMap = new HashMap<String, String>();

		setProfileMap.put("DietId", Utility.userProfileMap.get("DietId"));
		setProfileMap.put("DrinkId", Utility.userProfileMap.get("DrinkId"));
		setProfileMap.put("SmokeId", Utility.userProfileMap.get("SmokeId"));

		// These parses throw NumberFormatException if any of the three profile values is null or
		// not a number.
		dietId = Integer.parseInt(Utility.userProfileMap.get("DietId"));
		drinkId = Integer.parseInt(Utility.userProfileMap.get("DrinkId"));
		smokeId = Integer.parseInt(Utility.userProfileMap.get("SmokeId"));

		// Populate spinner
		dietSpinner = (Spinner) findViewById(R.id.diet_spinner);

		// Sized for the placeholder plus every diet label. The loop fills index 0 without
		// consuming a key, then one label per key, so two diets give placeholder plus two labels;
		// an empty map leaves index 0 null.
		final String[] diet = new String[Utility.dietMap.size() + 1];
		// Sorting by String key orders ids lexicographically, for example "1", "10", "2", and the
		// spinner rows follow that order.
		Map<String, String> mapDiet = new TreeMap<>(Utility.dietMap);
		Set<String> setDiet = mapDiet.keySet();
		Iterator<String> iteratorDiet = setDiet.iterator();

		int i = 0;

		while (iteratorDiet.hasNext()) {
			if (i == 0) {
				diet[i] = "Please Select";
			} else {
				String key = iteratorDiet.next();
				diet[i] = mapDiet.get(key);
			}
			i++;
		}

		ArrayAdapter dietAdapter = new ArrayAdapter(this,
				R.layout.spinner_dropdown_item, diet);

		dietSpinner.setAdapter(dietAdapter);
		// Preselects the stored diet by its label; an id missing from the map makes indexOf return
		// -1.
		dietSpinner.setSelection(Arrays.asList(diet).indexOf(
				Utility.dietMap.get(String.valueOf(dietId))));

		imgBack = (ImageView) findViewById(R.id.flick_menu_iv);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes without saving; the cached profile and the server keep their previous
				// values.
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

				Set<Map.Entry<String, String>> dietMap = Utility.dietMap
						.entrySet();
				Iterator<Map.Entry<String, String>> dietMapIterator = dietMap
						.iterator();

				// Maps the chosen label back to its id by scanning every entry. The placeholder
				// matches nothing, so DietId keeps the seeded value, and with duplicate labels the
				// last entry iterated wins.
				while (dietMapIterator.hasNext()) {
					Map.Entry<String, String> me = dietMapIterator.next();
					String key = me.getKey();
					String value = Utility.dietMap.get(key);
					if (value.equals(diet[dietSpinner.getSelectedItemPosition()])) {
						setProfileMap.put("DietId", key);
						dietId = Integer.parseInt(key);
					}

				}

				// Positions count from 0 and ids from 1, so position 0 is sent as "1"; the bars
				// must list labels in id order for this to hold.
				setProfileMap.put("DrinkId",
						String.valueOf(csbDrink.getSelected() + 1));
				setProfileMap.put("SmokeId",
						String.valueOf(csbSmoke.getSelected() + 1));

				setProfileDetailsCall();

			}
		});

		findViewById(R.id.flick_search_iv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						util.generateHit("Press", "TopBarFlickSearchIcon");
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						// NEW_TASK with CLEAR_TASK drops the existing task, so MainActivity
						// becomes its only activity; finish then closes this instance as well.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
				});

		LinearLayout linearLayoutSmoke = (LinearLayout) findViewById(R.id.lay_csb_smoke);
		LinearLayout linearLayoutDrink = (LinearLayout) findViewById(R.id.lay_csb_drink);

		// Layout params shared by both ComboSeekBars
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Values come out in key order, so seek bar position n corresponds to id n+1 on save.
		this.smokeValues = new ArrayList<String>();
		Map<String, String> smokeMap = new TreeMap<String, String>(
				Utility.smokeMap);
		this.smokeValues.addAll(smokeMap.values());

		this.drinkValues = new ArrayList<String>();
		Map<String, String> drinkMap = new TreeMap<String, String>(
				Utility.drinkMap);
		this.drinkValues.addAll(drinkMap.values());

		this.csbSmoke = new ComboSeekBar(this.getApplicationContext());
		this.csbSmoke.SetStyle(Color.parseColor("#EF2C58"),
				Color.parseColor("#B5B5B5"), Color.parseColor("#000000"), 25,
				false);

		this.csbSmoke.setAdapter(this.smokeValues);
		this.csbSmoke.setLayoutParams(layoutParams);
		linearLayoutSmoke.addView(this.csbSmoke);

		// Converts the 1-based stored id to a position: smokeId 2 selects position 1, and 0 is
		// used as position 0 unchanged.
		if (smokeId > 0) {
			this.csbSmoke.setSelection(smokeId - 1);
		} else {
			this.csbSmoke.setSelection(smokeId);
		}

		this.csbDrink = new ComboSeekBar(this.getApplicationContext());
		this.csbDrink.SetStyle(Color.parseColor("#EF2C58"),
				Color.parseColor("#B5B5B5"), Color.parseColor("#000000"), 25,
				false);

		this.csbDrink.setAdapter(this.drinkValues);
		this.csbDrink.setLayoutParams(layoutParams);
		linearLayoutDrink.addView(this.csbDrink);

		if (drinkId > 0) {
			this.csbDrink.setSelection((drinkId) - 1);
		} else {
			this.csbDrink.setSelection(drinkId);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Applied on every pause, so leaving by any route plays the slide-out animation.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
	}

	/**
	 * The request thread starts, and the overlay appears, only if RestClient.isNetworkAvailable
	 * returns true; otherwise the save does nothing further.
	 */
	private void setProfileDetailsCall() {
		Thread profileThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The network call blocks on this worker thread; all UI work on the reply is
				// posted back with runOnUiThread.
				final String response = new RestClient(LifeStyleActivity.this)
						.setLifeStyleDetail(setProfileMap);
				LifeStyleActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (response != null) {
								JSONObject jsonObject = new JSONObject(response);
								int statusCode = jsonObject.getInt("StatusCode");
								if (statusCode == Utility.STATUS_SUCCESS) {
									JSONObject data = (JSONObject) jsonObject
											.get("Data");
									String msg = data.get("Value").toString();
									// Even with a success status, a Data.Value ending in "false"
									// counts as a rejected change.
									if (msg.endsWith("false")) {
										util.showErrorDialog("Please try again.",
												"Lifestyle could not be changed.");
										isSuccess = false;
									} else {
										isSuccess = true;
										// The shared profile takes the new ids only after
										// acceptance, read again from the bars' current positions.
										Utility.userProfileMap.put("SmokeId",
												String.valueOf(csbSmoke.getSelected()+1));
										Utility.userProfileMap.put("DrinkId",
												String.valueOf(csbDrink.getSelected()+1));
										Utility.userProfileMap.put("DietId",
												String.valueOf(dietId));
									}
								} else {
									util.showErrorDialog(statusCode);
									isSuccess = false;
								}
							} else {
								util.showErrorDialog("Please try again.", "Error");
								isSuccess = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
							util.showErrorDialog("Please try again.", "Error");
							isSuccess = false;
						}

						// Every branch reaches this call, so the overlay is always scheduled to
						// close.
						hideLoadingDialog();
					}
				});
			}
		});

		if (RestClient.isNetworkAvailable(this, util)) {
			profileThread.start();
			loadingDialog.showLoadingDialog();
		}
	}

	/**
	 * The Handler uses the main Looper because this runs inside runOnUiThread. After 2000 ms the
	 * overlay goes away, and the screen closes only if isSuccess is true.
	 */
	private void hideLoadingDialog() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadingDialog.hideLoadingDialog();
				if (isSuccess) {
					finish();
				}
			}
		}, 2000);
	}

	public void onStart() {
		super.onStart();
		// Reports this screen to FirebaseUtils each time it starts.
		FirebaseUtils.setCurrentScreen(this);
	}

	public void onStop() {
		super.onStop();
	}

}
