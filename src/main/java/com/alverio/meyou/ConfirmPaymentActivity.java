/*
 * Shows the payment confirmation screen, where both the continue button and the Back key lead to
 * MainActivity. onBackPressed clears the task and starts MainActivity fresh with a fragment_no
 * extra of 5, so the user cannot return here.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.alverio.meyou.utils.Utility;

public class ConfirmPaymentActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_payment);
		
		Button btnContinue=(Button) findViewById(R.id.btn_continue_flick);
		btnContinue.setTypeface(Utility.helvetica_bold);
		btnContinue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
	}
	
	/**
	 * super is not called, so Back always navigates instead of just closing this screen.
	 */
	@Override 
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
		    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		  i.putExtra("fragment_no", 5);
		  startActivity(i);
	}
}
