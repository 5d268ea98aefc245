/*
 * Shows a web page in a WebView under a title bar, taking the page and title from the fragment
 * arguments when they are present and from the field defaults otherwise. getInstance stores the
 * title and url in the arguments Bundle, and onCreateView reads them through getWebUrl before it
 * sets the title text and loads the URL. A WebViewClient shows the loading overlay when a page
 * starts and hides it when the page finishes. The top-bar icons either toggle the host
 * MainActivity's sliding menu or log a hit and call its loadFragment. setupCookies copies a cookie
 * held in MeYouPreferences into the WebView cookie store.
 */
package com.alverio.meyou.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.meyou.MainActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.MeYouPreferences;
import com.alverio.meyou.utils.Utility;

/**
 * This Class is used to display support WebView between Services And User.
 */
public class SupportFragment extends Fragment {

	View supportView;
	LoadingDialog loadingDialog;
	/**
	 * Default page and title, used when the arguments lack the "url" or "title" key.
	 */
	private String mUrl = "https://support.example/meyou/contactus";
	private String mTitle = "Support";
	private WebView webView;
	Utility util;

	/**
	 * Stores title and url under the same keys getWebUrl checks; a null value still creates the
	 * key, so it replaces the default.
	 */
	public static SupportFragment getInstance(String title, String url) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		SupportFragment fragment = new SupportFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Each default is replaced only when its key is present, and both defaults stay when there is
	 * no arguments Bundle.
	 */
	private void getWebUrl() {
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("url")) {
				mUrl = args.getString("url");
			}
			if (args.containsKey("title")) {
				mTitle = args.getString("title");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		supportView = inflater.inflate(R.layout.activity_support_fragment,
				null);

		// Setting even a null listener makes the root view clickable, so it takes the taps instead
		// of letting them reach views underneath.
		supportView.setOnClickListener(null);

		loadingDialog = new LoadingDialog(getActivity(),
				(RelativeLayout) supportView.findViewById(R.id.login_root_layout));

		util = new Utility(getActivity());
		// This must run before the title is set and the URL is loaded, because both read mTitle
		// and mUrl.
		getWebUrl();
		ImageView flickMenuIV = (ImageView) supportView
				.findViewById(R.id.flick_menu_iv);
		// The cast assumes the host activity is MainActivity and throws ClassCastException under
		// any other host.
		flickMenuIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity) getActivity()).slidingMenu.toggle();
			}
		});
		ImageView flickSearchIV = (ImageView) supportView
				.findViewById(R.id.flick_search_iv);
		flickSearchIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				util.generateHit("Press", "TopBarFlickSearchIcon");

				((MainActivity) getActivity()).loadFragment(5);
			}
		});
		TextView tvTitle = (TextView) supportView.findViewById(R.id.tv_title);
		tvTitle.setText(mTitle);
		
		
		webView = (WebView) supportView.findViewById(R.id.webViewSupport);
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The overlay is shown at each page start and hidden in onPageFinished, so it
				// follows every navigation inside the WebView.
				loadingDialog.showLoadingDialog();
				super.onPageStarted(view, url, favicon);
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.hideLoadingDialog();
				super.onPageFinished(view, url);
			}
			
		});
		WebSettings webSetting = webView.getSettings();
		// JavaScript is turned on so that the scripts of the loaded page run.
		webSetting.setJavaScriptEnabled(true);
		webView.loadUrl(mUrl);
		
		return supportView;
		
	}
	
	/**
	 * Session cookies are cleared before the stored cookie is set for the stored domain, and sync
	 * then writes the store. webView must already be assigned in onCreateView, because its context
	 * is read here.
	 */
	@SuppressWarnings("deprecation")
	private void setupCookies() {
		MeYouPreferences meYouPreferences =new MeYouPreferences(getActivity());
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(meYouPreferences.getCookieDomain(), meYouPreferences.getCookieValue());
        cookieSyncManager.sync();
    }
	

	@Override
	public void onStart() {
		super.onStart();
		// Reports this fragment as the current screen each time it starts.
		FirebaseUtils.setCurrentScreen(this);

	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
