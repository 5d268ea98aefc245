/*
 * Builds an edit-profile menu screen in which five rows each log a press event through
 * Utility.generateHit. Four rows then open an activity for their section, and the ideal-partner
 * row swaps in IdealPartnerFragment instead. The header icons call into the host MainActivity, so
 * the fragment only works when MainActivity hosts it. Row images are chosen from the static
 * Utility.userProfileMap when the view is created. getProfileDetailsCall refills that map and
 * Utility.userPicturesMap from the server on a worker thread, then reapplies the images on the UI
 * thread.
 */
package com.alverio.meyou.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.meyou.AboutMeActivity;
import com.alverio.meyou.EditPhotosActivity;
import com.alverio.meyou.LifeStyleActivity;
import com.alverio.meyou.MainActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.RelationShipHistoryActivity;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.FragmentUtils;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment implements View.OnClickListener {

	LinearLayout relAboutMe, relAboutPartner, relLifestyle, relRelationshipHistory, btnIdealPartner;

	ImageView imgAboutMe, imgAboutPartner;

	TextView txtAboutPartnerLbl;

	View editProfileView;

	LoadingDialog loadingDialog;

	Utility util;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		editProfileView = inflater.inflate(R.layout.activity_edit_profile_fragment, null);
		// Setting even a null listener makes the root view clickable, so taps on empty areas are
		// consumed here instead of reaching views behind this fragment.
		editProfileView.setOnClickListener(null);
		// The cast requires login_root_layout in this layout to be a RelativeLayout; any other
		// view type throws ClassCastException here.
		loadingDialog = new LoadingDialog(getActivity(), (RelativeLayout) editProfileView.findViewById(R.id.login_root_layout));
		util = new Utility(getActivity());

		relAboutMe = (LinearLayout) editProfileView.findViewById(R.id.lay_about_me);
		relAboutMe.setOnClickListener(this);
		relAboutPartner = (LinearLayout) editProfileView
				.findViewById(R.id.lay_about_partner);
		relAboutPartner.setOnClickListener(this);
		relLifestyle = (LinearLayout) editProfileView
				.findViewById(R.id.lay_life_style);
		relLifestyle.setOnClickListener(this);
		relRelationshipHistory = (LinearLayout) editProfileView
				.findViewById(R.id.lay_relationship_history);
		relRelationshipHistory.setOnClickListener(this);
		
		btnIdealPartner = (LinearLayout) editProfileView
				.findViewById(R.id.lay_ideal_partner);
		btnIdealPartner.setOnClickListener(this);
		
		imgAboutMe = (ImageView) editProfileView.findViewById(R.id.img_about_me);
		imgAboutPartner = (ImageView) editProfileView.findViewById(R.id.img_about_partner);
		
		txtAboutPartnerLbl = (TextView) editProfileView.findViewById(R.id.txt_about_partner);
		
		((ImageView) editProfileView.findViewById(R.id.flick_menu_iv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).slidingMenu.toggle();
			}
		});
		((ImageView) editProfileView.findViewById(R.id.flick_search_iv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fragment 5 is loaded through MainActivity.loadFragment; this fragment does
				// nothing else for the search icon.
				util.generateHit("Press", "TopBarFlickSearchIcon");
				((MainActivity) getActivity()).loadFragment(5);
			}
		});
		
		// If GenderDesc is absent, the images keep their layout defaults. A value of exactly
		// "Male" picks aboutme, and any other value picks abouther. Both branches set the same
		// label.
		if (Utility.userProfileMap.containsKey("GenderDesc")) {
			if (Utility.userProfileMap.get("GenderDesc").equals("Male")) {
				imgAboutMe.setImageResource(R.drawable.aboutme);
				imgAboutPartner.setImageResource(R.drawable.aboutme);
				txtAboutPartnerLbl.setText(R.string.edit_photos);
			} else {
				imgAboutMe.setImageResource(R.drawable.abouther);
				imgAboutPartner.setImageResource(R.drawable.abouther);
				txtAboutPartnerLbl.setText(R.string.edit_photos);
			}
		}

		return editProfileView;
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here are ignored, so a new row needs both a listener in onCreateView and
		// a case here.
		switch (v.getId()) {
		case R.id.lay_about_me:
			util.generateHit("Press", "AboutMeEditButton");
			startActivity(new Intent(getActivity(), AboutMeActivity.class));
			break;
		case R.id.lay_about_partner:
			util.generateHit("Press", "EditPhotoButton");
			startActivity(new Intent(getActivity(), EditPhotosActivity.class));
			break;
		case R.id.lay_ideal_partner:
			util.generateHit("Press", "IdealPartnerEditButton");
			// The fragment's simple class name is passed as the tag for the replaced fragment.
			FragmentUtils.replaceFragment(getActivity(), new IdealPartnerFragment(), IdealPartnerFragment.class.getSimpleName());
			break;
		case R.id.lay_life_style:
			util.generateHit("Press", "LifestyleEditButton");
			startActivity(new Intent(getActivity(), LifeStyleActivity.class));
			break;
		case R.id.lay_relationship_history:
			util.generateHit("Press", "RelationshipHistoryEditButton");
			startActivity(new Intent(getActivity(), RelationShipHistoryActivity.class));
			break;
		}
	}

	/**
	 * The network check runs first. Without a connection the thread is never started and no
	 * loading dialog is shown.
	 */
	private void getProfileDetailsCall() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// This blocking request runs on the worker thread, and only the parsing and view
				// updates are posted to the UI thread.
				String response = new RestClient(getActivity()).getOwnProfileDetail();
				// If the fragment was detached while the request ran, there is no activity to post
				// to, so nothing further happens.
				if (getActivity()==null) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getInt("StatusCode") == Utility.STATUS_SUCCESS) {
									if (jsonObject.has("Data")) {
										JSONObject jsonObjectData = jsonObject.getJSONObject("Data");
										Iterator<?> keys =  jsonObjectData.keys();

										// A "Pictures" key replaces userPicturesMap entirely. Each
										// element is stored under "Picture" plus its Key, so Key 2
										// becomes "Picture2". Every other key is stored as a
										// string, which overwrites earlier values but leaves keys
										// missing from this response untouched.
										while( keys.hasNext() ) {
											String key = (String)keys.next();
											if (key.equalsIgnoreCase("Pictures")) {
												Utility.userPicturesMap.clear();
												JSONArray jsonArrayPicture = jsonObjectData.getJSONArray("Pictures");
												for (int j = 0; j < jsonArrayPicture.length(); j++) {
													Utility.userPicturesMap.put("Picture"+jsonArrayPicture.getJSONObject(j).getString("Key"), jsonArrayPicture.getJSONObject(j).getString("Value")); 
												}
											}else {
												Utility.userProfileMap.put(key, jsonObjectData.get(key).toString());
											}
										}

										if (Utility.userProfileMap.containsKey("GenderDesc")) {
											if (Utility.userProfileMap.get("GenderDesc").equals("Male")) {
												imgAboutMe.setImageResource(R.drawable.aboutme);
												imgAboutPartner.setImageResource(R.drawable.aboutme);
												txtAboutPartnerLbl.setText(R.string.edit_photos);
											} else {
												imgAboutMe.setImageResource(R.drawable.aboutme);
												imgAboutPartner.setImageResource(R.drawable.aboutme);
												txtAboutPartnerLbl.setText(R.string.edit_photos);
											}
										}
									}
								}else {
									// A non-success status shows the server's StatusDesc in an
									// error dialog only when that field is present.
									if (jsonObject.has("StatusDesc")) {
										util.showErrorDialog(jsonObject.getString("StatusDesc"), "Error");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// This sits outside the try block, so the dialog is hidden after a null
						// response or a parse exception as well.
						loadingDialog.hideLoadingDialog();
					}
				});
			}
		});
		if(RestClient.isNetworkAvailable(getActivity(), util))
		{
			loadingDialog.showLoadingDialog();
			thread.start();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// FirebaseUtils.setCurrentScreen receives this fragment each time it starts, including on
		// returning from the activities opened above.
		FirebaseUtils.setCurrentScreen(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
