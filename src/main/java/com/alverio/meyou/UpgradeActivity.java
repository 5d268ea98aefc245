/*
 * Shows an upgrade screen whose button opens BillingOptionActivity, with the header's menu and
 * search icons hidden and a back icon routed to onBackPressed, which closes the screen with a
 * slide-out animation. getProfileDetailsCall fetches the user's own profile on a worker thread,
 * then on the UI thread parses the JSON and copies its fields into the static maps on Utility. It
 * ends by hiding the loading dialog created in onCreate, so onCreate must have run first.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeActivity extends Activity
{

	Button btnUpgradeNow;
	LoadingDialog loadingDialog ;
	Utility util ;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade_fragment);

		// The dialog is attached to the layout's root RelativeLayout; getProfileDetailsCall hides
		// it once a response has been handled.
		loadingDialog = new LoadingDialog(UpgradeActivity.this,(RelativeLayout)findViewById(R.id.login_root_layout));

		util = new Utility(this);

		btnUpgradeNow = (Button)findViewById(R.id.btn_upgrade_now);

		btnUpgradeNow.setTypeface(Utility.helvetica_bold);

		btnUpgradeNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(UpgradeActivity.this,BillingOptionActivity.class));
			}
		});

		//hide menu and search image view
		findViewById(R.id.flick_menu_iv).setVisibility(View.INVISIBLE);
		findViewById(R.id.flick_search_iv).setVisibility(View.INVISIBLE);

		//back button in the custom header
		ImageView backIv = (ImageView)findViewById(R.id.upgrade_back_iv);
		backIv.setVisibility(View.VISIBLE);
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so the closing screen uses these enter and exit animations
		// instead of the default transition.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);

		super.onBackPressed();
	}

	private void getProfileDetailsCall()
	{
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() 
			{
				// The network call blocks this worker thread; only the handling of its result runs
				// on the UI thread, through runOnUiThread.
				final String response =  new RestClient(UpgradeActivity.this).getOwnProfileDetail();
				runOnUiThread(new Runnable() {

					@Override
					public void run() 
					{
						try 
						{
							if(response != null)
							{
								JSONObject jsonObject = new JSONObject(response);
								int statusCode = jsonObject.getInt("StatusCode");

								// Only status 100 takes the data path; any other code shows
								// StatusDesc in an error dialog when the response carries one.
								if(statusCode == 100)
								{
									if(jsonObject.has("Data"))
									{
										JSONObject data = jsonObject.getJSONObject("Data");
										Iterator<String> dataIntr = data.keys();

										while(dataIntr.hasNext())
										{
											String key = dataIntr.next();

											if(key.equalsIgnoreCase("Pictures"))
											{
												// The picture map is cleared first so pictures
												// missing from this response don't linger; each
												// entry is stored under "Picture" plus its Key, e.g.
												// Key "2" becomes "Picture2".
												Utility.userPicturesMap.clear(); 

												JSONArray jsonArray = data.getJSONArray("Pictures");

												for(int i=0;i<jsonArray.length();i++)
													Utility.userPicturesMap.put("Picture"+jsonArray.getJSONObject(i).getString("Key"), jsonArray.getJSONObject(i).getString("Value"));
											}
											else
											{
												// Every other field is merged into the shared
												// profile map as a string; keys absent from this
												// response keep their earlier values.
												Utility.userProfileMap.put(key, data.get(key).toString());
											}
										}
									}
								}
								else
								{
									if(jsonObject.has("StatusDesc"))
										util.showErrorDialog(jsonObject.getString("StatusDesc"),"Error");
								}
							}
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}

						// Placed after the try/catch, so the dialog is dismissed after a null
						// response or a parse failure as well.
						loadingDialog.hideLoadingDialog();
					}
				});
			}
		});


		// The request is started only when RestClient reports a network connection.
		if(RestClient.isNetworkAvailable(this, util))
			thread.start();
	}

}
