/*
 * Shows the user's country preferences as checkbox-style labels, two per row, backed by the shared
 * static map Utility.userCountryPref. On create it fetches the preferences on a background thread,
 * copies each key of the response's Data object except UserId into that map on the UI thread, then
 * builds the rows from the map. Tapping a label flips its map value between the strings "true" and
 * "false" and swaps the checkbox icon. Save sends the preference request on another thread, and
 * the isSuccess flag it sets tells the delayed dialog hide whether to close the screen.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CountryPreferenceActivity extends Activity {

    ImageView imgBack;
    TextView btnSave;

    LoadingDialog loadingDialog;
    Utility util;
    LinearLayout layFlow;
    /**
     * Set only by the save response handler and read by hideLoadingDialog, where true makes the
     * screen finish after the dialog closes.
     */
    boolean isSuccess=false;
    ArrayList<String> selectedCountryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Slide-in entry animation, paired with the slide-out used on back and in onPause.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
        setContentView(R.layout.activity_country_preference);
        loadingDialog=new LoadingDialog(CountryPreferenceActivity.this, (RelativeLayout) findViewById(R.id.login_root_layout));
        util=new Utility(CountryPreferenceActivity.this);
        selectedCountryList=new ArrayList<>();
        layFlow=(LinearLayout)findViewById(R.id.lay_flow);
        imgBack=(ImageView)findViewById(R.id.flick_menu_iv);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
            }
        });

        findViewById(R.id.flick_search_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                util.generateHit("Press", "TopBarFlickSearchIcon");
                Intent intent= new Intent(CountryPreferenceActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);



            }
        });
        btnSave=(TextView)findViewById(R.id.save);
        btnSave.setTypeface(Utility.helvetica_bold);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Selected Countries",selectedCountryList.toString());
                saveUserCountryPrefCall();
            }
        });
        // The load starts at once; the rows are built only after its response is handled, or
        // straight away when there is no network.
        getCountryPreference();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, not only on finish, so leaving the screen by any route uses the
        // slide-out animation.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
    }

    private void showLoadingDialog(){
        loadingDialog.showLoadingDialog();
    }

    private void hideLoadingDialog(){
        // The dialog is hidden 500 ms later rather than at once; after a successful save the same
        // delayed step also finishes the activity.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadingDialog.hideLoadingDialog();
                if(isSuccess){
                    finish();
                }

            }
        }, 500);
    }


    private void saveUserCountryPrefCall () {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs on this worker thread, and its result is handed to
                // runOnUiThread because dialogs and views may only be touched on the UI thread.
                final String response = new RestClient(CountryPreferenceActivity.this).setUserCountryPreference();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(response);
                                int statusCode = jsonObject.getInt("StatusCode");
                                if (statusCode == Utility.STATUS_SUCCESS) {

                                    // A success status code alone is not enough: if Data.Value, as
                                    // a string, ends with "false", the change is reported as
                                    // failed and the screen stays open.
                                    if(((JSONObject)jsonObject.get("Data")).get("Value").toString().endsWith("false")){
                                        util.showErrorDialog("Please try again.","Country preference could not be changed.");
                                        isSuccess=false;
                                    }else{
                                        isSuccess=true;
                                    }

                                } else {
                                    // Any other status code is passed to the shared code-based
                                    // error dialog.
                                    util.showErrorDialog(statusCode);
                                    isSuccess=false;
                                }
                            } else {
                                util.showErrorDialog("Please try again.","Error");
                                isSuccess=false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            util.showErrorDialog("Please try again.","Error");
                            isSuccess=false;
                        }
                        // Every branch above reaches this call, so the loading dialog is dismissed
                        // even after an error, and only the isSuccess true branch closes the
                        // screen.
                        hideLoadingDialog();
                    }
                });
            }
        });
        if (RestClient.isNetworkAvailable(CountryPreferenceActivity.this, util)) {
            // The thread starts before the dialog is shown, but its result is posted to the UI
            // thread, which is busy in this click handler until it returns, so the dialog is shown
            // before it can be hidden.
            thread.start();
            showLoadingDialog();

        }
    }


    /**
     * Builds a one-button dialog from dialog_layout with a transparent window background, black
     * message text and the given header; OK only dismisses it.
     */
    public void showErrorDialog(String message,String header) {
        final AlertDialog alert = new AlertDialog.Builder(
                CountryPreferenceActivity.this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar).create();

        alert.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_layout, null);

        TextView dialogMessage= (TextView) view.findViewById(R.id.dialog_message_tv);

        dialogMessage.setText(message);

        dialogMessage.setTextColor(Color.parseColor("#000000"));

        ((TextView) view.findViewById(R.id.dialog_title_tv)).setText(header);
        view.findViewById(R.id.dialog_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        alert.setView(view);
        alert.show();
        // Sizing is set after show() so that the wrap-content size applies to the window that is
        // actually shown.
        alert.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setCountryTextViews() {

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This first inflated row is replaced on the first pass of the loop, because i starts
            // at 0.
            View view = inflater.inflate(R.layout.religion_checkbox_item_layout, null);
            int i = 0;
            // Two countries per row: a new row layout is inflated and added for every even index
            for (Map.Entry<String, String> entry : Utility.userCountryPref.entrySet()) {
                String key = entry.getKey();
                boolean updateView = false;
                if (i % 2 == 0) {
                    view = inflater.inflate(R.layout.religion_checkbox_item_layout, null);
                    // Resetting i keeps it in the range 0 to 1: entries 1, 2, 3 see i = 0, 1, 2,
                    // so entries 1 and 3 start new rows and entry 2 fills the second slot of the
                    // first row.
                    i = 0;
                    updateView = true;
                }
                TextView countryName;
                // The first label is used while it is still hidden; once it has been made visible,
                // the second label takes the next entry.
                if (view.findViewById(R.id.religion_item_tv1).getVisibility() != View.VISIBLE) {
                    countryName = (TextView) view.findViewById(R.id.religion_item_tv1);
                } else {
                    countryName = (TextView) view.findViewById(R.id.religion_item_tv2);
                }
                countryName.setVisibility(View.VISIBLE);

                // Only the displayed text is spaced, e.g. "SouthAmerica" shows as "South America",
                // while the tag keeps the raw key for map lookups.
                countryName.setText(key.contains("America") ? key.replace("America"," America") : key);

                countryName.setTag(key);

                if (Utility.userCountryPref.get(key).equals("true")) {
                    countryName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_checked), null, null, null);
                } else {
                    countryName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox), null, null, null);
                }

                countryName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView country_item = (TextView) v;
                        String key=country_item.getTag().toString();
                        // The key comes from the tag, so the toggle updates the same map entry the
                        // label was built from; the map holds the strings "true" and "false".
                        if (Utility.userCountryPref.get(key).equals("true")) {
                            country_item.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox), null, null, null);
                            Utility.userCountryPref.put(key,"false");
                        } else {
                            country_item.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_checked), null, null, null);
                            Utility.userCountryPref.put(key,"true");
                        }

                    }
                });

                // Only a newly inflated row is added; the second label of a row is filled in on a
                // row that is already attached.
                if (updateView)
                    layFlow.addView(view);

                i++;
            }
        } catch (Exception e) {
            // An exception stops building the remaining rows, while rows added before it stay on
            // screen.
            e.printStackTrace();
        }
    }

    private void getCountryPreference() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = new RestClient(CountryPreferenceActivity.this).getUserCountryPreference();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(response);
                                int statusCode = jsonObject.getInt("StatusCode");
                                if (statusCode == Utility.STATUS_SUCCESS) {

                                    JSONObject object=(JSONObject)jsonObject.get("Data");
                                    Iterator<String> iterator=object.keys();
                                    while(iterator.hasNext()){
                                        String key=iterator.next();
                                        // UserId is skipped so that it is not shown as a country.
                                        if(key.equals("UserId")){
                                            continue;
                                        }
                                        // Values are stored as strings, so a JSON boolean true
                                        // becomes "true", matching the equals("true") checks used
                                        // when building and toggling labels.
                                        Utility.userCountryPref.put(key,object.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hideLoadingDialog();
                        // Rows are built even when the request failed, from whatever the static
                        // map already holds, which may include entries from an earlier load.
                        setCountryTextViews();
                    }
                });
            }
        });
        // Without a network no loading dialog is shown, and the rows are built from the map as
        // after a failed request.
        if (RestClient.isNetworkAvailable(CountryPreferenceActivity.this, util)) {

            // Here the dialog is shown before the thread starts; the response handler hides it
            // after the same 500 ms delay.
            loadingDialog.showLoadingDialog();
            thread.start();

        } else {
            setCountryTextViews();
        }
    }
}
