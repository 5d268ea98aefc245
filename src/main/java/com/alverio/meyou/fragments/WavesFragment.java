/*
 * Shows three paged lists of waves (received, sent and unmatched) and an overlay panel for rating
 * a profile or confirming a wave. Each list has its own backing list, adapter, page number,
 * more-pages flag and loading flag. A tab button resets its list's paging state and fetches page
 * 1. Scrolling to the end fetches the next page, and a swipe refresh reloads from page 1. Every
 * fetch runs RestClient on a new thread, then parses the JSON into string maps on the UI thread
 * and notifies the adapter. The overlay's buttons act on whichever row was last passed to
 * showRatingView or showSendWaveView.
 */
package com.alverio.meyou.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alverio.meyou.MainActivity;
import com.alverio.meyou.ProfileActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.adapters.WavesAdapter;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.AnimationsClass;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosted by MainActivity: several handlers cast getActivity() to it to reach slidingMenu and
 * loadFragment.
 */
public class WavesFragment extends Fragment {

	/**
	 * Root of the inflated layout; every later findViewById lookup, including the overlay's
	 * widgets, goes through it.
	 */
	View wavesView;
	ListView receiveLv, sentLv;
	WavesAdapter sentAdpter, receivedAdapter;
	SwipeRefreshLayout sentRefreshView, receiveRefreshView;
	/**
	 * Backing lists shared with the adapters. They are mutated in place and then
	 * notifyDataSetChanged is called, so the adapters keep these same instances.
	 */
	ArrayList<HashMap<String, String>> sentAl, receivedAl;
	LoadingDialog loadingDialog;
	Utility utility;
	/**
	 * ratingView is one overlay reused in two modes (star rating or send-wave confirmation).
	 * noWavesView is the empty state shown over whichever list is visible.
	 */
	View ratingView, noWavesView;
	/**
	 * Also the full-page threshold: a reply shorter than this marks a list as having no more
	 * pages.
	 */
	final int PAGE_SIZE = 10;
	/**
	 * One-based page numbers, advanced only after a full page arrives.
	 */
	int receivePageNo = 1, sentPageNo = 1;
	/**
	 * hasX means another page may exist. isXLoading blocks a second request for the same list
	 * while one is in flight, and hideLoadingDialog reads the sent and received flags.
	 */
	boolean hasSentWaves = true, hasReceivedWaves = true, isSentLoading = false, isReceiveLoading = false;
	/**
	 * Row the overlay currently targets; null until the overlay is first shown, which is why its
	 * button handlers check it.
	 */
	public HashMap<String, String> curUserMap;

	private Button btnSent, btnReceived, btnUnmatch;
	private ListView mUnmatchListView;
	private SwipeRefreshLayout mUnmatchRefreshLayout;
	private ArrayList<HashMap<String, String>> mUnmatchedAl;
	private WavesAdapter mUnmatchAdapter;
	private Activity mActivity;
	/**
	 * Unmatched-list counterparts of the paging flags above.
	 */
	private boolean hasUnmatchWaves = true, isUnmatchLoading = false;
	private int mUnmatchPageNo = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = getActivity();
		wavesView = inflater.inflate(R.layout.activity_waves_fragment, null);
		// Setting even a null listener makes the root clickable, so touches are consumed here and
		// do not pass to views beneath the fragment.
		wavesView.setOnClickListener(null);
		ratingView = wavesView.findViewById(R.id.waves_rate_root_layout);
		// The loading overlay is attached to the fragment's root layout.
		loadingDialog = new LoadingDialog(getActivity(),
				(RelativeLayout) wavesView.findViewById(R.id.waves_root_layout));
		utility = new Utility(getActivity());

		sentLv = (ListView) wavesView.findViewById(R.id.waves_sent_listview);
		// Only the received list starts visible, matching the tab chosen by performClick below.
		sentLv.setVisibility(View.GONE);
		receiveLv = (ListView) wavesView.findViewById(R.id.waves_receive_listview);
		sentAl = new ArrayList<HashMap<String, String>>();
		receivedAl = new ArrayList<HashMap<String, String>>();
		receivedAdapter = new WavesAdapter(getActivity(), receivedAl, WavesFragment.this);
		sentAdpter = new WavesAdapter(getActivity(), sentAl, WavesFragment.this);
		sentLv.setAdapter(sentAdpter);
		receiveLv.setAdapter(receivedAdapter);
		sentRefreshView = (SwipeRefreshLayout) wavesView.findViewById(R.id.waves_sent_swipe_refresh_layout);
		// Swipe refresh stays disabled until a tab is chosen; each enable method turns on only the
		// active tab's layout.
		sentRefreshView.setEnabled(false);
		receiveRefreshView = (SwipeRefreshLayout) wavesView.findViewById(R.id.waves_receive_swipe_refresh_layout);
		receiveRefreshView.setEnabled(false);
		final Button sentButton = (Button) wavesView.findViewById(R.id.waves_sent_button);
		final Button receiveButton = (Button) wavesView.findViewById(R.id.waves_receive_button);
		Button rateLaterButton =(Button) wavesView.findViewById(R.id.waves_rate_latr_button);
		Button sendWaveButton=(Button) wavesView.findViewById(R.id.waves_rate_sendwave_button);
		Button viewProfileButton=(Button) wavesView.findViewById(R.id.waves_rate_view_profile_button);
		Button rateBackButton=(Button) wavesView.findViewById(R.id.waves_rate_back_button);
		sentButton.setTypeface(Utility.helvetica_bold);
		receiveButton.setTypeface(Utility.helvetica_bold);
		rateLaterButton.setTypeface(Utility.helvetica_bold);
		sendWaveButton.setTypeface(Utility.helvetica_bold);
		viewProfileButton.setTypeface(Utility.helvetica_bold);
		rateBackButton.setTypeface(Utility.helvetica_bold);

		noWavesView = wavesView.findViewById(R.id.waves_nowaves_layout);
		noWavesView.setVisibility(View.VISIBLE);
		// Empty-state button asks MainActivity for fragment index 5, the same call the flick
		// search icon makes.
		noWavesView.findViewById(R.id.waves_btn_start_swiping).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).loadFragment(5);
			}
		});

		wavesView.findViewById(R.id.waves_menu_iv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).slidingMenu.toggle();
			}
		});
		((ImageView)wavesView.findViewById(R.id.waves_flick_search_iv)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				utility.generateHit("Press", "TopBarFlickSearchIcon");
				((MainActivity)getActivity()).loadFragment(5);
			}
		});

		// Must run before the tab handlers and performClick below: the enable methods touch
		// btnUnmatch, mUnmatchListView and mUnmatchRefreshLayout, which are only assigned here.
		initViews();
		sentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: the UI update clears the list and resets sentPageNo to 1, so the
				// fetch that follows requests page 1.
				updateClickedButtonUI(sentButton);
				getSentWaves(false);
			}
		});
		receiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateClickedButtonUI(receiveButton);
				getReceivedWaves(false);
			}
		});

		rateLaterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				utility.generateHit("Press", "RateMeLaterButton");
				hideRatingView();
			}
		});

		rateBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideRatingView();
			}
		});

		sendWaveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent when no row has been picked for the overlay.
				if(curUserMap!=null){
					sendWave(curUserMap.get("UserId"));
				}
			}
		});

		viewProfileButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(curUserMap!=null){
					utility.generateHit("Press", "RateViewProfileButton");
					getActivity().startActivity(new Intent(getActivity(),ProfileActivity.class).putExtra("userId", curUserMap.get("UserId")));
					getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
				}
			}
		});

		// Making the overlay clickable keeps taps on its empty areas from reaching the list
		// underneath.
		wavesView.findViewById(R.id.waves_rate_root_layout).setOnClickListener(null);
		// Selects the received tab when the fragment opens, which resets its state and loads page
		// 1.
		receiveButton.performClick();

		((RatingBar)wavesView.findViewById(R.id.waves_rate_rb)).setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				// fromUser filters out the programmatic setRating calls in showRatingView and
				// getProfileDetails, so only a user's tap posts a rating. The float is truncated,
				// so a rating of 3.5 is sent as "3".
				if(rating > 0&&fromUser){
					if(curUserMap != null){
						rateProfile(""+(int) rating, curUserMap.get("UserId"));
					}
					
					// The panel closes after any positive user rating, even when there was no row
					// to rate.
					hideRatingView();
				}
			}
		});


		sentRefreshView.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
		receiveRefreshView.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);

		sentRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// true selects the sent list in startRefresh.
				startRefresh(true);
			}
		});

		receiveRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				startRefresh(false);
			}
		});


		sentLv.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Paging runs only while more pages may exist and only for the visible list, so
				// scroll callbacks from hidden lists never fetch.
				if(hasSentWaves && sentLv.getVisibility() == View.VISIBLE){
					// End reached when the visible window covers the last row: for example, first
					// 5 plus 5 visible is at least 10 total.
					if(firstVisibleItem+visibleItemCount >= totalItemCount && ! isSentLoading){
						// Set before the call, so the repeated onScroll callbacks that arrive
						// before the request starts do not launch a second thread.
						isSentLoading = true;
						getSentWaves(false);
					}
				}
			}
		});
		
		receiveLv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(hasReceivedWaves && receiveLv.getVisibility() == View.VISIBLE){
					if(firstVisibleItem+visibleItemCount >= totalItemCount && ! isReceiveLoading){
						isReceiveLoading = true;
						getReceivedWaves(false);
					}
				}
			}
		});

		return wavesView;
	}
	
	/**
	 * Loads page sentPageNo of sent waves. On refresh the old rows are cleared only when the
	 * response arrives, so they stay on screen during the pull. No loading dialog is shown on
	 * refresh because the swipe spinner shows progress. When offline nothing starts and the loading
	 * flag is cleared.
	 */
	public void getSentWaves(final boolean isRefresh){
		// The thread is only created here; it starts below only if the network check passes.
		Thread thread = new Thread(new Runnable() {	
			@Override
			public void run() {
				RestClient client = new RestClient(getActivity());
				// The first two arguments select the list: ("true", false) for sent, ("false",
				// false) for received and ("false", true) for unmatched.
				final String response = client.getWaves("true", false, sentPageNo, PAGE_SIZE);
				// A null activity means the fragment was detached while the request ran, so the
				// reply is dropped.
				if(getActivity() == null) return;
				// Parsing and view updates are posted to the UI thread because they touch the
				// adapter and views.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(response != null){
							try {
								JSONObject jsonObj = new JSONObject(response);
								int statusCode = jsonObj.getInt("StatusCode");
								if(statusCode == Utility.STATUS_SUCCESS){
									if(jsonObj.has("Data")){
										JSONObject dataObj = jsonObj.getJSONObject("Data");
										// Cleared only now that a successful reply is in hand; a
										// failed refresh keeps the old rows.
										if(isRefresh){
											sentAl.clear();
										}
										JSONArray jsonArr = dataObj.getJSONArray("Value");
										// With PAGE_SIZE 10, a first page of 10 rows moves
										// sentPageNo to 2. If page 2 then returns 4 rows,
										// hasSentWaves becomes false and scroll paging stops.
										if(jsonArr.length() < PAGE_SIZE){
											hasSentWaves = false;
										}else{
											sentPageNo++;
										}
										parseWavesData(jsonArr, sentAl);
										sentAdpter.notifyDataSetChanged();
									}
								}else{
									// On a non-success status the list is left unchanged and only
									// an error dialog is shown.
									utility.showErrorDialog(statusCode);
								}
							} catch (Exception e) {
								// A malformed reply is logged and falls through to the cleanup
								// below, so the spinner, empty state and flags still reset.
								e.printStackTrace();
							}
						}
						
						if(sentRefreshView.isRefreshing()) stopRefresh(true);
						// The empty state is decided after every reply, including failures and a
						// null response.
						if(sentAl.isEmpty()){
							showNoWavesLayout(sentLv);
						}else{
							hideNoWavesLayout();
						}
						// Cleared before hideLoadingDialog because that method checks this flag.
						isSentLoading = false;
						hideLoadingDialog();
					}
				});
			}
		});
		// When offline, neither the thread nor the dialog starts.
		if(RestClient.isNetworkAvailable(getActivity(), utility)){
			isSentLoading = true;
			if(!isRefresh){
				showLoadingDialog();
			}
			thread.start();
		}else{
			isSentLoading = false;
		}
	}



	/**
	 * Same flow as getSentWaves but for received waves; it also drops the wave_never_received tag
	 * after a successful reply.
	 */
	public void getReceivedWaves(final boolean isRefresh){
		Thread thread = new Thread(new Runnable() {	
			@Override
			public void run() {
				RestClient client = new RestClient(getActivity());
				final String response = client.getWaves("false", false, receivePageNo, PAGE_SIZE);
				if(getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(response != null){
							try {
								JSONObject jsonObj = new JSONObject(response);
								int statusCode = jsonObj.getInt("StatusCode");
								if(statusCode == Utility.STATUS_SUCCESS){
									if(jsonObj.has("Data")){
										JSONObject dataObj = jsonObj.getJSONObject("Data");
										if(isRefresh){
											receivedAl.clear();
										}

										JSONArray jsonArr = dataObj.getJSONArray("Value");
										if(jsonArr.length() < PAGE_SIZE){
											hasReceivedWaves = false;
										}else{
											receivePageNo++;
										}

										parseWavesData(jsonArr, receivedAl);
										receivedAdapter.notifyDataSetChanged();
										
										// Runs after any successful reply carrying Data, even an
										// empty page.
										if(utility.isTagExists("wave_never_received")){
											utility.removeTagFromUrbanAirShip("wave_never_received");
										}
									}
								}else{
									utility.showErrorDialog(statusCode);	
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if(receiveRefreshView.isRefreshing()) stopRefresh(false);
						if(receivedAl.isEmpty()){
							showNoWavesLayout(receiveLv);
						}else{
							hideNoWavesLayout();		
						}
						isReceiveLoading = false;
						hideLoadingDialog();
					}
				});
			}
		});
		if(RestClient.isNetworkAvailable(getActivity(), utility)){
			isReceiveLoading = true;
			if(!isRefresh){
				showLoadingDialog();
			}
			thread.start();
		}else{
			isReceiveLoading = false;
		}
	}
	
	/**
	 * Copies only the listed keys that are present, so a missing field is absent from the map
	 * rather than empty. getString also turns numeric or boolean values into text.
	 */
	private void parseWavesData(JSONArray jsonArr, ArrayList<HashMap<String, String>> list){
		try {
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = jsonArr.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				if(obj.has("UserId"))
					map.put("UserId", obj.getString("UserId"));
				if(obj.has("UserName"))
					map.put("UserName", obj.getString("UserName"));
				if(obj.has("Picture"))
					map.put("Picture", obj.getString("Picture"));
				if(obj.has("Age"))
					map.put("Age", obj.getString("Age"));
				if(obj.has("Religion"))
					map.put("Religion", obj.getString("Religion"));
				if(obj.has("Rating"))
					map.put("Rating", obj.getString("Rating"));
				if(obj.has("IsViewed"))
					map.put("IsViewed", obj.getString("IsViewed"));
				if(obj.has("Height"))
					map.put("Height", obj.getString("Height"));
				if(obj.has("DateSent"))
					map.put("DateSent", obj.getString("DateSent"));
				// A bad element throws out of the loop: rows parsed before it stay in the list and
				// the rest of the page is dropped.
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The rating request ignores its reply and shows no dialog. Nothing is sent when offline.
	 */
	protected void rateProfile(final String rating,final String userId) {
		
		Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				RestClient client = new RestClient(getActivity());
				client.rateProfile(rating, userId);
			}
		});
		if(RestClient.isNetworkAvailable(getActivity(), utility)){
			thread.start();
		}
	}

	/**
	 * The reply is ignored. The loading dialog is shown while the request runs and hidden
	 * afterwards, subject to hideLoadingDialog's flag check.
	 */
	protected void sendWave(final String userId) {
		Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				RestClient client = new RestClient(getActivity());
				client.sendWave(userId);
				hideLoadingDialog();
			}
		});
		if(RestClient.isNetworkAvailable(getActivity(), utility)){
			showLoadingDialog();
			thread.start();
		}
	}

	private void showLoadingDialog() {
		loadingDialog.showLoadingDialog();
	}

	/**
	 * The dialog is shared by all loads. It is hidden only when neither the received nor the sent
	 * load is in flight, so one load finishing does not remove it while the other continues.
	 */
	private void hideLoadingDialog() {
		if(!isReceiveLoading && !isSentLoading){
			loadingDialog.hideLoadingDialog();
		}
	}

	/**
	 * Opens the panel in star-rating mode for the given row and stores it in curUserMap.
	 * getProfileDetails then fills in the ID icon and the existing rating.
	 */
	public void showRatingView(HashMap<String, String> curUserMap) {
		this.curUserMap = curUserMap;
		getProfileDetails(curUserMap.get("UserId"));
		// Animates in only when hidden, so re-targeting an open panel just swaps its contents.
		if(ratingView.getVisibility() != View.VISIBLE){
			new AnimationsClass(getActivity(), ratingView).slideInFromRight(View.VISIBLE);
		}
		((MainActivity)getActivity()).slidingMenu.setSlidingEnabled(false);
		((ImageView)wavesView.findViewById(R.id.waves_rate_iv)).setImageResource(0);
		ImageLoader.getInstance().displayImage(curUserMap.get("Picture"), (ImageView)wavesView.findViewById(R.id.waves_rate_iv));
		((TextView)wavesView.findViewById(R.id.waves_rate_name_tv)).setText(curUserMap.get("UserName")+", "+curUserMap.get("Age"));
		((RatingBar)wavesView.findViewById(R.id.waves_rate_rb)).setRating(0);
		// Hides the send-wave controls and shows the star controls, the opposite of
		// showSendWaveView.
		wavesView.findViewById(R.id.waves_rate_msg_tv).setVisibility(View.GONE);
		wavesView.findViewById(R.id.waves_rate_sendwave_button).setVisibility(View.GONE);
		wavesView.findViewById(R.id.waves_rate_back_button).setVisibility(View.GONE);
		wavesView.findViewById(R.id.waves_rate_latr_button).setVisibility(View.VISIBLE);
		wavesView.findViewById(R.id.waves_rate_star_layout).setVisibility(View.VISIBLE);
		ratingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens the same panel in send-wave confirmation mode. isWaveSent only changes the message and
	 * the button text; the send button calls sendWave either way.
	 */
	public void showSendWaveView(HashMap<String, String> curUserMap, boolean isWaveSent) {
		this.curUserMap = curUserMap;
		((MainActivity)getActivity()).slidingMenu.setSlidingEnabled(false);
		((ImageView)wavesView.findViewById(R.id.waves_rate_iv)).setImageResource(0);
		ImageLoader.getInstance().displayImage(curUserMap.get("Picture"), (ImageView)wavesView.findViewById(R.id.waves_rate_iv));
		((TextView)wavesView.findViewById(R.id.waves_rate_name_tv)).setText(curUserMap.get("UserName")+", "+curUserMap.get("Age"));
		
		if(!isWaveSent){
			((TextView)wavesView.findViewById(R.id.waves_rate_msg_tv)).setText("ARE YOU SURE YOU WANT\nTO SEND A LIKE");
			((Button)wavesView.findViewById(R.id.waves_rate_sendwave_button)).setText(getActivity().getString(R.string.send_wave));
		}else{
			((TextView)wavesView.findViewById(R.id.waves_rate_msg_tv)).setText("YOU HAVE SENT THEM A LIKE\nBEFORE");
			((Button)wavesView.findViewById(R.id.waves_rate_sendwave_button)).setText("SEND A LIKE AGAIN");
		}
		
		// Hides the star controls so the panel shows only the confirmation.
		wavesView.findViewById(R.id.waves_rate_star_layout).setVisibility(View.GONE);
		wavesView.findViewById(R.id.waves_rate_latr_button).setVisibility(View.GONE);
		wavesView.findViewById(R.id.waves_rate_msg_tv).setVisibility(View.VISIBLE);
		wavesView.findViewById(R.id.waves_rate_sendwave_button).setVisibility(View.VISIBLE);
		wavesView.findViewById(R.id.waves_rate_back_button).setVisibility(View.VISIBLE);
		
		if(ratingView.getVisibility() != View.VISIBLE){
			new AnimationsClass(getActivity(), ratingView).slideInFromRight(View.VISIBLE);
		}
	}


	/**
	 * Re-enables the sliding menu that both show methods disabled, then slides the panel out only
	 * when it is visible.
	 */
	public void hideRatingView() {
		((MainActivity)getActivity()).slidingMenu.setSlidingEnabled(true);
		if(ratingView.getVisibility() == View.VISIBLE){
			new AnimationsClass(getActivity(), ratingView).slideOutToRight(View.GONE);
		}
	}

	/**
	 * Returns true when the back press was used to close the panel, and false when the panel was
	 * already hidden.
	 */
	public boolean onBackPress() {
		if(ratingView.getVisibility() == View.VISIBLE){
			hideRatingView();
			return true;
		}
		return false;
	}
	
	/**
	 * Fetches the row's profile to set the ID icon and the rating bar. A missing Rating sets 0,
	 * and a value such as "4.5" shows four and a half stars. A parse error leaves both unchanged.
	 */
	public void getProfileDetails(final String userId){
		Thread thread = new Thread(new Runnable() {	
			@Override
			public void run() {
				RestClient client = new RestClient(getActivity());
				final String response = client.getProfileDetails(userId);
				if(getActivity() == null) return;
				
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(response != null){
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(response);
								int statusCode = jsonObj.getInt("StatusCode");
								if(statusCode == Utility.STATUS_SUCCESS){
									if(jsonObj.has("Data")){
										JSONObject dataObj = jsonObj.getJSONObject("Data");
										if(dataObj.has("IdCheck")){
											// The icon changes only when IdCheck is present;
											// otherwise the previous image stays.
											if(dataObj.getBoolean("IdCheck")){
												((ImageView)wavesView.findViewById(R.id.waves_rate_id_iv)).setImageResource(R.drawable.id);
											}else{
												((ImageView)wavesView.findViewById(R.id.waves_rate_id_iv)).setImageResource(R.drawable.no_id);
											}
										}
										if(dataObj.has("Rating")){
											((RatingBar)wavesView.findViewById(R.id.waves_rate_rb)).setRating(Float.parseFloat(dataObj.getString("Rating")));
										}else{
											((RatingBar)wavesView.findViewById(R.id.waves_rate_rb)).setRating(0);
										}
									}
								}else{
									utility.showErrorDialog(jsonObj.getInt("StatusCode"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Runs even when the response is null, so a failed lookup still lets the
						// dialog close.
						hideLoadingDialog();
					}
				});		
			}
		});
		// The thread is started first and the dialog is shown right after; when offline, neither
		// happens.
		if(RestClient.isNetworkAvailable(getActivity(), utility)){
			thread.start();
			showLoadingDialog();
		}
	}


	/**
	 * Resetting the page and the more-pages flag first makes the refresh request page 1 and
	 * re-enables scroll paging that an earlier short page had turned off.
	 */
	protected void startRefresh(boolean isSent) {
		if(isSent){
			sentPageNo = 1;
			hasSentWaves = true;
			getSentWaves(true);
		}else{
			receivePageNo = 1;
			hasReceivedWaves = true;
			getReceivedWaves(true);
		}
	}

	/**
	 * Stops the spinner of the sent or received layout only; the unmatched list stops its own in
	 * getUnmatchedWaves.
	 */
	protected void stopRefresh(boolean isSent) {
		if(isSent){
			sentRefreshView.setRefreshing(false);
		}else{
			receiveRefreshView.setRefreshing(false);
		}
	}
	
	/**
	 * The empty state is shown only when the given list is visible. A reply for a hidden list
	 * hides it instead.
	 */
	private void showNoWavesLayout(ListView listView) {
		if(listView.getVisibility() == View.VISIBLE){
			noWavesView.setVisibility(View.VISIBLE);
		}else{
			hideNoWavesLayout();
		}
	}
	
	private void hideNoWavesLayout(){
		noWavesView.setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports this fragment as the current screen each time it becomes visible.
		FirebaseUtils.setCurrentScreen(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Generic yes/cancel dialog. requestCode 1 sends a wave to curUserMap's user, and any other
	 * code only dismisses. Both buttons close the dialog.
	 */
	public void showConfirmationDialog(String message, String title, final int requestCode) {
		final Dialog alert = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		// A transparent window background lets the layout's own drawable show without the theme's
		// frame.
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alert.setContentView(R.layout.dialog_layout);
		((TextView)alert.findViewById(R.id.dialog_message_tv)).setText(message);
		((TextView)alert.findViewById(R.id.dialog_message_tv)).setTextColor(Color.parseColor("#000000"));
		alert.findViewById(R.id.dialog_button_div_tv).setVisibility(View.VISIBLE);
		alert.findViewById(R.id.dialog_cancel_button).setVisibility(View.VISIBLE);
		((Button)alert.findViewById(R.id.dialog_ok_button)).setText("YES");
		((Button)alert.findViewById(R.id.dialog_cancel_button)).setText("CANCEL");
		((TextView)alert.findViewById(R.id.dialog_title_tv)).setText(title);

		alert.findViewById(R.id.dialog_ok_button).setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				if (requestCode == 1 && curUserMap != null) {
					sendWave(curUserMap.get("UserId"));
				}

				alert.dismiss();
			}
		});

		alert.findViewById(R.id.dialog_cancel_button).setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				alert.dismiss();	
			}
		});
		alert.show();
		// Set after show() so the full-width size applies to the window that now exists.
		alert.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	////////////////////////////////////////////////////////////////
	//////////////////////////// View Events ///////////////////////
	////////////////////////////////////////////////////////////////
	private void initViews() {
		// These refer to the same views as sentButton and receiveButton in onCreateView, kept as
		// fields for the enable methods.
		btnSent = (Button) wavesView.findViewById(R.id.waves_sent_button);
		btnReceived = (Button) wavesView.findViewById(R.id.waves_receive_button);
		btnUnmatch = (Button) wavesView.findViewById(R.id.waves_unmatched_button);
		
		btnSent.setTypeface(Utility.helvetica_bold);
		btnReceived.setTypeface(Utility.helvetica_bold);
		btnUnmatch.setTypeface(Utility.helvetica_bold);
		
		
		mUnmatchRefreshLayout=(SwipeRefreshLayout) wavesView.findViewById(R.id.waves_unmatched_swipe_refresh_layout);
		mUnmatchListView=(ListView) wavesView.findViewById(R.id.waves_unmatched_listview);
		mUnmatchListView.setVisibility(View.GONE);
		mUnmatchedAl=new ArrayList<HashMap<String,String>>();
		// Built the same way as the other two lists, with its own backing list that is mutated in
		// place.
		mUnmatchAdapter=new WavesAdapter(mActivity, mUnmatchedAl, this);
		mUnmatchListView.setAdapter(mUnmatchAdapter);
		
		
		btnUnmatch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateClickedButtonUI(btnUnmatch);				
				getUnmatchedWaves(false);
			}
		});			
		mUnmatchListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Same end-of-list paging rule as the other lists, guarded by the unmatched flags.
				if(hasUnmatchWaves && mUnmatchListView.getVisibility() == View.VISIBLE){
					if(firstVisibleItem+visibleItemCount >= totalItemCount && ! isUnmatchLoading){
						isUnmatchLoading = true;
						getUnmatchedWaves(false);
					}
				}
			}
		});
		
		
		mUnmatchRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
		mUnmatchRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resets paging inline before reloading page 1, as startRefresh does for the other
				// two lists.
				mUnmatchPageNo=1;
				hasUnmatchWaves=true;
				getUnmatchedWaves(true);
			}
		});
	
	}
	
	/**
	 * Selects the tab by view id; any other id changes nothing.
	 */
	private void updateClickedButtonUI(Button btn){
		switch (btn.getId()) {
		case R.id.waves_sent_button:
			enableSentButton();
			break;
		case R.id.waves_receive_button:
			enableReceiveButton();
			break;
		case R.id.waves_unmatched_button:
			enableUnMatchButton();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Keeps the one-tab rule: only the sent list is visible, enabled and refreshable. Its rows and
	 * paging are reset so the next fetch starts on a clean page 1, and the press is recorded as an
	 * analytics hit.
	 */
	private void enableSentButton() {
		btnSent.setBackgroundResource(R.drawable.pink_button_bg);
		btnReceived.setBackgroundResource(R.drawable.light_grey_button_bg);
		btnUnmatch.setBackgroundResource(R.drawable.light_grey_button_bg);
		sentRefreshView.setEnabled(true);
		receiveRefreshView.setEnabled(false);
		mUnmatchRefreshLayout.setEnabled(false);
		sentLv.setVisibility(View.VISIBLE);
		receiveLv.setVisibility(View.GONE);
		mUnmatchListView.setVisibility(View.GONE);
		sentLv.setEnabled(true);
		receiveLv.setEnabled(false);
		mUnmatchListView.setEnabled(false);
		sentPageNo=1;
		hasSentWaves=true;
		// Old rows disappear right away rather than waiting for the reply.
		sentAl.clear();
		sentAdpter.notifyDataSetChanged();
		utility.generateHit("Press", "WavesSentButton");
	}

	/**
	 * Same reset as enableSentButton, applied to the received tab.
	 */
	private void enableReceiveButton() {
		btnSent.setBackgroundResource(R.drawable.light_grey_button_bg);
		btnReceived.setBackgroundResource(R.drawable.pink_button_bg);
		btnUnmatch.setBackgroundResource(R.drawable.light_grey_button_bg);
		sentRefreshView.setEnabled(false);
		receiveRefreshView.setEnabled(true);
		mUnmatchRefreshLayout.setEnabled(false);
		sentLv.setVisibility(View.GONE);
		receiveLv.setVisibility(View.VISIBLE);
		mUnmatchListView.setVisibility(View.GONE);
		sentLv.setEnabled(false);
		receiveLv.setEnabled(true);
		mUnmatchListView.setEnabled(false);
		receivePageNo=1;
		hasReceivedWaves=true;
		receivedAl.clear();
		receivedAdapter.notifyDataSetChanged();
		utility.generateHit("Press", "WavesReceivedButton");
	}
	
	/**
	 * Same reset as enableSentButton, applied to the unmatched tab.
	 */
	private void enableUnMatchButton() {
		btnSent.setBackgroundResource(R.drawable.light_grey_button_bg);
		btnReceived.setBackgroundResource(R.drawable.light_grey_button_bg);
		btnUnmatch.setBackgroundResource(R.drawable.pink_button_bg);
		sentRefreshView.setEnabled(false);
		receiveRefreshView.setEnabled(false);
		mUnmatchRefreshLayout.setEnabled(true);
		sentLv.setVisibility(View.GONE);
		receiveLv.setVisibility(View.GONE);
		mUnmatchListView.setVisibility(View.VISIBLE);
		sentLv.setEnabled(false);
		receiveLv.setEnabled(false);
		mUnmatchListView.setEnabled(true);
		mUnmatchPageNo=1;
		hasUnmatchWaves=true;
		mUnmatchedAl.clear();
		mUnmatchAdapter.notifyDataSetChanged();
		utility.generateHit("Press", "WavesUnmatchedButton");
	}
	
	
	
	/**
	 * Same flow as getReceivedWaves for the unmatched list, using its own page, flags and refresh
	 * layout.
	 */
	public void getUnmatchedWaves(final boolean isRefresh){
		Thread thread = new Thread(new Runnable() {	
			@Override
			public void run() {
				RestClient client = new RestClient(getActivity());
				final String response = client.getWaves("false", true, mUnmatchPageNo, PAGE_SIZE);
				if(getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(response != null){
							try {
								JSONObject jsonObj = new JSONObject(response);
								int statusCode = jsonObj.getInt("StatusCode");
								if(statusCode == Utility.STATUS_SUCCESS){
									if(jsonObj.has("Data")){
										JSONObject dataObj = jsonObj.getJSONObject("Data");
										if(isRefresh){
											mUnmatchedAl.clear();
										}

										JSONArray jsonArr = dataObj.getJSONArray("Value");
										// Same full-page rule: 10 rows advance mUnmatchPageNo, and
										// fewer stop paging.
										if(jsonArr.length() < PAGE_SIZE){
											hasUnmatchWaves = false;
										}else{
											mUnmatchPageNo++;
										}

										parseWavesData(jsonArr, mUnmatchedAl);
										mUnmatchAdapter.notifyDataSetChanged();
										
										// As in getReceivedWaves, the tag is removed after any
										// successful reply carrying Data.
										if(utility.isTagExists("wave_never_received")){
											utility.removeTagFromUrbanAirShip("wave_never_received");
										}
									}
								}else{
									utility.showErrorDialog(statusCode);	
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Stops this list's spinner directly, since stopRefresh only handles the
						// sent and received layouts.
						if(mUnmatchRefreshLayout.isRefreshing()) mUnmatchRefreshLayout.setRefreshing(false);
						if(mUnmatchedAl.isEmpty()){
							showNoWavesLayout(mUnmatchListView);
						}else{
							hideNoWavesLayout();		
						}
						// Cleared so the next end-of-list scroll can fetch again.
						isUnmatchLoading = false;
						hideLoadingDialog();
					}
				});
			}
		});
		// When offline, the flag is reset and neither the dialog nor the thread starts.
		if(RestClient.isNetworkAvailable(getActivity(), utility)){
			isUnmatchLoading = true;
			if(!isRefresh){
				showLoadingDialog();
			}
			thread.start();
		}else{
			isUnmatchLoading = false;
		}
	}
}
