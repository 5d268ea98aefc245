/*
 * Shows the payment failure screen: Try Again closes it, the search icon opens MainActivity and
 * then closes it, and each pause plays the slide-out animation.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.Utility;

public class PaymentFailActivity extends Activity  {

	Button btnUpgradeNow;
    Utility util;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_fail);

        Button btnTryAgain = (Button) findViewById(R.id.btn_try_again);
        btnTryAgain.setTypeface(Utility.helvetica_bold);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.flick_search_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on pause, so the slide-out also plays when either button finishes this screen.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
    }
}
