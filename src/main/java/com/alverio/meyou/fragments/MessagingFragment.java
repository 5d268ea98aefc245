/*
 * Shows the user's conversations in two tabs, matched and unmatched, each with its own ListView,
 * pull-to-refresh layout, row list, adapter, page counter and loading flags. Each loader fetches
 * up to PAGE_LIMIT rows from RestClient on a background thread. It then parses the JSON on the UI
 * thread, appends the rows as string maps and decides whether more pages remain. Scrolling to the
 * end requests the next page, pulling down reloads page 1, and the tab buttons swap visibility,
 * reset that tab and fetch again. onResume reloads the matched list from page 1 whenever no
 * matched load is running.
 */
package com.alverio.meyou.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alverio.meyou.ConversationActivity;
import com.alverio.meyou.MainActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.UpgradeActivity;
import com.alverio.meyou.adapters.ConvListAdapter;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagingFragment extends Fragment {

    View messageView;

    Utility utils;
    ListView convLv;
    SwipeRefreshLayout swipeRefreshView;
    ConvListAdapter convAdapter;

    /**
     * Rows requested per call; a reply shorter than this marks the list as finished.
     */
    final int PAGE_LIMIT = 20;
    /**
     * Sent as the page argument; starts at 1 and grows by the number of rows in each full reply,
     * so after one full page of 20 the next request sends 21.
     */
    int convPageNo = 1;
    /**
     * True from the start of a matched request until its UI callback finishes; the scroll listener
     * and onResume check it so a second matched load is not started meanwhile.
     */
    boolean isConvListLoading = false;
    /**
     * Cleared by a short page, a non-100 status or a null response. Only startRefresh, the
     * matched tab button or a resume set it back.
     */
    boolean isDataAvailable = true;

    /**
     * Rows of the matched list, shared with convAdapter; each map holds only the JSON fields the
     * reply included.
     */
    ArrayList<HashMap<String, String>> convListAl;

    /**
     * Overlay inside msg_root_layout, shown during non-refresh loads of either tab and hidden when
     * either loader finishes.
     */
    LoadingDialog loadingDialog;

    private Activity mActivity;

    /**
     * Pull-to-refresh container of the unmatched tab; its visibility also decides whether the
     * unmatched scroll listener may page.
     */
    private SwipeRefreshLayout mUnmatchRefreshLayout;

    private ArrayList<HashMap<String, String>> mUnmatchedAl;

    private ConvListAdapter mUnmatchAdapter;
    private ListView mUnmatchListView;

    /**
     * Unmatched counterpart of isDataAvailable: cleared by a short page, an error status or a null
     * reply, and set again by a pull-down or the unmatched button.
     */
    private boolean hasUnmatchMsg = true;
    private boolean isUnmatchLoading = false;
    /**
     * Page argument for unmatched requests, advanced the same way as convPageNo; it is read when
     * the background thread runs, not when the request is made.
     */
    private int mUnmatchPageNo = 1;

    private Button btnMatched, btnUnmatched;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        messageView = inflater.inflate(R.layout.activity_messaging_fragment, null);
        // Passing null still marks the root clickable in Android's View, so taps on empty areas
        // are consumed here rather than reaching views underneath.
        messageView.setOnClickListener(null);
        utils = new Utility(getActivity());

        loadingDialog = new LoadingDialog(getActivity(), (RelativeLayout) messageView.findViewById(R.id.msg_root_layout));

        // Needs messageView inflated first; it sets up the tab buttons and the whole unmatched
        // list.
        initViews();

        convListAl = new ArrayList<>();

        convLv = (ListView) messageView.findViewById(R.id.msg_conv_listview);
        swipeRefreshView = (SwipeRefreshLayout) messageView.findViewById(R.id.msg_swipe_refresh_layout);
        swipeRefreshView.setEnabled(true);

        convAdapter = new ConvListAdapter(getActivity(), convListAl);
        convLv.setAdapter(convAdapter);

        // This handler, like the other host calls here, casts the activity to MainActivity, so the
        // fragment only works inside it.
        messageView.findViewById(R.id.msg_menu_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).slidingMenu.toggle();
            }
        });

        messageView.findViewById(R.id.msg_search_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.generateHit("Press", "TopBarFlickSearchIcon");
                ((MainActivity) getActivity()).loadFragment(5);
            }
        });

        convLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

                // A row whose CanIMessage is "true" in any letter case opens the chat; any other
                // value logs the tap and opens the upgrade screen.
                if (convListAl.get(position).get("CanIMessage").equalsIgnoreCase("true")) {
                    // The row view's tag supplies the user id passed to the chat; a row without a
                    // tag ignores the tap.
                    if (view.getTag() != null) {
                        startActivity(new Intent(getActivity(), ConversationActivity.class).putExtra("userId", view.getTag().toString())
                                .putExtra("userName", convListAl.get(position).get("UserName")));
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                    }
                } else {
                    utils.generateHit("Press", "UpgradeToReadButton");
                    Intent upgrade_intent = new Intent(getActivity(), UpgradeActivity.class);
                    getActivity().startActivity(upgrade_intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                }
            }
        });

        convLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Stops paging once a reply has ended the list or failed, until a reset sets the
                // flag again.
                if (!isDataAvailable) {
                    return;
                }
                // True when the last row is visible; an empty list also qualifies, since 0 + 0 >=
                // 0, so an initial layout can start a load.
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    if (!isConvListLoading) {
                        // Set before the call so further scroll events during the call cannot
                        // start another request.
                        isConvListLoading = true;
                        getConversations(convPageNo + "", false);
                    }
                }
            }
        });

        swipeRefreshView.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);

        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });

        return messageView;
    }

    /**
     * Fetches one matched page and merges it on the UI thread. pageNo is fixed at call time;
     * isRefresh replaces the rows instead of appending and skips the loading overlay, since the
     * swipe spinner already shows progress.
     */
    private void getConversations(final String pageNo, final boolean isRefresh) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                RestClient client = new RestClient(getActivity());
                // Blocking network call, which is why it runs off the UI thread; the final false
                // is the only argument that differs in kind from the unmatched request.
                final String response = client.getConversationList(pageNo, "" + PAGE_LIMIT, false);

                // If the fragment has lost its activity by the time the reply arrives, the reply
                // is dropped without touching any views.
                if (getActivity() == null)
                    return;

                // All list, adapter and flag changes happen on the UI thread, so the adapter and
                // scroll listener never see a half-updated list.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (response != null) {

                            // Parse errors, missing keys and wrong types land in the catch, which
                            // only prints; the spinner, flag and overlay resets after the try
                            // still run.
                            try {

                                JSONObject jsonResponse = new JSONObject(response);
                                int statusCode = jsonResponse.getInt("StatusCode");

                                if (statusCode == Utility.STATUS_SUCCESS) {

                                    if (jsonResponse.get("Data") != null) {

                                        JSONObject dataObj = jsonResponse.getJSONObject("Data");

                                        if (dataObj.has("Value")) {

                                            JSONArray tabArr = dataObj.getJSONArray("Value");

                                            // Example: 20 rows move convPageNo from 1 to 21 and
                                            // keep paging on; 7 rows leave it unchanged and stop
                                            // paging.
                                            if (tabArr.length() < PAGE_LIMIT) {
                                                isDataAvailable = false;
                                            } else {
                                                convPageNo += tabArr.length();
                                            }

                                            // Rows are cleared only after a successful reply, so a
                                            // failed refresh keeps the old rows on screen.
                                            if (isRefresh) {
                                                convListAl.clear();
                                                convAdapter.notifyDataSetChanged();
                                            }

                                            for (int j = 0; j < tabArr.length(); j++) {

                                                JSONObject innerObj = tabArr.getJSONObject(j);
                                                HashMap<String, String> hm = new HashMap<>();

                                                // Only keys present in the item are copied, all as
                                                // strings; absent fields are simply missing from the
                                                // map.
                                                if (innerObj.has("Id"))
                                                    hm.put("Id", innerObj.getString("Id"));
                                                if (innerObj.has("UserId"))
                                                    hm.put("UserId", innerObj.getString("UserId"));
                                                if (innerObj.has("Picture"))
                                                    hm.put("Picture", innerObj.getString("Picture"));
                                                if (innerObj.has("UserName"))
                                                    hm.put("UserName", innerObj.getString("UserName"));
                                                if (innerObj.has("DateSent"))
                                                    hm.put("DateSent", innerObj.getString("DateSent"));
                                                if (innerObj.has("Subject"))
                                                    hm.put("Subject", innerObj.getString("Subject"));
                                                if (innerObj.has("BeginingText"))
                                                    hm.put("BeginingText", innerObj.getString("BeginingText"));
                                                if (innerObj.has("IsViewed"))
                                                    hm.put("IsViewed", innerObj.getString("IsViewed"));
                                                if (innerObj.has("CanIMessage"))
                                                    hm.put("CanIMessage", innerObj.getString("CanIMessage"));

                                                convListAl.add(hm);
                                                convAdapter.notifyDataSetChanged();
                                            }

                                            // An empty result with nothing already listed shows
                                            // the empty-state panel; otherwise the list is shown
                                            // again.
                                            if (convListAl.isEmpty()) {
                                                showNoMsgLayout();
                                            } else {
                                                hideNoMsgLayout();
                                            }

                                            //removing tag once the conversation list is received
                                            if (utils.isTagExists("message_never_received")) {
                                                utils.removeTagFromUrbanAirShip("message_never_received");
                                            }

                                        } else {
                                            // A Data object without a Value array is treated as no
                                            // conversations.
                                            showNoMsgLayout();
                                        }
                                    } else {
                                        showNoMsgLayout();
                                    }
                                } else {
                                    // An error status ends paging for this list until a reset and
                                    // shows the dialog for that code.
                                    isDataAvailable = false;
                                    utils.showErrorDialog(statusCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A null reply shows the empty state only when nothing is loaded yet,
                            // so existing rows stay visible.
                            if (convListAl.isEmpty()) {
                                showNoMsgLayout();
                            }
                            isDataAvailable = false;
                        }
                        // stopRefresh ends the spinners of both tabs, not just this one.
                        if (swipeRefreshView.isRefreshing()) {
                            stopRefresh();
                        }
                        // Cleared after every reply that reaches the UI thread, so scrolling or
                        // onResume can load again.
                        isConvListLoading = false;
                        hideLoadingDialog();
                    }
                });
            }
        });

        // The loading flag and overlay are set only when a request actually starts; with no
        // network the flag is cleared and nothing is fetched.
        if (RestClient.isNetworkAvailable(getActivity(), utils)) {
            isConvListLoading = true;
            if (!isRefresh)
                showLoadingDialog();
            thread.start();
        } else {
            isConvListLoading = false;
        }
    }

    /**
     * Shows the empty-state panel and hides the matched refresh layout, whichever tab called it;
     * its button is bound again on each call and calls loadFragment(5).
     */
    private void showNoMsgLayout() {
        messageView.findViewById(R.id.msg_nomsg_layout).setVisibility(View.VISIBLE);
        messageView.findViewById(R.id.msg_btn_start_swiping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).loadFragment(5);
            }
        });
        swipeRefreshView.setVisibility(View.GONE);
    }

    private void hideNoMsgLayout() {
        messageView.findViewById(R.id.msg_nomsg_layout).setVisibility(View.GONE);
        // The matched list returns only while its tab is shown; the unmatched tab disables it.
        if (swipeRefreshView.isEnabled())
            swipeRefreshView.setVisibility(View.VISIBLE);
    }

    private void showLoadingDialog() {
        loadingDialog.showLoadingDialog();
    }

    private void hideLoadingDialog() {
        loadingDialog.hideLoadingDialog();
    }

    /**
     * Runs after onCreateView on first display and on each return to the fragment; unless a
     * matched load is in progress it empties the matched rows and reloads page 1. The unmatched
     * list is not reloaded here.
     */
    @Override
    public void onResume() {
        if (!isConvListLoading) {
            convListAl.clear();
            convAdapter.notifyDataSetChanged();
            convPageNo = 1;
            isDataAvailable = true;
            getConversations(convPageNo + "", false);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Resets matched paging and reloads page 1 as a refresh, so the old rows are swapped out only
     * when the reply arrives.
     */
    protected void startRefresh() {
        convPageNo = 1;
        isDataAvailable = true;
        getConversations(convPageNo + "", true);
    }

    /**
     * Stops the spinners on both tabs; mUnmatchRefreshLayout must already be set, which initViews
     * does during onCreateView.
     */
    protected void stopRefresh() {
        swipeRefreshView.setRefreshing(false);
        mUnmatchRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        FirebaseUtils.setCurrentScreen(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Binds the two tab buttons and builds the unmatched list with its own adapter, item taps,
     * paging and pull-to-refresh, mirroring the matched setup in onCreateView.
     */
    private void initViews() {
        mActivity = getActivity();

        btnMatched = (Button) messageView.findViewById(R.id._message_matched_button);
        btnUnmatched = (Button) messageView.findViewById(R.id._message_unmatched_button);

        btnMatched.setTypeface(Utility.helvetica_bold);
        btnUnmatched.setTypeface(Utility.helvetica_bold);

        mUnmatchRefreshLayout = (SwipeRefreshLayout) messageView.findViewById(R.id.msg_swipe_unmatched_refresh_layout);
        mUnmatchListView = (ListView) messageView.findViewById(R.id.msg_conv_listview_unmatched);
        mUnmatchedAl = new ArrayList<>();

        mUnmatchAdapter = new ConvListAdapter(mActivity, mUnmatchedAl);
        mUnmatchListView.setAdapter(mUnmatchAdapter);

        btnMatched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The UI update resets convPageNo to 1 first, so this request always sends page
                // "1".
                updateClickedButtonUI(btnMatched);
                getConversations(String.valueOf(convPageNo), false);
            }
        });

        btnUnmatched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateClickedButtonUI(btnUnmatched);
                // Unmatched state is reset first, so the request reads mUnmatchPageNo as 1 and
                // fills an empty list.
                getUnmatchedConversations(false);
            }
        });

        mUnmatchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

                // Same rule as the matched list: only "true" opens the chat, anything else leads
                // to the upgrade screen.
                if (mUnmatchedAl.get(position).get("CanIMessage").equalsIgnoreCase("true")) {
                    if (view.getTag() != null) {
                        startActivity(new Intent(getActivity(), ConversationActivity.class).putExtra("userId", view.getTag().toString())
                                .putExtra("userName", mUnmatchedAl.get(position).get("UserName")));
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                    }
                } else {
                    utils.generateHit("Press", "UpgradeToReadButton");
                    Intent upgrade_intent = new Intent(getActivity(), UpgradeActivity.class);
                    getActivity().startActivity(upgrade_intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                }

            }
        });

        mUnmatchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Pages only while more rows may exist and the unmatched layout is visible, so
                // scroll events on the hidden list do nothing.
                if (!hasUnmatchMsg || mUnmatchRefreshLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    if (!isUnmatchLoading) {
                        isUnmatchLoading = true;
                        getUnmatchedConversations(false);
                    }
                }
            }
        });

        mUnmatchRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4);

        mUnmatchRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets unmatched paging before a refresh request, which replaces the rows once
                // the reply succeeds.
                mUnmatchPageNo = 1;
                hasUnmatchMsg = true;
                getUnmatchedConversations(true);
            }
        });

    }

    /**
     * Maps the pressed button to the tab to show; any other id is ignored.
     */
    private void updateClickedButtonUI(Button clickedBtn) {
        switch (clickedBtn.getId()) {
            case R.id._message_matched_button:
                enableMatchedButton();
                break;
            case R.id._message_unmatched_button:
                enableUnMatchButton();
                break;
        }
    }

    /**
     * Shows the matched tab: swaps the button backgrounds, enables and shows only the matched
     * refresh layout and list, and empties the matched rows with paging reset, ready for the
     * caller's request.
     */
    private void enableMatchedButton() {
        btnMatched.setBackgroundResource(R.drawable.pink_button_bg);
        btnUnmatched.setBackgroundResource(R.drawable.light_grey_button_bg);

        // This enabled state is what hideNoMsgLayout checks before showing the matched list again.
        swipeRefreshView.setEnabled(true);
        mUnmatchRefreshLayout.setEnabled(false);

        swipeRefreshView.setVisibility(View.VISIBLE);
        mUnmatchRefreshLayout.setVisibility(View.GONE);

        convLv.setEnabled(true);
        mUnmatchListView.setEnabled(false);

        convPageNo = 1;
        isDataAvailable = true;
        convListAl.clear();
        convAdapter.notifyDataSetChanged();

        utils.generateHit("Press", "WavesReceivedButton");
    }

    /**
     * Mirror of enableMatchedButton for the unmatched tab; disabling the matched layout keeps
     * hideNoMsgLayout from showing it over this tab.
     */
    private void enableUnMatchButton() {
        btnMatched.setBackgroundResource(R.drawable.light_grey_button_bg);
        btnUnmatched.setBackgroundResource(R.drawable.pink_button_bg);

        swipeRefreshView.setEnabled(false);
        mUnmatchRefreshLayout.setEnabled(true);

        swipeRefreshView.setVisibility(View.GONE);
        mUnmatchRefreshLayout.setVisibility(View.VISIBLE);

        convLv.setEnabled(false);
        mUnmatchListView.setEnabled(true);

        mUnmatchPageNo = 1;
        hasUnmatchMsg = true;
        mUnmatchedAl.clear();
        mUnmatchAdapter.notifyDataSetChanged();

        utils.generateHit("Press", "WavesUnmatchedButton");

    }

    /**
     * Same flow as getConversations for the unmatched tab, using its own list, adapter, page
     * counter and flags while sharing the loading overlay, the empty-state panel and stopRefresh.
     */
    private void getUnmatchedConversations(final boolean isRefresh) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                RestClient client = new RestClient(getActivity());
                // The page number is read here on the background thread, so it reflects
                // mUnmatchPageNo at the moment the thread runs.
                final String response = client.getConversationList(String.valueOf(mUnmatchPageNo), "" + PAGE_LIMIT, true);

                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (response != null) {

                            try {

                                JSONObject jsonResponse = new JSONObject(response);
                                int statusCode = jsonResponse.getInt("StatusCode");

                                if (statusCode == Utility.STATUS_SUCCESS) {

                                    if (jsonResponse.get("Data") != null) {

                                        JSONObject dataObj = jsonResponse.getJSONObject("Data");

                                        if (dataObj.has("Value")) {

                                            JSONArray tabArr = dataObj.getJSONArray("Value");

                                            // Example: 20 rows move mUnmatchPageNo from 1 to 21;
                                            // fewer than 20 leave it unchanged and stop unmatched
                                            // paging.
                                            if (tabArr.length() < PAGE_LIMIT) {
                                                hasUnmatchMsg = false;
                                            } else {
                                                mUnmatchPageNo += tabArr.length();
                                            }

                                            // Cleared only on a successful reply, so a failed
                                            // unmatched refresh keeps the current rows.
                                            if (isRefresh) {
                                                mUnmatchedAl.clear();
                                                mUnmatchAdapter.notifyDataSetChanged();
                                            }

                                            for (int j = 0; j < tabArr.length(); j++) {

                                                JSONObject innerObj = tabArr.getJSONObject(j);
                                                HashMap<String, String> hm = new HashMap<>();

                                                if (innerObj.has("Id"))
                                                    hm.put("Id", innerObj.getString("Id"));
                                                if (innerObj.has("UserId"))
                                                    hm.put("UserId", innerObj.getString("UserId"));
                                                if (innerObj.has("Picture"))
                                                    hm.put("Picture", innerObj.getString("Picture"));
                                                if (innerObj.has("UserName"))
                                                    hm.put("UserName", innerObj.getString("UserName"));
                                                if (innerObj.has("DateSent"))
                                                    hm.put("DateSent", innerObj.getString("DateSent"));
                                                if (innerObj.has("Subject"))
                                                    hm.put("Subject", innerObj.getString("Subject"));
                                                if (innerObj.has("BeginingText"))
                                                    hm.put("BeginingText", innerObj.getString("BeginingText"));
                                                if (innerObj.has("IsViewed"))
                                                    hm.put("IsViewed", innerObj.getString("IsViewed"));
                                                if (innerObj.has("CanIMessage"))
                                                    hm.put("CanIMessage", innerObj.getString("CanIMessage"));

                                                mUnmatchedAl.add(hm);
                                                mUnmatchAdapter.notifyDataSetChanged();
                                            }

                                            if (mUnmatchedAl.isEmpty()) {
                                                showNoMsgLayout();
                                            } else {
                                                hideNoMsgLayout();
                                            }

                                            //removing tag once the conversation list is received
                                            if (utils.isTagExists("message_never_received")) {
                                                utils.removeTagFromUrbanAirShip("message_never_received");
                                            }

                                        } else {
                                            showNoMsgLayout();
                                        }
                                    } else {
                                        showNoMsgLayout();
                                    }
                                } else {
                                    // An error status ends unmatched paging until a pull-down or
                                    // the unmatched button resets it.
                                    hasUnmatchMsg = false;
                                    utils.showErrorDialog(statusCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Unlike the matched loader, a null reply shows the empty-state panel
                            // even when rows are already listed.
                            hasUnmatchMsg = false;
                            showNoMsgLayout();
                        }
                        if (mUnmatchRefreshLayout.isRefreshing()) {
                            stopRefresh();
                        }
                        // Cleared after each reply that reaches the UI thread so the scroll
                        // listener can request again.
                        isUnmatchLoading = false;
                        hideLoadingDialog();
                    }
                });
            }
        });

        // As in the matched loader, the flag and overlay are set only when the thread actually
        // starts.
        if (RestClient.isNetworkAvailable(getActivity(), utils)) {
            isUnmatchLoading = true;
            if (!isRefresh)
                showLoadingDialog();
            thread.start();
        } else {
            isUnmatchLoading = false;
        }
    }

}
