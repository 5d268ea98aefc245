/*
 * Shows five email-notification toggles whose "true"/"false" values live in the shared static map
 * Utility.emailPref, keyed by the ordered names in Utility.emailPrefString, with row i matching
 * list entry i. onCreate paints each checkbox from the map, and onClick flips the map value and
 * the icon together. The save button calls RestClient.setEmailPreferences on a background thread
 * and reports a non-success status code through an error dialog. Once a response arrives, the
 * screen closes after a two-second delay.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

public class EmailSettingsActivity extends Activity implements OnClickListener
{
    LinearLayout layEmailPref1,layEmailPref2,layEmailPref3,layEmailPref4,layEmailPref5,layEmailPref[];
    ImageView imgEmailPref1,imgEmailPref2,imgEmailPref3,imgEmailPref4,imgEmailPref5,imgEmailPref[];
    public ArrayList<String>selectedEmailPref;
    ImageView imgBack;
	LoadingDialog loadingDialog;
	Button btnSave;
	Utility util;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
	setContentView(R.layout.activity_email_settings);
	loadingDialog = new LoadingDialog(this,(RelativeLayout) findViewById(R.id.login_root_layout));
	util = new Utility(this);
	// Array slot i must match entry i of Utility.emailPrefString, since both the loop below and
	// onClick pair them by index.
	layEmailPref = new LinearLayout[5];
		
	layEmailPref[0]=(LinearLayout)findViewById(R.id.lay_email_pref1);
	layEmailPref[0].setOnClickListener(this);
	layEmailPref[1]=(LinearLayout)findViewById(R.id.lay_email_pref2);
	layEmailPref[1].setOnClickListener(this);
	layEmailPref[2]=(LinearLayout)findViewById(R.id.lay_email_pref3);
	layEmailPref[2].setOnClickListener(this);
	layEmailPref[3]=(LinearLayout)findViewById(R.id.lay_email_pref4);
	layEmailPref[3].setOnClickListener(this);
	layEmailPref[4]=(LinearLayout)findViewById(R.id.lay_email_pref5);
	layEmailPref[4].setOnClickListener(this);
	
	imgEmailPref = new ImageView[5];
	imgEmailPref[0]=(ImageView)findViewById(R.id.img_email_pref1);
	imgEmailPref[1]=(ImageView)findViewById(R.id.img_email_pref2);
	imgEmailPref[2]=(ImageView)findViewById(R.id.img_email_pref3);
	imgEmailPref[3]=(ImageView)findViewById(R.id.img_email_pref4);
	imgEmailPref[4]=(ImageView)findViewById(R.id.img_email_pref5);		
	
	selectedEmailPref= new ArrayList<String>();
	// Values are compared with the string "true"; anything else, including a missing key whose
	// null value makes equals throw, leaves the box unchecked. Example: key 0 mapped to "true"
	// shows the checked icon on row 0.
	for(int i=0;i<Utility.emailPrefString.size();i++){
		try{
			if(Utility.emailPref.get(Utility.emailPrefString.get(i)).equals("true"))		
				imgEmailPref[i].setImageResource(R.drawable.checkbox_checked);
			else
				imgEmailPref[i].setImageResource(R.drawable.checkbox);
		}catch(Exception e){
			imgEmailPref[i].setImageResource(R.drawable.checkbox);
		}
	}
	
	imgBack=(ImageView)findViewById(R.id.flick_menu_iv);
	imgBack.setOnClickListener(new OnClickListener() {				
		@Override
		public void onClick(View v) {
			// The override right after finish makes the slide-out animation replace the default
			// close animation.
			finish();
			overridePendingTransition(R.anim.hold,R.anim.slide_out_from_right); 
		}
	});
	findViewById(R.id.flick_search_iv).setOnClickListener(new OnClickListener() {				
		@Override
		public void onClick(View v) {
			util.generateHit("Press", "TopBarFlickSearchIcon");
			Intent intent=new Intent(EmailSettingsActivity.this, MainActivity.class);
			// CLEAR_TOP removes activities stacked above an existing MainActivity instead of
			// adding another copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	});			
	btnSave=(Button)findViewById(R.id.save);
	btnSave.setTypeface(Utility.helvetica_bold);
	btnSave.setOnClickListener(new OnClickListener() {				
		@Override
		public void onClick(View v) {
			saveEmailPrefCall();
		}
	});
}

@Override
protected void onPause() {
	super.onPause();
	// Runs on every pause, so any transition away from this screen, including the system back key,
	// uses the hold/slide-out pair.
	overridePendingTransition(R.anim.hold,R.anim.slide_out_from_right);   
}

@Override
public void onClick(View v) {
// Each case flips one preference: a stored "true" becomes "false" with the plain checkbox, and
// anything else becomes "true" with the checked icon. The change is written straight into the
// shared map before save is pressed. No catch guards this lookup, so the key must already be
// present.
switch(v.getId())
{
case R.id.lay_email_pref1:
	if(Utility.emailPref.get(Utility.emailPrefString.get(0)).equals("true")){		
		Utility.emailPref.put(Utility.emailPrefString.get(0),"false");
		imgEmailPref[0].setImageResource(R.drawable.checkbox);
		}else{			
			Utility.emailPref.put(Utility.emailPrefString.get(0),"true");
			imgEmailPref[0].setImageResource(R.drawable.checkbox_checked);
		}
	break;
case R.id.lay_email_pref2:
	if(Utility.emailPref.get(Utility.emailPrefString.get(1)).equals("true")){		
		Utility.emailPref.put(Utility.emailPrefString.get(1),"false");
		imgEmailPref[1].setImageResource(R.drawable.checkbox);
		}else{			
			Utility.emailPref.put(Utility.emailPrefString.get(1),"true");			
			imgEmailPref[1].setImageResource(R.drawable.checkbox_checked);			
		}	
	break;
case R.id.lay_email_pref3:
	if(Utility.emailPref.get(Utility.emailPrefString.get(2)).equals("true")){		
		Utility.emailPref.put(Utility.emailPrefString.get(2),"false");
		imgEmailPref[2].setImageResource(R.drawable.checkbox);
		}else{			
			Utility.emailPref.put(Utility.emailPrefString.get(2),"true"); 
			imgEmailPref[2].setImageResource(R.drawable.checkbox_checked);
		}	
	break;
case R.id.lay_email_pref4:
	if(Utility.emailPref.get(Utility.emailPrefString.get(3)).equals("true")){		
		Utility.emailPref.put(Utility.emailPrefString.get(3),"false");
		imgEmailPref[3].setImageResource(R.drawable.checkbox);
		}else{			
			Utility.emailPref.put(Utility.emailPrefString.get(3),"true"); 
			imgEmailPref[3].setImageResource(R.drawable.checkbox_checked);
		}	
	break;
case R.id.lay_email_pref5:
	if(Utility.emailPref.get(Utility.emailPrefString.get(4)).equals("true")){		
		Utility.emailPref.put(Utility.emailPrefString.get(4),"false");
		imgEmailPref[4].setImageResource(R.drawable.checkbox);
		}else{			
			Utility.emailPref.put(Utility.emailPrefString.get(4),"true");
			imgEmailPref[4].setImageResource(R.drawable.checkbox_checked);
		}	
	break;
	}
}

private void saveEmailPrefCall() {
	// Running the call on its own thread keeps it off the UI thread. The result comes back through
	// runOnUiThread because the dialogs and the loading overlay must be touched there.
	Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {							
			RestClient restClient = new RestClient(
					EmailSettingsActivity.this);
			final String response = restClient
					.setEmailPreferences();
			runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					try {
						// A null response or a JSON parse failure shows no error dialog. In either
						// case the overlay is still hidden and the screen closes.
						if (response != null) {
							JSONObject jResponse = new JSONObject(
									response);
							int statusCode = jResponse.getInt("StatusCode");
							// 100 is the success status code
							if (statusCode != Utility.STATUS_SUCCESS) {
								util.showErrorDialog(statusCode);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					hideLoadingDialog();
				}
			});
		}
	});
	// With no network the thread is never started and no overlay appears, so the screen stays
	// open. Hiding is scheduled only from the response callback.
	if (RestClient.isNetworkAvailable(this, util)) {
		thread.start();
		showLoadingDialog("Authenticating. Please wait..");
	}
}

private void showLoadingDialog(String message) {
	loadingDialog.showLoadingDialog();		
}

private void hideLoadingDialog(){
	// The two-second delay keeps the overlay visible before finish closes the screen, whatever the
	// outcome. The Handler attaches to the UI looper because this runs inside runOnUiThread.
	new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
			loadingDialog.hideLoadingDialog();
			finish();
		}
	}, 2000);
}
}
