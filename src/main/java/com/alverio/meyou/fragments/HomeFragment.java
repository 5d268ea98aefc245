/*
 * Shows a paged two-column grid of users fetched with RestClient.flickSearchCall. onViewCreated
 * reads the page size, sets up the list, and starts the first fetch. Scrolling to the end while
 * more users are expected appends a null placeholder row and requests the next page.
 * GetAsianD8Users parses each response, removes the placeholder, appends the new users and decides
 * whether another page may exist. The scroll listener and the task share offset, limit, isLoading
 * and hasMoreUsers. A successful result for RC_FLICK_SEARCH clears the list and restarts from
 * offset 1.
 */
package com.alverio.meyou.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alverio.meyou.MainActivity;
import com.alverio.meyou.ProfileActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.adapters.AsianD8UserAdapter;
import com.alverio.meyou.customviews.WrapContentLinearLayoutManager;
import com.alverio.meyou.models.AsianD8User;
import com.alverio.meyou.models.UserImage;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.UserPreferences;
import com.alverio.meyou.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * onActivityResult compares against this request code and reloads only when it matches with
     * RESULT_OK.
     */
    public static final int RC_FLICK_SEARCH = 1;

    private static final String TAG = "rv911";
    private Activity mActivity;
    private View mRootView;
    private RecyclerView mRecyclerView;
    private AsianD8UserAdapter mAdapter;
    private ArrayList<AsianD8User> alD8Users;
    private WrapContentLinearLayoutManager mGridManager;

    /**
     * Reset to false when each fetch finishes and set to true when that fetch did not return a
     * full page, just before the null row is added back.
     */
    public static boolean showFooterButton = false;

    private UserPreferences mPreferences;
    private Utility utility;
    private LoadingDialog mLoadingLayout;

    /**
     * Page size, 10 unless overridden by SearchPageSize in getLimit.
     */
    private int limit = 10;
    /**
     * Starts at 1 for the first page and is later set to the list size. Because addFooterView runs
     * before that assignment, the size includes the null row: after a first page of 10 users,
     * offset becomes 11.
     */
    private int offset = 1;

    /**
     * hasMoreUsers is true only after a full page. isLoading blocks a second request from the
     * scroll listener until the current one completes.
     */
    private boolean hasMoreUsers = false;
    private boolean isLoading = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View decorView = getActivity().getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Logs the decor view height whenever system UI visibility changes.
                        Log.i(TAG, "Current height: " + decorView.getHeight());
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mActivity = getActivity();
        mPreferences = new UserPreferences(mActivity);

        utility = new Utility(mActivity);
        mLoadingLayout = new LoadingDialog(getActivity(),
                (RelativeLayout) mRootView.findViewById(R.id.frg_home_root_layout));

        // getLimit must run before the first fetch so that request uses the configured page size.
        // initUserList must run before it too, because the task writes into alD8Users and
        // mAdapter.
        getLimit();
        setupActionBar();

        initUserList();

        //get asian d8 users
        getAsianD8Users();
    }

    private void getLimit(){
        if (Utility.userProfileMap.containsKey("SearchPageSize")) {
            try {
                // A missing or non-numeric SearchPageSize leaves limit at its previous value,
                // because the parse exception is caught.
                limit =  Integer.parseInt(Utility.userProfileMap.get("SearchPageSize"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Service call to get asian d8 users
     */
    private void getAsianD8Users() {
        new GetAsianD8Users().execute();
    }

    private void setupActionBar() {
        ((ImageView) mRootView.findViewById(R.id.flick_menu_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).slidingMenu.toggle();

            }
        });
    }

    private void initUserList() {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.frg_home_recycler_view);
        mRecyclerView.setHasFixedSize(true);


        mGridManager = new WrapContentLinearLayoutManager(getActivity(), 2);
        mGridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows of view type 0 take both columns, and rows of type 1 take a single column.
                switch (mAdapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    case 1:
                        return 1;
                    default:
                        return -1;
                }

            }
        });
        mRecyclerView.setLayoutManager(mGridManager);

        alD8Users = new ArrayList<>();
        mAdapter = new AsianD8UserAdapter(getActivity(), alD8Users);
        mRecyclerView.setAdapter(mAdapter);

        performClickListener();
        performOnScrollListener();


    }

    private void performClickListener() {
        mAdapter.setOnItemClickListener(new AsianD8UserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping before any data has loaded does nothing.
                if (alD8Users == null || alD8Users.isEmpty()) {
                    return;
                }

                AsianD8User asianD8User = alD8Users.get(position);
                utility.generateHit("Press", "FlickProfileButton");
                startActivity(new Intent(getActivity(), ProfileActivity.class)
                        .putExtra("userId", asianD8User.getUserId())
                        .putExtra("isFromFlick", true));
                // Runs after startActivity so the new profile screen slides up from the bottom.
                getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
            }
        });
    }


    private void performOnScrollListener() {
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging. For example, with 10 items, 4 on
                // screen and the first visible at position 6, 4 + 6 >= 10 starts the next request.
                if (dy > 0) {
                    try {
                        int total = mGridManager.getItemCount();
                        int visible = mGridManager.getChildCount();
                        int pastVisibleItems = mGridManager.findFirstVisibleItemPosition();

                        if (hasMoreUsers && (visible + pastVisibleItems) >= total && !isLoading) {
                            isLoading = true;
                            addFooterView();
                            offset = alD8Users.size();
                            getAsianD8Users();
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps at most one null placeholder row. Any existing one is removed first, then a fresh one
     * is appended at the last index. The loop breaks straight after the removal, so iteration
     * never continues over the modified list.
     */
    private void addFooterView() {
        // Adding the footer
        try {
            for (AsianD8User asianD8User : alD8Users) {
                if (asianD8User == null) {
                    alD8Users.remove(null);
                    mAdapter.notifyItemRemoved(alD8Users.size());
                    Log.v("HomeFragment", "Already, Footer is added!");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        alD8Users.add(null);
        mAdapter.notifyItemInserted(alD8Users.size() - 1);
    }


    /**
     * Returns null for a null response, a StatusCode other than Utility.STATUS_SUCCESS, a
     * StatusDesc other than "OK", a missing or null Data field, or a JSONException. An empty Data
     * array yields an empty list. Missing fields fall back to the defaults of the helpers below.
     */
    private ArrayList<AsianD8User> parseAsianD8Users(String response) {
        if (response == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("StatusCode") != Utility.STATUS_SUCCESS
                    || !jsonObject.getString("StatusDesc").equals("OK")) {
                return null;
            }

            if (!has(jsonObject, "Data")) {
                return null;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("Data");

            ArrayList<AsianD8User> asianD8Users = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectData = (JSONObject) jsonArray.get(i);
                AsianD8User asianD8User = new AsianD8User();
                asianD8User.setUserId(getJsonString(jsonObjectData, "UserId"));
                asianD8User.setUsername(getJsonString(jsonObjectData, "UserName"));
                asianD8User.setAge(getJsonString(jsonObjectData, "Age"));
                asianD8User.setReligionDesc(getJsonString(jsonObjectData, "ReligionDesc"));
                asianD8User.setRating(getJsonInt(jsonObjectData, "Rating"));
                asianD8User.setIdCheck(getJsonBoolean(jsonObjectData, "IdCheck"));
                asianD8User.setMeAudioUrl(getJsonString(jsonObjectData, "MeAudioUrl"));
                asianD8User.setPartnerAudioUrl(getJsonString(jsonObjectData, "PartnerAudioUrl"));
                asianD8User.setCountryISO(getJsonString(jsonObjectData, "CountryISO"));
                asianD8User.setDistance(getJsonString(jsonObjectData, "Distance"));
                asianD8User.setCity(getJsonString(jsonObjectData, "CityName"));

                if (has(jsonObjectData, "Pictures")) {
                    JSONArray jsonArrayImages = jsonObjectData.getJSONArray("Pictures");
                    for (int j = 0; j < jsonArrayImages.length(); j++) {
                        UserImage userImage = new UserImage();
                        JSONObject objectImage = jsonArrayImages.getJSONObject(j);

                        userImage.setKey(getJsonInt(objectImage, "Key"));
                        userImage.setValue(getJsonString(objectImage, "Value"));

                        asianD8User.setUserImage(userImage);
                    }
                }

                asianD8Users.add(asianD8User);
            }
            return asianD8Users;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /* Helper of json parsing */
    private boolean has(JSONObject jsonObject, String paramName) {
        // isNull is true both for an absent key and for an explicit JSON null, so either counts as
        // missing.
        return !jsonObject.isNull(paramName);
    }

    /**
     * The getJson helpers return "", 0 or false for a missing field. A present value of the wrong
     * type still throws JSONException.
     */
    private String getJsonString(JSONObject object, String paramName) throws JSONException {
        return (has(object, paramName)) ? object.getString(paramName) : "";
    }

    private int getJsonInt(JSONObject object, String paramName) throws JSONException {
        return (has(object, paramName)) ? object.getInt(paramName) : 0;
    }
    private boolean getJsonBoolean(JSONObject object, String paramName) throws JSONException {
        return (has(object, paramName)) && object.getBoolean(paramName);
    }

    private void showLoadingDialog() {
        mLoadingLayout.showLoadingDialog();

    }

    private void hideLoadingDialog() {
        // Skipped once the fragment is detached, because the task can finish after the activity
        // has gone.
        if (getActivity() == null)
            return;
        mLoadingLayout.hideLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_FLICK_SEARCH && resultCode == Activity.RESULT_OK) {
            // The adapter is notified right after clearing, before the new request completes, so
            // the grid empties at once.
            alD8Users.clear();
            mAdapter.notifyDataSetChanged();
            offset = 1;
            getAsianD8Users();
        }
    }

    /* Task to fetch asian d8 users from the server */
    private class GetAsianD8Users extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The full loading dialog appears only for the first page. Later pages rely on the
            // placeholder row added by the scroll listener.
            if (offset == 1) {
                showLoadingDialog();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            RestClient restClient = new RestClient(mActivity);
            // Runs off the UI thread and reads offset and limit as they stand when the task
            // starts.
            return restClient.flickSearchCall(offset, limit);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            ArrayList<AsianD8User> asianD8Users = parseAsianD8Users(response);

            // These flags are reset before the response is checked, so a failed or empty fetch
            // ends paging and re-enables scrolling.
            isLoading = false;
            hasMoreUsers = false;
            showFooterButton = false;

            if (asianD8Users != null && !asianD8Users.isEmpty()) {
                try {
                    // A full page means more users may follow. With limit 10, a page of 7 sets
                    // hasMoreUsers false.
                    hasMoreUsers = asianD8Users.size() >= limit;
                    // The placeholder is the last row, so once it is removed, the list size equals
                    // the index it occupied.
                    if (alD8Users.remove(null)) mAdapter.notifyItemRemoved(alD8Users.size());

                    int positionStart = alD8Users.size();
                    alD8Users.addAll(asianD8Users);
                    mAdapter.notifyItemRangeInserted(positionStart, asianD8Users.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When no further page is expected, the null row is appended again as the final row
            // while showFooterButton is true.
            if (!hasMoreUsers) {
                showFooterButton = true;
                addFooterView();
            }

            hideLoadingDialog();
        }
    }

}
