/*
 * Shows an upgrade screen whose button opens BillingOptionActivity, with the same top-bar menu and
 * search icons as the other screens. getProfileDetailsCall fetches the user's own profile on a
 * background thread and then parses it on the UI thread into static maps shared through Utility.
 * Entries of the "Pictures" array go into userPicturesMap, and every other key of "Data" goes into
 * userProfileMap. A status other than 100 shows the server's StatusDesc in an error dialog. The
 * request starts only when RestClient reports an available network.
 */
package com.alverio.meyou.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.meyou.BillingOptionActivity;
import com.alverio.meyou.MainActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Class is used to display the upgrade screen and open the billing
 * options.
 */
public class UpgradeFragment extends Fragment {

	View upgradeView;

	Button btnUpgradeNow;

	LoadingDialog loadingDialog;

	Utility util;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		upgradeView = inflater.inflate(R.layout.activity_upgrade_fragment, null);

		// A null listener still makes the root clickable, so taps do not fall through to the views
		// beneath.
		upgradeView.setOnClickListener(null);

		loadingDialog = new LoadingDialog(getActivity(),(RelativeLayout) upgradeView.findViewById(R.id.login_root_layout));
		
		util = new Utility(getActivity());

		TextView upgradeInfo = (TextView) upgradeView
				.findViewById(R.id.upgrade_info_label_tv);
		// The labels use shared static typefaces held on Utility.
		upgradeInfo.setTypeface(Utility.helvetica_regular);

		btnUpgradeNow = (Button) upgradeView.findViewById(R.id.btn_upgrade_now);
		btnUpgradeNow.setTypeface(Utility.helvetica_bold);

		btnUpgradeNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens billing with a plain Intent that carries no extras and expects no result.
				startActivity(new Intent(getActivity(),
						BillingOptionActivity.class));
			}
		});

		ImageView flickMenuIV = (ImageView) upgradeView
				.findViewById(R.id.flick_menu_iv);
		flickMenuIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity) getActivity()).slidingMenu.toggle();
			}
		});
		ImageView flickSearchIV = (ImageView) upgradeView
				.findViewById(R.id.flick_search_iv);
		flickSearchIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				util.generateHit("Press", "TopBarFlickSearchIcon");

				((MainActivity) getActivity()).loadFragment(5);
			}
		});

		return upgradeView;
	}

	/**
	 * This method implemented to call Web service method for user details.
	 * */
	private void getProfileDetailsCall() {
		// A new thread is built on each call but started only if the network check at the end
		// passes; with no network nothing is fetched and the loading dialog is left alone.
		Thread networkThread = new Thread(new Runnable() {

			String response;

			@Override
			public void run() {

				RestClient restClient = new RestClient(getActivity());
				response = restClient.getOwnProfileDetail();

				// The fragment can be detached while the request runs, and getActivity() then
				// returns null, so the response is dropped.
				if (getActivity() == null) {
					return;
				}

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// A null response skips parsing and shows no message, but the dialog
							// is still hidden afterwards.
							if (response != null) {
								JSONObject jObjectResponse = new JSONObject(
										response);
								int StatusCode = jObjectResponse
										.getInt("StatusCode");
								// In this method, 100 is the only status code treated as success.
								if (StatusCode == 100) {
									// Success OP
									if (jObjectResponse.has("Data")) {
										JSONObject jsonObjectData = jObjectResponse
												.getJSONObject("Data");
										Iterator<?> keys = jsonObjectData
												.keys();
										while (keys.hasNext()) {
											String keyName = (String) keys
													.next();
											// The pictures map is cleared before it is refilled,
											// so it holds only this response's pictures, while
											// userProfileMap keeps any keys this response leaves
											// out.
											if (keyName
													.equalsIgnoreCase("Pictures")) {
												Utility.userPicturesMap.clear();
												JSONArray jsonPictures = jsonObjectData
														.getJSONArray("Pictures");
												for (int i = 0; i < jsonPictures
														.length(); i++) {
													// Each array entry becomes a map entry; for example
													// {"Key":"1","Value":"a.jpg"} is stored as
													// "Picture1" mapped to "a.jpg".
													Utility.userPicturesMap
															.put(
																	"Picture"
																			+ jsonPictures
																					.getJSONObject(
																							i)
																					.getString(
																							"Key"),
																	jsonPictures
																			.getJSONObject(
																					i)
																			.getString(
																					"Value"));
												}
											} else {
												// Values are stored through toString, so numbers and
												// nested JSON are saved as their text form.
												Utility.userProfileMap.put(
														keyName,
														jsonObjectData.get(
																keyName)
																.toString());
											}
										}
									}
								} else {
									// A failure that has no StatusDesc shows nothing to the user.
									if (jObjectResponse.has("StatusDesc")) {
										String StatusDesc = jObjectResponse
												.getString("StatusDesc");
										util.showErrorDialog(StatusDesc,
												"Error");
									}
								}
							}
						} catch (Exception e) {
							// Parse errors such as a missing StatusCode are printed and ignored,
							// which can leave the maps partly filled.
							e.printStackTrace();
						}
						// This runs after success, failure or an exception, so the overlay is
						// always cleared once a response comes back.
						loadingDialog.hideLoadingDialog();
					}

				});
			}
		});

		if (RestClient.isNetworkAvailable(getActivity(),util)) {
			networkThread.start();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FirebaseUtils.setCurrentScreen(this);

	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
