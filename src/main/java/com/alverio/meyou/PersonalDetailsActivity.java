/*
 * Screen where the user changes their email or password. Tapping the new-email or new-password
 * label swaps the read-only labels for edit fields. Save then checks only the sections whose edit
 * fields are visible and starts the matching request on a background thread. Each result is
 * handled on the UI thread, sets the shared isSuccess flag and calls hideLoadingDialog, which
 * hides the overlay two seconds later and closes the screen if isSuccess is true. A successful
 * email change also updates the email stored in Utility.userProfileMap.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import org.json.JSONObject;

public class PersonalDetailsActivity extends Activity implements OnClickListener {

	ImageView imgBack;
	TextView txtActualEmail, txtActualPwd, txtNewEmail, txtConfirmEmail, txtNewPwd, txtConfirmPwd;
	EditText etxtOldPwd, etxtNewPwd, etxtConfirmPwd, etxtNewEmail, etxtConfirmEmail;
	Utility util;
	TextView btnSave;
	final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	LoadingDialog loadingDialog;
	/**
	 * Written by whichever request result is handled last and read by the delayed runnable in
	 * hideLoadingDialog, so with both requests running the later result decides whether the screen
	 * closes.
	 */
	boolean isSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
		setContentView(R.layout.activity_personal_details);

		RelativeLayout rootLayout = (RelativeLayout) this
				.findViewById(R.id.login_root_layout);
		loadingDialog = new LoadingDialog(this, rootLayout);

		util = new Utility(PersonalDetailsActivity.this);

		txtActualEmail = (TextView) findViewById(R.id.txt_current_email_value);
		// This label is also the source of the current email that changeEmailCall sends to the
		// server.
		txtActualEmail.setText(Utility.userProfileMap.get("Email"));
		txtActualPwd = (TextView) findViewById(R.id.txt_current_pwd_value);

		txtNewEmail = (TextView) findViewById(R.id.txt_new_email_value);
		// Only the two "new" labels get this listener; tapping them reveals the edit fields, and
		// that visibility is what switches on checking for that section on Save.
		txtNewEmail.setOnClickListener(this);
		txtConfirmEmail = (TextView) findViewById(R.id.txt_confirm_email_value);

		txtNewPwd = (TextView) findViewById(R.id.txt_new_pwd_value);
		txtNewPwd.setOnClickListener(this);
		txtConfirmPwd = (TextView) findViewById(R.id.txt_confirm_pwd_value);

		etxtNewEmail = (EditText) findViewById(R.id.eTxt_new_email_value);
		etxtNewEmail.setTypeface(Utility.helvetica_regular);
		etxtConfirmEmail = (EditText) findViewById(R.id.eTxt_confirm_email_value);
		etxtConfirmEmail.setTypeface(Utility.helvetica_regular);

		etxtOldPwd = (EditText) findViewById(R.id.etxt_current_pwd_value);
		etxtOldPwd.setTypeface(Utility.helvetica_regular);
		etxtNewPwd = (EditText) findViewById(R.id.etxt_new_pwd_value);
		etxtNewPwd.setTypeface(Utility.helvetica_regular);
		etxtConfirmPwd = (EditText) findViewById(R.id.etxt_confirm_pwd_value);
		etxtConfirmPwd.setTypeface(Utility.helvetica_regular);

		imgBack = (ImageView) findViewById(R.id.flick_menu_iv);
		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.hold,
						R.anim.slide_out_from_right);
			}
		});

		findViewById(R.id.flick_search_iv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				util.generateHit("Press", "TopBarFlickSearchIcon");
				Intent i = new Intent(PersonalDetailsActivity.this.getApplicationContext(), MainActivity.class);
				// CLEAR_TASK together with NEW_TASK clears the existing back stack, so
				// MainActivity starts as the only activity in its task.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
				PersonalDetailsActivity.this.startActivity(i);
				PersonalDetailsActivity.this.finish();
			}
		});



		btnSave = (TextView) findViewById(R.id.save);
		btnSave.setTypeface(Utility.helvetica_bold);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String etxtNewEmailS = etxtNewEmail.getText().toString();
				String etxtConfirmEmailS = etxtConfirmEmail.getText()
						.toString();
				String etxtOldpwdS = etxtOldPwd.getText().toString();
				String etxtNewpwdS = etxtNewPwd.getText().toString();
				String etxtConfirmpwdS = etxtConfirmPwd.getText().toString();

				// Visibility stands in for "user chose to edit"; a section that was never opened
				// is skipped entirely.
				if (etxtNewEmail.getVisibility() == View.VISIBLE) {
					if (etxtNewEmailS.isEmpty()) {
						util.showErrorDialog("Please enter a email Id",
								"Email Error");
					} else if (!etxtNewEmailS.matches(EMAIL_PATTERN)) {
						util.showErrorDialog("Please enter a valid email Id",
								"Email Error");
					} else if (etxtConfirmEmailS.isEmpty()) {
						util.showErrorDialog("Please confirm a email Id",
								"Email Error");
					} else if (!etxtConfirmEmailS.equals(etxtNewEmailS)) {
						util.showErrorDialog(
								"Confirm email Id does not match with Email Id",
								"Email Error");
					} else {
						changeEmailCall();
					}
				}

				// This is not an else branch, so if both sections are open and valid, both
				// requests start from one press.
				if (etxtNewPwd.getVisibility() == View.VISIBLE) {
					if (etxtNewpwdS.isEmpty()) {
						util.showErrorDialog("Please enter a Password",
								"Password Error");
					} else if (etxtNewpwdS.length() < 6) {
						// The under-six-characters error is shown through the numeric overload,
						// the same one used below for server status codes.
						util.showErrorDialog(2);
					} else if (etxtConfirmpwdS.isEmpty()) {
						util.showErrorDialog("Please confirm a Password",
								"Password Error");
					} else if (!etxtConfirmpwdS.equals(etxtNewpwdS)) {
						util.showErrorDialog("Password does not match",
								"Password Error");
					} else {
						changePasswordCall();
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including when the screen finishes, so the slide-out animation is
		// applied each time.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
	}

	@Override
	public void onClick(View v) {
		// The cases must match the ids registered with this listener in onCreate; any other id
		// does nothing.
		switch (v.getId()) {
			case R.id.txt_new_email_value:
				txtNewEmail.setVisibility(View.GONE);
				txtConfirmEmail.setVisibility(View.GONE);
				etxtNewEmail.setVisibility(View.VISIBLE);
				etxtConfirmEmail.setVisibility(View.VISIBLE);
				break;

			case R.id.txt_new_pwd_value:
				txtNewPwd.setVisibility(View.GONE);
				txtConfirmPwd.setVisibility(View.GONE);
				// Opening the password section also hides the current-password label and shows the
				// old-password field, whose text changePasswordCall sends along with the new
				// password.
				txtActualPwd.setVisibility(View.GONE);
				etxtNewPwd.setVisibility(View.VISIBLE);
				etxtConfirmPwd.setVisibility(View.VISIBLE);
				etxtOldPwd.setVisibility(View.VISIBLE);
				break;

		}
	}

	private void changeEmailCall() {
		final String newEmail = etxtNewEmail.getText().toString();
		// The current email comes from the on-screen label rather than from the profile map
		// directly.
		final String currentEmail = txtActualEmail.getText().toString();

		// The request runs off the main thread, and the handling of its result is posted back with
		// runOnUiThread because it shows dialogs and reads views.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final String response = new RestClient(
						PersonalDetailsActivity.this).changeEmailId(currentEmail,
						newEmail);
				PersonalDetailsActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (response != null) {
								final JSONObject jsonObject = new JSONObject(response);
								int statusCode = jsonObject.getInt("StatusCode");
								if (statusCode == Utility.STATUS_SUCCESS) {
									JSONObject dataObject = (JSONObject) jsonObject
											.get("Data");
									String resultBoolean = dataObject.get("Value").toString();


									// Only a string form of Value ending in "false" counts as
									// failure; "true" or any other text is treated as success.
									if (resultBoolean.endsWith("false")) {
										util.showErrorDialog("Please try again.",
												"Email Id could not be changed.");
										isSuccess = false;
									} else {
										isSuccess = true;
										// Reads the edit field again when the response arrives,
										// not the newEmail captured before the request, so text
										// edited while waiting is what gets stored.
										Utility.userProfileMap.put("Email", etxtNewEmail.getText().toString());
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

						// Called on every path, so the overlay is always scheduled to close once a
						// result is handled.
						hideLoadingDialog();
					}
				});
			}
		});

		// The thread is always built, but it starts and the overlay appears only when the network
		// check passes.
		if (RestClient.isNetworkAvailable(PersonalDetailsActivity.this, util)) {
			thread.start();
			showLoadingDialog("Please wait..");
		}
	}

	private void changePasswordCall() {
		final String newPassword = etxtNewPwd.getText().toString();
		final String oldPassword = etxtOldPwd.getText().toString();

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final String response = new RestClient(
						PersonalDetailsActivity.this).changePassword(
								oldPassword, newPassword);
				PersonalDetailsActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (response != null) {
								final JSONObject jsonObject = new JSONObject(response);
								int statusCode = jsonObject.getInt("StatusCode");
								if (statusCode == Utility.STATUS_SUCCESS) {
									JSONObject dataObject = (JSONObject) jsonObject
											.get("Data");
									String resultBoolean = dataObject.get("Value").toString();

									// Same rule as for email: only a Value ending in "false"
									// counts as failure. Nothing local is updated on success.
									if (resultBoolean.endsWith("false")) {
										util.showErrorDialog("Please try again.",
												"Password could not be changed.");
										isSuccess = false;
									} else {
										isSuccess = true;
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
		});

		if (RestClient.isNetworkAvailable(PersonalDetailsActivity.this, util)) {
			thread.start();
			showLoadingDialog("Please wait..");
		}
	}

	/**
	 * The message argument is ignored; the overlay is shown without it.
	 */
	private void showLoadingDialog(String message) {
		loadingDialog.showLoadingDialog();
	}

	private void hideLoadingDialog() {
		// The no-argument Handler binds to the calling thread's Looper; both callers run on the UI
		// thread, so the hide and the finish happen there after a 2000 ms pause that leaves any
		// dialog on screen before the activity closes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingDialog.hideLoadingDialog();
				if (isSuccess) {
					PersonalDetailsActivity.this.finish();
				}
			}
		}, 2000);
	}

}
