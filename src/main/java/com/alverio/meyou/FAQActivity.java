/*
 * Shows the FAQ web page in an in-app WebView with JavaScript enabled. The screen closes with a
 * slide-out animation when the back-to-support row is tapped, and the same animation applies
 * whenever it pauses.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class FAQActivity extends Activity  {
	LinearLayout layBackToSupport;
	private WebView webView;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
	setContentView(R.layout.activity_faq);
	layBackToSupport=(LinearLayout)findViewById(R.id.lay_BacktoSupport);
	layBackToSupport.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.hold,R.anim.slide_out_from_right); 
		}
	});
	webView = (WebView) findViewById(R.id.webViewFaq);
	// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to an
	// external browser.
	webView.setWebViewClient(new WebViewClient());
	webView.getSettings().setJavaScriptEnabled(true);
	webView.loadUrl(" https://servicev2.example/meyou/frequentlyaskedquestions");
}

@Override
protected void onPause() {
	super.onPause();
	overridePendingTransition(R.anim.hold,R.anim.slide_out_from_right); 
}
}
