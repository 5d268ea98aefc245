/*
 * Lets the user set a relationship status on a ComboSeekBar and a yes/no children choice on a
 * spinner, both prefilled from the shared Utility.userProfileMap. Saving copies both choices into
 * setProfileMap and sends it through RestClient on a background thread, then handles the reply on
 * the UI thread. On success the new values are written back to Utility.userProfileMap, and the
 * screen closes two seconds later. The click handler, the reply handler and the delayed closer
 * share the fields hasChildren and isSuccess, which tie these steps together.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.MeYouPreferences;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;
import com.infteh.comboseekbar.ComboSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

public class HelpScreen1Activity extends Activity {

    Utility util;
    LoadingDialog loadingDialog;
    /**
     * Request body for the save: "MaritalStatusId" and "HasChildren", filled in again on each Save
     * click.
     */
    HashMap<String, String> setProfileMap;

    Button btnSave;

    /**
     * Set by the reply handler and read by the delayed runnable in hideLoadingDialog to decide
     * whether to close.
     */
    boolean isSuccess = false;
    Spinner childernSpinner;
    String relationshipStatusId, hasChildren;

    private ComboSeekBar csbRelationShip;
    ArrayList<String> relationShipValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_scr1);

        loadingDialog = new LoadingDialog(this, (RelativeLayout) findViewById(R.id.help_scr1_root_layout));
        util = new Utility(this);

        setProfileMap = new HashMap<>();
        // Seeds the request with the stored status so the map already holds the key before the
        // first click.
        setProfileMap.put("MaritalStatusId",  Utility.userProfileMap.get("MaritalStatusId"));

        relationshipStatusId = Utility.userProfileMap.get("MaritalStatusId");

        childernSpinner = (Spinner) findViewById(R.id.children_spinner);
        String childernArr[] = new String[Utility.childrenMap.size()];
        int i = 0;
        // Spinner entries are ordered by their children-map key, so position 0 is the entry with
        // the lowest key; the save handler treats position 0 as "no children".
        TreeMap<String, String> sortedMap = new TreeMap<>(Utility.childrenMap);
        Iterator<String> iterator = sortedMap.keySet().iterator();
        while (iterator.hasNext()) {
            childernArr[i] = sortedMap.get(iterator.next());
            i++;
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, childernArr);

        childernSpinner.setAdapter(arrayAdapter);

        // If "HasChildren" is absent the resulting exception is caught and no selection is made,
        // leaving the spinner at its first entry.
        try {
            if (Utility.userProfileMap.get("HasChildren").equals("Yes")) {
                childernSpinner.setSelection(1);
            } else {
                childernSpinner.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnSave = (Button) findViewById(R.id.help_scr1_continue_button);
        btnSave.setTypeface(Utility.helvetica_bold);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (childernSpinner.getSelectedItemPosition() == 0) {
                    setProfileMap.put("HasChildren", "false");
                    hasChildren = "N0";
                } else {
                    setProfileMap.put("HasChildren", "true");
                    hasChildren = "Yes";
                }
                // Status ids start at 1 while seek bar positions start at 0, so position 2 is sent
                // as "3".
                setProfileMap.put("MaritalStatusId", String.valueOf(csbRelationShip.getSelected() + 1));

                setProfileDetailsCall();
            }
        });

        TextView ask = (TextView) findViewById(R.id.help_scr1_ask_tv);
        ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayout layout = (LinearLayout) findViewById(R.id.lay_csb_marital_status);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        relationShipValues = new ArrayList<>();
        TreeMap<String, String> sortedRelationShipMap = new TreeMap<String, String>(Utility.maritialstatusMap);
        // Key "0" is removed, so seek bar position n stands for the status with the (n+1)-th
        // remaining key.
        sortedRelationShipMap.remove("0");
        relationShipValues.addAll(sortedRelationShipMap.values());
        csbRelationShip = new ComboSeekBar(getApplicationContext());
        csbRelationShip.SetStyle(Color.parseColor("#EF2C58"), Color.parseColor("#B5B5B5"), Color.parseColor("#000000"), 25, false);
        csbRelationShip.setAdapter(relationShipValues);
        csbRelationShip.setLayoutParams(params);
        layout.addView(csbRelationShip);

        // The stored status must be a numeric string, or parseInt throws here; id 3 selects
        // position 2, and id 0 falls to the else branch and selects position 0.
        int rId = Integer.parseInt(relationshipStatusId);
        if (rId > 0) {
            csbRelationShip.setSelection(rId - 1);
        } else {
            csbRelationShip.setSelection(rId);
        }
    }

    private void setProfileDetailsCall() {
        Thread callThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; a null response is reported on the UI thread as a
                // generic error.
                final String response = new RestClient(HelpScreen1Activity.this).setRelationHistoryDetail(setProfileMap);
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
                                    // A success status code can still carry a Value ending in
                                    // "false", which is treated as a failed save.
                                    if (value.endsWith("false")) {
                                        util.showErrorDialog("Please try again.", "Relationship History could not be saved.");
                                        isSuccess = false;
                                    } else {
                                        isSuccess = true;

                                        Utility.userProfileMap.put("MaritalStatusId", String.valueOf(csbRelationShip.getSelected() + 1));
                                        Utility.userProfileMap.put("HasChildren", hasChildren);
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

                        hideLoadingDialog();
                    }
                });
            }
        });

        // With no network the thread is never started and the loading dialog is not shown.
        if (RestClient.isNetworkAvailable(HelpScreen1Activity.this, util)) {
            callThread.start();

            loadingDialog.showLoadingDialog();
        }
    }

    private void hideLoadingDialog() {
        // The Handler is created on the UI thread, since this is called from runOnUiThread, and
        // waits 2000 ms before hiding the dialog and, on success, closing the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hideLoadingDialog();

                if (isSuccess) {
                    finish();
                    overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
                }
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        MeYouPreferences pref = new MeYouPreferences(this);
        // Writes 0 to the overlay counter in preferences before leaving the screen.
        pref.updateOverlayCounter(0);

        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
    }
}
