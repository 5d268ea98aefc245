/*
 * Lets the user edit partner preferences: an age range on a RangeSeekBar from 18 to 60, a set of
 * religions shown as two-per-row checkbox-style TextViews, and a free-text personality
 * description. All three start from values in Utility.userProfileMap, and the religion set is
 * parsed from a JSON string into religionMap. Saving requires non-empty text, packs everything
 * into aboutPartnerObj and sends it through RestClient on a background thread. On a successful
 * reply the same values are written back to Utility.userProfileMap and the screen finishes; on any
 * error a dialog is shown and the screen stays open.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.MeYouPreferences;
import com.alverio.meyou.utils.RangeSeekBar;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpScreen3Activity extends Activity {

    Utility util;
    LoadingDialog loadingDialog;

    /**
     * Kept as strings; they start as the stored profile values and are replaced only when the user
     * moves the range bar.
     */
    String partnerAgeFrom, partnerAgeTo;
    /**
     * Selected religions as id to name; the save sends this map, and the toggle handlers edit it.
     */
    HashMap<String, String> religionMap;
    EditText aboutEt;
    Button btnSave;

    JSONObject aboutPartnerObj, jsonPartnerReligion;
    LinearLayout religion_flow;

    boolean isSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_scr3);

        loadingDialog = new LoadingDialog(this, (RelativeLayout) findViewById(R.id.help_scr3_root_layout));
        util = new Utility(this);
        // Created once and reused, so each save overwrites the same four keys instead of adding
        // new ones.
        aboutPartnerObj = new JSONObject();

        aboutEt = (EditText) findViewById(R.id.lil_about_partner_et);
        aboutEt.setText(Utility.userProfileMap.get("PartnerPersonality"));
        aboutEt.setTypeface(Utility.helvetica_regular);

        btnSave = (Button) findViewById(R.id.help_scr3_continue_button);
        btnSave.setTypeface(Utility.helvetica_bold);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (aboutEt.getText().toString().trim().isEmpty()) {
                    util.showErrorDialog("Invalid information. Please review and try again.", "Missing Information");
                } else {
                    // Key "0" is dropped only when other religions are also selected: {"0", "4"}
                    // becomes {"4"}, while {"0"} alone is kept and sent.
                    if (religionMap.size() > 1) {
                        if (religionMap.containsKey("0")) {
                            religionMap.remove("0");
                        }
                    }

                    try {
                        JSONObject pReligionObj = new JSONObject();
                        // The religion set is sent as a JSON object keyed by id, the same shape
                        // parsed from the profile at 301.
                        for (Map.Entry<String, String> entry : religionMap.entrySet()) {
                            pReligionObj.put(entry.getKey(), entry.getValue());
                        }

                        aboutPartnerObj.put("PartnerAgeFrom", partnerAgeFrom);
                        aboutPartnerObj.put("PartnerAgeTo", partnerAgeTo);
                        aboutPartnerObj.put("PartnerReligion", pReligionObj);
                        aboutPartnerObj.put("PartnerPersonality", aboutEt.getText().toString().trim());

                        updateAboutPartnerCall();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        religion_flow = (LinearLayout) findViewById(R.id.lay_religion_flow);


        religionMap = new HashMap<>();
        partnerAgeFrom = Utility.userProfileMap.get("PartnerAgeFrom");
        partnerAgeTo = Utility.userProfileMap.get("PartnerAgeTo");

        try {
            // A malformed stored string is caught here and leaves religionMap empty, so every
            // checkbox starts unchecked.
            jsonPartnerReligion = new JSONObject(Utility.userProfileMap.get("PartnerReligion").toString());

            Iterator<String> keys = jsonPartnerReligion.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                religionMap.put(key, jsonPartnerReligion.get(key).toString());
            }
        } catch (JSONException e) {
            jsonPartnerReligion = null;
            e.printStackTrace();
        }

        TextView ask = (TextView) findViewById(R.id.help_scr3_ask_tv);
        ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Bounds are 18 and 60; the listener fires only on user changes, so without one the stored
        // ages are sent unchanged.
        RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<Integer>(18, 60, this);

        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                Log.i("Range", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);

                partnerAgeFrom = String.valueOf(minValue);
                partnerAgeTo = String.valueOf(maxValue);
            }
        });

        ViewGroup layout = (ViewGroup) findViewById(R.id.lay_csb_age_range);
        layout.addView(rangeSeekBar);

        // The stored ages must be numeric strings, since parseInt throws otherwise and is not
        // caught here.
        rangeSeekBar.setSelectedMinValue(Integer.parseInt(partnerAgeFrom));
        rangeSeekBar.setSelectedMaxValue(Integer.parseInt(partnerAgeTo));

        setReligionTextViews();
    }

    /**
     * Builds one row per pair of religions, sorted by id, and marks each one that is already in
     * religionMap as checked.
     */
    public void setReligionTextViews() {
        try {
            int i = 0;

            boolean layoutChanged = false;

            LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            View view = inflater.inflate(R.layout.religion_checkbox_item_layout, null);

            TreeMap<String, String> sortedMap = new TreeMap<>(Utility.religionMap);

            Iterator maps = sortedMap.entrySet().iterator();

            while (maps.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry) maps.next();
                String key = pair.getKey();

                // Two religions per row: a new row is inflated on every even index
                if (i % 2 == 0) {
                    layoutChanged = true;
                    view = inflater.inflate(R.layout.religion_checkbox_item_layout, null);
                    // Resetting i keeps it alternating 0, 1, 0, 1; for entries A, B, C, A opens
                    // row one, B joins it, and C opens row two.
                    i = 0;
                } else {
                    layoutChanged = false;
                }

                TextView tv;

                // The first slot is used until it has been made visible, so the second item of a
                // row goes into the second slot.
                if (view.findViewById(R.id.religion_item_tv1).getVisibility() != View.VISIBLE) {
                    tv = (TextView) view.findViewById(R.id.religion_item_tv1);
                } else {
                    tv = (TextView) view.findViewById(R.id.religion_item_tv2);
                }

                tv.setVisibility(View.VISIBLE);


                tv.setText(Utility.religionMap.get(key));

                // The religion id is stored on the view so the shared click handler can find its
                // entry in both maps.
                tv.setTag(key);

                if (religionMap.containsKey(key)) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_checked), null, null, null);
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox), null, null, null);
                }

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView v = (TextView) view;
                        String key = v.getTag().toString();

                        // The check is made by religion name rather than id: if the name is
                        // selected, the box is cleared and the id removed; otherwise the box is
                        // checked and the id added with its name.
                        if (religionMap.containsValue(Utility.religionMap.get(key))) {
                            v.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox), null, null, null);
                            religionMap.remove(key);
                        } else {
                            v.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_checked), null, null, null);
                            religionMap.put(key, Utility.religionMap.get(key));
                        }
                    }
                });

                // Only a newly inflated row is attached; the second item goes into the row that is
                // already on screen.
                if (layoutChanged) {
                    religion_flow.addView(view);
                }

                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAboutPartnerCall() {
        Thread callThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the UI thread, and only the parsing and dialogs are
                // moved back onto it.
                final String response = new RestClient(HelpScreen3Activity.this).updateAboutPartner(aboutPartnerObj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject responseObj = new JSONObject(response);
                                int statusCode = responseObj.getInt("StatusCode");
                                if (statusCode == Utility.STATUS_SUCCESS) {
                                    JSONObject dataObject = (JSONObject) responseObj.get("Data");
                                    String value = dataObject.get("Value").toString();
                                    // A success status code whose Value ends in "false" still
                                    // counts as a failed save.
                                    if (value.endsWith("false")) {
                                        util.showErrorDialog("Please try again.", "About Partner could not be changed.");
                                        isSuccess = false;
                                    } else {
                                        isSuccess = true;

                                        Utility.userProfileMap.put("PartnerAgeFrom", partnerAgeFrom);
                                        Utility.userProfileMap.put("PartnerAgeTo", partnerAgeTo);
                                        // The map is stored as a JSON string, the same form that
                                        // onCreate parses when the screen is opened again.
                                        Utility.userProfileMap.put("PartnerReligion", new JSONObject(religionMap).toString());
                                        Utility.userProfileMap.put("PartnerPersonality", aboutEt.getText().toString().trim());

                                        finish();
                                        overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
                                    }
                                } else {
                                    util.showErrorDialog(statusCode);
                                    isSuccess = false;
                                }
                            } else {
                                util.showErrorDialog("Please try again.", "Error");
                                isSuccess = false;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            util.showErrorDialog("Please try again.", "Error");
                            isSuccess = false;
                        }

                        // After an error dialog the screen stays open, so the edits can be saved again.
                        hideLoadingDialog();
                        if (isSuccess)
                            finish();
                    }
                });
            }
        });

        // With no network nothing is sent and no loading dialog appears, so the user can tap Save
        // again.
        if (RestClient.isNetworkAvailable(HelpScreen3Activity.this, util)) {
            callThread.start();

            loadingDialog.showLoadingDialog();
        }
    }

    /**
     * The loading dialog is hidden after the save's answer, whatever it is.
     */
    private void hideLoadingDialog() {
        loadingDialog.hideLoadingDialog();
    }

    @Override
    public void onBackPressed() {
        MeYouPreferences pref = new MeYouPreferences(this);
        // Writes 21 to the overlay counter in preferences before closing the screen.
        pref.updateOverlayCounter(21);

        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
    }
}
