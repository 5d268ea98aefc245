/*
 * Shows a web page, by default the terms and conditions, in a WebView with JavaScript enabled.
 * Intent extras choose the page: "url" with "title" loads that page under that title, while "From"
 * keeps the terms page but labels the back link PAYMENT. A loading overlay is shown while each
 * page loads, and both exits play the same slide-out-to-top animation.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.meyou.utils.LoadingDialog;

public class TandCActivity extends Activity {
	LoadingDialog loadingDialog;
	
	private WebView webView;
	String url;
	LinearLayout layBackToSupport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
		
		setContentView(R.layout.activity_t_n_c);
		loadingDialog = new LoadingDialog(this, (RelativeLayout) findViewById(R.id.terms_root_layout));
		layBackToSupport = (LinearLayout) findViewById(R.id.lay_BacktoSupport);

		// An explicit "url" takes precedence over "From"; the back title is blanked and the header
		// takes the "title" extra.
		if(getIntent().hasExtra("url")){
			url=getIntent().getStringExtra("url");
			((TextView) findViewById(R.id.terms_back_title_tv)).setText("");
			((TextView) findViewById(R.id.terms_title_tv)).setText(getIntent().getStringExtra("title"));
		} else if(getIntent().hasExtra("From")){
			((TextView) findViewById(R.id.terms_back_title_tv)).setText("PAYMENT");
			url="https://servicev2.example/meyou/termsandconditions";
		} 
		else{
			url="https://servicev2.example/meyou/termsandconditions";
		}
		layBackToSupport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_from_top);
			}
		});
		
		webView=(WebView)findViewById(R.id.webViewFaq);
		
		// onPageStarted and onPageFinished fire for each page load, including links followed
		// inside the view, so the overlay shows and hides with every navigation.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				TandCActivity.this.loadingDialog.showLoadingDialog();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				TandCActivity.this.loadingDialog.hideLoadingDialog();
				super.onPageFinished(view, url);
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_from_top);
	}
}
