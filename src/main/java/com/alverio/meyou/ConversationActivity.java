/*
 * Shows a message thread with one other user: it loads older pages from a REST endpoint when the
 * list is scrolled to the top, polls for new messages every ten seconds, and sends typed messages.
 * Each network call runs on its own worker thread and hands its JSON reply to the UI thread
 * through runOnUiThread. As a result, threadAl, ids and prevDateHeader are only changed on the UI
 * thread. threadAl holds one map per row, either a message or a date header, with older rows above
 * newer ones: paging prepends, while polling and sending append. onCreate starts the first page
 * load and the poll, and onDestroy stops the poll.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.meyou.adapters.ConvThreadAdapter;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationActivity extends Activity {
    Utility utils;
    ConvThreadAdapter threadAdapter;
    /**
     * Rows handed to the adapter. A message row has keys such as Id, UserName, Body, DateSent and
     * time, and a header row has header. Every row also carries index, its list position as a
     * string, which the reindex loops keep in step.
     */
    ArrayList<HashMap<String, String>> threadAl;
    /**
     * Ids of every message parsed by paging or polling, including ones polling does not display,
     * so polling can stop at the first one already seen.
     */
    ArrayList<String> ids;
    /**
     * The row most recently built by the send button. It is replaced on each click, so earlier
     * rows keep their own map and each send reply marks the map it was given.
     */
    HashMap<String,String> lastSentMsg;
    ListView threadLv;
    final int PAGE_LIMIT = 20;
    /**
     * threadPageNum is the next page to request and grows only on a successful page reply.
     * totalThreadPages stays 0 until a reply gives TotalPages, so the scroll listener does nothing
     * before then (1 > 0).
     */
    int threadPageNum = 1, totalThreadPages = 0;
    /**
     * prevDateHeader holds the day label of the last dated message parsed by paging. It is empty
     * until the first one and decides when a header row is inserted.
     */
    String userId = "",prevDateHeader="";
    /**
     * isThreadListLoading is set just before a page request starts and cleared when its reply is
     * handled, so resting at the top of the list does not start a second request. doRefresh keeps
     * the poll reposting itself.
     */
    boolean isThreadListLoading = false,doRefresh=false;
    LoadingDialog loadingDialog;
    Runnable refreshRunnable;
    /**
     * Created in onCreate, so it runs the poll on the main thread; stopRefresh nulls both this and
     * the runnable.
     */
    Handler refreshHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_conv_thread_layout);

        utils = new Utility(this);
        loadingDialog = new LoadingDialog(this, (RelativeLayout) findViewById(R.id.msg_thread_root_layout));

        threadAl = new ArrayList<>();
        ids = new ArrayList<>();
        lastSentMsg = new HashMap<>();
        threadLv = (ListView) findViewById(R.id.msg_thread_listview);
        threadAdapter = new ConvThreadAdapter(this, threadAl);
        threadLv.setAdapter(threadAdapter);

        // Without a userId extra this stays empty, and the send button then adds nothing.
        if (getIntent().hasExtra("userId"))
            userId = getIntent().getStringExtra("userId");
        if (getIntent().hasExtra("userName"))
            ((TextView) findViewById(R.id.msg_thread_uname_tv)).setText(getIntent().getStringExtra("userName"));
        // When opened with backTitle PROFILE in any case, the profile link is made INVISIBLE,
        // which keeps its space in the layout; tapping the user name still opens the profile.
        if (getIntent().hasExtra("backTitle") && getIntent().getStringExtra("backTitle").equalsIgnoreCase("PROFILE")) {
            findViewById(R.id.msg_thread_profile_tv).setVisibility(View.INVISIBLE);
        }
        ((TextView) findViewById(R.id.msg_thread_back_tv)).setText("Back");

        // The first page is requested at once; the first poll follows 10 s later.
        getConversationsDetails("" + threadPageNum, userId);
        startRefreshTimer();

        findViewById(R.id.msg_thread_uname_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserProfile();
            }
        });
        threadLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Before the first page reply totalThreadPages is 0, so this returns. After the
                // last page, e.g. threadPageNum 4 with TotalPages 3, no further page is requested.
                if (threadPageNum > totalThreadPages)
                    return;
                // Reaching the top of the list loads the next (older) page
                if (firstVisibleItem <= 0 && !isThreadListLoading) {
                    // threadPageNum was already raised by the previous reply, so this asks for the
                    // page after the last one loaded.
                    getConversationsDetails("" + threadPageNum, userId);
                }
            }
        });
        findViewById(R.id.msg_thread_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.hideKeyboard(ConversationActivity.this);
                onBackPressed();
            }
        });
        findViewById(R.id.msg_thread_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText body_et = (EditText) findViewById(R.id.msg_thread_et);
                String body = body_et.getText().toString().trim();
                lastSentMsg = new HashMap<>();
                // Whitespace-only input trims to empty and is ignored; with no network or no
                // userId the text also stays in the box.
                if (!body.isEmpty()) {
                    if (RestClient.isNetworkAvailable(ConversationActivity.this, utils) && !userId.isEmpty()) {
                        Date currentTime = Calendar.getInstance().getTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The list size before the add is the position the new row takes.
                        int index = threadAl.size();
                        // The request starts before the row is added. The reply is still handled
                        // after the row exists, because runOnUiThread from the worker posts behind
                        // this click handler. It marks this row as delivered, wherever pages
                        // prepended meanwhile have moved it.
                        sendMessage(userId, body, lastSentMsg);

                        lastSentMsg.put("UserId", userId);
                        lastSentMsg.put("UserName", "Me");
                        lastSentMsg.put("Body", body);
                        lastSentMsg.put("DateSent", "" + sdf.format(currentTime));
                        // The same formatter is switched to a 12-hour clock, so 14:05:00 becomes
                        // "02:05 PM".
                        sdf.applyPattern("hh:mm a");
                        lastSentMsg.put("time", "" + sdf.format(currentTime));
                        lastSentMsg.put("index", "" + index);

                        threadAl.add(lastSentMsg);
                        threadAdapter.notifyDataSetChanged();
                        body_et.setText("");
                        scrollListViewToBottom();
                    }
                }
            }
        });
        findViewById(R.id.msg_thread_profile_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ConversationActivity.this, ProfileActivity.class)
                        .putExtra("userId", userId));
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
            }
        });
        utils.hideKeyboard(this);

    }

    /**
     * Fetches one page on a worker thread and merges it at the top of threadAl on the UI thread.
     * When the network is unavailable nothing starts and isThreadListLoading stays false.
     */
    private void getConversationsDetails(final String pageNo, final String userId) {
        Thread getChatListThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String finalResult = new RestClient(ConversationActivity.this).getConversationDetails(pageNo, userId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (finalResult != null) {
                                try {
                                    JSONObject JResult = new JSONObject(finalResult);
                                    int statusCode = JResult.getInt("StatusCode");
                                    if (statusCode == Utility.STATUS_SUCCESS) {
                                        // The counter moves on as soon as the status is success,
                                        // before Data is parsed, so a page that fails to parse is
                                        // not asked for again.
                                        threadPageNum++;
                                        // JResult.get throws when Data is absent, and the outer
                                        // catch then skips the list update.
                                        if (JResult.get("Data") != null) {

                                            JSONObject JKey = JResult.getJSONObject("Data");
                                            if (JKey.has("TotalPages"))
                                                totalThreadPages = JKey.getInt("TotalPages");
                                            if (JKey.has("UserName")) {
                                                ((TextView) findViewById(R.id.msg_thread_uname_tv)).setText(JKey.getString("UserName"));
                                            }
                                            // Items arrive newest first and each is inserted at
                                            // position 0, so the page's oldest item ends on top,
                                            // above rows from earlier pages.
                                            if (JKey.has("threats")) {
                                                JSONArray JThreats = JKey.getJSONArray("threats");
                                                for (int j = 0; j < JThreats.length(); j++) {
                                                    try {
                                                        JSONObject JItem = JThreats.getJSONObject(j);
                                                        HashMap<String, String> hash = new HashMap<>();
                                                        if (JItem.has("Id")) {

                                                                hash.put("Id", JItem.getString("Id"));
                                                                // Recorded so the poll can recognise this message
                                                                // and stop there.
                                                                ids.add(JItem.getString("Id"));

                                                        }
                                                        if (JItem.has("UserName"))
                                                            hash.put("UserName", JItem.getString("UserName"));
                                                        if (JItem.has("Body"))
                                                            hash.put("Body", JItem.getString("Body"));
                                                        if (JItem.has("DateSent")) {
                                                            hash.put("DateSent", JItem.getString("DateSent"));
                                                            // Runs before the message itself is prepended, so a
                                                            // header for the newer day lands above that day's
                                                            // rows, and this older message then goes above the
                                                            // header. An item with DateSent but no Id throws
                                                            // here and is dropped by the per-item catch.
                                                            formatDateHeader(JItem.getString("DateSent"), JItem.getString("Id"));

                                                            String formattedDate = "";
                                                            try {
                                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                                // Replacing "T" lets a timestamp like
                                                                // "yyyy-MM-ddTHH:mm:ss" match the pattern; a value
                                                                // that still fails to parse leaves time empty.
                                                                Date date = sdf.parse(hash.get("DateSent").replaceAll("T", " "));
                                                                sdf.applyPattern("hh:mm a");
                                                                formattedDate = sdf.format(date);
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                                formattedDate = "";
                                                            }

                                                            hash.put("time", "" + formattedDate);
                                                        } else
                                                            hash.put("time", "");
                                                        // Provisional; the loop after the page rewrites
                                                        // every index.
                                                        hash.put("index", "" + threadAl.size());

                                                        threadAl.add(0, hash);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        try {
                                            // Past the last page no older message will change the
                                            // label, so formatDateHeader never emits the oldest
                                            // day's header; it is placed on top here. The
                                            // containsKey check keeps it from being added twice.
                                            if (threadPageNum > totalThreadPages) {
                                                if (!threadAl.isEmpty() && !threadAl.get(0).containsKey("header")) {
                                                    HashMap<String, String> hash = new HashMap<>();
                                                    hash.put("header", prevDateHeader);
                                                    hash.put("index", "" + threadAl.size());
                                                    threadAl.add(0, hash);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        // Prepending older rows shifts every position, so each
                                        // row's index is rewritten to match its list position.
                                        for (int k = 0; k < threadAl.size(); k++) {
                                            threadAl.get(k).put("index", "" + k);
                                        }
                                        threadAdapter.notifyDataSetChanged();
                                        hideLoadingDialog();

                                    } else
                                        utils.showErrorDialog(statusCode);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                            // Reached even when the reply is null or unparsable, so scrolling to
                            // the top again retries the same page.
                            isThreadListLoading = false;
                            hideLoadingDialog();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        if (RestClient.isNetworkAvailable(ConversationActivity.this, utils)) {
            isThreadListLoading = true;
            showLoadingDialog();
            getChatListThread.start();
        }

    }

    /**
     * Polls page 1 and appends messages newer than any already shown to the bottom of threadAl. It
     * neither checks nor sets isThreadListLoading, does not change threadPageNum, and adds no date
     * header rows.
     */
    private void refreshDetails(final String userId) {
        Thread getChatListThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String finalResult = new RestClient(ConversationActivity.this).getConversationDetails("1", userId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (finalResult != null) {
                                try {
                                    JSONObject JResult = new JSONObject(finalResult);
                                    int statusCode = JResult.getInt("StatusCode");
                                    if (statusCode == Utility.STATUS_SUCCESS) {
                                        if (JResult.get("Data") != null) {

                                            JSONObject JKey = JResult.getJSONObject("Data");

                                            if (JKey.has("threats")) {
                                                JSONArray JThreats = JKey.getJSONArray("threats");
                                                // Newest first: each older one goes above those already added.
                                                final int at = threadAl.size();
                                                // Example: with 30 rows, at is 30, and the reply
                                                // lists A (new), B (new), C (known). A goes to 30, B
                                                // inserted at 30 pushes A to 31, and C ends the
                                                // loop, leaving B above A.
                                                for (int j = 0; j < JThreats.length(); j++) {
                                                    try {
                                                        JSONObject JItem = JThreats.getJSONObject(j);
                                                        HashMap<String, String> hash = new HashMap<>();
                                                        if (JItem.has("Id")) {
                                                            // Stop at the first message that is already shown
                                                            if (ids.contains(JItem.getString("Id"))) {
                                                                // The list is redrawn before returning, which skips
                                                                // hideLoadingDialog below.
                                                                threadAdapter.notifyDataSetChanged();
                                                                return;
                                                            }
                                                                hash.put("Id", JItem.getString("Id"));

                                                                // The Id is recorded before the sender check, so own
                                                                // messages are remembered but not added, and the
                                                                // next poll stops at them.
                                                                ids.add(JItem.getString("Id"));
                                                        }
                                                        if (JItem.has("UserName"))
                                                            hash.put("UserName", JItem.getString("UserName"));
                                                        if (JItem.has("Body"))
                                                            hash.put("Body", JItem.getString("Body"));
                                                        if (JItem.has("DateSent")) {
                                                            hash.put("DateSent", JItem.getString("DateSent"));

                                                            String formattedDate = "";
                                                            try {
                                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                                Date date = sdf.parse(hash.get("DateSent").replaceAll("T", " "));
                                                                sdf.applyPattern("hh:mm a");
                                                                formattedDate = sdf.format(date);
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                                formattedDate = "";
                                                            }

                                                            hash.put("time", "" + formattedDate);
                                                        } else
                                                            hash.put("time", "");
                                                        hash.put("index", "" + threadAl.size());
                                                        // Rows whose sender is "Me" in any case are left
                                                        // out, since the send button already added them
                                                        // locally. An item without UserName throws here and
                                                        // is skipped after its Id was recorded.
                                                        if (!hash.get("UserName").equalsIgnoreCase("Me"))
                                                            threadAl.add(at, hash);
                                                        // Only rows from at onward moved, so only they are
                                                        // renumbered.
                                                        for (int k = at; k < threadAl.size(); k++)
                                                            threadAl.get(k).put("index", "" + k);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        threadAdapter.notifyDataSetChanged();
                                        hideLoadingDialog();
                                    } else
                                        utils.showErrorDialog(statusCode);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        // With the network down this poll is skipped, while the timer keeps reposting.
        if (RestClient.isNetworkAvailable(ConversationActivity.this, utils)) {
            getChatListThread.start();
        }

    }

    /**
     * Sends msg on a worker thread. On a success reply whose Data.Value is "true" in any case, it
     * prefixes the time of the given row. Any other success reply leaves the row unchanged, and a
     * failure status shows an error dialog.
     */
    private void sendMessage(final String userId, final String msg, final HashMap<String, String> row) {
        Thread sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String finalResult = new RestClient(ConversationActivity.this).sendMessage(userId, msg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (finalResult != null) {
                                try {
                                    JSONObject JResult = new JSONObject(finalResult);
                                    int statusCode = JResult.getInt("StatusCode");
                                    if (statusCode == Utility.STATUS_SUCCESS) {
                                        if (JResult.has("Data")) {

                                            JSONObject JKey = JResult.getJSONObject("Data");
                                            if (JKey.has("Value")) {
                                                if (JKey.getString("Value").equalsIgnoreCase("true")) {
                                                    // The existing time is prefixed, so "02:05 PM"
                                                    // becomes "Delivered 02:05 PM".
                                                    row.put("time", "Delivered " + row.get("time"));
                                                    // The row is found by reference, so only a redraw is
                                                    // needed.
                                                    threadAdapter.notifyDataSetChanged();
                                                }

                                            }
                                        }

                                    } else
                                        utils.showErrorDialog(statusCode);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        if (RestClient.isNetworkAvailable(ConversationActivity.this, utils)) {
            sendThread.start();
        }

    }

    /**
     * Labels a message by day: "Today" when its year and day of year match the current ones,
     * otherwise the "E, MMM dd, yyyy" form. When the label differs from the previous message's, a
     * header row for the previous label is prepended. The first dated message only sets
     * prevDateHeader, and a parse failure leaves it unchanged.
     */
    private void formatDateHeader(String date, String id) {
        date = date.replaceAll("T", " ");
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date formatted_date = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(formatted_date);
            String newDateHeader = "";
            if (Calendar.getInstance().get(Calendar.YEAR)
                    == cal.get(Calendar.YEAR) && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                newDateHeader = "Today";
            } else {
                sdf.applyPattern("E, MMM dd, yyyy");
                newDateHeader = "" + sdf.format(formatted_date);
            }
            HashMap<String, String> hash;
            if (!prevDateHeader.equals(newDateHeader) && !prevDateHeader.isEmpty()) {
                hash = new HashMap<>();
                hash.put("header", prevDateHeader);
                // The header row reuses the triggering message's Id; its index is rewritten by the
                // caller's loop.
                hash.put("Id", id);
                hash.put("index", "" + threadAl.size());
                threadAl.add(0, hash);
            }
            prevDateHeader = newDateHeader;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showLoadingDialog() {
        loadingDialog.showLoadingDialog();
    }

    private void hideLoadingDialog() {
        loadingDialog.hideLoadingDialog();
    }

    /**
     * The first poll comes after 10 s, then one every 10 s while doRefresh holds; an existing
     * handler is reused.
     */
    private void startRefreshTimer() {
        doRefresh = true;
        if (refreshHandler == null)
            refreshHandler = new Handler();
        refreshHandler.postDelayed(refreshRunnable = new Runnable() {
            public void run() {
                try {
                    // Once doRefresh is cleared, the next run stops instead of reposting.
                    if (doRefresh) {
                        refreshDetails(userId);
                        // Reposting from inside the run keeps one pending callback at a time,
                        // which removeCallbacks in stopRefresh can cancel.
                        refreshHandler.postDelayed(this, 10000);
                    } else
                        stopRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10000);
    }

    /**
     * A second call finds refreshHandler null and only resets the fields.
     */
    private void stopRefresh() {
        try {
            doRefresh = false;
            if (refreshHandler != null)
                refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
            refreshRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollListViewToBottom() {
        // Posting lets the list handle notifyDataSetChanged first, so getCount includes the new
        // row.
        threadLv.post(new Runnable() {
            @Override
            public void run() {
            // Select the last row so it will scroll into view...
            threadLv.setSelection(threadAdapter.getCount() - 1);
            }
        });
        }

    /**
     * Unlike the profile link, this also passes isFromConversation true.
     */
    private void showUserProfile(){
        startActivity(new Intent(ConversationActivity.this, ProfileActivity.class)
                .putExtra("userId", userId).putExtra("isFromConversation",true));
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Set after finish so the closing animation uses hold and slide_out_from_right.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll so no more refreshes are posted after the activity is gone; worker
        // threads already started still post their replies.
        stopRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on each return to visible, e.g. back from ProfileActivity, so this call
        // repeats then.
        FirebaseUtils.setCurrentScreen(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
