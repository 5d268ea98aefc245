/*
 * Lists the users who viewed the current user. onCreateView builds the screen and starts
 * getWhoViewedMeCall right away. That call fetches the list on a background thread, and back on
 * the UI thread it turns each entry of "Data" into a Person appended to personArrayList. A
 * PersonAdapter over that same list is then set on the ListView, and tapping a row opens
 * ProfileActivity with that person's id. An empty list shows a no-data layout whose button calls
 * MainActivity.loadFragment, and failures show an error dialog.
 */
package com.alverio.meyou.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alverio.meyou.MainActivity;
import com.alverio.meyou.ProfileActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.adapters.PersonAdapter;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.Person;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Class is used to display the users who viewed the current user.
 */
public class WhoViewedMeFragment extends Fragment implements View.OnClickListener {

	View whoViewedMeView;

	PersonAdapter personAdapter;

	LoadingDialog loadingDialog;

	/** Users who viewed the current user */
	ArrayList<Person> personArrayList;

	Utility util;
	ListView whoViewedMeList;
	boolean isSuccess = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		whoViewedMeView = inflater.inflate(
				R.layout.activity_who_viewed_me_fragment, null);

		// The null listener makes the root clickable so touches stop here.
		whoViewedMeView.setOnClickListener(null);

		loadingDialog = new LoadingDialog(getActivity(),
				(RelativeLayout) whoViewedMeView
						.findViewById(R.id.whos_viewed_me_root_layout));

		util = new Utility(getActivity());

		ImageView flickMenuIV = (ImageView) whoViewedMeView
				.findViewById(R.id.flick_menu_iv);
		flickMenuIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity) getActivity()).slidingMenu.toggle();
			}
		});
		ImageView flickSearchIV = (ImageView) whoViewedMeView
				.findViewById(R.id.flick_search_iv);
		flickSearchIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				util.generateHit("Press", "TopBarFlickSearchIcon");

				((MainActivity) getActivity()).loadFragment(5);
			}
		});

		// The list is created before the fetch starts so the UI-thread callback can append to it.
		// Row positions match its indices because the adapter is built over this same list.
		personArrayList = new ArrayList<Person>();

		whoViewedMeList = (ListView) whoViewedMeView
				.findViewById(R.id.list_who_viewed_me);
		whoViewedMeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				// pos indexes personArrayList directly, and that person's id is passed as the
				// "userId" extra.
				startActivity(new Intent(getActivity(), ProfileActivity.class)
						.putExtra("userId", personArrayList.get(pos).personId));
				// The new activity slides in from the bottom while the current one holds still.
				getActivity().overridePendingTransition(
						R.anim.slide_in_from_bottom, R.anim.hold);
			}
		});

		getWhoViewedMeCall();

		return whoViewedMeView;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Hides the loading dialog after a short delay.
	 * */
	private void hideLoadingDialog() {
		// The Handler is created on the calling thread, which here is the UI thread through
		// runOnUiThread, so the overlay is hidden on the main thread 2000 ms after the list is
		// filled.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadingDialog.hideLoadingDialog();
			}
		}, 2000);

	}

	/**
	 * This method implemented to call Web service method for the users who
	 * viewed the current user.
	 * */
	private void getWhoViewedMeCall() {
		// The request runs off the UI thread, and the results are handed back through
		// runOnUiThread.
		Thread networkThread = new Thread(new Runnable() {

			String response;

			@Override
			public void run() {

				RestClient restClient = new RestClient(getActivity());
				response = restClient.getWhoViewedMe();

				// If the fragment was detached during the request, getActivity() is null and
				// nothing further runs.
				if (getActivity() == null) {
					return;
				}

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (response != null) {
								JSONObject jObjectResponse = new JSONObject(
										response);
								int StatusCode = jObjectResponse
										.getInt("StatusCode");
								if (StatusCode == Utility.STATUS_SUCCESS) {
									// The cast requires "Data" to be a JSON array; any other type
									// throws, and the catch below shows a retry dialog.
									JSONArray jsonarrayData = (JSONArray) jObjectResponse
											.get("Data");
									if (jsonarrayData.length() > 0) {
										for (int i = 0; i < jsonarrayData
												.length(); i++) {
											JSONObject jsonUserData = (JSONObject) jsonarrayData
													.get(i);

											Person person = new Person();
											// Each field is read with get(), which throws if its
											// key is missing. The throw ends the loop early, but
											// persons added before it stay in the list.
											person.personId = jsonUserData.get(
													"UserId").toString();
											person.personName = jsonUserData
													.get("UserName").toString();
											person.personAge = jsonUserData
													.get("Age").toString();
											person.personReligion = jsonUserData
													.get("ReligionDesc")
													.toString();
											person.personIdCheck = jsonUserData
													.get("IdCheck").toString();
											// Records the person's position in the response array.
											person.index=i;

											JSONArray jsonArrayImage = (JSONArray) jsonUserData
													.get("Pictures");

											// The first picture is taken as the profile picture.
											// An empty Pictures array leaves it null.
											JSONObject jsonPersonImage = jsonArrayImage
													.optJSONObject(0);
											if (jsonPersonImage != null)
												person.personProfilePicURL = jsonPersonImage
														.get("Value").toString();

											personArrayList.add(person);
										}
									}
								} else {
									// failure message shown
									util.showErrorDialog(StatusCode);
									// Each failure path clears isSuccess but still falls through
									// to building the adapter.
									isSuccess = false;
								}
							} else {
								// A null response from RestClient is reported as a generic retry
								// error.
								util.showErrorDialog("Please try again.",
										"Error");
								isSuccess = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
							util.showErrorDialog("Please try again.", "Error");
							isSuccess = false;
						}
						
						// The adapter is rebuilt after every outcome, so a failed call shows
						// whatever was parsed before the error, which may be nothing.
						personAdapter = new PersonAdapter(getActivity(),personArrayList);
						whoViewedMeList.setAdapter(personAdapter);

						// The no-data layout appears both for a successful empty result and for
						// any failure that added no one.
						if (personArrayList.isEmpty()) {
							showNoDataLayout();
						}
						hideLoadingDialog();
					}

				});
			}
		});

		// The overlay is shown only when the request actually starts, so with no network neither
		// happens and the list gets no adapter.
		if (RestClient.isNetworkAvailable(getActivity(),util)) {
			networkThread.start();
			loadingDialog.showLoadingDialog();
		}
	}

	private void showNoDataLayout() {
		// The no-data layout is made clickable with a null listener so taps on it do not reach the
		// list underneath.
		whoViewedMeView.findViewById(R.id.who_view_nodata_layout)
				.setVisibility(View.VISIBLE);
		whoViewedMeView.findViewById(R.id.who_view_nodata_layout)
				.setOnClickListener(null);
		// Wires the no-data button to MainActivity.loadFragment, the same call the search icon
		// makes.
		whoViewedMeView.findViewById(R.id.who_view_btn_start_swiping).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MainActivity) getActivity()).loadFragment(5);
			}
		});
		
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
