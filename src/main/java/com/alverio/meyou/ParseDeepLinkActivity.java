/*
 * Routes an incoming deep-link URI to a screen by an exact match on its path, then finishes right
 * away. Search, wave, edit-profile and edit-photo paths open MainActivity with fragment_no 5, 3, 7
 * or 8. Message and profile paths pass the user_id query parameter on as the "userId" extra. An
 * unknown path, or an intent with no data, opens nothing.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ParseDeepLinkActivity extends Activity {

	/**
	 * These are compared with Uri.getPath(), so they carry the leading slash and no scheme or
	 * host.
	 */
	public static final String FLICK_SEARCH_DEEP_LINK="/flicksearch";
	public static final String MESSAGE_DEEP_LINK="/messageview";
	public static final String PROFILE_DEEP_LINK="/profile";
	public static final String WAVE_DEEP_LINK="/wave";
	public static final String EDIT_PROFILE_DEEP_LINK="/editprofile";
	public static final String EDIT_PHOTO_DEEP_LINK="/editpicture";

	public static final String FRAGMENT_NO = "fragment_no";
	public static final String USER_ID="user_id";

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		if(intent==null || intent.getData()==null) {
			finish();
			return;
		}
		openDeepLink(intent);
		finish();
	}

	private void openDeepLink(Intent intent) {

		// Matching is exact and case-sensitive, so a trailing slash or different case opens
		// nothing. A null path also matches nothing, because equals(null) is false.
		String urlPath=intent.getData().getPath();

		if(FLICK_SEARCH_DEEP_LINK.equals(urlPath)){
			startActivity(new Intent(this, MainActivity.class).putExtra(FRAGMENT_NO, 5));
			
		}else  if(MESSAGE_DEEP_LINK.equals(urlPath)){
			// If user_id is absent, getQueryParameter returns null, and that null is still passed
			// as the extra.
			String userId = intent.getData().getQueryParameter(USER_ID);
			startActivity(new Intent(this, ConversationActivity.class).putExtra("userId", userId));
			
		}else  if(PROFILE_DEEP_LINK.equals(urlPath)){
			String userId = intent.getData().getQueryParameter(USER_ID);
			startActivity(new Intent(this, ProfileActivity.class).putExtra("userId", userId));
			
		}else  if(WAVE_DEEP_LINK.equals(urlPath)){
			startActivity(new Intent(this, MainActivity.class).putExtra(FRAGMENT_NO, 3));
			
		}else  if(EDIT_PROFILE_DEEP_LINK.equals(urlPath)){
			startActivity(new Intent(this, MainActivity.class).putExtra(FRAGMENT_NO, 7));
			
		}else  if(EDIT_PHOTO_DEEP_LINK.equals(urlPath)){
			startActivity(new Intent(this, MainActivity.class).putExtra(FRAGMENT_NO, 8));
			
		}

	}
}
