/*
 * Shows and saves whether the user's profile is visible. On creation it fetches the user's own
 * profile on a worker thread, copies the fields of its Data object into Utility.userProfileMap
 * (pictures go to Utility.userPicturesMap instead), and then ticks the Visible or Hidden checkbox
 * on the UI thread. Tapping either checkbox updates str_visibility and the shared profile map at
 * once. Save sends str_visibility and the hide reason chosen in the spinner, and the screen closes
 * two seconds after the reply is handled. The logout button opens a confirmation dialog that
 * clears stored credentials and restarts at the login screen.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.MeYouPreferences;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileVisibilityActivity extends Activity implements OnClickListener {
	TextView txtProfileVisibility, txtHidden, txtVisible, btnSave;
	LinearLayout layProfileVisibility;
	Spinner hiddenReasonSpinner;
	
	/**
	 * Replaced with "true" or "false" by onClick and by setProfileData once the profile has
	 * loaded; this is the value Save sends.
	 */
	String str_visibility="Visible";
	/**
	 * Set to 0 for Hidden and 1 for Visible by onClick.
	 */
	int visibility_index = 1;

	ImageView imgBack;
	LoadingDialog loadingDialog;
	Utility util;
	AlertDialog alert;

	/**
	 * Sends the chosen visibility and hide reason on a worker thread and handles the reply on the
	 * UI thread. Nothing happens when RestClient reports no network, because the thread is started
	 * only inside that check.
	 */
	private void saveProfileVisibilityCall() {
		Thread saveVisibilityThread = null;
		
		Runnable saveVisibilityRunnable = new Runnable() {
			@Override
			public void run() {
				// Spinner positions start at 0 while reason ids start at 1, so position 0 is sent
				// as "1" and position 2 as "3". The reason is sent whether or not Hidden is
				// ticked.
				final int spinnerPosition = hiddenReasonSpinner.getSelectedItemPosition();
				String reason = String.valueOf(spinnerPosition + 1);
				final String response = new RestClient(ProfileVisibilityActivity.this).setProfileVisibilty(str_visibility,reason);
				// JSON parsing and any error dialog run on the UI thread. A null response skips
				// straight to closing.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (response != null) {
								JSONObject profileResponse = new JSONObject(response);
								int statusCode = profileResponse.getInt("StatusCode");
								if (statusCode != Utility.STATUS_SUCCESS) {
									util.showErrorDialog(statusCode);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached after success, an error status or a parse failure alike, so once
						// a reply is handled the screen closes after the delay in every case.
						hideLoadingDialog();
					}
				});
			}
		};
		saveVisibilityThread = new Thread(saveVisibilityRunnable);
		if (RestClient.isNetworkAvailable(this,util)) {
			saveVisibilityThread.start();
			showLoadingDialog();
		}
	}

	private void showLoadingDialog() {
		loadingDialog.showLoadingDialog();
	}

	/**
	 * Waits 2000 ms before hiding the overlay and finishing the activity. new Handler() binds to
	 * the calling thread's looper, so this must be called on the UI thread, as the save callback
	 * does.
	 */
	private void hideLoadingDialog() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingDialog.hideLoadingDialog();
				finish();
			}
		}, 2000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
		setContentView(R.layout.activity_profile_visibility);

		loadingDialog = new LoadingDialog(this,
				(RelativeLayout) findViewById(R.id.login_root_layout));

		util = new Utility(ProfileVisibilityActivity.this);
		// The request starts before the views below are looked up. This works because
		// setProfileData posts its work to the UI thread, where it runs only after onCreate
		// returns and the checkbox fields are assigned.
		getOwnProfileCall();	// get profile details to show visibility settings
		
		hiddenReasonSpinner = (Spinner) findViewById(R.id.hidden_reason_spinner);

		OnClickListener onClickListener=this;
		txtHidden = (TextView) findViewById(R.id.txt_hidden);
		txtHidden.setOnClickListener(onClickListener);
		txtVisible=(TextView) findViewById(R.id.txt_visible);
		txtVisible.setOnClickListener(onClickListener);

		layProfileVisibility=(LinearLayout) findViewById(R.id.lay_select_reason);

		// Builds the hide-reason labels from Utility.profileHideReasonMap, ordered by the string
		// order of its keys through the TreeMap, so spinner position n corresponds to the n-th
		// key. With keys "1", "2" and "3", positions 0, 1 and 2 map back to the reason ids that
		// saveProfileVisibilityCall sends.
		String hiddenReasonArray[] = new String[Utility.profileHideReasonMap.size()];
		Map<String, String> map = new TreeMap<String, String>(Utility.profileHideReasonMap);
		Iterator<String> iterator = map.keySet().iterator();
		int index = 0;
		while (iterator.hasNext()) {
			String key = iterator.next();
			hiddenReasonArray[index++] = map.get(key);
		}

		ArrayAdapter<String> hiddenReasonAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_dropdown_item, hiddenReasonArray);
		hiddenReasonSpinner.setAdapter(hiddenReasonAdapter);
		hiddenReasonSpinner.setSelection(0);

		imgBack = (ImageView) findViewById(R.id.flick_menu_iv);
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
			}
		});
		
		findViewById(R.id.flick_search_iv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				util.generateHit("Press", "TopBarFlickSearchIcon");
				Intent intent = new Intent(ProfileVisibilityActivity.this,
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});

		btnSave = (TextView) findViewById(R.id.save);
		btnSave.setTypeface(Utility.helvetica_bold);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveProfileVisibilityCall();
			}
		});

		TextView logoutTextView = (TextView) findViewById(R.id.logout);
		logoutTextView.setTypeface(Utility.helvetica_bold);
		logoutTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is the code the dialog's OK handler turns into a logout.
				showConfirmationDialog(
						"Are you sure you want to logout?",
						"LOGOUT", 1);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
	}

	/**
	 * Handles only the two checkbox labels. The choice is written into Utility.userProfileMap
	 * immediately, before any save, so other code reading IsVisible from the shared map sees it
	 * even if Save is never pressed.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.txt_hidden) {
			str_visibility="false";
			visibility_index = 0;
			txtVisible.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox, 0, 0, 0);
			txtHidden.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_checked, 0, 0, 0);
			Utility.userProfileMap.put("IsVisible", "false");
		} else if (id == R.id.txt_visible) {
			str_visibility="true";
			visibility_index = 1;
			txtVisible.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_checked, 0, 0, 0);
			txtHidden.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox, 0, 0, 0);
			Utility.userProfileMap.put("IsVisible", "true");
		}
	}
	
	/**
	 * Shows a full-width custom dialog with OK and Cancel buttons. OK runs the action tied to
	 * requestCode (code 1 is logout) and then dismisses; Cancel only dismisses.
	 */
	public void showConfirmationDialog(String msg, String title,
			final int requestCode) {
		final Dialog alert = new Dialog(ProfileVisibilityActivity.this,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		// The transparent window background means only dialog_layout's own background is visible.
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alert.setContentView(R.layout.dialog_layout);

		((TextView) alert.findViewById(R.id.dialog_message_tv)).setText(msg);
		((TextView) alert.findViewById(R.id.dialog_message_tv)).setTextColor(Color.parseColor("#000000"));
		
		// Cancel and its divider are shown explicitly for this two-button confirmation.
		alert.findViewById(R.id.dialog_button_div_tv).setVisibility(View.VISIBLE);
		alert.findViewById(R.id.dialog_cancel_button).setVisibility(View.VISIBLE);

		((TextView) alert.findViewById(R.id.dialog_title_tv)).setText(title);

		alert.findViewById(R.id.dialog_ok_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (requestCode == 1) {
							// For logout, the server logout call runs on its own thread and is not
							// waited for. The stored user name and password are cleared, the login
							// screen is flagged to show, and the cookie store is dropped before
							// LoginActivity starts.
							MainActivity.isBannerShown = false;
							util.logoutFromFB();
							Thread logoutInfoThread = null;
							Runnable logoutInfoRunnable = new Runnable() {
								@Override
								public void run() {
									new RestClient(
											ProfileVisibilityActivity.this)
									.logoutCall();
								}
							};
							logoutInfoThread = new Thread(logoutInfoRunnable);
							logoutInfoThread.start();
							MeYouPreferences meYouPreferences = new MeYouPreferences(
									ProfileVisibilityActivity.this);
							meYouPreferences.setShowLoginScreen(true);
							meYouPreferences.setUserName("");
							meYouPreferences.setPassword("");
							RestClient.cookieStore = null;
							Intent loginIntent = new Intent(
									ProfileVisibilityActivity.this,
									LoginActivity.class);
							loginIntent.putExtra("makeCalls", false);
							// NEW_TASK combined with CLEAR_TASK removes every existing activity of
							// the task, so Back from the login screen cannot return to this
							// signed-out profile.
							loginIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(loginIntent);
							overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
						}
						alert.dismiss();
					}
				});
		alert.findViewById(R.id.dialog_cancel_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.dismiss();

					}
				});
		alert.show();
		// Set after show() so the size applies to the created window; MATCH_PARENT makes the
		// dialog span the screen width.
		alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Fetches the user's own profile on a worker thread. On a success status, each key of Data is
	 * stored as a string in Utility.userProfileMap, except Pictures. Its entries replace
	 * Utility.userPicturesMap under "Picture" plus each item's Key, so Key "1" becomes "Picture1".
	 * setProfileData then updates the checkboxes. The overlay is shown only when the network check
	 * passes and the thread starts.
	 */
	public void getOwnProfileCall() {
		Thread ownProfileInfothread = null;
		Runnable ownProfileInforunnable = new Runnable() {
			@Override
			public void run() {
				final String str_response = new RestClient(ProfileVisibilityActivity.this).getOwnProfileDetail();
				if (str_response != null) {
					try {
						JSONObject responseJson = new JSONObject(str_response);
						int statusCode = responseJson.getInt("StatusCode");
						if (statusCode == Utility.STATUS_SUCCESS) {
							if (responseJson.has("Data")) {
								JSONObject jsonObj = responseJson.getJSONObject("Data");
								Iterator<String> itr = jsonObj.keys();
								while (itr.hasNext()) {
									String key = itr.next();
									if(key.equalsIgnoreCase("Pictures")){		//Adding profile pictures into map
										// Cleared so the map holds only the pictures of this
										// response.
										Utility.userPicturesMap.clear();
										JSONArray pictureArray = jsonObj.getJSONArray("Pictures");
										for (int i = 0; i < pictureArray.length(); i++) {
											Utility.userPicturesMap.put("Picture"+pictureArray.getJSONObject(i).getString("Key"), pictureArray.getJSONObject(i).getString("Value"));
										}
									} else {
										// Values are stored by their toString() text. For example,
										// a JSON boolean true is stored as "true", the form
										// setProfileData compares against.
										Utility.userProfileMap.put(key, jsonObj.get(key).toString());
									}
								}
								setProfileData();
							}	
						} else {
							util.showErrorDialog(responseJson.getInt("StatusCode"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				loadingDialog.hideLoadingDialog();
			}
		};
		ownProfileInfothread = new Thread(ownProfileInforunnable);
		if (RestClient.isNetworkAvailable(ProfileVisibilityActivity.this,util)) {
			loadingDialog.showLoadingDialog();
			ownProfileInfothread.start();
		}
	}
	
	/**
	 * Shows the IsVisible entry of Utility.userProfileMap in the checkboxes and str_visibility;
	 * any value other than "true" counts as hidden. Posted to the UI thread because it is called
	 * from the profile worker thread.
	 */
	private void setProfileData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//Set profile visibility settings
				if(Utility.userProfileMap.get("IsVisible").equals("true")){
					str_visibility="true";
					txtVisible.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_checked, 0, 0, 0);
					txtHidden.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox, 0, 0, 0);
				} else {
					str_visibility="false";
					txtVisible.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox, 0, 0, 0);
					txtHidden.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_checked, 0, 0, 0);
				}
			}
		});
	}
}
