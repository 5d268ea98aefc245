/*
 * Final help step with two exits: the profile button restarts MainActivity as a fresh task with
 * fragment_no 0, and the keep button closes this screen with the same slide-out animation as back.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alverio.meyou.utils.Utility;

public class HelpScreen5Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_scr5);

		Button buttonProfile = (Button) findViewById(R.id.help_scr5_profile_button);
		Button buttonKeep = (Button) findViewById(R.id.help_scr5_keep_button);

		buttonProfile.setTypeface(Utility.helvetica_bold);
		buttonKeep.setTypeface(Utility.helvetica_bold);

		buttonProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(HelpScreen5Activity.this,MainActivity.class);
				myIntent.putExtra("fragment_no", 0);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				finish();
				// FLAG_ACTIVITY_NEW_TASK combined with FLAG_ACTIVITY_CLEAR_TASK clears the
				// existing task, so MainActivity starts as the only activity in it.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
				overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_from_left);
			}
		});

		buttonKeep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed so both the button and the back key share one exit
				// animation.
				onBackPressed();
			}
		});

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
	}
}
