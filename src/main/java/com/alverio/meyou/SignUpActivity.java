/*
 * Runs the sign-up screen. It collects username, date of birth, password, email, religion, height,
 * town and referral, checks them locally, then asks the server in turn whether the username and
 * the email are free before it registers. Each server step runs on a worker thread and hands its
 * result back with runOnUiThread: checkUsernameCall leads to checkEmailCall, which starts
 * initUserRegistration and registerUser only when both availability flags are true. A successful
 * registration fetches image properties, uploads the profile picture to S3 when there is one,
 * reloads the profile and opens MainActivity. Shared state includes the Utility lookup maps, the
 * static user profile and picture maps, the chosen height strings and the two height-loading flags
 * that decide when the loading dialog may be hidden.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.alverio.meyou.adapters.CountryAdapter;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.AnimationsClass;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.urbanairship.UAirship;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpActivity extends Activity {

    EditText unameEt, pswdEt, emailEt;
    TextView unameErrTv, dobTv, pswdErrTv, emailErrTv, dobErrTv, religionErrTv, heightErTv, townErrtv, hearErrTv, heightTv, townTv;
    Spinner religionSpinner, referralSpinner;

    /**
     * Set by the username and email availability checks. Both must be true before registration
     * starts, and the Get Started click clears them first so a result from an earlier attempt
     * cannot carry over.
     */
    boolean isUnameCorrect = false;
    boolean isEmailCorrect = false;
    Utility util;

    /**
     * Spinner labels. Index 0 is a placeholder and positions 1..n hold the map values in key
     * iteration order, so a selected position maps back to its id by searching the map for the
     * same value.
     */
    String[] religions, refferels;

    ListView countryList;
    CountryAdapter countryAdapter;
    /**
     * Local image to upload after registration. It comes from the imageUri extra or from the saved
     * copy of the downloaded profile picture; when it is null, the upload step is skipped.
     */
    Uri profilePicUri;

    ImageView usernameTickIv, emailTickIv;

    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);
        util = new Utility(this);

        // The overlay is bound to the root layout, so it must exist before the height list calls
        // below, which show it.
        loadingDialog = new LoadingDialog(this, (RelativeLayout) findViewById(R.id.signup_root_layout));

        // The height maps are created here when absent because the list calls below and
        // showNumberPicker put into them and read them directly.
        if (util.heightInchesMap == null) {
            util.heightInchesMap = new HashMap();
        }
        if (util.heightFeetMap == null) {
            util.heightFeetMap = new HashMap();
        }

        // Each list is fetched only when its map is empty. A map already filled on an earlier
        // visit is reused, and its loading flag then stays true.
        if (util.heightInchesMap.isEmpty())
            heightInchesListCall();

        if (util.heightFeetMap.isEmpty())
            heightFeetListCall();

        View backArrow = findViewById(R.id.signup_goback_layout);

        Button getStartedBtn = (Button) findViewById(R.id.signup_getstart_button);
        util.setBoldFont(getStartedBtn);

        unameEt = (EditText) findViewById(R.id.signup_username_et);
        dobTv = (TextView) findViewById(R.id.signup_dob_tv);
        pswdEt = (EditText) findViewById(R.id.signup_password_et);
        emailEt = (EditText) findViewById(R.id.signup_email_et);
        religionSpinner = (Spinner) findViewById(R.id.signup_religion_spinner);
        referralSpinner = (Spinner) findViewById(R.id.signup_howyouheard_spinner);
        heightTv = (TextView) findViewById(R.id.signup_height_et);
        townTv = (TextView) findViewById(R.id.signup_town_tv);

        util.setRegularFont(unameEt);
        util.setRegularFont(pswdEt);
        util.setRegularFont(emailEt);

        unameErrTv = (TextView) findViewById(R.id.signup_username_label_tv);
        emailErrTv = (TextView) findViewById(R.id.signup_email_label_tv);
        pswdErrTv = (TextView) findViewById(R.id.signup_password_label_tv);
        dobErrTv = (TextView) findViewById(R.id.signup_dob_label_tv);
        religionErrTv = (TextView) findViewById(R.id.signup_religion_label_tv);
        heightErTv = (TextView) findViewById(R.id.signup_height_label_tv);
        townErrtv = (TextView) findViewById(R.id.signup_town_label_tv);
        hearErrTv = (TextView) findViewById(R.id.signup_howyouheard_label_tv);
        usernameTickIv = (ImageView) findViewById(R.id.signup_username_tick_iv);
        emailTickIv = (ImageView) findViewById(R.id.signup_email_tick_iv);

        usernameTickIv.setVisibility(View.INVISIBLE);
        emailTickIv.setVisibility(View.INVISIBLE);

        // Every label starts in the neutral colour #4D4D4D; validation and the availability checks
        // later turn single labels red.
        resetErrorTextViews();

        // Fields are cleared before any prefill below, so any text they hold comes only from the
        // intent extras or from the user.
        unameEt.setText("");
        dobTv.setText("");
        pswdEt.setText("");
        emailEt.setText("");
        heightTv.setText("");
        townTv.setText("");

        // With isFb set, parseFbDetails fills the fields and the email field cannot take focus by
        // touch. Otherwise gender and a picture can still arrive as plain extras.
        if (getIntent().getBooleanExtra("isFb", false)) {
            parseFbDetails();
            emailEt.setFocusableInTouchMode(false);
        } else {
            emailEt.setFocusableInTouchMode(true);

            // Example: a gender extra of "male" matches a genderMap value case-insensitively and
            // stores that entry's key in genderId. With no match, genderId stays empty.
            if (getIntent().hasExtra("gender")) {
                String gender = getIntent().getStringExtra("gender");
                for (Map.Entry<String, String> entry : util.genderMap.entrySet()) {
                    if (entry.getValue().equalsIgnoreCase(gender)) {
                        genderId = entry.getKey();
                        break;
                    }
                }
            }
            // The imageUri string is only parsed here; the picture itself is read later, in
            // uploadPic, after registration succeeds.
            if (getIntent().hasExtra("imageUri")) {
                String imageUri = getIntent().getStringExtra("imageUri");
                profilePicUri = Uri.parse(imageUri);
            }
            // Date of birth is always editable on this path; on the isFb path parseFbDetails
            // decides.
            dobTv.setEnabled(true);
        }

        // Arrays are one longer than the maps to make room for the placeholder at index 0.
        // Example: three religions give a four-item spinner, where position 0 means nothing chosen
        // and validateFields rejects it.
        religions = new String[util.religionMap.size() + 1];
        refferels = new String[util.referralMap.size() + 1];

        religions[0] = "Please select religion";
        refferels[0] = "Please select";


        // Fills positions 1..n in the order the map yields its keys; the value-to-key search in
        // initUserRegistration reverses this mapping.
        Iterator itReligions = util.religionMap.keySet().iterator();

        int i = 1;
        while (itReligions.hasNext()) {
            String key = (String) itReligions.next();
            religions[i++] = util.religionMap.get(key);
        }

        Iterator itRefereces = util.referralMap.keySet().iterator();
        i = 1;
        while (itRefereces.hasNext()) {
            String key = (String) itRefereces.next();
            refferels[i++] = util.referralMap.get(key);
        }

        // Selection 0 shows the placeholder, which validateFields treats as unset.
        ArrayAdapter<String> referralAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, refferels);
        referralSpinner.setAdapter(referralAdapter);
        referralSpinner.setSelection(0);

        ArrayAdapter<String> religionAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, religions);
        religionSpinner.setAdapter(religionAdapter);
        religionSpinner.setSelection(0);

        countryList = (ListView) findViewById(R.id.country_listview);

        // Next on the email keyboard hides the keyboard and opens the date picker. Returning false
        // leaves the action unconsumed, so default editor handling can still run.
        emailEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        util.hideKeyboard(SignUpActivity.this);
                        showDatePicker(dobTv);
                        break;
                }
                return false;
            }
        });

        // Next on the password keyboard opens the religion spinner's dropdown. With no break, the
        // case simply runs to the end of the switch.
        pswdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        util.hideKeyboard(SignUpActivity.this);
                        religionSpinner.performClick();
                }
                return false;
            }
        });

        heightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberPicker();
            }
        });

        dobTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dobTv);
            }
        });

        final EditText searchEt = (EditText) findViewById(R.id.country_search_et);
        util.setRegularFont(searchEt);

        // Each tap builds a fresh CountryAdapter over locationMap and clears the search box, so
        // the list opens unfiltered; then the overlay slides in from the right.
        townTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryAdapter = new CountryAdapter(SignUpActivity.this, util.locationMap);
                countryList.setAdapter(countryAdapter);
                searchEt.setText("");
                View layout = findViewById(R.id.signup_country_layout);
                new AnimationsClass(SignUpActivity.this, layout).slideInFromRight(View.VISIBLE);
            }
        });

        // Filters the country list as the user types. Until the town field has been tapped once,
        // countryAdapter is null; the exception this raises is caught and printed here.
        searchEt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                try {
                    countryAdapter.getFilter().filter(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence str, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable et) {
            }
        });

        // Local validation runs first. Only when every field passes does the server chain start
        // with the username check, which leads to the email check and then registration. A failed
        // validation shows error dialog code 5 without any network call.
        getStartedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFields()) {
                    isUnameCorrect = false;
                    isEmailCorrect = false;
                    checkUsernameCall(unameEt.getText().toString());
                } else {
                    util.showErrorDialog(5);
                }
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each row is read through its first child TextView. The visible text goes into the town
        // field, and the row's tag, later sent as Location, goes into townTv's tag. Fields are
        // cleared on create and the town text is set only here, so a non-empty town also means the
        // tag exists when initUserRegistration reads it.
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                util.hideKeyboard(SignUpActivity.this);
                LinearLayout tempLayout = (LinearLayout) view;
                TextView childTv = (TextView) tempLayout.getChildAt(0);
                townTv.setText(childTv.getText().toString());
                townTv.setTag(childTv.getTag().toString());
                onBackPressed();
            }
        });

        // The overlay's back arrow shares onBackPressed, which closes the overlay instead of the
        // screen while it is visible.
        findViewById(R.id.country_goback_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Turns the form into the registration request. Spinner positions map back to ids by matching
     * the shown label against the map values: the first matching key in iteration order wins, and
     * an unmatched label leaves the id empty.
     */
    private void initUserRegistration() {
        util.generateHit("Press", "LetsGetStartedButton");
        String ReligionId = "";
        for (Map.Entry<String, String> entry : util.religionMap.entrySet()) {
            if (entry.getValue().equals(religions[religionSpinner.getSelectedItemPosition()])) {
                ReligionId = entry.getKey();
                break;
            }
        }

        String RefferalId = "";
        for (Map.Entry<String, String> entry : util.referralMap.entrySet()) {
            if (entry.getValue().equals(refferels[referralSpinner.getSelectedItemPosition()])) {
                RefferalId = entry.getKey();
                break;
            }
        }

        // Spaces are stripped from the date string. Example: a picker date stores the tag
        // "1990-05-07" and is sent unchanged, while a prefilled text "07 May 1990" with no tag
        // becomes "07May1990".
        String formattedDob = getFormattedDate();
        formattedDob = formattedDob.replaceAll(" ", "");

        HashMap<String, String> registerUserMap = new HashMap<>();
        registerUserMap.put("UserName", unameEt.getText().toString().trim());
        registerUserMap.put("DOB", formattedDob);
        registerUserMap.put("ReligionId", ReligionId);
        // genderId and fbId keep their defaults, empty and "0", unless an intent extra set them.
        // feet and inch are the strings chosen in the height picker, or empty if it was never
        // confirmed.
        registerUserMap.put("GenderId", genderId);
        registerUserMap.put("FBid", fbId);
        registerUserMap.put("HeightFeet", feet);
        registerUserMap.put("HeightInches", inch);
        // townTv's tag holds the location value set when a country row was chosen.
        registerUserMap.put("Location", townTv.getTag().toString());
        registerUserMap.put("Referral", RefferalId);
        registerUserMap.put("UserEmail", emailEt.getText().toString().trim());
        registerUserMap.put("Password", pswdEt.getText().toString());
        registerUserMap.put("RegFrom", "1");

        registerUser(registerUserMap);
    }

    /**
     * Prefers the yyyy-MM-dd string the date picker stores in the tag. A date prefilled by
     * parseFbDetails sets only the text, so the displayed text is used in that case.
     */
    private String getFormattedDate() {

        String dobValue = (String) dobTv.getTag();
        if (dobValue == null) {
            dobValue = dobTv.getText().toString().trim();
        }

        return dobValue;
    }

    /**
     * Asks the server whether the name is already taken; the third argument true selects the
     * username check, and false in checkEmailCall selects the email check. The loading dialog is
     * shown and the thread started only when the network check passes; otherwise nothing in the
     * chain runs.
     */
    public void checkUsernameCall(final String value) {
        Thread checkUsernameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = new RestClient(SignUpActivity.this).doesUsernameExistsCall("1", value, true);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A Data.Value of false means the name is free: green tick and neutral
                            // label. True means taken: red cross and red label. A non-success
                            // status with StatusDesc hides the tick and reddens the label. A null
                            // response or a parse error leaves isUnameCorrect false, as it was set
                            // before the call.
                            if (response != null) {
                                JSONObject responseJson = new JSONObject(response);
                                JSONObject vDataObj;
                                if (responseJson.getInt("StatusCode") == Utility.STATUS_SUCCESS) {
                                    if (responseJson.has("Data")) {
                                        vDataObj = responseJson.getJSONObject("Data");
                                        if (!vDataObj.getBoolean("Value")) {
                                            isUnameCorrect = true;
                                            usernameTickIv.setVisibility(View.VISIBLE);
                                            unameErrTv.setTextColor(Color.parseColor("#4D4D4D"));
                                            usernameTickIv.setImageResource(R.drawable.simple_tick_green);
                                        } else {
                                            isUnameCorrect = false;
                                            usernameTickIv.setVisibility(View.VISIBLE);
                                            usernameTickIv.setImageResource(R.drawable.cross_profile);
                                            unameErrTv.setTextColor(Color.RED);
                                        }
                                    }
                                } else {
                                    if (responseJson.has("StatusDesc")) {
                                        usernameTickIv.setVisibility(View.INVISIBLE);
                                        unameErrTv.setTextColor(Color.RED);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whatever the outcome above, so the email check and the final
                        // decision always follow; the username verdict is read there only through
                        // isUnameCorrect.
                        checkEmailCall(emailEt.getText().toString());
                    }
                });

            } // run
        }); //runnable

        // The thread starts only when RestClient.isNetworkAvailable returns true; otherwise
        // neither the dialog nor the request is started.
        if (RestClient.isNetworkAvailable(this, util)) {
            showLoadingDialog();
            checkUsernameThread.start();
        }
    }


    /**
     * Same request as checkUsernameCall, with the email flag. It starts from the username check's
     * UI-thread callback and shows no dialog of its own, since that one is still up.
     */
    public void checkEmailCall(final String value) {
        Thread checkEmailThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = new RestClient(SignUpActivity.this).doesUsernameExistsCall("1", value, false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject responseJson = new JSONObject(response);
                                JSONObject vDataObj;
                                if (responseJson.getInt("StatusCode") == Utility.STATUS_SUCCESS) {
                                    if (responseJson.has("Data")) {
                                        vDataObj = responseJson.getJSONObject("Data");
                                        if (!vDataObj.getBoolean("Value")) {
                                            isEmailCorrect = true;
                                            emailTickIv.setVisibility(View.VISIBLE);
                                            emailErrTv.setTextColor(Color.parseColor("#4D4D4D"));
                                            emailTickIv.setImageResource(R.drawable.simple_tick_green);
                                        } else {
                                            isEmailCorrect = false;
                                            emailTickIv.setVisibility(View.VISIBLE);
                                            emailTickIv.setImageResource(R.drawable.cross_profile);
                                            emailErrTv.setTextColor(Color.RED);
                                        }
                                    }

                                } else {
                                    if (responseJson.has("StatusDesc")) {
                                        emailTickIv.setVisibility(View.INVISIBLE);
                                        emailErrTv.setTextColor(Color.RED);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The single gate into registration is that both availability flags are
                        // true. Otherwise the loading dialog is hidden, unless a height list is
                        // still loading, and error dialog code 5 is shown.
                        if (isEmailCorrect && isUnameCorrect) {
                            initUserRegistration();
                        } else {
                            hideLoadingDialog();
                            util.showErrorDialog(5);
                        }
                    }
                });

            } // run
        }); //runnable

        if (RestClient.isNetworkAvailable(this, util)) {
            checkEmailThread.start();
        }
    }

    /**
     * Posts the request map. On success it starts imagePropCall, fills the static profile maps
     * from Data, sets push tags and the push alias. The loading dialog stays up on success; here
     * it is hidden only on a non-success status, a parse error or a null result.
     */
    private void registerUser(final HashMap<String, String> registerUserMap) {
        Thread registerUserThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String registerUserResult = new RestClient(SignUpActivity.this).registerUserCall(registerUserMap);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (registerUserResult != null) {
                            try {
                                JSONObject vRegisterUserResult = new JSONObject(registerUserResult);
                                JSONObject vDataObj;
                                if (vRegisterUserResult.getInt("StatusCode") == Utility.STATUS_SUCCESS) {
                                    if (vRegisterUserResult.has("Data")) {

                                        util.generateHit("Press", "RegisterSuccess");
                                        // imagePropCall starts its own thread here, before the
                                        // Data parsing below fills userProfileMap, which uploadPic
                                        // and the push alias read.
                                        imagePropCall();
                                        vDataObj = vRegisterUserResult.getJSONObject("Data");

                                        // The profile map is cleared so that only this response's
                                        // fields remain. Every key except Pictures is stored as a
                                        // string, and each Pictures element becomes an entry named
                                        // "Picture" plus its Key. Example:
                                        // {"Key":1,"Value":"a.jpg"} is stored as Picture1 ->
                                        // a.jpg.
                                        Utility.userProfileMap.clear();
                                        Iterator keys = vDataObj.keys();
                                        while (keys.hasNext()) {
                                            // loop to get the dynamic key
                                            String keyStr = (String) keys.next();
                                            if (keyStr.equalsIgnoreCase("Pictures")) {
                                                Utility.userPicturesMap.clear();
                                                JSONArray vPictureArray = vDataObj.getJSONArray("Pictures");
                                                for (int i = 0; i < vPictureArray.length(); i++) {
                                                    Utility.userPicturesMap.put("Picture" + vPictureArray.getJSONObject(i).getString("Key"),
                                                            vPictureArray.getJSONObject(i).getString("Value"));
                                                }
                                            } else
                                                Utility.userProfileMap.put(keyStr, vDataObj.get(keyStr).toString());
                                        }

                                        // These tags mark a fresh account: no messages or waves
                                        // sent, received or replied to; never matched; registered;
                                        // and opted in to messages, waves, matches and offers. The
                                        // two intro screen tags are removed.
                                        util.addTagInUrbanAirShip("message_never_sent");
                                        util.addTagInUrbanAirShip("wave_never_sent");
                                        util.addTagInUrbanAirShip("message_never_received");
                                        util.addTagInUrbanAirShip("wave_never_received");
                                        util.addTagInUrbanAirShip("message_never_replied");

                                        util.addTagInUrbanAirShip("never_matched");

                                        util.addTagInUrbanAirShip("registered");

                                        util.addTagInUrbanAirShip("optin_messages");
                                        util.addTagInUrbanAirShip("optin_waves");
                                        util.addTagInUrbanAirShip("optin_matches");
                                        util.addTagInUrbanAirShip("optin_offers");

                                        util.removeTagFromUrbanAirShip("intro_screen1");
                                        util.removeTagFromUrbanAirShip("intro_screen2");

                                        // Set the push alias to the user id
                                        UAirship.shared().getPushManager().setAlias(Utility.userProfileMap.get("UserId"));
                                    }
                                } else {
                                    // A non-success status goes to the shared error dialog with
                                    // the server's own code.
                                    hideLoadingDialog();
                                    util.showErrorDialog(vRegisterUserResult
                                            .getInt("StatusCode"));
                                }
                            } catch (Exception e) {
                                hideLoadingDialog();
                                e.printStackTrace();
                            }
                        } else {
                            hideLoadingDialog();
                        }

                    }
                });
            }
        });

        if (RestClient.isNetworkAvailable(this, util)) {
            showLoadingDialog();
            registerUserThread.start();
        }
    }

    /**
     * Fetches the picture storage settings (sub-folder, bucket, keys and a Sizes JSON list) into
     * imagePropertiesMap. It calls uploadPic when a profile picture exists and getOwnProfileCall
     * on every other path inside the thread, including failures and exceptions. uploadPic runs on
     * this same worker thread.
     */
    private void imagePropCall() {
        Thread imagePropertiesThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String imagePropertiesResult = new RestClient(SignUpActivity.this).getImageProperties();
                try {
                    if (imagePropertiesResult != null) {
                        JSONObject imagePropertiesResultJO = new JSONObject(imagePropertiesResult);
                        JSONObject dataObj;
                        if (imagePropertiesResultJO.getInt("StatusCode") == Utility.STATUS_SUCCESS) {
                            Utility.imagePropertiesMap.clear();
                            dataObj = (JSONObject) imagePropertiesResultJO.get("Data");
                            Utility.imagePropertiesMap.put("SubFolder", dataObj.getString("SubFolder"));
                            Utility.imagePropertiesMap.put("BucketName", dataObj.getString("BucketName"));
                            Utility.imagePropertiesMap.put("AccessKey", dataObj.getString("AccessKey"));
                            Utility.imagePropertiesMap.put("SecretKey", dataObj.getString("SecretKey"));
                            Utility.imagePropertiesMap.put("Sizes", dataObj.getString("Sizes"));

                            if (profilePicUri != null)
                                uploadPic(dataObj.getString("AccessKey"), dataObj.getString("SecretKey"), dataObj.getString("BucketName"));
                            else
                                getOwnProfileCall();

                        } else {
                            // A non-success status still goes on to getOwnProfileCall, so the user
                            // reaches MainActivity without a picture upload.
                            util.showErrorDialog(imagePropertiesResultJO.getInt("StatusCode"));
                            getOwnProfileCall();
                        }
                    } else
                        getOwnProfileCall();
                } catch (Exception e) {
                    e.printStackTrace();
                    getOwnProfileCall();
                }
            }
        });

        // The thread starts before the dialog is shown; the dialog is already up from
        // registerUser, so this call only keeps it visible.
        if (RestClient.isNetworkAvailable(this, util)) {
            imagePropertiesThread.start();
            showLoadingDialog();
        }
    }

    /**
     * Reloads the profile into userProfileMap and userPicturesMap without clearing the profile map
     * first, so keys from the registration response stay unless they are overwritten. Whatever the
     * result, the thread then hides the loading dialog, closes this screen and opens MainActivity.
     */
    public void getOwnProfileCall() {
        Thread getOwnProfileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String ownProfileResult = new RestClient(SignUpActivity.this).getOwnProfileDetail();
                if (ownProfileResult != null) {
                    try {
                        JSONObject getOwnProfileResultJO = new JSONObject(ownProfileResult);
                        JSONObject dataObj;
                        if (getOwnProfileResultJO.getInt("StatusCode") == Utility.STATUS_SUCCESS) {
                            if (getOwnProfileResultJO.has("Data")) {
                                dataObj = getOwnProfileResultJO.getJSONObject("Data");

                                Iterator keys = dataObj.keys();
                                while (keys.hasNext()) {
                                    // loop to get the dynamic key
                                    String keyStr = (String) keys.next();
                                    if (keyStr.equalsIgnoreCase("Pictures")) {
                                        Utility.userPicturesMap.clear();
                                        JSONArray vPictureArray = dataObj.getJSONArray("Pictures");
                                        for (int i = 0; i < vPictureArray.length(); i++) {
                                            Utility.userPicturesMap.put("Picture" + vPictureArray.getJSONObject(i).getString("Key"),
                                                    vPictureArray.getJSONObject(i).getString("Value"));
                                        }
                                    } else
                                        Utility.userProfileMap.put(keyStr, dataObj.get(keyStr).toString());
                                }
                            }
                        } else
                            util.showErrorDialog(getOwnProfileResultJO.getInt("StatusCode"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                hideLoadingDialog();
                finish();
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
                Intent mainActivityIntent = new Intent(SignUpActivity.this, MainActivity.class);
                startActivity(mainActivityIntent);

            }
        });

        if (RestClient.isNetworkAvailable(this, util)) {
            getOwnProfileThread.start();
        }
    }

    /**
     * height_feet_flag and height_inches_flag are false only while the matching list call is
     * running; hideLoadingDialog keeps the overlay up until both are true again. feet and inch
     * hold the picker's displayed strings and are sent as HeightFeet and HeightInches.
     */
    boolean height_feet_flag = true, height_inches_flag = true;
    String feet = "", inch = "";

    /**
     * Checks every field without stopping at the first failure, so all invalid labels turn red in
     * one pass. The rules: non-empty username, date and town; a password of at least 6 characters
     * ("abcde" fails, "abcdef" passes); an email that is non-empty and matches EMAIL_PATTERN; both
     * spinners off the placeholder at position 0.
     */
    private boolean validateFields() {
        boolean flag = true;
        resetErrorTextViews();
        if (unameEt.getText().toString().equals("")) {
            usernameTickIv.setVisibility(View.INVISIBLE);
            unameErrTv.setTextColor(Color.RED);
            flag = false;
        }
        if (dobTv.getText().toString().equals("")) {
            dobErrTv.setTextColor(Color.RED);
            flag = false;
        }
        if (pswdEt.getText().toString().equals("")) {
            pswdErrTv.setTextColor(Color.RED);
            flag = false;
        } else if (pswdEt.getText().toString().length() < 6) {
            pswdErrTv.setTextColor(Color.RED);
            flag = false;
        }
        if (emailEt.getText().toString().equals("")) {
            emailTickIv.setVisibility(View.INVISIBLE);
            emailErrTv.setTextColor(Color.RED);
            flag = false;
        } else if (!emailEt.getText().toString().matches(EMAIL_PATTERN)) {
            emailTickIv.setVisibility(View.INVISIBLE);
            emailErrTv.setTextColor(Color.RED);
            flag = false;
        }
        if (religionSpinner.getSelectedItemPosition() == 0) {
            religionErrTv.setTextColor(Color.RED);
            flag = false;
        }
        if (heightTv.getText().toString().equals("")) {
            heightErTv.setTextColor(Color.RED);
            flag = false;
        }
        if (townTv.getText().toString().equals("")) {
            townErrtv.setTextColor(Color.RED);
            flag = false;
        }
        if (referralSpinner.getSelectedItemPosition() == 0) {
            hearErrTv.setTextColor(Color.RED);
            flag = false;
        }
        return flag;
    }

    final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Sent as FBid; "0" is kept unless the fbDetails extra carries an id.
     */
    String fbId = "0";
    String genderId = "";

    /**
     * Prefills the form from the fbDetails JSON extra. If the whole JSON fails to parse, the error
     * is caught and the fields stay as onCreate cleared them.
     */
    public void parseFbDetails() {
        if (getIntent().hasExtra("fbDetails")) {
            try {
                JSONObject fbDetailsObject = new JSONObject(getIntent().getStringExtra("fbDetails"));

                // A birthday in MM/dd/yyyy is reformatted for display, e.g. "05/07/1990" becomes
                // "07 May 1990"; an unparsable value is shown as it stands. No tag is set, so
                // getFormattedDate sends the display text. The field stays editable only when the
                // birthday is empty or absent.
                if (fbDetailsObject.has("birthday")) {
                    SimpleDateFormat mDateFormat = new SimpleDateFormat(
                            "MM/dd/yyyy");
                    try {
                        Date mDate = mDateFormat.parse(fbDetailsObject.getString("birthday"));
                        mDateFormat.applyPattern("dd MMM yyyy");
                        dobTv.setText(mDateFormat.format(mDate));
                    } catch (Exception e) {
                        dobTv.setText(fbDetailsObject.getString("birthday"));
                        e.printStackTrace();
                    }
                    if (fbDetailsObject.getString("birthday").isEmpty())
                        dobTv.setEnabled(true);
                    else
                        dobTv.setEnabled(false);
                } else
                    dobTv.setEnabled(true);

                if (fbDetailsObject.has("gender")) {
                    for (Map.Entry<String, String> entry : util.genderMap.entrySet()) {
                        if (entry.getValue().equalsIgnoreCase(fbDetailsObject.getString("gender"))) {
                            genderId = entry.getKey();
                            break;
                        }
                    }
                }
                // The username becomes the first word plus the first letter of the second, e.g.
                // "First Last" gives "First L". With a single word, reading nameArray[1] throws
                // and the catch leaves just the first word.
                if (fbDetailsObject.has("name")) {
                    String[] nameArray = fbDetailsObject.getString("name").split(" "); //split with space
                    try {
                        if (nameArray[0] != null) {
                            unameEt.setText(nameArray[0]);
                        }
                        if (nameArray[1] != null) {
                            unameEt.setText(unameEt.getText().toString() + " " + nameArray[1].charAt(0));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The email is filled in, but on this path onCreate has made the field unfocusable
                // in touch mode.
                if (fbDetailsObject.has("email"))
                    emailEt.setText(fbDetailsObject.getString("email"));

                // The id is stored for the request and used to build the public Graph picture URL,
                // and the image loader is initialised on demand. Loading is asynchronous: only on
                // completion is the bitmap saved as profilepic.jpg and profilePicUri set. A
                // failure or a cancel leaves profilePicUri as it was.
                if (fbDetailsObject.has("id")) {
                    fbId = fbDetailsObject.getString("id");
                    URL fbImgUrl = new URL("https://graph.facebook.com/" + fbId + "/picture?type=large&width=600");

                    if (!ImageLoader.getInstance().isInited())
                        util.initImageLoader();
                    ImageLoader.getInstance().loadImage(fbImgUrl.toString(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            profilePicUri = saveProfilePic(loadedImage, "profilepic");
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a spinner-style date dialog. It starts at 1 January 1956 (Calendar months are
     * zero-based, so 0 is January) unless the field already holds a date in dd MMM yyyy, in which
     * case it starts there. An unparsable text falls back to the default.
     */
    public void showDatePicker(final TextView dateBtn) {
        Calendar calendarToday = Calendar.getInstance(Locale.getDefault());

        int tempMonth, tempYear, tempDate;

        tempYear = 1956;
        tempMonth = 0;
        tempDate = 1;
        if (!dateBtn.getText().toString().isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            try {
                GregorianCalendar gc = new GregorianCalendar(Locale.getDefault());
                gc.setTime(sdf.parse(dateBtn.getText().toString()));
                tempYear = gc.get(Calendar.YEAR);
                tempMonth = gc.get(Calendar.MONTH);
                tempDate = gc.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog mDatePicker = new DatePickerDialog(SignUpActivity.this,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth, new DatePickerDialog.OnDateSetListener() {
            // Builds the date from the picker's parts, adding 1 because monthOfYear is zero-based.
            // Example: 1990, 4, 7 parses as "1990-5-7", shows as "07 May 1990" (month name per
            // locale) and stores "1990-05-07" in the tag for getFormattedDate.
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date date = sdf.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    sdf.applyPattern("dd MMM yyyy");
                    dateBtn.setText(sdf.format(date));
                    sdf.applyPattern("yyyy-MM-dd");

                    dateBtn.setTag(sdf.format(date));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, tempYear, tempMonth, tempDate);

        // setMaxDate with the current time keeps future dates out, and the calendar view is hidden
        // so only the spinners show.
        mDatePicker.getDatePicker().setMaxDate(calendarToday.getTimeInMillis());
        mDatePicker.getDatePicker().setCalendarViewShown(false);
        mDatePicker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDatePicker.show();
    }

    /**
     * Restores the neutral colour on all eight labels. validateFields calls this first, so labels
     * fixed since the last attempt lose their red.
     */
    private void resetErrorTextViews() {
        unameErrTv.setTextColor(Color.parseColor("#4D4D4D"));
        emailErrTv.setTextColor(Color.parseColor("#4D4D4D"));
        pswdErrTv.setTextColor(Color.parseColor("#4D4D4D"));
        dobErrTv.setTextColor(Color.parseColor("#4D4D4D"));
        religionErrTv.setTextColor(Color.parseColor("#4D4D4D"));
        heightErTv.setTextColor(Color.parseColor("#4D4D4D"));
        townErrtv.setTextColor(Color.parseColor("#4D4D4D"));
        hearErrTv.setTextColor(Color.parseColor("#4D4D4D"));
    }


    private void showLoadingDialog() {
        loadingDialog.showLoadingDialog();
    }

    /**
     * Hides the overlay only when neither height list call is still running, so an error elsewhere
     * cannot remove the spinner a pending height load also uses. Both flags start true, so the
     * overlay hides normally when no height call was made.
     */
    private void hideLoadingDialog() {
        if (height_feet_flag && height_inches_flag)
            loadingDialog.hideLoadingDialog();
    }

    /**
     * Shows two wheels built from the height maps in their iteration order. Each wheel starts on
     * the last entry equal to the current feet or inch string, or on the first entry when none
     * matches. OK stores the chosen strings and shows them: e.g. "5" and "7" appear as 5' 7.
     */
    private void showNumberPicker() {
        // Without both height lists (their calls failed) the pickers would have no values.
        if (util.heightFeetMap.isEmpty() || util.heightInchesMap.isEmpty())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle("Select Height");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.height_number_picker_layout, null);

        final NumberPicker npFt = (NumberPicker) layout.findViewById(R.id.height_feet_numpicker);
        final NumberPicker npInch = (NumberPicker) layout.findViewById(R.id.height_inch_numpicker);
        // Blocking descendant focus keeps the wheels' inner text fields from taking focus and
        // raising the keyboard.
        npFt.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npInch.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        int j = 0, selectedFeet = 0;
        Iterator itFeet = util.heightFeetMap.keySet().iterator();
        final String[] feetValues = new String[util.heightFeetMap.size()];
        while (itFeet.hasNext()) {
            String key = (String) itFeet.next();
            feetValues[j] = util.heightFeetMap.get(key);
            if (feetValues[j].equals(feet))
                selectedFeet = j;
            j++;
        }
        npFt.setDisplayedValues(feetValues);
        npFt.setMinValue(0);
        npFt.setMaxValue(feetValues.length - 1);
        npFt.setValue(selectedFeet);

        j = 0;
        int selectedInch = 0;
        Iterator itInches = util.heightInchesMap.keySet().iterator();
        final String[] inchValues = new String[util.heightInchesMap.size()];
        while (itInches.hasNext()) {
            String key = (String) itInches.next();
            inchValues[j] = util.heightInchesMap.get(key);
            if (inchValues[j].equals(inch))
                selectedInch = j;
            j++;
        }
        npInch.setDisplayedValues(inchValues);
        npInch.setMinValue(0);
        npInch.setMaxValue(inchValues.length - 1);
        npInch.setValue(selectedInch);

        // The chosen index reads straight from the arrays built above, so the stored strings are
        // exactly the displayed values.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                feet = "" + feetValues[npFt.getValue()];
                inch = "" + inchValues[npInch.getValue()];
                heightTv.setText(feet + "' " + inch);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setView(layout);
        dialog.show();

        // Size the dialog to wrap its content
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setLayout(width, height);
    }

    /**
     * While the country overlay is visible, Back slides it out and stays on this screen. Otherwise
     * it closes sign-up and returns to LoginActivity with makeCalls set to false.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.signup_country_layout).getVisibility() == View.VISIBLE) {
            AnimationsClass hideLayout = new AnimationsClass(SignUpActivity.this, findViewById(R.id.signup_country_layout));
            hideLayout.slideOutToRight(View.GONE);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
            Intent loginActivityIntent = new Intent(SignUpActivity.this, LoginActivity.class);
            loginActivityIntent.putExtra("makeCalls", false);
            startActivity(loginActivityIntent);
        }
    }

    /**
     * Runs on imagePropCall's worker thread. For each Sizes entry that has an IsBaseImage key, it
     * decodes the picture, scales it to that entry's width and height, saves it locally, uploads
     * it under SubFolder plus the file name and logs a presigned URL. A failure in one size is
     * caught and the loop moves on. Example: UserId 42 with type L gives 42_1L.jpg.
     */
    private void uploadPic(final String AccessKey, final String SecretKey, final String BucketName) {
        final ArrayList<String> uploadedPicArray = new ArrayList<>();
        try {

            if (Utility.imagePropertiesMap.containsKey("Sizes")) {

                String imageSizeStr = Utility.imagePropertiesMap.get("Sizes");
                JSONArray imageSizeArray = new JSONArray(imageSizeStr);

                for (int i = 0; i < imageSizeArray.length(); i++) {
                    JSONObject imageSizeObj = imageSizeArray.getJSONObject(i);
                    if (imageSizeObj.has("IsBaseImage")) {


                        Bitmap bitmap = util.decodeUri(profilePicUri);
                        // Scaling uses the entry's width and height as given, so the output
                        // proportions follow the server's numbers, not the source picture's.
                        Bitmap bitmapChange = Bitmap.createScaledBitmap(bitmap, imageSizeObj.getInt("width"), imageSizeObj.getInt("height"), true);
                        Uri filepathUsed = saveProfilePic(bitmapChange, "profilepic" + imageSizeObj.getString("type"));

                        try {
                            String mFileName = Utility.userProfileMap.get("UserId") + "_1" + imageSizeObj.getString("type") + ".jpg";


                            try {
                                AWSCredentials myCredentials = new BasicAWSCredentials(AccessKey, SecretKey);
                                AmazonS3Client s3Client = new AmazonS3Client(myCredentials);

                                String keyName = Utility.imagePropertiesMap.get("SubFolder") + mFileName;
                                String filePath = util.getPath(filepathUsed);

                                File localFile = new File(filePath);
                                s3Client.putObject(new PutObjectRequest(BucketName, keyName, localFile));
                                // Only a stored base image is named to the server.
                                if (imageSizeObj.getBoolean("IsBaseImage"))
                                    uploadedPicArray.add(mFileName);

                                ResponseHeaderOverrides override = new ResponseHeaderOverrides();
                                override.setContentType("image/jpg");

                                String mFilePathForAmazon = Utility.imagePropertiesMap.get("SubFolder") + mFileName;

                                GeneratePresignedUrlRequest amazonRequest = new GeneratePresignedUrlRequest(BucketName, mFilePathForAmazon);
                                // Added an hour's worth of milliseconds to the current time.
                                long msec = System.currentTimeMillis() + (1000 * 60 * 60);
                                Date expiration = new Date(msec);
                                amazonRequest.setExpiration(expiration);
                                amazonRequest.setResponseHeaders(override);
                                URL presignedUrl = s3Client.generatePresignedUrl(amazonRequest);
                                Log.d("Amazon URL", presignedUrl.toString());
                            } catch (Exception amazonServiceException) {
                                amazonServiceException.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The server is told the stored names only when at least one base image was uploaded; the
        // profile reload follows in every case.
        if (!uploadedPicArray.isEmpty())
            updatePicture(uploadedPicArray);

        getOwnProfileCall();
    }

    /**
     * Sends the stored names as a JSON array with 1-based keys, e.g. ["42_1L.jpg"] becomes
     * [{"Key":1,"Value":"42_1L.jpg"}]. The response is parsed but leads to no further action, and
     * errors are only printed.
     */
    private void updatePicture(final ArrayList<String> uploadedPicArray) {
        Thread updatePictureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONArray vImageArray = new JSONArray();
                    for (int i = 0; i < uploadedPicArray.size(); i++) {
                        JSONObject vObj = new JSONObject();
                        vObj.put("Key", i + 1);
                        vObj.put("Value", uploadedPicArray.get(i));
                        vImageArray.put(vObj);
                    }
                    String vUpdatePictureResult = new RestClient(SignUpActivity.this).updatePictures(vImageArray);

                    if (vUpdatePictureResult != null) {
                        JSONObject vUpdatePictureResultJO = new JSONObject(vUpdatePictureResult);
                        if (vUpdatePictureResultJO.getInt("StatusCode") == Utility.STATUS_SUCCESS) {
                            if (vUpdatePictureResultJO.has("Data")) {
                                //Do nothing
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (RestClient.isNetworkAvailable(this, util))
            updatePictureThread.start();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to MeYou/Images under external storage, replacing
     * any file of the same name, and returns the file Uri. The Uri is built before writing, so it
     * is returned even if the write fails.
     */
    private Uri saveProfilePic(Bitmap bitmap, String fileName) {
        Uri selectedUri = null;
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/MeYou/Images");
        myDir.mkdirs();
        String fname = fileName + ".jpg";
        File file = new File(myDir, fname);
        selectedUri = Uri.fromFile(file);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedUri;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes this screen to FirebaseUtils.setCurrentScreen each time the activity starts.
        FirebaseUtils.setCurrentScreen(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Loads the feet list on the UI thread: every Data key goes into util.heightFeetMap with its
     * value as a string, then the map is replaced by sortMapByIntValue's result, which sets the
     * picker's order. The flag returns to true after any outcome, including errors, so
     * hideLoadingDialog can take the overlay down.
     */
    private void heightFeetListCall() {
        Thread getHeightFeetListThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String getHeightFeetListResult = new RestClient(SignUpActivity.this).getHeightFeetList();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getHeightFeetListResult != null) {
                                JSONObject vHeightFeetListResultJO = new JSONObject(getHeightFeetListResult);
                                JSONObject dataObj;
                                if (vHeightFeetListResultJO.getInt("StatusCode") == Utility.STATUS_SUCCESS) {
                                    dataObj = (JSONObject) vHeightFeetListResultJO.get("Data");

                                    Iterator heightFeetMapKeys = dataObj.keys();
                                    while (heightFeetMapKeys.hasNext()) {
                                        // loop to get the dynamic key
                                        String keyStr = (String) heightFeetMapKeys.next();
                                        util.heightFeetMap.put(keyStr, dataObj.get(keyStr).toString());
                                    }
                                    // sortMapByIntValue's return value replaces the field, so
                                    // later readers see that map; the false argument is passed as
                                    // it stands.
                                    util.heightFeetMap = util.sortMapByIntValue(util.heightFeetMap, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        height_feet_flag = true;
                        hideLoadingDialog();
                    }
                });
            }
        });

        // The flag is cleared only when the thread actually starts, so without a network this call
        // never holds the dialog open.
        if (RestClient.isNetworkAvailable(this, util)) {
            showLoadingDialog();
            height_feet_flag = false;
            getHeightFeetListThread.start();
        }
    }

    /**
     * Same shape as heightFeetListCall, for inches, using height_inches_flag and
     * util.heightInchesMap; its flag is likewise cleared only when the thread is started.
     */
    private void heightInchesListCall() {
        Thread getHeightInchesListThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String getHeightInchesListResult = new RestClient(SignUpActivity.this).getHeightInchesList();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getHeightInchesListResult != null) {
                                JSONObject vHeightInchesListResultJO = new JSONObject(getHeightInchesListResult);
                                JSONObject dataObj;
                                if (vHeightInchesListResultJO.getInt("StatusCode") == Utility.STATUS_SUCCESS) {
                                    dataObj = (JSONObject) vHeightInchesListResultJO.get("Data");

                                    Iterator heightInchMapKeys = dataObj.keys();
                                    while (heightInchMapKeys.hasNext()) {
                                        // loop to get the dynamic key
                                        String keyStr = (String) heightInchMapKeys.next();
                                        util.heightInchesMap.put(keyStr, dataObj.get(keyStr).toString());
                                    }

                                    util.heightInchesMap = util.sortMapByIntValue(util.heightInchesMap, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        height_inches_flag = true;
                        hideLoadingDialog();
                    }
                });
            }
        });

        if (RestClient.isNetworkAvailable(this, util)) {
            height_inches_flag = false;
            showLoadingDialog();
            getHeightInchesListThread.start();
        }
    }
}
