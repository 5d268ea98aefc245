/*
 * Lets the user switch four push-notification opt-ins on or off, each kept as a tag through
 * Utility. onCreate checks whether each tag exists and records the result on the matching checkbox
 * image as the view tag "true" or "false". Row taps flip that string and the image, and Save reads
 * the four images and adds or removes each tag. The view tags are the only state between loading
 * and saving, so nothing is written until Save is pressed, and leaving by the back icon discards
 * any toggles.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.Utility;

public class NotificationPreferenceActivity extends Activity implements
		View.OnClickListener {

	ImageView imgBack, imgNotiPref1, imgNotiPref2, imgNotiPref3, imgNotiPref4,
			imgNotiPref5;
	LinearLayout layNotiPref1, layNotiPref2, layNotiPref3, layNotiPref4,
			layNotiPref5;
	/**
	 * Index order follows the rows: 0 messages, 1 waves, 2 matches, 3 offers.
	 */
	ImageView imgNotiPref[];
	LinearLayout layNotiPref[];
	TextView btnSave;

	LoadingDialog loadingDialog;
	Utility utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
		setContentView(R.layout.activity_notification_preference);

		loadingDialog = new LoadingDialog(this,
				(RelativeLayout) findViewById(R.id.noti_pref_root_layout));
		utils = new Utility(this);

		// Each row uses this activity as its click listener, and onClick tells the rows apart by
		// view id.
		layNotiPref = new LinearLayout[5];
		layNotiPref[0] = (LinearLayout) findViewById(R.id.lay_notification_pref1);
		layNotiPref[0].setOnClickListener(this);
		layNotiPref[1] = (LinearLayout) findViewById(R.id.lay_notification_pref2);
		layNotiPref[1].setOnClickListener(this);
		layNotiPref[2] = (LinearLayout) findViewById(R.id.lay_notification_pref3);
		layNotiPref[2].setOnClickListener(this);
		layNotiPref[3] = (LinearLayout) findViewById(R.id.lay_notification_pref4);
		layNotiPref[3].setOnClickListener(this);
		layNotiPref[4] = (LinearLayout) findViewById(R.id.lay_notification_pref5);
		layNotiPref[4].setOnClickListener(this);
		// The images carry the checked state in their view tag. The loading block below gives
		// indexes 0 to 3 a tag before any click can run, which the getTag().toString() calls rely
		// on.
		imgNotiPref = new ImageView[5];
		imgNotiPref[0] = (ImageView) findViewById(R.id.img_notification_pref1);
		imgNotiPref[1] = (ImageView) findViewById(R.id.img_notification_pref2);
		imgNotiPref[2] = (ImageView) findViewById(R.id.img_notification_pref3);
		imgNotiPref[3] = (ImageView) findViewById(R.id.img_notification_pref4);
		imgNotiPref[4] = (ImageView) findViewById(R.id.img_notification_pref5);

		imgBack = (ImageView) findViewById(R.id.flick_menu_iv);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
			}
		});

		btnSave = (TextView) findViewById(R.id.save);
		btnSave.setTypeface(Utility.helvetica_bold);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each of the four tags is written on every save, even if it is unchanged: it is
				// added when its image reads "true" and removed otherwise.
				loadingDialog.showLoadingDialog();

				// update setting
				if (imgNotiPref[0].getTag().toString().equals("true")) { // Messages
					utils.addTagInUrbanAirShip("optin_messages");
				} else {
					utils.removeTagFromUrbanAirShip("optin_messages");
				}
				if (imgNotiPref[1].getTag().toString().equals("true")) { // Waves
					utils.addTagInUrbanAirShip("optin_waves");

				} else {
					utils.removeTagFromUrbanAirShip("optin_waves");
				}
				if (imgNotiPref[2].getTag().toString().equals("true")) { // Matches
					utils.addTagInUrbanAirShip("optin_matches");
				} else {
					utils.removeTagFromUrbanAirShip("optin_matches");
				}
				if (imgNotiPref[3].getTag().toString().equals("true")) { // Offers
					utils.addTagInUrbanAirShip("optin_offers");
				} else {
					utils.removeTagFromUrbanAirShip("optin_offers");
				}

				// Show and hide both happen inside one click handler on the UI thread, so no frame
				// is drawn between them.
				loadingDialog.hideLoadingDialog();
				finish();
			}
		});

		// For example, if only optin_waves exists, image 1 gets tag "true" and the checked
		// drawable, and images 0, 2 and 3 get "false" and the plain checkbox.
		loadingDialog.showLoadingDialog();
		if (utils.isTagExists("optin_messages")) {
			imgNotiPref[0].setImageResource(R.drawable.checkbox_checked);
			imgNotiPref[0].setTag("true");
		} else {
			imgNotiPref[0].setImageResource(R.drawable.checkbox);
			imgNotiPref[0].setTag("false");
		}

		if (utils.isTagExists("optin_waves")) {
			imgNotiPref[1].setTag("true");
			imgNotiPref[1].setImageResource(R.drawable.checkbox_checked);
		} else {
			imgNotiPref[1].setTag("false");
			imgNotiPref[1].setImageResource(R.drawable.checkbox);
		}

		if (utils.isTagExists("optin_matches")) {
			imgNotiPref[2].setTag("true");
			imgNotiPref[2].setImageResource(R.drawable.checkbox_checked);
		} else {
			imgNotiPref[2].setTag("false");
			imgNotiPref[2].setImageResource(R.drawable.checkbox);
		}

		if (utils.isTagExists("optin_offers")) {
			imgNotiPref[3].setTag("true");
			imgNotiPref[3].setImageResource(R.drawable.checkbox_checked);
		} else {
			imgNotiPref[3].setTag("false");
			imgNotiPref[3].setImageResource(R.drawable.checkbox);
		}
		loadingDialog.hideLoadingDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Gives every exit the slide-out-right animation, including system Back.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
	}

	@Override
	public void onClick(View v) {
		// Flips the tapped row's state. Any tag other than "true" counts as unchecked and becomes
		// "true". Ids with no case fall to default and do nothing.
		switch (v.getId()) {

		case R.id.lay_notification_pref1:

			// Messages
			if (imgNotiPref[0].getTag().toString().equals("true")) {
				imgNotiPref[0].setTag("false");
				imgNotiPref[0].setImageResource(R.drawable.checkbox);
			} else {
				imgNotiPref[0].setTag("true");
				imgNotiPref[0].setImageResource(R.drawable.checkbox_checked);
			}
			break;
		case R.id.lay_notification_pref2:
			// Waves
			if (imgNotiPref[1].getTag().toString().equals("true")) {
				imgNotiPref[1].setTag("false");
				imgNotiPref[1].setImageResource(R.drawable.checkbox);
			} else {
				imgNotiPref[1].setTag("true");
				imgNotiPref[1].setImageResource(R.drawable.checkbox_checked);
			}
			break;
		case R.id.lay_notification_pref3:
			// Matches
			if (imgNotiPref[2].getTag().toString().equals("true")) {
				imgNotiPref[2].setTag("false");
				imgNotiPref[2].setImageResource(R.drawable.checkbox);
			} else {
				imgNotiPref[2].setTag("true");
				imgNotiPref[2].setImageResource(R.drawable.checkbox_checked);
			}
			break;
		case R.id.lay_notification_pref4:
			// Offers
			if (imgNotiPref[3].getTag().toString().equals("true")) {
				imgNotiPref[3].setTag("false");
				imgNotiPref[3].setImageResource(R.drawable.checkbox);
			} else {
				imgNotiPref[3].setTag("true");
				imgNotiPref[3].setImageResource(R.drawable.checkbox_checked);
			}
			break;

		default:
			break;
		}

	}
}
