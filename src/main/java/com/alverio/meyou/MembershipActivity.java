/*
 * Shows the user's membership type and next billing date, fetched from the server on a background
 * thread when the screen opens. The response's Data fields are copied into the shared static
 * Utility.userMemberShipMap and then read back from it, so values stored by an earlier fetch stay
 * in use if a new one fails or lacks a key. The back icon and Save both close the screen. Search
 * and renew restart MainActivity as a fresh task, and renew also asks for fragment 1.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.RobotRegTextView;
import com.alverio.meyou.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.json.JSONObject;

public class MembershipActivity extends Activity {
	RobotRegTextView txtMembershipType, txtMembershipExipry;
	ImageView imgBack;
	Button btnSave, btnRenewMembership;
	LoadingDialog loadingDialog;
	Utility util;
	String membership_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
		setContentView(R.layout.activity_membership);
		loadingDialog = new LoadingDialog(MembershipActivity.this,
				(RelativeLayout) findViewById(R.id.login_root_layout));
		util = new Utility(MembershipActivity.this);
		// The fetch starts before the text views below are looked up. This works because the
		// result is posted with runOnUiThread, and that cannot run until onCreate has returned on
		// the UI thread.
		getMemberShipDetailsCall();
		txtMembershipType = (RobotRegTextView) findViewById(R.id.membership_type);
		txtMembershipExipry = (RobotRegTextView) findViewById(R.id.txt_profile_visibility);

		imgBack = (ImageView) findViewById(R.id.flick_menu_iv);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);

			}
		});

		findViewById(R.id.membership_flick_search_iv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Records a tap hit, then opens MainActivity with no fragment_no extra,
						// unlike the renew button, which passes 1.
						new Utility(MembershipActivity.this).generateHit("Press",
								"TopBarFlickSearchIcon");
						Intent signUpIntent = new Intent(getApplicationContext(),
								MainActivity.class);
						signUpIntent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(signUpIntent);
					}
				});

		btnSave = (Button) findViewById(R.id.save);
		btnSave.setTypeface(Utility.helvetica_bold);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Save changes nothing here. It only closes the screen and leaves the exit
				// animation to onPause.
				finish();

			}

		});

		btnRenewMembership = (Button) findViewById(R.id.btn_renew_membership);
		btnRenewMembership.setTypeface(Utility.helvetica_bold);
		btnRenewMembership.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent buyCreditsIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				buyCreditsIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// fragment_no is the same extra key ParseDeepLinkActivity uses to choose which
				// screen MainActivity shows.
				buyCreditsIntent.putExtra(
						"fragment_no",
						1);
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
				startActivity(buyCreditsIntent);
			}

		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Setting the exit animation here makes leaving by any route, including system Back, slide
		// out to the right.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
	}
	
	/**
	 * Runs the blocking request off the UI thread, then parses and displays the result on it. The
	 * thread starts only when the network is available. Otherwise the loading dialog never appears
	 * and both text views keep their layout text.
	 */
	private void getMemberShipDetailsCall() {
		Thread dataThread = new Thread(new Runnable() {
			public void run() {
				final String response = new RestClient(MembershipActivity.this)
						.getMemberShipDetails();
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// A null response or a StatusCode other than 100 skips the map update,
							// but the lines after the if still read the map and show whatever was
							// stored earlier.
							if (response != null) {
								JSONObject globJson = new JSONObject(response);
								if (globJson.getInt("StatusCode") == 100) {
									JSONObject inerJson = (JSONObject) globJson
											.get("Data");
									Iterator<String> keys = inerJson.keys();
									while (keys.hasNext()) {
										String key = keys.next();
										// Every value in Data is stored as its toString text, so
										// numbers and nested objects become strings.
										Utility.userMemberShipMap.put(key,inerJson.get(key).toString());
									}
								}
							}
							

							// The dialog is hidden here when parsing succeeds. The catch hides it
							// when an exception comes first.
							loadingDialog.hideLoadingDialog();
							membership_type = Utility.userMemberShipMap
									.get("membershipType");
							// Rewrites a year/month/day value with slashes into day, short month
							// name and year, using the default locale. A missing or differently
							// shaped nextBillingDate makes parse throw. Because the expiry is set
							// before the type, that failure leaves both text views unset.
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy/MM/dd");
							SimpleDateFormat formatter = new SimpleDateFormat(
									"dd MMM yyyy");
							String formated = formatter
									.format(format
											.parse(Utility.userMemberShipMap
													.get("nextBillingDate")));
							txtMembershipExipry.setText(formated);
							txtMembershipType.setText(Utility.userMemberShipMap
									.get("membershipType"));

						} catch (Exception e) {
							e.printStackTrace();
							loadingDialog.hideLoadingDialog();
						}
					}

				});
			}

		});
		if (RestClient.isNetworkAvailable(MembershipActivity.this, util)) {
			loadingDialog.showLoadingDialog();
			dataThread.start();
		}

	}

}
