/*
 * Shows a search-preference screen where the user picks an age range, religions, height bounds,
 * diet, drinking, smoking and sort order, restoring each from UserPreferences and writing them
 * back on save. onViewCreated binds the views, then builds the religion checkboxes either from a
 * cached JSON list or after GetReligions fetches one in the background, and sets up the age bar,
 * height pickers and four spinners. Each spinner list starts with a "Please Select" entry and is
 * preselected by matching a stored id against item keys. Religion choices live as selected flags
 * on the KeyValue objects in mReligions, which checkbox clicks toggle and the save path reads.
 * Pressing save persists everything through setDataToPreference and then asks MainActivity to load
 * fragment 5.
 */
package com.alverio.meyou.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alverio.meyou.MainActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.adapters.SpinnerAdapter;
import com.alverio.meyou.customviews.AppCheckBox;
import com.alverio.meyou.dialog.LocalDialogUtils;
import com.alverio.meyou.listener.OnDebugListener;
import com.alverio.meyou.models.KeyValue;
import com.alverio.meyou.utils.GsonUtils;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.LocalUtils;
import com.alverio.meyou.utils.RangeSeekBar;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.RobotRegTextView;
import com.alverio.meyou.utils.UserPreferences;
import com.alverio.meyou.utils.Utility;
import com.alverio.meyou.volley.JsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Also serves as the OnDebugListener for its own logging and toasts, which it routes through
 * LocalUtils.
 */
public class SearchFragment extends Fragment
        implements OnDebugListener {

    @BindView(R.id.lay_csb_age_range)
    LinearLayout mAgeRangeBarLayout;
    /**
     * Created in code by setupRangeBar rather than bound from the layout, then added into
     * mAgeRangeBarLayout; setDataToPreference reads its selected min and max.
     */
    private RangeSeekBar<Integer> mAgeRangeBar;
    @BindView(R.id.lay_religion_flow)
    LinearLayout mReligionLayout;

    @BindView(R.id.basic_search_et_height_from)
    RobotRegTextView etHeightFrom;
    @BindView(R.id.basic_search_et_height_to)
    RobotRegTextView etHeightTo;

    @BindView(R.id.basic_search_spinner_diet)
    Spinner mSpinnerDiet;
    @BindView(R.id.basic_search_spinner_drinker)
    Spinner mSpinnerDrinker;
    @BindView(R.id.basic_search_spinner_smoker)
    Spinner mSpinnerSmoker;
    @BindView(R.id.basic_search_spinner_sort_by)
    Spinner mSpinnerSortBy;

    private LoadingDialog mLoadingDialog;
    @BindView(R.id.flick_search_iv)
    ImageView btnFlickSearch;

    private Activity mActivity;
    private UserPreferences mPreferences;
    /**
     * Shared state for religion selection: filled in onViewCreated or by GetReligions, mutated by
     * checkbox clicks, and read and persisted on save.
     */
    private ArrayList<KeyValue> mReligions;
    /**
     * Spinner item lists kept so getSpinnerSelectionIndex can match stored ids against their keys
     * after the adapters are set.
     */
    private ArrayList<KeyValue> mDietData, mDrinkerData, mSmokerData, mSortingOptions;

    /**
     * Returns a fresh instance on every call; no arguments are passed in.
     */
    public static SearchFragment getInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before anything below touches the annotated fields, otherwise they
        // are still null.
        ButterKnife.bind(this, view);

        // mActivity and mPreferences are set first because every setup step below and the
        // background task depend on them.
        mActivity = getActivity();
        mPreferences = new UserPreferences(mActivity);
        // The loading overlay is attached to the root RelativeLayout of this screen, so that
        // layout must contain that id.
        mLoadingDialog = new LoadingDialog(mActivity, (RelativeLayout) view.findViewById(R.id.login_root_layout));
        btnFlickSearch.setVisibility(View.INVISIBLE);

        // A non-empty cached religion JSON skips the network; an empty one triggers GetReligions,
        // which builds the checkboxes later on the UI thread.
        String religionAll = mPreferences.getReligionAll();
        if (TextUtils.isEmpty(religionAll)) {
            new GetReligions().execute();
        } else {
            mReligions = GsonUtils.getListFromJson(religionAll);
            setupReligionsLayout(mReligions);
        }

        // These steps read stored preferences; setupRangeBar must run before save, since
        // setDataToPreference reads mAgeRangeBar.
        setupRangeBar();
        initNumberPickers();
        initSpinners();

        // Only logs the previously stored selection; it changes no view.
        getDefaultData();
    }

    private void setupRangeBar() {
        // The bar covers ages 18 to 60; the listener below is empty, so selections are read only
        // when saving.
        mAgeRangeBar = new RangeSeekBar<>(18, 60, mActivity);
        mAgeRangeBarLayout.addView(mAgeRangeBar);
        mAgeRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
            }
        });
        // Any exception while restoring the stored ages is printed instead of aborting view setup.
        try {
            mAgeRangeBar.setSelectedMinValue(mPreferences.getAgeFrom());
            mAgeRangeBar.setSelectedMaxValue(mPreferences.getAgeTo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each height field shows stored text and opens a feet/inch picker on tap, seeded from the
     * current text.
     */
    private void initNumberPickers() {

        String heightFrom = mPreferences.getHeightFrom();
        etHeightFrom.setText(heightFrom);
        etHeightFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is expected as feet'inches; removing spaces first turns "5' 7" into "5'7",
                // which splits into "5" and "7".
                String height = etHeightFrom.getText().toString().replace(" ", "");
                String[] parts;
                if (TextUtils.isEmpty(height)) {
                    // With no text yet, the picker opens at 6 feet 0 inches.
                    parts = new String[]{"6", "0"};
                } else {
                    parts = height.split("'");
                }
                // The picker is handed the text view itself, so the chosen height is written back
                // into it and later saved from there.
                LocalDialogUtils.showNumberPicker(mActivity, parts[0], parts[1], etHeightFrom);
            }
        });

        String heightTo = mPreferences.getHeightTo().trim();

        etHeightTo.setText(heightTo);
        etHeightTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String height = etHeightTo.getText().toString().replace(" ", "");
                String[] parts;
                if (TextUtils.isEmpty(height)) {
                    parts = new String[]{"6", "0"};
                } else {
                    parts = height.split("'");
                }
                LocalDialogUtils.showNumberPicker(mActivity, parts[0], parts[1], etHeightTo);
            }
        });
    }

    /**
     * Each list is stored in its field before setupSpinner runs, because the preselection lookup
     * reads those fields.
     */
    private void initSpinners() {

        mDietData = getDietTypes();
        setupSpinner(mSpinnerDiet, mDietData);

        mDrinkerData = getDrinkerTypes();
        setupSpinner(mSpinnerDrinker, mDrinkerData);

        mSmokerData = getSmokerTypes();
        setupSpinner(mSpinnerSmoker, mSmokerData);

        mSortingOptions = getSortByParams();
        setupSpinner(mSpinnerSortBy, mSortingOptions);

    }

    private void setupSpinner(final Spinner spinner, ArrayList<KeyValue> data) {
        // An empty or null list leaves the spinner without an adapter, so no selection is
        // restored.
        if (data != null && !data.isEmpty()) {
            SpinnerAdapter adapter = new SpinnerAdapter(mActivity, data);
            spinner.setAdapter(adapter);

            int position = getSpinnerSelectionIndex(spinner);
            spinner.setSelection(position);
        }
    }

    /**
     * Looks up the stored id for the given spinner in its list and returns that position, or 0
     * (the placeholder) when no key matches; for example a stored diet id of 3 selects the item
     * whose key is "3".
     */
    private int getSpinnerSelectionIndex(Spinner spinner) {
        int index = 0;
        switch (spinner.getId()) {
            case R.id.basic_search_spinner_diet:
                // Stored diet, drinker and smoker ids are ints, so they are turned into strings to
                // compare with the string keys; a stored 0 matches the "0" placeholder.
                String dietId = String.valueOf(mPreferences.getDietId());
                for (int i = 0; i < mDietData.size(); i++) {
                    KeyValue keyValue = mDietData.get(i);
                    if (keyValue.getKey().equals(dietId)) {
                        index = i;
                        break;
                    }
                }
                break;

            case R.id.basic_search_spinner_drinker:
                String drinkerId = String.valueOf(mPreferences.getDrinkerId());
                for (int i = 0; i < mDrinkerData.size(); i++) {
                    KeyValue keyValue = mDrinkerData.get(i);
                    if (keyValue.getKey().equals(drinkerId)) {
                        index = i;
                        break;
                    }
                }
                break;

            case R.id.basic_search_spinner_smoker:
                String smokerId = String.valueOf(mPreferences.getSmokerId());
                for (int i = 0; i < mSmokerData.size(); i++) {
                    KeyValue keyValue = mSmokerData.get(i);
                    if (keyValue.getKey().equals(smokerId)) {
                        index = i;
                        break;
                    }
                }
                break;

            case R.id.basic_search_spinner_sort_by:
                // Sort order is stored as a string, and the placeholder key is "", so an empty
                // stored value selects the placeholder.
                String sortById = String.valueOf(mPreferences.getSortBy());
                for (int i = 0; i < mSortingOptions.size(); i++) {
                    KeyValue keyValue = mSortingOptions.get(i);
                    if (keyValue.getKey().equals(sortById)) {
                        index = i;
                        break;
                    }
                }
                break;

            default:
                index = 0;
                break;
        }
        return index;
    }


    // The first pass adds the placeholder without advancing, so every map entry follows it.
    private ArrayList<KeyValue> getDietTypes() {
        ArrayList<KeyValue> dietTypes = new ArrayList<>();
        // Copying into a TreeMap orders the entries by key, so the list order is stable; an empty
        // map yields an empty list with no placeholder.
        Map<String, String> dietMap = new TreeMap<>(Utility.dietMap);
        Iterator<String> iterator = dietMap.keySet().iterator();
        int index = 0;
        while (iterator.hasNext()) {
            if (index == 0) {
                dietTypes.add(new KeyValue("0", "Please Select"));
            } else {
                String key = iterator.next();
                dietTypes.add(new KeyValue(key, dietMap.get(key)));
            }
            index++;
        }
        return dietTypes;
    }

    /**
     * Builds the smoker list the same way as diet: a "0" placeholder first, then the map entries
     * in key order.
     */
    private ArrayList<KeyValue> getSmokerTypes() {
        ArrayList<KeyValue> smokeTypes = new ArrayList<>();
        Map<String, String> smokeMap = new TreeMap<>(Utility.smokeMap);
        Iterator<String> iterator = smokeMap.keySet().iterator();
        int index = 0;
        while (iterator.hasNext()) {
            if (index == 0) {
                smokeTypes.add(new KeyValue("0", "Please Select"));
            } else {
                String key = iterator.next();
                smokeTypes.add(new KeyValue(key, smokeMap.get(key)));
            }
            index++;
        }
        return smokeTypes;
    }

    /**
     * Builds the drinker list the same way: a "0" placeholder first, then the map entries in key
     * order.
     */
    private ArrayList<KeyValue> getDrinkerTypes() {
        ArrayList<KeyValue> drinkTypes = new ArrayList<>();
        Map<String, String> drinkMap = new TreeMap<>(Utility.drinkMap);

        Iterator<String> iterator = drinkMap.keySet().iterator();
        int index = 0;
        while (iterator.hasNext()) {
            if (index == 0) {
                drinkTypes.add(new KeyValue("0", "Please Select"));
            } else {
                String key = iterator.next();
                drinkTypes.add(new KeyValue(key, drinkMap.get(key)));
            }
            index++;
        }
        return drinkTypes;
    }


    /**
     * Sort options come from JSON stored in preferences rather than a fixed map; the placeholder
     * is inserted at index 0 with an empty key.
     */
    private ArrayList<KeyValue> getSortByParams() {
        String json = mPreferences.getSortByOptions();
        ArrayList<KeyValue> sortByOptions = new JsonParser().getSortByOptions(json);
        sortByOptions.add(0, new KeyValue("", "Please Select"));
        return sortByOptions;
    }

    /**
     * Reads the stored search values into one multi-line string and logs it; any exception is
     * printed and ignored.
     */
    private void getDefaultData() {

        try {
            int ageFrom = mPreferences.getAgeFrom();
            int ageTo = mPreferences.getAgeTo();
            String religion = mPreferences.getReligion();
            String heightFrom = mPreferences.getHeightFromFeet() + "'" + mPreferences.getHeightFromInch();
            String heightTo = mPreferences.getHeightToFeet() + "'" + mPreferences.getHeightToInch();
            String dietId = "" + mPreferences.getDietId();
            String drinkerId = "" + mPreferences.getDrinkerId();
            String smokerId = "" + mPreferences.getSmokerId();

            StringBuilder sb = new StringBuilder();
            sb.append("From Age : ").append(ageFrom).append("\n");
            sb.append("To Age : ").append(ageTo).append("\n");
            sb.append("Religion : ").append(religion).append("\n");
            sb.append("Height From : ").append(heightFrom).append("\n");
            sb.append("Height To : ").append(heightTo).append("\n");
            sb.append("Diet : ").append(dietId).append("\n");
            sb.append("Drinker : ").append(drinkerId).append("\n");
            sb.append("Smoker : ").append(smokerId).append("\n");
            sb.append("Sort BY : ").append(mPreferences.getSortBy());

            showLog("Previous Selection : " + sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks the search as updated, then writes every field of the form back to preferences.
     */
    private void setDataToPreference() {
        mPreferences.setSearchUpdated(true);
        mPreferences.setAgeFrom(mAgeRangeBar.getSelectedMinValue());
        mPreferences.setAgeTo(mAgeRangeBar.getSelectedMaxValue());

        String selectedReligions = getSelectedReligions();
        mPreferences.setReligion(selectedReligions);
        // The full religion list, including each item's selected flag, is cached again so the next
        // opening restores checked boxes from it.
        mPreferences.setReligionAll(GsonUtils.getJsonFromList(mReligions));

        // Heights are stored as the displayed text, in the same feet'inches form the pickers read
        // back.
        mPreferences.setHeightFrom(etHeightFrom.getText().toString());
        mPreferences.setHeightTo(etHeightTo.getText().toString());

        // A placeholder selection stores 0 for diet, drinker and smoker, while sort order stores
        // the placeholder's empty key.
        int dietId = getSelectedId(mSpinnerDiet);
        mPreferences.setDietId(dietId);
        int drinkerId = getSelectedId(mSpinnerDrinker);
        mPreferences.setDrinkerId(drinkerId);
        int smokerId = getSelectedId(mSpinnerSmoker);
        mPreferences.setSmokerId(smokerId);
        String sortById = getSelectedSortById(mSpinnerSortBy);
        mPreferences.setSortBy(String.valueOf(sortById));
    }

    /**
     * Returns the integer key of the selected KeyValue; no selection (position -1), a non-KeyValue
     * item or any exception gives 0.
     */
    private int getSelectedId(Spinner spinner) {
        try {
            int position = spinner.getSelectedItemPosition();
            if (position == -1)
                return 0;
            Object object = spinner.getAdapter().getItem(position);
            if (object != null) {
                if (object instanceof KeyValue) {
                    return ((KeyValue) object).getIntegerKey();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the selected item's string key, or "" when nothing is selected, the item is not a
     * KeyValue, or an exception occurs.
     */
    private String getSelectedSortById(Spinner spinner) {
        try {
            Object object = spinner.getSelectedItem();
            if (object != null) {
                if (object instanceof KeyValue) {
                    return ((KeyValue) object).getKey();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Shows the loading overlay, fetches the ordered religion list off the UI thread, then hides
     * the overlay and builds the checkboxes.
     */
    private class GetReligions extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return new RestClient(mActivity).getReligionListOrdered();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideLoadingDialog();
            // An empty response leaves the layout empty and caches nothing.
            if (!TextUtils.isEmpty(s)) {
                // The parsed list becomes the shared mReligions and is cached as JSON for later
                // openings.
                mReligions = new JsonParser().getKeyValues(s, mPreferences);
                mPreferences.setReligionAll(GsonUtils.getJsonFromList(mReligions));
                setupReligionsLayout(mReligions);
            }
        }
    }

    /**
     * Lays religions out two per row: an even index inflates a new row and adds it, the next odd
     * index fills the second checkbox of that same row; for 3 items, rows hold items 0 and 1, then
     * item 2 alone.
     */
    private void setupReligionsLayout(ArrayList<KeyValue> data) {
        // Clearing first keeps a rebuild from stacking duplicate rows.
        if (mReligionLayout.getChildCount() > 0) {
            mReligionLayout.removeAllViews();
        }

        boolean addNewLayout = true;
        View flowLayout = LayoutInflater.from(mActivity).inflate(R.layout.religion_checkbox_item_layout_1, null);
        for (int i = 0; i < data.size(); i++) {
            if (i % 2 == 0) {
                flowLayout = LayoutInflater.from(mActivity).inflate(R.layout.religion_checkbox_item_layout_1, null);
                addNewLayout = true;
            } else {
                addNewLayout = false;
            }

            final KeyValue value = data.get(i);

            AppCheckBox tv1 = (AppCheckBox) flowLayout.findViewById(R.id.religion_item_tv1);
            AppCheckBox tv2 = (AppCheckBox) flowLayout.findViewById(R.id.religion_item_tv2);

            AppCheckBox tvReligion;
            // An even index fills a fresh row's tv1, the following odd index its tv2.
            if (!addNewLayout) {
                tvReligion = tv2;
            } else {
                tvReligion = tv1;
            }

            tvReligion.setVisibility(View.VISIBLE);
            tvReligion.setText(value.getValue());
            // The KeyValue is stored as the tag so the click handler can flip its selected flag
            // directly.
            tvReligion.setTag(value);
            tvReligion.setChecked(value.isSelected());

            tvReligion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyValue tagObject = (KeyValue) tvReligion.getTag();
                    // Toggling the shared KeyValue is what records the choice; nothing else tracks
                    // checkbox state.
                    tagObject.setSelected(!tagObject.isSelected());

                }
            });

            if (addNewLayout) {
                mReligionLayout.addView(flowLayout);
            }
        }
    }

    /**
     * Returns the integer keys of the checked religions as a JSON array, for example "[3,7]" when
     * keys "3" and "7" are checked, or "" when none are.
     */
    private String getSelectedReligions() {
        ArrayList<KeyValue> keyValues = new ArrayList<>();
        if (mReligions != null) {

            for (KeyValue value : mReligions) {
                if (value.isSelected()) {
                    keyValues.add(value);
                }
            }
        }

        if (!keyValues.isEmpty()) {

            JsonArray jsonArray = new JsonArray();
            for (KeyValue keyValue : keyValues) {
                jsonArray.add(keyValue.getIntegerKey());
            }
            showLog("Selected Religions[] : " + jsonArray.toString());
            return jsonArray.toString();
        } else {
            return "";
        }
    }

    private ArrayList<KeyValue> getSelectedReligionList() {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        String religion = mPreferences.getReligion();
        if (!TextUtils.isEmpty(religion)) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<KeyValue>>() {
            }.getType();
            keyValues = gson.fromJson(religion, type);
        }
        return keyValues;
    }

    private boolean isExist(ArrayList<KeyValue> religions, KeyValue keyValue) {
        for (KeyValue value : religions) {
            if (value.getKey().equals(keyValue.getKey())) {
                return true;
            }
        }
        return false;
    }

    @OnClick(R.id.save)
    void onBtnSaveClick() {
        // Preferences are written before switching screens, so the next fragment reads the new
        // values.
        setDataToPreference();
        ((MainActivity) getActivity()).loadFragment(5);
    }

    private void showLoadingDialog() {
        mLoadingDialog.showLoadingDialog();
    }

    private void hideLoadingDialog() {
        mLoadingDialog.hideLoadingDialog();
    }

    @Override
    public void showToastMsg(String msg) {
        LocalUtils.showToastMsg(getActivity(), msg);
    }

    /**
     * Every log line from this screen uses the same tag.
     */
    @Override
    public void showLog(String msg) {
        LocalUtils.showLog("rv911-SearchFragment", msg);
    }
}
