/*
 * Edits the user's relationship status and whether they have children. onCreate builds a children
 * spinner and a ComboSeekBar of marital statuses from lookup maps in Utility, and preselects both
 * from Utility.userProfileMap. Save copies the choices into setProfileMap and sends it on a worker
 * thread. The reply is checked on the UI thread. Only on confirmed success are the new values
 * written back to Utility.userProfileMap and the screen closed, two seconds later.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class RelationShipHistoryActivity extends Activity {
	TextView btnSave;
	LoadingDialog loadingDialog;
	ImageView imgBack;
	Utility util;
	Spinner childernSpinner;
	String relationshipStatusId;
	/**
	 * Request body for the save: MaritalStatusId as an id string starting at 1, and HasChildren as
	 * "true" or "false".
	 */
	HashMap<String, String> setProfileMap;

	private ComboSeekBar csbRelationShip;
	ArrayList<String> relationShipValues;
	/**
	 * Profile-map form of the children choice, "Yes" or "No". It is kept apart from the
	 * "true"/"false" sent to the server because onCreate compares HasChildren with "Yes".
	 */
	String hasChildren;
	/**
	 * Set only on the UI thread by the save callback; decides whether hideLoadingDialog closes the
	 * screen.
	 */
	boolean isSuccess=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
		setContentView(R.layout.activity_relation_ship_history);

		loadingDialog = new LoadingDialog(this,
				(RelativeLayout) findViewById(R.id.login_root_layout));

		util = new Utility(this);
		setProfileMap = new HashMap<String, String>();
		setProfileMap.put("MaritalStatusId", Utility.userProfileMap.get("MaritalStatusId"));
		relationshipStatusId=Utility.userProfileMap.get("MaritalStatusId");
		childernSpinner = (Spinner) findViewById(R.id.children_spinner);

		// Children labels are ordered by the string order of their keys through a TreeMap. Save
		// treats position 0 as no children and any other position as having children.
		String childernMapArray[] = new String[Utility.childrenMap.size()];
		Map<String, String> childrenMap = new TreeMap<String, String>(Utility.childrenMap);
		Iterator<String> childrenIterator = childrenMap.keySet().iterator();
		int childIndex = 0;
		while (childrenIterator.hasNext()) {
			String key = childrenIterator.next();
			childernMapArray[childIndex++] = childrenMap.get(key);
		}
		ArrayAdapter<String> childernSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item,childernMapArray);
		childernSpinner.setAdapter(childernSpinnerAdapter);
		// A stored "Yes" preselects position 1; any other value, for example "No", selects
		// position 0.
		if(Utility.userProfileMap.get("HasChildren").equals("Yes")){
			childernSpinner.setSelection(1);
		} else {
			childernSpinner.setSelection(0);
		}

		imgBack = (ImageView) findViewById(R.id.flick_menu_iv);
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
			}
		});

		btnSave = (TextView) findViewById(R.id.save);
		btnSave.setTypeface(Utility.helvetica_bold);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (childernSpinner.getSelectedItemPosition() == 0) {
					setProfileMap.put("HasChildren", "false");
					hasChildren="No";
				} else {
					setProfileMap.put("HasChildren", "true");
					hasChildren="Yes";
				}
				// The seek bar index starts at 0, and removing the "0" entry leaves ids starting
				// at 1, so index 2 is sent as MaritalStatusId "3".
				setProfileMap.put("MaritalStatusId",String.valueOf(csbRelationShip.getSelected() + 1));
				setProfileDetailsCall();
			}
		});

		findViewById(R.id.flick_search_iv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				util.generateHit("Press", "TopBarFlickSearchIcon");
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				// NEW_TASK with CLEAR_TASK replaces the whole task with a fresh MainActivity;
				// finish() then ends this instance as well.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});

		LinearLayout csbLayout =(LinearLayout)findViewById(R.id.lay_csb_marital_status);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		relationShipValues=new ArrayList<String>();
		// Status labels are sorted by key string, and key "0" is dropped so that bar index i
		// stands for status id i+1.
		Map<String, String> relationshipMap = new TreeMap<String, String>(Utility.maritialstatusMap);
		if(relationshipMap.containsKey("0")){
			relationshipMap.remove("0");
		}
		relationShipValues.addAll(relationshipMap.values());
		csbRelationShip = new ComboSeekBar(getApplicationContext());
		csbRelationShip.SetStyle(Color.parseColor("#EF2C58"), Color.parseColor("#B5B5B5"), Color.parseColor("#000000"), 25, false);
		csbRelationShip.setAdapter(relationShipValues);
		csbRelationShip.setLayoutParams(lp);
		csbLayout.addView(csbRelationShip);
		// Reverses the +1 mapping: stored id "3" selects index 2, and an id of 0 selects index 0.
		// Only the setSelection calls are inside the try, and their exception is printed rather
		// than stopping the screen.
		int statusId = Integer.parseInt(relationshipStatusId);
		try{
			if(statusId>0)
			csbRelationShip.setSelection(statusId-1);
			else
				csbRelationShip.setSelection(statusId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
	}

	/**
	 * Sends setProfileMap on a worker thread and judges the reply on the UI thread. Success needs
	 * a success status and a Data.Value whose text does not end in "false". A null reply, an error
	 * status, a "false" value or a parse failure each show an error dialog and leave isSuccess
	 * false.
	 */
	private void setProfileDetailsCall() {
		Thread setProfileInfoThread = null;
		Runnable setProfileInfoRunnable = new Runnable() {
			@Override
			public void run() {
				final String str_response = new RestClient(RelationShipHistoryActivity.this).setRelationHistoryDetail(setProfileMap);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (str_response != null) {
								JSONObject jsonObj = new JSONObject(str_response);
								int statusCode = jsonObj.getInt("StatusCode");
								if (statusCode == Utility.STATUS_SUCCESS) {
								
									JSONObject data = (JSONObject) jsonObj.get("Data");
									String boolString = data.get("Value").toString();
									if (boolString.endsWith("false")) {
										util.showErrorDialog("Please try again.", "Relationship History could not be saved.");
										isSuccess = false;
									} else {
										isSuccess = true;
										// The shared map is updated only here, after the server
										// confirms, so a failed save leaves the old values for the
										// next time this screen opens.
										Utility.userProfileMap.put("MaritalStatusId", String.valueOf(csbRelationShip.getSelected() + 1));
										Utility.userProfileMap.put("HasChildren", hasChildren);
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
						hideLoadingDialog();
					}
				});
			}
		};
		setProfileInfoThread = new Thread(setProfileInfoRunnable);
		if (RestClient.isNetworkAvailable(RelationShipHistoryActivity.this,util)) {
			setProfileInfoThread.start();
			loadingDialog.showLoadingDialog();
		}
	}

	/**
	 * Hides the overlay after 2000 ms and finishes only when isSuccess is true, so after a failure
	 * the user stays on the screen to retry. The Handler binds to the UI thread's looper because
	 * this is called from the runOnUiThread callback.
	 */
	private void hideLoadingDialog() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingDialog.hideLoadingDialog();
				if(isSuccess)
				finish();
			}
		}, 2000);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Passes this activity to FirebaseUtils.setCurrentScreen each time it starts.
		FirebaseUtils.setCurrentScreen(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
