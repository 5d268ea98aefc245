/*
 * Lets the user edit ideal-partner preferences (an age range, a set of religions and a hidden
 * free-text description) and sends them to the server. onViewCreated seeds the fields
 * partnerAgeFrom, partnerAgeTo and religionMap from the shared Utility.userProfileMap, falling
 * back to UserPreferences for ages and to a GetReligions fetch for religions. The range seek bar
 * and the religion checkboxes then mutate those same fields in place. Save builds aboutPartnerObj
 * from them and calls updateAboutPartnerCall, which posts on a worker thread, writes the values
 * back into userProfileMap on success and pops the back stack.
 */
package com.alverio.meyou.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.meyou.MainActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.customviews.AppCheckBox;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RangeSeekBar;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.UserPreferences;
import com.alverio.meyou.utils.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdealPartnerFragment extends Fragment {

    private Activity mActivity;

    private LinearLayout mReligionLayout;
    private UserPreferences mPreferences;

    EditText aboutEt;
    TextView btnSave;
    TextView lil_about_partner_lbl;
    LoadingDialog loadingDialog;
    Utility util;
    /**
     * Request body for the save call; created once per view and overwritten key by key on each
     * save.
     */
    JSONObject aboutPartnerObj;
    JSONObject jsonPartnerReligion;
    /**
     * Age bounds kept as strings because they are copied straight into the profile map and the
     * request JSON; they must parse as integers when the seek bar is initialised.
     */
    String partnerAgeFrom;
    String partnerAgeTo;
    /**
     * Currently selected religions, keyed by the same ids as Utility.religionMap, with the display
     * name as value; the checkbox listeners and the save handler both read and write it.
     */
    HashMap<String, String> religionMap;
    /**
     * Set only inside the UI-thread callback of updateAboutPartnerCall and read right after in
     * that same callback.
     */
    boolean isSuccess=false;
    /**
     * Last accepted seek bar values, used to snap back when a drag would make the range narrower
     * than five years.
     */
    int preMaxValue = 0;
    int preMinValue = 0;

    ImageView imgBack;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ideal_partner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mActivity = getActivity();
        // The loading overlay is anchored to a RelativeLayout inside this fragment's layout, so it
        // covers only this screen.
        loadingDialog=new LoadingDialog(mActivity, (RelativeLayout)mRootView.findViewById(R.id.login_root_layout));
        mPreferences = new UserPreferences(mActivity);
        util=new Utility(mActivity);
        aboutPartnerObj=new JSONObject();

        aboutEt = (EditText)mRootView.findViewById(R.id.lil_about_partner_et);
        // userProfileMap is a static cache shared across screens, so the text reflects the last
        // successful save in this process.
        aboutEt.setText(Utility.userProfileMap.get("PartnerPersonality"));
        aboutEt.setTypeface(Utility.helvetica_regular);

        // Label and field are hidden, but the field's trimmed text is still sent as
        // PartnerPersonality on save.
        mRootView.findViewById(R.id.lil_about_partner_tv).setVisibility(View.GONE);
        mRootView.findViewById(R.id.lil_about_partner_et).setVisibility(View.GONE);

        mReligionLayout = (LinearLayout) mRootView.findViewById(R.id.lay_religion_flow);

        String religionJson=Utility.userProfileMap.get("PartnerReligion");
        religionMap=new HashMap<>();
        // With no stored selection, the checkbox list is first built empty at the end of this
        // method and rebuilt once GetReligions fills religionMap.
        if (religionJson == null) {
            new GetReligions().execute();
        } else {
            Iterator<String> keys;
            try {
                // The stored value is a JSON object of id to name, written in that form by the
                // success branch of the save callback.
                jsonPartnerReligion = new JSONObject(religionJson);
                keys = jsonPartnerReligion.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    religionMap.put(key, jsonPartnerReligion.get(key).toString());
                }
            } catch (Exception e) {
                // A parse failure leaves religionMap with whatever entries were copied before it,
                // so save may then reject the form as missing a religion.
                jsonPartnerReligion = null;
                e.printStackTrace();
            }
        }


        aboutEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The hint is cleared while focused so it never sits behind the cursor.
                if (!hasFocus)
                    aboutEt.setHint("A few words about your partner");
                else
                    aboutEt.setHint("");
            }
        });

        imgBack=(ImageView)mRootView.findViewById(R.id.flick_menu_iv);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).slidingMenu.toggle();
            }
        });

        btnSave=(TextView)mRootView.findViewById(R.id.save);
        btnSave.setTypeface(Utility.helvetica_bold);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the religion selection is validated; both labels are reset to the normal
                // grey first so an earlier red mark is cleared.
                boolean valid=true;
                ((TextView)mRootView.findViewById(R.id.lil_about_partner_tv)).setTextColor(Color.parseColor("#4e4e4e"));
                ((TextView)mRootView.findViewById(R.id.abt_prtnr_religion_label_tv)).setTextColor(Color.parseColor("#4e4e4e"));

                if(religionMap.isEmpty()) {
                    ((TextView)mRootView.findViewById(R.id.abt_prtnr_religion_label_tv)).setTextColor(Color.RED);
                    valid = false;
                    }

                if(!valid)
                    util.showErrorDialog("Invalid information. Please review and try again.","Missing Information");
                else {
                    // Key "0" is dropped only when something else is also selected; for example
                    // {"0", "3"} is sent as {"3"}, while {"0"} alone is kept.
                    if (religionMap.size() > 1 && religionMap.containsKey("0"))
                        religionMap.remove("0");
                    try {
                        JSONObject religions = new JSONObject();
                        for (Map.Entry<String, String> entry : religionMap.entrySet()) {
                            religions.put(entry.getKey(), entry.getValue());
                        }
                        // The ages come from the listener's last accepted values, or the loaded
                        // ones if the bar was never moved.
                        aboutPartnerObj.put("PartnerAgeFrom", partnerAgeFrom);
                        aboutPartnerObj.put("PartnerAgeTo", partnerAgeTo);
                        aboutPartnerObj.put("PartnerReligion", religions);
                        aboutPartnerObj.put("PartnerPersonality", aboutEt.getText().toString().trim());


                        updateAboutPartnerCall();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mRootView.findViewById(R.id.flick_search_iv).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.flick_search_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the tap through Utility before switching MainActivity to its fragment 5.
                util.generateHit("Press", "TopBarFlickSearchIcon");
                ((MainActivity) getActivity()).loadFragment(5);
            }
        });
        lil_about_partner_lbl = (TextView)mRootView.findViewById(R.id.lil_about_partner_tv);

        RangeSeekBar<Integer> rangeSeekBar;
        // Both bounds fall back together to preferences when either is missing, so a half-stored
        // range is never mixed with defaults.
        partnerAgeFrom=Utility.userProfileMap.get("PartnerAgeFrom");
        partnerAgeTo=Utility.userProfileMap.get("PartnerAgeTo");
        try{
            if(partnerAgeFrom==null || partnerAgeTo==null)
            {
                partnerAgeFrom=String.valueOf(mPreferences.getAgeFrom());
                partnerAgeTo=String.valueOf(mPreferences.getAgeTo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bar's absolute bounds are 18 to 60; the stored range is applied afterwards.
        rangeSeekBar = new RangeSeekBar<Integer>(18, 60, mActivity);

        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // handle changed range values
                Log.i("Range", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);


                // Enforces a minimum span of five years. Example: accepted range 25 to 35;
                // dragging the minimum to 32 gives 35 - 32 = 3, so the bar snaps back to 25 and 35
                // and the strings stay unchanged.
                if(maxValue-minValue>=5) {

                    preMinValue = minValue;
                    preMaxValue = maxValue;
                    partnerAgeFrom = String.valueOf(minValue);
                    partnerAgeTo = String.valueOf(maxValue);


                }
                else {

                    //minimum age diff is 5
                    rangeSeekBar.setSelectedMinValue(preMinValue);
                    rangeSeekBar.setSelectedMaxValue(preMaxValue);
                    partnerAgeFrom=String.valueOf(preMinValue);
                    partnerAgeTo=String.valueOf(preMaxValue);
                }
            }
        });


        ((ViewGroup)mRootView.findViewById(R.id.lay_csb_age_range)).addView(rangeSeekBar);
        // Applied after the listener is set, so these calls go through the same span check.
        rangeSeekBar.setSelectedMinValue(Integer.parseInt(partnerAgeFrom));
        rangeSeekBar.setSelectedMaxValue(Integer.parseInt(partnerAgeTo));

        //overriding default range. that is (18 to 60)
        preMaxValue = rangeSeekBar.getSelectedMaxValue();
        preMinValue = rangeSeekBar.getSelectedMinValue();

        // Notifying during the drag applies the five-year check live instead of only on release.
        rangeSeekBar.setNotifyWhileDragging(true);

        setupReligionList();
    }

    /**
     * Copies the current age strings into the shared profile cache; it is called only after a
     * successful save.
     */
    private void updatePartnerAgeRange() {

        Utility.userProfileMap.put("PartnerAgeFrom",partnerAgeFrom);
        Utility.userProfileMap.put("PartnerAgeTo",partnerAgeTo);
    }

    /**
     * Rebuilds the checkbox grid from the full Utility.religionMap, two checkboxes per inflated
     * row. Each box's checked state comes from the selection in religionMap.
     */
    private void setupReligionList() {

        mReligionLayout.removeAllViews();
        View currentView = mActivity.getLayoutInflater().inflate(R.layout.religion_checkbox_item_layout_1, null);

        int counter = 0;
        boolean isTimeToAdd;
        try {
            // The TreeMap sorts ids as strings, so "10" comes before "2".
            TreeMap<String, String> sortedMap=new TreeMap(Utility.religionMap);
            for(Map.Entry<String,String> entry: sortedMap.entrySet())
            {
                String key=entry.getKey();

                isTimeToAdd = false;
                // two checkboxes per row layout
                if(counter%2 == 0) {
                    currentView = mActivity.getLayoutInflater().inflate(R.layout.religion_checkbox_item_layout_1, null);
                    isTimeToAdd = true;
                    counter = 0;
                }

                AppCheckBox valueCheckBox;

                // The first slot that is not yet visible is filled, which relies on the row layout
                // starting with religion_item_tv1 hidden.
                if(currentView.findViewById(R.id.religion_item_tv1).getVisibility() != View.VISIBLE)
                    valueCheckBox = (AppCheckBox)currentView.findViewById(R.id.religion_item_tv1);
                else
                    valueCheckBox = (AppCheckBox)currentView.findViewById(R.id.religion_item_tv2);

                valueCheckBox.setVisibility(View.VISIBLE);
                valueCheckBox.setText(Utility.religionMap.get(key));
                // The tag carries the religion id so the click handler can map the box back to
                // both maps.
                valueCheckBox.setTag(key);
                valueCheckBox.setChecked(religionMap.containsKey(key));
                valueCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox currCheckBox = (CheckBox) view;
                        String value = currCheckBox.getTag().toString();

                        // Toggles by checking whether the religion's display name is already among
                        // the selected values, then removes or adds by id.
                        if(religionMap.containsValue(Utility.religionMap.get(value)))
                            religionMap.remove(value);
                        else
                            religionMap.put(value,Utility.religionMap.get(value));
                    }
                });

                // The row is added once, when its first checkbox is filled; the second checkbox
                // lands in the already attached row.
                if(isTimeToAdd)
                    mReligionLayout.addView(currentView);
                counter++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the save request off the main thread and handles the outcome on the UI thread. On
     * success it updates the shared profile cache and leaves the screen; any failure shows an
     * error dialog.
     */
    private void updateAboutPartnerCall(){
        final Thread partnerThread = new Thread(new Runnable() {
            @Override
            public void run() {

                RestClient client=new RestClient(mActivity);
                // A null response is treated as a failed call in the UI callback below.
                final String response = client.updateAboutPartner(aboutPartnerObj);
                Log.v("rv911",aboutPartnerObj.toString());
                // Code here will run in UI thread
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            if (response != null) {

                                JSONObject jsonResponse = new JSONObject(response);
                                int statusCode = jsonResponse.getInt("StatusCode");

                                if (statusCode == Utility.STATUS_SUCCESS) {
                                    // A success status code is not enough: a Data.Value whose
                                    // string form ends in "false" still counts as a rejected
                                    // update.
                                    if (((JSONObject) jsonResponse.get("Data")).get("Value").toString().endsWith("false")) {
                                        util.showErrorDialog("Please try again.", "About Partner could not be changed.");
                                        isSuccess = false;
                                    } else {
                                        isSuccess = true;
                                        Utility.userProfileMap.put("PartnerAgeFrom",partnerAgeFrom);
                                        Utility.userProfileMap.put("PartnerAgeTo",partnerAgeTo);
                                        // Stored as a JSON string so the next onViewCreated can
                                        // parse it back into religionMap.
                                        Utility.userProfileMap.put("PartnerReligion",new JSONObject(religionMap).toString());
                                        updatePartnerAgeRange();
                                    }
                                } else {
                                    // Non-success codes are passed to Utility, which picks the
                                    // message for that code.
                                    util.showErrorDialog(statusCode);
                                    isSuccess = false;
                                }

                            } else {
                                util.showErrorDialog("Please try again.", "Error");
                                isSuccess = false;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            util.showErrorDialog("Please try again.", "Error");
                            isSuccess = false;
                        }
                        // Hidden before branching, so the overlay is removed whether or not the
                        // save succeeded.
                        hideLoadingDialog();

                        //close activity if successful
                        if (isSuccess) {
                            finishActivity();
                        } else {
                            util.showErrorDialog("Please try again.", "Error");
                        }
                    }
                });
            }
        });

        // When the network check fails, neither the thread nor the loading overlay starts, and the
        // save does nothing further.
        if(RestClient.isNetworkAvailable(mActivity,util)) {
            partnerThread.start();
            // Shown after start; the UI callback hides it once the response has been handled.
            loadingDialog.showLoadingDialog();
        }
    }

    /**
     * Backs out of this screen only after a successful save.
     */
    private void finishActivity()
    {

        // Returns to the previous fragment on the back stack, unless the user has already left.
        if (getActivity() != null)
            getActivity().getFragmentManager().popBackStack();
    }

    /**
     * Hides the overlay created in onViewCreated; called from the UI thread after a save response.
     */
    private void hideLoadingDialog()
    {
        loadingDialog.hideLoadingDialog();

    }

    // -----------------------------------------------------
    // <-------- Async task calls
    // -----------------------------------------------------
    private class GetReligions extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {

            super.onPreExecute();
        }

        protected String doInBackground(Void... unused) {
            // Runs on a background thread; a null or empty return skips the UI update entirely.
            return new RestClient(mActivity).getReligionListOrdered();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Perform UI operations here
            if (result != null && !result.isEmpty()) {
                try {
                    jsonPartnerReligion = new JSONObject(result);
                    int statusCode = jsonPartnerReligion.getInt("StatusCode");
                    if (statusCode == Utility.STATUS_SUCCESS) {
                        // Only the Data object is kept, and each of its keys goes into
                        // religionMap, so every matching checkbox is drawn checked after the
                        // rebuild.
                        jsonPartnerReligion = jsonPartnerReligion.getJSONObject("Data");
                        Iterator<String> keys = jsonPartnerReligion.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            religionMap.put(key, jsonPartnerReligion.get(key).toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Rebuilt even when the status code is not success or JSON parsing fails, so the
                // grid reflects whatever religionMap holds by then.
                setupReligionList();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen as the current one each time the fragment becomes visible.
        FirebaseUtils.setCurrentScreen(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
