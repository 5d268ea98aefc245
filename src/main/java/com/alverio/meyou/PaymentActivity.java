/*
 * Collects a payer's name, billing address and card details, checks them, and sends them for
 * payment on a background thread. initViews binds and styles the views, fills the card type
 * spinner and wires the date pickers and keyboard actions. The continue button runs
 * isAllFieldsValidated and then copies the form into paymentDetailsMap for payWebCall. The
 * server's JSON reply either shows an error, opens ConfirmPaymentActivity, or passes a redirect
 * URL to loadUrl. loadUrl shows an embedded WebView and judges success or failure from the URL of
 * each finished page, and the isWebViewOpened flag it sets makes onBackPressed close that view
 * before leaving the screen.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.FourDigitCardFormatWatcher;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the click listener for the continue button, the terms checkbox image and both date
 * fields; onClick dispatches on the view id.
 */
public class PaymentActivity extends Activity implements View.OnClickListener {

    EditText edtFname, edtLname, edtLine1, edtLine2, edtTown, edtPostcode, edtCvnNo, edtIssueNo, edtCardNo;
    TextView txtFname, txtLname, txtBillingAddress,
            txtCity, txtPostcode, txtCardNo, txtStartDate, txtExpiryDate, txtIssueNo, txtCvnNo, txtCardType;
    TextView edtStartDate, edtExpiryDate;
    Utility util;
    Spinner spnCardType;
    LoadingDialog loadingDialog;
    Button btnContinue;

    /**
     * SecureString holds the Data3DSecure value from a redirecting payment reply and is what
     * redirectionCall passes to getRedirection.
     */
    String SecureString, value;

    /**
     * Filled key by key when Continue passes validation and handed whole to
     * RestClient.processPayment; the same instance is reused, so a second submission overwrites
     * the earlier values.
     */
    HashMap<String, String> paymentDetailsMap;
    WebView webview;
    TextView txtTerms;
    ImageView imgTerms;
    /**
     * Flipped by each tap on the checkbox image; validation refuses to submit until it is true.
     */
    boolean isTermAgreed = false;
    /**
     * Set by loadUrl and cleared by onBackPressed; while true, Back hides the web view instead of
     * finishing the activity.
     */
    boolean isWebViewOpened = false;

    int keyDel;

    /**
     * Kept in a field so the date-set callback can reach the dialog it belongs to.
     */
    DatePickerDialog datePickerDialog;
    /**
     * Two-digit month and year with the slash removed, so a field showing 07/yy gives 07yy; sent
     * as CardExpiry.
     */
    String expiryDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // initViews must run before resetAllErrorViews, which recolours labels that only initViews
        // looks up and would otherwise meet null fields.
        initViews();
        resetAllErrorViews();

        loadingDialog = new LoadingDialog(this, (RelativeLayout) findViewById(R.id.payment_root_layout));
        util = new Utility(this);
        paymentDetailsMap = new HashMap<>();

        // The header's menu and search icons are hidden and replaced by a back arrow that goes
        // through onBackPressed, so it also closes an open web view first.
        findViewById(R.id.flick_menu_iv).setVisibility(View.INVISIBLE);
        findViewById(R.id.flick_search_iv).setVisibility(View.INVISIBLE);
        ImageView imgUpgradeBack = (ImageView) findViewById(R.id.upgrade_back_iv);
        imgUpgradeBack.setVisibility(View.VISIBLE);
        imgUpgradeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses the payment web view if one is showing; only a later press leaves
        // the screen.
        if (!isWebViewOpened) {
            finish();
            // The slide-out animation is set right after finish() so it applies to this activity's
            // exit.
            overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
            super.onBackPressed();
        } else {
            webview.setVisibility(View.GONE);
            isWebViewOpened = false;
        }
    }

    /**
     * Looks up every label and input, gives labels the bold font and inputs the regular one, and
     * attaches the listeners; it must run after setContentView because each findViewById reads
     * from that layout.
     */
    public void initViews() {
        txtFname = (TextView) findViewById(R.id.txt_fname);
        txtFname.setTypeface(Utility.helvetica_bold);
        txtLname = (TextView) findViewById(R.id.txt_lname);
        txtLname.setTypeface(Utility.helvetica_bold);
        txtBillingAddress = (TextView) findViewById(R.id.txt_billing_add);
        txtBillingAddress.setTypeface(Utility.helvetica_bold);
        txtCity = (TextView) findViewById(R.id.txt_city);
        txtCity.setTypeface(Utility.helvetica_bold);
        txtPostcode = (TextView) findViewById(R.id.txt_postcode);
        txtPostcode.setTypeface(Utility.helvetica_bold);
        txtCardNo = (TextView) findViewById(R.id.txt_card_number);
        txtCardNo.setTypeface(Utility.helvetica_bold);
        txtStartDate = (TextView) findViewById(R.id.txt_startdate);
        txtStartDate.setTypeface(Utility.helvetica_bold);
        txtExpiryDate = (TextView) findViewById(R.id.txt_expirydate);
        txtExpiryDate.setTypeface(Utility.helvetica_bold);
        txtIssueNo = (TextView) findViewById(R.id.txt_issue_number);
        txtIssueNo.setTypeface(Utility.helvetica_bold);
        txtCvnNo = (TextView) findViewById(R.id.txt_cvn_number);
        txtCvnNo.setTypeface(Utility.helvetica_bold);
        txtCardType = (TextView) findViewById(R.id.txt_cardtype);
        txtCardType.setTypeface(Utility.helvetica_bold);
        txtTerms = (TextView) findViewById(R.id.txt_terms_cond);
        txtTerms.setTypeface(Utility.helvetica_bold);

        edtStartDate = (TextView) findViewById(R.id.edt_startdate);
        edtStartDate.setTypeface(Utility.helvetica_regular);
        edtStartDate.setOnClickListener(this);
        edtExpiryDate = (TextView) findViewById(R.id.edt_expirydate);
        edtExpiryDate.setTypeface(Utility.helvetica_regular);
        edtExpiryDate.setOnClickListener(this);

        edtFname = (EditText) findViewById(R.id.edt_fname);
        edtFname.setTypeface(Utility.helvetica_regular);
        edtLname = (EditText) findViewById(R.id.edt_lname);
        edtLname.setTypeface(Utility.helvetica_regular);
        edtPostcode = (EditText) findViewById(R.id.edt_postcode);
        edtPostcode.setTypeface(Utility.helvetica_regular);
        edtCardNo = (EditText) findViewById(R.id.edt_card_number);
        edtCardNo.setTypeface(Utility.helvetica_regular);
        edtIssueNo = (EditText) findViewById(R.id.edt_issue_number);
        edtIssueNo.setTypeface(Utility.helvetica_regular);
        edtCvnNo = (EditText) findViewById(R.id.edt_cvn_number);
        edtCvnNo.setTypeface(Utility.helvetica_regular);

        edtLine1 = (EditText) findViewById(R.id.edt_line1);
        edtLine1.setTypeface(Utility.helvetica_regular);
        edtLine2 = (EditText) findViewById(R.id.edt_line2);
        edtLine2.setTypeface(Utility.helvetica_regular);

        spnCardType = (Spinner) findViewById(R.id.card_type_spinner);
        // First entry is a prompt, the rest are the card type names
        String[] cardtype = new String[Utility.cardTypeMap.size() + 1];
        cardtype[0] = "Please select a card type";
        int count = 1;
        // Names are added in the map's key iteration order; onClick later recovers the key by
        // scanning the same map for the selected name, so the spinner itself holds only names.
        Iterator<String> it = Utility.cardTypeMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            cardtype[count] = Utility.cardTypeMap.get(key);
            count++;
        }
        ArrayAdapter<String> cardTypeAdapter = new ArrayAdapter<String>(this,
                R.layout.card_type_dropdown, cardtype);
        spnCardType.setAdapter(cardTypeAdapter);
        // Position 0 is the prompt, which isAllFieldsValidated treats as no card type chosen.
        spnCardType.setSelection(0);

        imgTerms = (ImageView) findViewById(R.id.img_terms_cond);
        imgTerms.setOnClickListener(this);

        SpannableStringBuilder SS = new SpannableStringBuilder(
                txtTerms.getText().toString());
        ClickableSpan myClickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getApplicationContext(),
                        TandCActivity.class).putExtra("From", "Payment"));
            }
        };
        // Replaces the layout text with a grey lead-in and a blue TERMS & CONDITIONS phrase.
        txtTerms.setText(Html.fromHtml("<font color=#4E4E4E>I HAVE READ AND ACCEPT THE</font> <font color=#1485B1>TERMS & CONDITIONS</font>"));
        // A tap anywhere on the label opens TandCActivity with From set to Payment.
        txtTerms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getApplicationContext(),
                        TandCActivity.class).putExtra("From", "Payment"));

            }
        });

        btnContinue = (Button) findViewById(R.id.btn_continue_payment);
        btnContinue.setTypeface(Utility.helvetica_bold);
        btnContinue.setOnClickListener(this);

        // Card input goes through a formatting watcher; the number is later sent with any '-'
        // characters stripped.
        edtCardNo.addTextChangedListener(new FourDigitCardFormatWatcher());

        edtPostcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the postcode keyboard closes the keyboard and opens the card type
                // dropdown, which the keyboard cannot move focus to by itself.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Utility.hideKeyboard(PaymentActivity.this);
                    spnCardType.performClick();
                }
                // Returning false keeps the editor's own handling of the action.
                return false;
            }
        });

        edtCardNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the card number jumps to the expiry picker, since the expiry field is a
                // tappable TextView and cannot take focus as an input.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Utility.hideKeyboard(PaymentActivity.this);
                    showDatePicker(edtExpiryDate, txtExpiryDate);
                }
                return false;
            }
        });

    }

    /**
     * Span that draws its text with underlining turned off; neither constructor keeps any state.
     */
    class NoUnderlineSpan extends UnderlineSpan {
        public NoUnderlineSpan() {
        }

        public NoUnderlineSpan(Parcel src) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Checks required fields top to bottom and stops at the first failure, colouring only that
     * field's label red: an empty first name and an empty card number leave only the first-name
     * label red. Billing address, postcode, start date and issue number are not checked. Returns
     * true only when every check passes and the terms box is ticked; an unticked box shows an
     * error dialog instead of a red label.
     */
    public boolean isAllFieldsValidated() {
        boolean isValidate = false;
        // Clears red left by an earlier attempt so only the current failure is marked.
        resetAllErrorViews();
        if (edtFname.getText().toString().trim().length() <= 0) {
            txtFname.setTextColor(Color.RED);
        } else if (edtLname.getText().toString().trim().length() <= 0) {
            txtLname.setTextColor(Color.RED);
        } else if (spnCardType.getSelectedItemPosition() <= 0) {
            txtCardType.setTextColor(Color.RED);
        } else if (edtCardNo.getText().toString().trim().length() <= 0) {
            txtCardNo.setTextColor(Color.RED);
        } else if (edtExpiryDate.getText().toString().trim().length() <= 0) {
            txtExpiryDate.setTextColor(Color.RED);
        } else if (edtCvnNo.getText().toString().trim().length() <= 0) {
            txtCvnNo.setTextColor(Color.RED);
        } else if (!isTermAgreed) {
            util.showErrorDialog("Please agree terms & conditions.", "Error");
        } else {
            isValidate = true;
        }
        return isValidate;

    }

    /**
     * Puts every label that validation or the pickers can recolour back to the default grey.
     */
    public void resetAllErrorViews() {
        txtFname.setTextColor(Color.parseColor("#4E4E4E"));
        txtLname.setTextColor(Color.parseColor("#4E4E4E"));
        txtBillingAddress.setTextColor(Color.parseColor("#4E4E4E"));
        txtPostcode.setTextColor(Color.parseColor("#4E4E4E"));
        txtCardType.setTextColor(Color.parseColor("#4E4E4E"));
        txtCardNo.setTextColor(Color.parseColor("#4E4E4E"));
        txtStartDate.setTextColor(Color.parseColor("#4E4E4E"));
        txtExpiryDate.setTextColor(Color.parseColor("#4E4E4E"));
        txtIssueNo.setTextColor(Color.parseColor("#4E4E4E"));
        txtCvnNo.setTextColor(Color.parseColor("#4E4E4E"));
    }

    /**
     * Opens a month-and-year picker that writes MM/yy into dateField; label tells the callback
     * which field is being set and is turned grey here, clearing any validation error on it.
     */
    public void showDatePicker(final TextView dateField, final TextView label) {
        Calendar c = Calendar.getInstance();
        // The picker opens six months ahead of the current month.
        c.add(Calendar.MONTH, 6);
        datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            @SuppressWarnings("unused")
                            SimpleDateFormat sdf = new SimpleDateFormat("MM/yy", Locale.GERMANY);
                            @SuppressWarnings("unused")
                            Calendar c = Calendar.getInstance();

                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            // DatePicker months are zero-based, hence the +1; parsing and
                            // re-formatting gives the month a leading zero, so month index 2 shows
                            // as 03.
                            Date date1 = sdf1.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            SimpleDateFormat newformat = new SimpleDateFormat("MM/yy", Locale.GERMANY);
                            String date = newformat.format(date1);
                            dateField.setText(date);

                            // Only the expiry field feeds expiryDate, chosen by the label's
                            // displayed text; picking a start date changes its text field alone.
                            if (label.getText().toString().equalsIgnoreCase("EXPIRY DATE")) {
                                expiryDate = dateField.getText().toString().replace("/", "");
                            }
                            datePickerDialog.setTitle("SELECT DATE");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                0
        );
        // Hide the day spinner so only month and year can be picked
        try {
            // Reads the platform's private mDatePicker and mDaySpinner fields by reflection; if
            // either name is absent nothing is hidden, and any exception is swallowed so the
            // dialog still opens, with a day column.
            Field[] datePickerDialogFields = datePickerDialog.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(datePickerDialog);
                    Field datePickerFields[] = datePickerDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        Log.i("test", datePickerField.getName());
                        if ("mDaySpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            Object dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        // Forces spinner mode instead of the calendar grid, which has no day column to hide.
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        label.setTextColor(Color.parseColor("#4E4E4E"));
        // A transparent window background removes the dialog's default frame.
        datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        datePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue_payment:
                if (isAllFieldsValidated()) {
                    // The keys are the field names sent to processPayment; the second address
                    // field is sent as Town, and Line2 is always empty.
                    paymentDetailsMap.put("FirstName", edtFname.getText().toString());
                    paymentDetailsMap.put("LastName", edtLname.getText().toString());
                    paymentDetailsMap.put("Line1", edtLine1.getText().toString());
                    paymentDetailsMap.put("Line2", "");
                    paymentDetailsMap.put("Town", edtLine2.getText().toString());
                    paymentDetailsMap.put("PostCode", edtPostcode.getText().toString());
                    paymentDetailsMap.put("CardId", "0");
                    // expiryDate comes from the picker callback, not from the expiry field's text.
                    paymentDetailsMap.put("CardExpiry", expiryDate);
                    paymentDetailsMap.put("CardNumber", edtCardNo.getText().toString().replace("-", ""));
                    String selectedCardType = "0";

                    // Maps the selected display name back to its cardTypeMap key, which is what
                    // goes out as CardType.
                    Iterator<String> it = Utility.cardTypeMap.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (Utility.cardTypeMap.get(key) == spnCardType.getSelectedItem().toString()) {
                            selectedCardType = key;
                            paymentDetailsMap.put("CardType", selectedCardType);
                        }
                    }
                    paymentDetailsMap.put("CVN", edtCvnNo.getText().toString());
                    paymentDetailsMap.put("IssueNo", edtIssueNo.getText().toString());
                    // The launching intent must carry extras with a Billing Option entry; a null
                    // getExtras() would throw here.
                    paymentDetailsMap.put("BillingOptionId", getIntent().getExtras().getString("Billing Option"));
                    paymentDetailsMap.put("SaveCardDetails", "false");
                    payWebCall();
                }
                break;
            case R.id.img_terms_cond:
                // Each tap flips the checkbox image and isTermAgreed together, so the two always
                // agree.
                if (isTermAgreed) {
                    imgTerms.setImageResource(R.drawable.checkbox);
                    isTermAgreed = false;
                } else {
                    imgTerms.setImageResource(R.drawable.checkbox_checked);
                    isTermAgreed = true;
                }
                break;
            case R.id.edt_startdate:
                showDatePicker(edtStartDate, txtStartDate);
                break;
            case R.id.edt_expirydate:
                showDatePicker(edtExpiryDate, txtExpiryDate);
                break;
        }

    }

    /**
     * Posts paymentDetailsMap from a worker thread and handles the reply on the UI thread. The
     * loading dialog is shown and the thread started only when RestClient reports a network;
     * otherwise nothing is sent.
     */
    private void payWebCall() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                RestClient restClient = new RestClient(PaymentActivity.this);
                final String response = restClient.processPayment(paymentDetailsMap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stays true unless the web view takes over the loading indicator
                        boolean flag = true;
                        try {
                            if (response != null) {
                                JSONObject obj = new JSONObject(response);
                                int statuscode = obj.getInt("StatusCode");
                                // StatusCode 100 means the request was handled and Data says
                                // whether payment completed or needs a redirect; any other code
                                // shows StatusDesc when present.
                                if (statuscode == 100) {
                                    if (obj.has("Data")) {
                                        JSONObject jsonUserdetails = (JSONObject) obj.get("Data");
                                        String completed = jsonUserdetails.get("Completed").toString();
                                        // Completed and RequireRedirection are compared as
                                        // strings, so both JSON booleans and the strings true and
                                        // false match.
                                        if (completed.equals("false")) {
                                            String redirect = jsonUserdetails.get("RequireRedirection").toString();
                                            if (redirect.equals("false")) {
                                                String errorMessage = jsonUserdetails.getString("ErrorMessage");
                                                util.showErrorDialog(errorMessage, "Error");
                                            } else if (redirect.equals("true")) {
                                                // The web view's page callbacks show and hide the
                                                // loading dialog from here on, so it is left
                                                // visible.
                                                flag = false;
                                                SecureString = jsonUserdetails.get("Data3DSecure").toString();
                                                String RedirectUrl = jsonUserdetails.get("RedirectURL").toString();
                                                loadUrl(RedirectUrl);
                                            }
                                        } else {
                                            Intent intentconfirm = new Intent(getApplicationContext(), ConfirmPaymentActivity.class);
                                            // CLEAR_TOP with SINGLE_TOP reuses a confirm screen
                                            // already in the task and removes the activities above
                                            // it.
                                            intentconfirm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intentconfirm);
                                        }
                                    }
                                } else {
                                    if (obj.has("StatusDesc")) {
                                        String sdesc = obj.getString("StatusDesc");
                                        util.showErrorDialog(sdesc, "Error");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A malformed reply is only logged; the loading dialog is still hidden
                            // below.
                            e.printStackTrace();
                        }
                        if (flag)
                            loadingDialog.hideLoadingDialog();
                    }
                });
            }
        });
        if (RestClient.isNetworkAvailable(this, util)) {
            loadingDialog.showLoadingDialog();
            thread.start();
        }
    }

    /**
     * Calls RestClient.getRedirection with the stored SecureString and opens the returned text as
     * a URL in the web view, so payWebCall must have set SecureString first. The loading dialog is
     * hidden whether or not a response came back, and nothing runs without a network.
     */
    private void redirectionCall(final String URL) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                RestClient restClient = new RestClient(PaymentActivity.this);
                final String response = restClient.getRedirection(SecureString, URL);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            loadUrl(response);
                        }
                        loadingDialog.hideLoadingDialog();
                    }
                });
            }
        });
        if (RestClient.isNetworkAvailable(this, util)) {
            thread.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this activity as the current screen each time it becomes visible.
        FirebaseUtils.setCurrentScreen(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows and configures the web view, then loads URL; each call installs a fresh WebViewClient,
     * so the Status checks below run on every page of the redirect chain.
     */
    public void loadUrl(String URL) {
        isWebViewOpened = true;
        webview = (WebView) findViewById(R.id.webViewPayment);
        webview.setVisibility(View.VISIBLE);
        WebSettings settings = webview.getSettings();
        // JavaScript is enabled for the loaded pages; overview mode with a wide viewport fits wide
        // pages to the screen, and the zoom controls let the user enlarge them.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingDialog.showLoadingDialog();
                Log.i("MeYou Current URL", "current Url is: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.hideLoadingDialog();
                // The view's current URL is checked rather than the url argument.
                String urlString = webview.getUrl();
                Log.i("MeYou Current URL", "current Url is: " + urlString);
                // The payment result is reported through the final page's URL
                if (urlString.contains("Status=True")) {
                    Intent intentconfirm = new Intent(getApplicationContext(), ConfirmPaymentActivity.class);
                    intentconfirm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intentconfirm);
                } else if (urlString.contains("Status=False")) {
                    Intent intentPayFail = new Intent(getApplicationContext(), PaymentFailActivity.class);
                    startActivity(intentPayFail);
                    // On failure this activity finishes, so leaving the fail screen does not
                    // return to this form.
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                Log.i("MeYou redirection URL", "redirect to: " + url);
                // Returning false lets the web view follow every redirect itself instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description,
                        failingUrl);
                Log.i("MeYou redirection Error", "error code is:" + errorCode);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Defers to the default WebViewClient handling, which cancels the load on an SSL
                // error.
                super.onReceivedSslError(view, handler, error);
            }
        });

        webview.loadUrl(URL);

    }

    /**
     * Builds a dialog showing description, where Continue calls proceed on the handler and Cancel
     * calls cancel.
     */
    private void showAlertDialog(final SslErrorHandler handler,
                                 String description) {

        String message = description;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("SSL Error!");
        builder.setMessage(message);

        builder.setPositiveButton("Continue",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

        final AlertDialog dialog = builder.create();

        dialog.show();
    }

}
