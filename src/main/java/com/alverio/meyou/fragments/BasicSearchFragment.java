/*
 * Shows a partner-search screen where the user picks an age range, religions and lifestyle
 * filters, and saves the age range, religions and a personality text to the server. On view
 * creation it seeds its state from the shared profile map in Utility. It falls back to stored
 * preferences for ages, and to a server religion list when the profile holds no religions. The
 * religion checkboxes, the age seek bar and the save button all read and write the religionMap,
 * partnerAgeFrom and partnerAgeTo fields, which the save path packs into one JSON object. Saving
 * runs the request on a worker thread, then on the UI thread updates the profile map and
 * preferences and switches fragment on success. Spinner choices go to preferences as soon as they
 * change, apart from saving.
 */
package com.alverio.meyou.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alverio.meyou.MainActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.dialog.LocalDialogUtils;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.models.KeyValue;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RangeSeekBar;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.RobotRegTextView;
import com.alverio.meyou.utils.UserPreferences;
import com.alverio.meyou.utils.Utility;
import com.alverio.meyou.volley.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicSearchFragment  extends Fragment {

    private Spinner mDietSpinner;
    private Spinner mDrinkerSpinner;
    private Spinner mSmokerSpinner;
    private Spinner mSortBySpinner;
    private RobotRegTextView tvHeightFrom;
    private RobotRegTextView tvHeightTo;

    private View mRootView;
    /**
     * Captured once in onViewCreated; the request thread, GetReligions and the religion row
     * inflation use this field rather than calling getActivity() again.
     */
    private Activity mActivity;
    private UserPreferences mPreferences;
    private String[] mDietData;
    private String[] mDrinkerData;
    private String[] mSmokerData;
    private String[] mSortingOptions;

    EditText aboutEt;

    Utility util;
    /**
     * Outcome of the last save response, set on the UI thread by updateAboutPartnerCall. The save
     * click handler declares its own local of the same name for validation, which does not touch
     * this field.
     */
    boolean isSuccess = false;
    /**
     * aboutPartnerObj is the request body, created once and refilled with the same four keys on
     * each save, so a later save overwrites earlier values. jsonPartnerReligion holds the last
     * parsed religion JSON, from the profile or from the server list.
     */
    JSONObject aboutPartnerObj, jsonPartnerReligion;
    LoadingDialog loadingDialog;
    /**
     * Selected religions, keyed by religion id with the display name as value. It is filled from
     * the profile or the server list, toggled by the checkbox views and sent on save; an empty map
     * blocks saving.
     */
    HashMap<String,String> religionMap;
    /**
     * Current age range as decimal strings; they must parse as integers, since onViewCreated
     * passes them to Integer.parseInt without a catch.
     */
    String partnerAgeFrom,partnerAgeTo;

    TextView lil_about_partner_lbl,btnSave;
    ImageView imgBack;
    /**
     * Last range that passed the five-year minimum span; the seek bar snaps back to these when a
     * change is rejected.
     */
    int preMaxValue = 0,preMinValue = 0;
    LinearLayout religion_flow;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mActivity = getActivity();

        // The layout's login_root_layout must be a RelativeLayout, as it is cast to one here.
        loadingDialog = new LoadingDialog(mActivity, (RelativeLayout) mRootView.findViewById(R.id.login_root_layout));
        mPreferences = new UserPreferences(mActivity);
        util = new Utility(mActivity);
        aboutPartnerObj = new JSONObject();
        aboutEt = (EditText) mRootView.findViewById(R.id.lil_about_partner_et);
        aboutEt.setText(Utility.userProfileMap.get("PartnerPersonality"));
        aboutEt.setTypeface(Utility.helvetica_regular);
        // The personality field is preloaded from the profile but hidden with its label, so a save
        // resends the stored text as it was loaded.
        mRootView.findViewById(R.id.lil_about_partner_tv).setVisibility(View.GONE);
        aboutEt.setVisibility(View.GONE);
        religion_flow = (LinearLayout) mRootView.findViewById(R.id.lay_religion_flow);
        String partnerReligion = Utility.userProfileMap.get("PartnerReligion");
        religionMap = new HashMap<>();
        // With no religion preference in the profile, the full list is fetched and every religion
        // starts selected. Otherwise the stored JSON object of id to name becomes religionMap; if
        // it does not parse, religionMap keeps any entries copied before the failure and no
        // checkboxes are drawn.
        if (partnerReligion == null) {
            new GetReligions().execute();
        } else {
            try {
                jsonPartnerReligion = new JSONObject(partnerReligion);
                Iterator keys = jsonPartnerReligion.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    religionMap.put(key, jsonPartnerReligion.get(key).toString());
                }
                setReligionTextViews();
            } catch (Exception e) {
                jsonPartnerReligion = null;
                e.printStackTrace();
            }
        }
        // The hint is cleared while the field has focus and restored when focus leaves.
        aboutEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    aboutEt.setHint("A few words about your partner");
                } else
                    aboutEt.setHint("");
            }
        });
        imgBack = (ImageView)mRootView.findViewById(R.id.flick_menu_iv);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).slidingMenu.toggle();
            }
        });
        btnSave = (TextView)mRootView.findViewById(R.id.save);
        btnSave.setTypeface(Utility.helvetica_bold);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Labels go back to the normal colour first, so a red mark from an earlier failed
                // attempt clears once the input is valid.
                TextView lil_about_partner_lbl = (TextView)mRootView.findViewById(R.id.lil_about_partner_tv);
                lil_about_partner_lbl.setTextColor(Color.parseColor("#4e4e4e"));
                TextView religion_lbl = (TextView)mRootView.findViewById(R.id.abt_prtnr_religion_label_tv);
                religion_lbl.setTextColor(Color.parseColor("#4e4e4e"));

                boolean isSuccess = true;

                // Religion is the only field checked: at least one must be selected.
                if(religionMap.isEmpty()){
                    religion_lbl.setTextColor(Color.RED);
                    isSuccess = false;
                }

                if(isSuccess){
                    // When other religions are chosen, the entry with key "0" is dropped, so {"0",
                    // "3"} is sent as {"3"}, while a lone "0" is kept. This removes it from
                    // religionMap itself, not only from the request.
                    if(religionMap.size() > 1 && religionMap.containsKey("0"))
                        religionMap.remove("0");
                    try {
                        JSONObject obj = new JSONObject();
                        for (Map.Entry<String, String> entry : religionMap.entrySet())
                            obj.put(entry.getKey(), entry.getValue());

                        // Ages come from the seek bar state, and religions go in as a nested
                        // object copied from religionMap.
                        aboutPartnerObj.put("PartnerAgeFrom", partnerAgeFrom);
                        aboutPartnerObj.put("PartnerAgeTo", partnerAgeTo);
                        aboutPartnerObj.put("PartnerReligion", obj);
                        aboutPartnerObj.put("PartnerPersonality", aboutEt.getText().toString().trim());

                        // If building the JSON throws, nothing is sent and the exception is only
                        // logged.
                        updateAboutPartnerCall();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    util.showErrorDialog("Invalid information. Please review and try again.", "Missing Information");
                }
            }
        });

        mRootView.findViewById(R.id.flick_search_iv).setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.flick_search_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.generateHit("Press", "TopBarFlickSearchIcon");
                ((MainActivity) getActivity()).loadFragment(5);

            }
        });

        lil_about_partner_lbl = (TextView)mRootView.findViewById(R.id.lil_about_partner_tv);
        partnerAgeFrom = Utility.userProfileMap.get("PartnerAgeFrom");
        partnerAgeTo =  Utility.userProfileMap.get("PartnerAgeTo");


        // If either profile age is missing, both are taken from preferences, so the pair always
        // comes from one source.
        try{
            if(partnerAgeFrom == null || partnerAgeTo == null){
                partnerAgeFrom = String.valueOf(mPreferences.getAgeFrom());
                partnerAgeTo = String.valueOf(mPreferences.getAgeTo());
            }
        }catch(Exception e){
            e.printStackTrace();
        }


        // The bar spans ages 18 to 60, and the listener below keeps the span at five years or
        // more.
        RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(18, 60, mActivity);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // handle changed range values
                Log.i("Range", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);



                // From an accepted 25–35, dragging the minimum to 32 gives 35 − 32 = 3, so the bar
                // is reset to 25–35 and the age strings stay "25" and "35". Dragging it to 30
                // gives exactly 5 and is accepted.
                if(maxValue-minValue >= 5){
                    preMinValue = minValue;
                    preMaxValue = maxValue;
                    partnerAgeFrom = String.valueOf(minValue);
                    partnerAgeTo = String.valueOf(maxValue);
                }else{
                    seekBar.setSelectedMinValue(preMinValue);
                    seekBar.setSelectedMaxValue(preMaxValue);
                    partnerAgeFrom = String.valueOf(preMinValue);
                    partnerAgeTo = String.valueOf(preMaxValue);
                }
            }
        });

        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.lay_csb_age_range);
        layout.addView(seekBar);
        // A profile or preference value outside 18–60 or not numeric reaches the bar here; a
        // non-numeric one throws.
        seekBar.setSelectedMinValue(Integer.parseInt(partnerAgeFrom));
        seekBar.setSelectedMaxValue(Integer.parseInt(partnerAgeTo));

        // preMinValue and preMaxValue are 0 until these lines run, so they must be read after the
        // start values are applied, or the first rejected change would revert to 0–0.
        preMaxValue = seekBar.getSelectedMaxValue();
        preMinValue = seekBar.getSelectedMinValue();


        seekBar.setNotifyWhileDragging(true);


        initAllSpinners();
    }

    /**
     * Writes the saved range to preferences so the fallback in onViewCreated sees it. A
     * non-integer first value leaves both preferences unchanged; a non-integer second value leaves
     * only the first written.
     */
    private void updatePartnerAgeRange(){
        try{
            mPreferences.setAgeFrom(Integer.parseInt(partnerAgeFrom));
            mPreferences.setAgeTo(Integer.parseInt(partnerAgeTo));
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * Draws one checkbox-like TextView per religion in Utility.religionMap, two per row, in string
     * key order, so "10" sorts before "2". Each view's tag holds its religion id, and its icon
     * shows whether religionMap has that id.
     */
    public void setReligionTextViews(){

        try {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = inflater.inflate(R.layout.religion_checkbox_item_layout, null);
            TextView religionTv;
            TreeMap<String, String> m = new TreeMap<String, String>(Utility.religionMap);
            int cnt = 0;
            for (Map.Entry<String, String> entry : m.entrySet()) {

                String key = entry.getKey();
                // For entries a, b, c: a starts row 1 in tv1 and the row is added, b finds tv1
                // visible and takes tv2, and at cnt 2 a fresh row starts for c. This needs tv1 to
                // be not visible in the inflated layout.
                boolean new_row = false;
                // two religions per row
                if (cnt % 2 == 0) {
                    v = inflater.inflate(R.layout.religion_checkbox_item_layout, null);
                    new_row = true;
                    cnt = 0;
                }

                if(v.findViewById(R.id.religion_item_tv1).getVisibility() != View.VISIBLE) {
                    religionTv = (TextView) v.findViewById(R.id.religion_item_tv1);
                } else {
                    religionTv = (TextView) v.findViewById(R.id.religion_item_tv2);
                }
                religionTv.setVisibility(View.VISIBLE);
                religionTv.setText(Utility.religionMap.get(key));
                religionTv.setTag(key);

                if (religionMap.containsKey(key)) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_checked);
                    religionTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }else {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_unchecked);
                    religionTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
                religionTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView checkBox = (TextView)v;
                        String tag = checkBox.getTag().toString();
                        // The click decides by display name, checking whether any selected entry
                        // has this religion's name as its value, while adding and removing use the
                        // id tag.
                        if (religionMap.containsValue(Utility.religionMap.get(tag))) {
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_unchecked);
                            checkBox.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            religionMap.remove(tag);
                        } else {
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_checked);
                            checkBox.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            religionMap.put(tag, Utility.religionMap.get(tag));
                        }

                    }
                });
                // A row is added to the container only when first created; its second item is
                // filled in later on the same view.
                if (new_row) {
                    religion_flow.addView(v);
                }
                cnt++;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sends aboutPartnerObj on a worker thread and handles the reply on the UI thread. Success
     * needs a non-null body whose StatusCode equals Utility.STATUS_SUCCESS and whose Data.Value
     * does not end in "false". Only then are the profile map and age preferences updated and
     * fragment 5 loaded; every path hides the loading dialog.
     */
    private void updateAboutPartnerCall() {

        final Thread thread = new Thread(new Runnable() {
            public void run() {
                String s = new RestClient(mActivity).updateAboutPartner(aboutPartnerObj);
                // We have to run this in the Main thread... Android...
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (s != null) {
                                JSONObject json = new JSONObject(s);
                                int statusCode = json.getInt("StatusCode");
                                if (statusCode == Utility.STATUS_SUCCESS) {
                                    JSONObject dataObj = (JSONObject) json.get("Data");
                                    if (dataObj.get("Value").toString().endsWith("false")) {
                                        util.showErrorDialog("Please try again.", "About Partner could not be changed.");
                                        isSuccess = false;
                                    } else {
                                        isSuccess = true;
                                        Utility.userProfileMap.put("PartnerAgeFrom", partnerAgeFrom);
                                        Utility.userProfileMap.put("PartnerAgeTo", partnerAgeTo);
                                        // The profile copy of religions is rebuilt from
                                        // religionMap in the same id-to-name form that
                                        // onViewCreated parses on the next visit.
                                        Utility.userProfileMap.put("PartnerReligion", new JSONObject(religionMap).toString());

                                        updatePartnerAgeRange();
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
                        if (isSuccess) {
                            finishActivity();
                        } else
                            util.showErrorDialog("Please try again.", "Error");

                    }
                });
            }
        });

        // With no network the thread never starts and no loading dialog is shown.
        if (RestClient.isNetworkAvailable(mActivity, util)) {
            thread.start();
            loadingDialog.showLoadingDialog();
        }
    }
    /**
     * Loads fragment 5 only while the fragment is still attached, since the reply can arrive after
     * the activity is gone.
     */
    private void finishActivity() {
        if (getActivity() != null)
            ((MainActivity) getActivity()).loadFragment(5);

    }

    private void hideLoadingDialog() {
        loadingDialog.hideLoadingDialog();
    }
    /**
     * Binds the height fields and the four spinners; each height field opens a number picker with
     * its own fixed arguments, and each spinner gets its option list and stored selection through
     * setupSpinner.
     */
    private void initAllSpinners() {
        tvHeightFrom = (RobotRegTextView) mRootView.findViewById(R.id.basic_search_et_height_from);
        tvHeightTo = (RobotRegTextView) mRootView.findViewById(R.id.basic_search_et_height_to);
        mDietSpinner = (Spinner) mRootView.findViewById(R.id.basic_search_spinner_diet);
        mDrinkerSpinner = (Spinner) mRootView.findViewById(R.id.basic_search_spinner_drinker);
        mSmokerSpinner = (Spinner) mRootView.findViewById(R.id.basic_search_spinner_smoker);
        mSortBySpinner = (Spinner) mRootView.findViewById(R.id.basic_search_spinner_sort_by);


        tvHeightFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDialogUtils.showNumberPicker(mActivity,"5","6",tvHeightFrom);
            }
        });

        tvHeightTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDialogUtils.showNumberPicker(mActivity,"6","1",tvHeightTo);
            }
        });


        mDietData = getDietTypes();
        setupSpinner(mDietSpinner, mDietData);

        mDrinkerData = getDrinkerTypes();
        setupSpinner(mDrinkerSpinner, mDrinkerData);

        mSmokerData = getSmokerTypes();
        setupSpinner(mSmokerSpinner, mSmokerData);

        mSortingOptions = getSortByParams();
        setupSpinner(mSortBySpinner, mSortingOptions);
    }

    private void setupSpinner(final Spinner spinner, String[] data) {

        // A null or empty list leaves the spinner without an adapter, as happens for sort-by when
        // no options are stored. The stored position is applied before the listener is attached.
        if (data == null || data.length == 0) return;
        ArrayAdapter adapter = new ArrayAdapter(mActivity, R.layout.spinner_dropdown_item, data);
        spinner.setAdapter(adapter);
        spinner.setSelection(getupPreferenceValue(spinner));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setupPreferenceValue(spinner, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Diet, drinker and smoker store the chosen position, where 0 is the placeholder; sort-by
     * stores the option text, which getupPreferenceValue matches back by equality.
     */
    private void setupPreferenceValue(Spinner spinner, int position) {
        String s;
        switch (spinner.getId()) {
            case R.id.basic_search_spinner_diet:
                s = mDietData[position];
                mPreferences.setDietId(position);
                break;
            case R.id.basic_search_spinner_drinker:
                s = mDrinkerData[position];
                mPreferences.setDrinkerId(position);
                break;
            case R.id.basic_search_spinner_smoker:
                s = mSmokerData[position];
                mPreferences.setSmokerId(position);
                break;
            case R.id.basic_search_spinner_sort_by:
                s = mSortingOptions[position];
                mPreferences.setSortBy(s);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the stored position for diet, drinker and smoker, and for sort-by the index whose entry
     * equals the stored preference. No match gives 0, which is the placeholder for diet, drinker and
     * smoker and the first option for sort-by.
     */
    private int getupPreferenceValue(Spinner spinner) {

        switch (spinner.getId()) {
            case R.id.basic_search_spinner_diet:
                for (int i = 0; i < mDietData.length; i++)
                    if (i == mPreferences.getDietId()) return i;
                break;
            case R.id.basic_search_spinner_drinker:
                for (int i = 0; i < mDrinkerData.length; i++)
                    if (i == mPreferences.getDrinkerId()) return i;
                break;
            case R.id.basic_search_spinner_smoker:
                for (int i = 0; i < mSmokerData.length; i++)
                    if (i == mPreferences.getSmokerId()) return i;
                break;
            case R.id.basic_search_spinner_sort_by:
                for (int i = 0; i < mSortingOptions.length; i++)
                    if (mSortingOptions[i].equals(mPreferences.getSortBy())) return i;
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Returns diet names in ascending key order behind a placeholder. For {"1": A, "2": B} the
     * array has 3 slots: the first pass writes the placeholder without advancing the iterator,
     * then A and B follow. An empty map gives one slot that stays null, because the loop never
     * runs.
     */
    private String[] getDietTypes() {
        String[] s = new String[Utility.dietMap.size() + 1];
        // For Ascending order
        TreeMap<String, String> m = new TreeMap<String, String>(Utility.dietMap);
        // Using Iterator
        int i = 0;
        Iterator it = m.keySet().iterator();

        // first slot holds the placeholder, the iterator only advances after it
        while (it.hasNext()) {
            if (i == 0) {
                s[i] = "Please Select";
            } else {
                s[i] = m.get(it.next());
            }
            i++;
        }
        return s;
    }

    /**
     * Same layout as getDietTypes, built over Utility.smokeMap.
     */
    private String[] getSmokerTypes() {
        String[] s = new String[Utility.smokeMap.size() + 1];
        // For Ascending order
        TreeMap<String, String> m = new TreeMap<String, String>(Utility.smokeMap);
        // Using Iterator
        int i = 0;
        Iterator it = m.keySet().iterator();

        // first slot holds the placeholder, the iterator only advances after it
        while (it.hasNext()) {
            if (i == 0) {
                s[i] = "Please Select";
            } else {
                s[i] = m.get(it.next());
            }
            i++;
        }
        return s;
    }

    /**
     * Same layout as getDietTypes, built over Utility.drinkMap.
     */
    private String[] getDrinkerTypes() {
        String[] s = new String[Utility.drinkMap.size() + 1];
        // For Ascending order
        TreeMap<String, String> m = new TreeMap<String, String>(Utility.drinkMap);
        // Using Iterator
        int i = 0;
        Iterator it = m.keySet().iterator();

        // first slot holds the placeholder, the iterator only advances after it
        while (it.hasNext()) {
            if (i == 0) {
                s[i] = "Please Select";
            } else {
                s[i] = m.get(it.next());
            }
            i++;
        }
        return s;
    }

    /**
     * Builds sort-by labels from the options JSON stored in preferences, keeping only each
     * KeyValue's value in parser order; it returns null when nothing is stored.
     */
    private String[] getSortByParams() {
        String sortByOptions = mPreferences.getSortByOptions();
        if (TextUtils.isEmpty(sortByOptions)) return null;

        JsonParser parser = new JsonParser();
        ArrayList<KeyValue> list = parser.getSortByOptions(sortByOptions);

        String[] s = new String[list.size()];
        int i = 0;
        for (KeyValue kv : list) {
            s[i] = kv.getValue();
            i++;
        }

        return s;
    }

    /**
     * Runs each time the fragment starts and passes it to FirebaseUtils.setCurrentScreen.
     */
    @Override
    public void onStart() {
        super.onStart();
        FirebaseUtils.setCurrentScreen(this);
    }

    /**
     * Fetches the ordered religion list off the UI thread. Every id in the reply's Data object
     * goes into religionMap, so with no stored preference all religions start checked.
     */
    private class GetReligions extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            RestClient client = new RestClient(mActivity);
            return client.getReligionListOrdered();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null or empty reply draws nothing. A parse error still draws the rows, with any
            // ids copied before it.
            if (response != null && !response.isEmpty()) {
                try {
                    jsonPartnerReligion = new JSONObject(response).getJSONObject("Data");
                    Iterator keys = jsonPartnerReligion.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        religionMap.put(key, jsonPartnerReligion.get(key).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setReligionTextViews();
            }
        }
    }

}
