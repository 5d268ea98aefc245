/*
 * Runs the sign-in screen, which has a front panel, an email/password panel and a forgot-password
 * panel that slide over one another, plus a Facebook sign-in and a registration path that needs
 * location services. Server calls run RestClient on a new thread; most hand their JSON back
 * through runOnUiThread, but getOwnProfileCall and LoginWithFb parse it on the worker thread. A
 * successful email login saves the credentials, sets the push alias and tags, then fires
 * actionAfterLogin, whose calls each fill their own static Utility map. getOwnProfileCall fills
 * the profile maps and then closes this activity and opens MainActivity. Facebook sign-in runs
 * from the SDK callback to requestFbUserInfo, then to LoginWithFb, which opens MainActivity or,
 * for status 906, the sign-up screen.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alverio.meyou.airshiputils.AirshipNotificationReceiver;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.MeYouPreferences;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.RobotBoldTextView;
import com.alverio.meyou.utils.UserPreferences;
import com.alverio.meyou.utils.Utility;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.urbanairship.UAirship;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity Class To Perform Login Action
 */

public class LoginActivity extends Activity {
    /**
     * The visibility of these three panels is the only record of which panel is showing;
     * onBackPressed reads it to decide where to go back to. menuLayout is the back bar shown over
     * the inner panels.
     */
    View frontView, backView, forgotPswdView, menuLayout;
    TextView termsTv;
    LoginButton fbButton;
    Button frontLoginButton;
    RobotBoldTextView goBackTitleTv;
    CallbackManager callbackManager;
    Utility util;
    public AccessToken accessToken;
    /**
     * Static, so it belongs to the class and not to one screen instance. It is set to the parsed
     * login response before the status is checked, and reset to null when the response is null or
     * the status is not success.
     */
    public static JSONObject loginObj = null;
    final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    int loginTrials = 3;
    /**
     * Read permissions requested by the Facebook button. The email from the graph response is what
     * LoginWithFb sends to the server.
     */
    List<String> PERMISSIONS = Arrays.asList("public_profile", "user_birthday", "email");
    /**
     * Set when Facebook login succeeds. The graph callback acts only while it is true and clears
     * it first, so a second callback cannot start a second server login. Confirmation dialog
     * request 2 also clears it.
     */
    boolean fbDetailsRequested = false;
    /**
     * An empty deeplink means none was passed in. When it is non-empty it is forwarded to
     * MainActivity in place of fragment_no.
     */
    String userfbId = "", deeplink = "";
    /**
     * Default used when the launching intent carries no "fragment_no" extra. It is passed on to
     * MainActivity after login.
     */
    int fragment_no = 5;
    /**
     * Overlay spinner attached to the root layout. Each network method shows it and hides it in
     * its callback.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView because the layout being inflated holds the
        // Facebook LoginButton.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        setContentView(R.layout.activity_login);
        util = new Utility(this);
        loadingDialog = new LoadingDialog(this, (RelativeLayout)findViewById(R.id.login_root_layout));
        // Clears any login response left in the static field by an earlier instance of this
        // screen.
        loginObj = null;
        if (getIntent().hasExtra("fragment_no"))
            fragment_no = getIntent().getIntExtra("fragment_no", 5);
        if (getIntent().hasExtra(AirshipNotificationReceiver.DEEPLINK))
            deeplink = getIntent().getStringExtra(AirshipNotificationReceiver.DEEPLINK);

        menuLayout = findViewById(R.id.login_menu_layout);

        // fb login
        callbackManager = CallbackManager.Factory.create();
        fbButton = (LoginButton) findViewById(R.id.login_fb_button);
        fbButton.setReadPermissions(PERMISSIONS);
        fbButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only success does anything. Cancel and error leave the screen as it is, and no
                // loading dialog has been shown at that point, so there is nothing to hide.
                accessToken = loginResult.getAccessToken();
                fbDetailsRequested = true;
                requestFbUserInfo();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }

        });
        // Keeps accessToken in step with the SDK's current token. The tracker is stopped in
        // onDestroy.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                accessToken = currentAccessToken;
            }
        };

        frontLoginButton = (Button) findViewById(R.id.login_front_button);
        final Button backLoginButton = (Button) findViewById(R.id.login_back_button);
        Button registerButton = (Button) findViewById(R.id.login_register_button);
        Button forgotRetrieveButton = (Button) findViewById(R.id.login_forgot_retrive_button);
        final EditText emailEt = (EditText) findViewById(R.id.login_email_et);
        final EditText forgotEmailEt = (EditText) findViewById(R.id.login_forgot_email_et);
        final EditText passwordEt = (EditText) findViewById(R.id.login_password_et);

        // setting fonts
        util.setRegularFont(emailEt);
        util.setRegularFont(forgotEmailEt);
        util.setRegularFont(passwordEt);
        util.setBoldFont(frontLoginButton);
        util.setBoldFont(backLoginButton);
        util.setBoldFont(registerButton);
        util.setBoldFont(forgotRetrieveButton);

        termsTv = (TextView) findViewById(R.id.login_terms_tv);
        TextView forgotPswdTv = (TextView) findViewById(R.id.login_forgot_pswd_tv);
        goBackTitleTv = (RobotBoldTextView) findViewById(R.id.login_menu_tv);

        frontView = findViewById(R.id.login_front_layout);
        backView = findViewById(R.id.login_back_layout);
        forgotPswdView = findViewById(R.id.login_forgot_pswd_layout);

        // Passing a null listener still makes these panels clickable, so taps on an overlaid panel
        // are taken by it and do not reach the views beneath.
        forgotPswdView.setOnClickListener(null);
        backView.setOnClickListener(null);
        // The back bar is hidden while the front panel shows. The front-button handler and
        // onBackPressed switch it on and off.
        menuLayout.setVisibility(View.INVISIBLE);

        // Slides from the front panel to the email/password panel, hides the terms link and shows
        // the back bar.
        frontLoginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Animation in = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_in_from_right);
                Animation out = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_out_from_left);

                frontView.startAnimation(out);
                backView.startAnimation(in);

                termsTv.setVisibility(View.INVISIBLE);
                menuLayout.setVisibility(View.VISIBLE);
                frontView.setVisibility(View.INVISIBLE);
                backView.setVisibility(View.VISIBLE);
            }
        });

        backLoginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                String email = emailEt.getText().toString();
                String password = passwordEt.getText().toString();

                if (email.isEmpty()) {

                    util.showErrorDialog(1);
                } else if (!email.matches(EMAIL_PATTERN)) {

                    util.showErrorDialog(1);
                } else if (password.isEmpty()) {

                    util.showErrorDialog(2);
                } else if (password.length() < 6) {
                    util.showErrorDialog(2);
                } else {
                    util.generateHit("Press", "LoginButton");
                    performLoginCall(email, password);
                }

            }
        });

        // Pressing Done on the keyboard acts as a tap on the login button. Returning false reports
        // the action as not consumed.
        passwordEt.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    backLoginButton.performClick();
                return false;
            }
        });

        // Slides the email/password panel out for the forgot-password panel. The back bar title
        // becomes the login label, and onBackPressed sets it back to the menu label.
        forgotPswdTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Animation in = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_in_from_right);
                Animation out = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_out_from_left);

                backView.startAnimation(out);
                forgotPswdView.startAnimation(in);

                goBackTitleTv.setText(getResources().getString(R.string.login));

                menuLayout.setVisibility(View.VISIBLE);
                backView.setVisibility(View.INVISIBLE);
                forgotPswdView.setVisibility(View.VISIBLE);

                util.generateHit("Press", "ForgottenPasswordButton");
            }
        });

        // Tapping the back bar does exactly what the system back key does.
        menuLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // Registering needs location services on. If they are on and Utility reports a country
        // code other than null or "IGNORE", the in-app photo step opens; otherwise the web
        // registration dialog appears. If location is off, the location-settings prompt shows
        // first.
        registerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (Utility.isLocationEnabled(LoginActivity.this)) {
                        if (util.COUNTRY_ISO != null && !util.COUNTRY_ISO.equalsIgnoreCase("IGNORE") && !util.COUNTRY_ISO.equalsIgnoreCase("IGNORE")) {
                            util.generateHit("Press", "RegisterButton");
                            // This screen is finished before PhotoActivity starts, so back from
                            // there does not return here.
                            finish();
                            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
                            startActivity(new Intent(LoginActivity.this, PhotoActivity.class));
                        }
                        else {
                            showUKUserRegisterDialog();
                        }
                    } else {
                        buildAlertMessageNoGps();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Checks the reset email with the same pattern as login, but shows its own text messages
        // rather than Utility's coded ones.
        forgotRetrieveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String email = forgotEmailEt.getText().toString();

                if (email.isEmpty()) {

                    showErrorDialog("Please enter an email address for reset instructions.", "No email address entered");

                }
                else if (!email.matches(EMAIL_PATTERN)) {

                    showErrorDialog("Please enter a valid email address for reset instructions", "Invalid email address");
                }
                else {
                    util.generateHit("Press", "GetMeMyPasswordButton");
                    resetPassword(email);
                }

            }
        });

        termsTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getApplicationContext(), TandCActivity.class));
            }
        });

    }

    /**
     * Method To Perform Login Via Email
     * @param username Username/Email Address Of The User
     * @param password Password Of The User
     */

    private void performLoginCall(final String username, final String password) {

        // The thread is built first but only started when RestClient reports a network. Otherwise
        // neither the request nor the loading dialog happens.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                final RestClient client = new RestClient(LoginActivity.this);
                final String response = client.performLoginCall(username, password);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                // The response is parsed once here for the status, and again
                                // inside parseLoginCall. A JSONException from either parse is
                                // caught below and hides the dialog.
                                loginObj = new JSONObject(response);
                                int errorCode = loginObj.getInt("StatusCode");
                                parseLoginCall(response);
                                // On success the loading dialog is left up. getOwnProfileCall
                                // hides it when it finishes and then moves on to MainActivity.
                                if (errorCode == Utility.STATUS_SUCCESS) {
                                    MeYouPreferences preferences = new MeYouPreferences(LoginActivity.this);
                                    preferences.setShowLoginScreen(false);
                                    preferences.setUserName(username);
                                    preferences.setPassword(password);
                                    // Profile loading and the five calls in actionAfterLogin all
                                    // run on separate threads with no set order between them.
                                    getOwnProfileCall();
                                    actionAfterLogin();
                                    // The full default tag set is written if either "logged_in" or
                                    // "registered" is missing, so a device with only one of them
                                    // gets every tag added again.
                                    if (!util.isTagExists("logged_in") || !util.isTagExists("registered")) {
                                        util.addTagInUrbanAirShip("message_never_sent");
                                        util.addTagInUrbanAirShip("wave_never_sent");
                                        util.addTagInUrbanAirShip("message_never_received");
                                        util.addTagInUrbanAirShip("wave_never_received");
                                        util.addTagInUrbanAirShip("message_never_replied");
                                        util.addTagInUrbanAirShip("never_matched");
                                        util.addTagInUrbanAirShip("logged_in");
                                        util.addTagInUrbanAirShip("registered");
                                        util.addTagInUrbanAirShip("optin_messages");
                                        util.addTagInUrbanAirShip("optin_waves");
                                        util.addTagInUrbanAirShip("optin_matches");
                                        util.addTagInUrbanAirShip("optin_offers");
                                        util.removeTagFromUrbanAirShip("intro_screen1");
                                        util.removeTagFromUrbanAirShip("intro_screen2");
                                    }
                                } else {
                                    loadingDialog.hideLoadingDialog();
                                    util.showErrorDialog(errorCode);
                                    loginObj = null;
                                }
                            } else {
                                loginObj = null;
                                loadingDialog.hideLoadingDialog();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            loadingDialog.hideLoadingDialog();
                        }
                    }
                });
            }
        });
        if (RestClient.isNetworkAvailable(this, util)) {
            thread.start();
            showLoadingDialog();
        }
    }

    /**
     * Acts only on a success status with non-null Data.UserId. The user id becomes the push alias,
     * updateRegistration sends it, and it is kept in UserPreferences. A StatusCode that is not an
     * int throws to the caller.
     */
    private void parseLoginCall(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        if (!jsonObject.isNull("StatusCode") && jsonObject.getInt("StatusCode") == Utility.STATUS_SUCCESS) {
            if (!jsonObject.isNull("Data")) {
                JSONObject dataObject = jsonObject.getJSONObject("Data");
                if (!dataObject.isNull("UserId")) {
                    String alias = dataObject.getString("UserId");
                    UAirship.shared().getPushManager().setAlias(alias);
                    UAirship.shared().getPushManager().updateRegistration();

                    UserPreferences userPreferences = new UserPreferences(this);
                    userPreferences.setUserAlias(alias);
                    Log.v("Login", "Alias set : " + alias);
                }
            }
        }
    }

    /**
     * Sends the reset request for the email. Success shows message 3, and any other status shows
     * its own code. The dialog is hidden after every response, including a null one or a parse
     * failure.
     */
    private void resetPassword(final String email) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final RestClient client = new RestClient(LoginActivity.this);
                final String response = client.resetPasswordCall(email);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(response);
                                int errorCode = jsonObject.getInt("StatusCode");
                                if (errorCode == Utility.STATUS_SUCCESS) {
                                    util.showErrorDialog(3);
                                } else {

                                    util.showErrorDialog(errorCode);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        hideLoadingDialog();
                    }
                });
            }
        });
        if (RestClient.isNetworkAvailable(this, util)) {
            thread.start();
            showLoadingDialog();
        }
    }

    /**
     * Created in onCreate and stopped in onDestroy.
     */
    AccessTokenTracker accessTokenTracker;

    private void showLoadingDialog() {
        loadingDialog.showLoadingDialog();
    }

    private void hideLoadingDialog() {
        loadingDialog.hideLoadingDialog();
    }

    /*
    Custom Error Dialog
     */
    public void showErrorDialog(String msg, String Title) {
        // A dialog with no action bar and a transparent window, so only the dialog_layout content
        // shows. The OK button just dismisses it.
        final Dialog alert = new Dialog(LoginActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.setContentView(R.layout.dialog_layout);

        ((TextView)alert.findViewById(R.id.dialog_message_tv)).setText(msg);
        ((TextView)alert.findViewById(R.id.dialog_message_tv)).setTextColor(Color.parseColor("#000000"));
        ((TextView)alert.findViewById(R.id.dialog_title_tv)).setText(Title);

        alert.findViewById(R.id.dialog_ok_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
        // The window is widened to full screen width once the dialog is showing.
        alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Does nothing when there is no access token. Otherwise it asks for the user's graph profile
     * and shows the loading dialog while waiting.
     */
    private void requestFbUserInfo() {
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            // If the object is null, or the flag was already cleared by an earlier
                            // callback, the spinner is hidden and no login is tried.
                            if (object != null && fbDetailsRequested) {
                                fbDetailsRequested = false;
                                String userfbEmail = "";
                                try {
                                    // optString gives an empty string when the user did not grant
                                    // the email, so LoginWithFb may be called with an empty email.
                                    userfbEmail = object.optString("email");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                String userId = object.optString("id");
                                LoginWithFb(object.toString(), userfbEmail, userId);

                            } else {
                                hideLoadingDialog();
                            }
                        }
                    });
            request.executeAsync();
            showLoadingDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook button's result would never reach the registered
        // FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Like showErrorDialog, but with a Cancel button and a divider. Request 1 calls the parent
     * onBackPressed, skipping this class's override so the activity really closes. Request 2
     * resets the Facebook flag and the button label. Cancel only dismisses.
     */
    public void showConfirmationDialog(String msg, String Title, final int request) {
        final Dialog alert = new Dialog(LoginActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.setContentView(R.layout.dialog_layout);

        ((TextView)alert.findViewById(R.id.dialog_message_tv)).setText(msg);
        ((TextView)alert.findViewById(R.id.dialog_message_tv)).setTextColor(Color.parseColor("#000000"));
        alert.findViewById(R.id.dialog_button_div_tv).setVisibility(View.VISIBLE);
        alert.findViewById(R.id.dialog_cancel_button).setVisibility(View.VISIBLE);
        ((TextView)alert.findViewById(R.id.dialog_title_tv)).setText(Title);

        alert.findViewById(R.id.dialog_ok_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(request == 1)
                    LoginActivity.super.onBackPressed();
                else if(request == 2) {
                    fbDetailsRequested = false;
                    ((TextView)findViewById(R.id.login_fb_button)).setText("LOGIN WITH FACEBOOK");
                }
                alert.dismiss();
            }
        });
        alert.findViewById(R.id.dialog_cancel_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
        alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Steps back one panel: forgot-password goes to email/password (title reset to the menu
     * label), email/password goes to the front panel (terms shown, back bar hidden). Only on the
     * front panel does it ask before closing.
     */
    @Override
    public void onBackPressed() {
        Animation in = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_in_from_left);
        Animation out = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_out_from_right);

        if (forgotPswdView.getVisibility() == View.VISIBLE) {
            backView.startAnimation(in);
            forgotPswdView.startAnimation(out);

            goBackTitleTv.setText(getResources().getString(R.string.menu));

            backView.setVisibility(View.VISIBLE);
            forgotPswdView.setVisibility(View.INVISIBLE);

        } else if (backView.getVisibility() == View.VISIBLE) {
            frontView.startAnimation(in);
            backView.startAnimation(out);

            termsTv.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.INVISIBLE);
            frontView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.INVISIBLE);

        } else {
            showConfirmationDialog("Are you sure you want to exit?", "Exit PairUp", 1);
        }
    }

    /**
     * Fills Utility.imagePropertiesMap with five fixed keys from Data. If a key is missing,
     * getString throws and is caught, and the keys already put stay. It uses this class's own
     * network check and shows no spinner.
     */
    private void imagePropCall() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final RestClient client = new RestClient(
                        LoginActivity.this);
                final String response = client
                        .getImageProperties();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(
                                        response);
                                int errorCode = jsonObject
                                        .getInt("StatusCode");
                                if (errorCode == Utility.STATUS_SUCCESS) {
                                    JSONObject dataObject = (JSONObject) jsonObject.get("Data");
                                    Utility.imagePropertiesMap.put("SubFolder", dataObject.getString("SubFolder"));
                                    Utility.imagePropertiesMap.put("BucketName", dataObject.getString("BucketName"));
                                    Utility.imagePropertiesMap.put("AccessKey", dataObject.getString("AccessKey"));
                                    Utility.imagePropertiesMap.put("SecretKey", dataObject.getString("SecretKey"));
                                    Utility.imagePropertiesMap.put("Sizes", dataObject.getString("Sizes"));

                                } else {
                                    util.showErrorDialog(errorCode);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });

            }
        });
        if (isNetworkAvailable()) {
            thread.start();
        }
    }

    /**
     * Stores three fixed keys, then one entry per Files element. For example Files
     * [{"Key":"k1","Value":"v1"}] adds "k1" mapped to "v1". No spinner is shown.
     */
    private void audioPropCall() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final RestClient client = new RestClient(
                        LoginActivity.this);
                final String response = client
                        .getAudioProperties();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(
                                        response);
                                int errorCode = jsonObject
                                        .getInt("StatusCode");
                                if (errorCode == Utility.STATUS_SUCCESS) {
                                    JSONObject dataObject = (JSONObject) jsonObject.get("Data");
                                    Utility.audioPropertiesMap.put("BucketName", dataObject.getString("BucketName"));
                                    Utility.audioPropertiesMap.put("AccessKey", dataObject.getString("AccessKey"));
                                    Utility.audioPropertiesMap.put("SecretKey", dataObject.getString("SecretKey"));
                                    JSONArray jsonArray = (JSONArray)dataObject.get("Files");
                                    for (int indx = 0; indx < jsonArray.length(); indx++) {
                                        JSONObject fileObject = (JSONObject)jsonArray.get(indx);
                                        Utility.audioPropertiesMap.put(fileObject.getString("Key"), fileObject.getString("Value"));
                                    }
                                }
                                else {
                                    util.showErrorDialog(errorCode);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });

            }
        });
        if (isNetworkAvailable()) {
            thread.start();
        }
    }

    /**
     * Copies every Data field except "UserId" into Utility.userCountryPref, turning each value
     * into a string.
     */
    private void getUserCountryPrefListCall() {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final RestClient client = new RestClient(
                        LoginActivity.this);
                final String response = client
                        .getUserCountryPreference();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(
                                        response);
                                int errorCode = jsonObject
                                        .getInt("StatusCode");
                                if (errorCode == Utility.STATUS_SUCCESS) {
                                    JSONObject dataObject = (JSONObject) jsonObject.get("Data");
                                    Iterator<String> keys = dataObject.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        if (!key.equals("UserId"))
                                            Utility.userCountryPref.put(key, dataObject.get(key).toString());
                                    }
                                } else {
                                    util.showErrorDialog(errorCode);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }
        });
        if (isNetworkAvailable()) {
            thread.start();
        }
    }

    /**
     * Parses on the worker thread. A "Pictures" array replaces userPicturesMap, with each Key
     * given a "Picture" prefix; for example {"Key":"1","Value":"x"} is stored as "Picture1" mapped
     * to "x". Every other Data field goes into userProfileMap as a string.
     */
    public void getOwnProfileCall() {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final String response = new RestClient(LoginActivity.this).getOwnProfileDetail();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errorCode = jsonObject.getInt("StatusCode");
                        if (errorCode == Utility.STATUS_SUCCESS) {
                            if (jsonObject.has("Data")) {
                                JSONObject jsonObj = jsonObject.getJSONObject("Data");
                                Iterator<String> keys = jsonObj.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    if(key.equalsIgnoreCase("Pictures")) {
                                        Utility.userPicturesMap.clear();
                                        JSONArray jsonArray = jsonObj.getJSONArray("Pictures");
                                        for(int i = 0;i<jsonArray.length();i++) {
                                            Utility.userPicturesMap.put("Picture"+jsonArray.getJSONObject(i).getString("Key"),jsonArray.getJSONObject(i).getString("Value"));
                                        }
                                    }
                                    else Utility.userProfileMap.put(key, jsonObj.get(key).toString());
                                }
                            }
                        }
                        else {
                            util.showErrorDialog(jsonObject.getInt("StatusCode"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // This runs whatever the response was, null or failed included, so a finished
                // login always leaves this screen for MainActivity.
                loadingDialog.hideLoadingDialog();
                finish();
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
                // A deep link takes the place of the fragment number; the two extras are never
                // both sent.
                if(!deeplink.isEmpty())
                    startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra(AirshipNotificationReceiver.DEEPLINK, deeplink));
                else
                    startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra("fragment_no", fragment_no));
            }
        });
        if (isNetworkAvailable()) {
            thread.start();
        }
    }

    /**
     * Parses the server reply on the worker thread, filling the same maps as getOwnProfileCall. It
     * opens MainActivity only on success with Data present, after starting actionAfterLogin. The
     * fbDetails JSON is kept so the sign-up screen can be filled from it.
     */
    public void LoginWithFb(final String fbDetails, final String emailId, final String fbId) {
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final String response = new RestClient(LoginActivity.this).loginWithFb(emailId, fbId);
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errorCode = jsonObject.getInt("StatusCode");
                        if (errorCode == Utility.STATUS_SUCCESS) {
                            if (jsonObject.has("Data")) {
                                JSONObject jsonObj = jsonObject.getJSONObject("Data");
                                Iterator<String> keys = jsonObj.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    if(key.equalsIgnoreCase("Pictures")) {
                                        Utility.userPicturesMap.clear();
                                        JSONArray jsonArray = jsonObj.getJSONArray("Pictures");
                                        for(int i = 0;i<jsonArray.length();i++) {
                                            Utility.userPicturesMap.put("Picture"+jsonArray.getJSONObject(i).getString("Key"),jsonArray.getJSONObject(i).getString("Value"));
                                        }
                                    }
                                    else Utility.userProfileMap.put(key, jsonObj.get(key).toString());
                                }
                                actionAfterLogin();
                                finish();
                                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
                                if(!deeplink.isEmpty())
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra(AirshipNotificationReceiver.DEEPLINK, deeplink));
                                else
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra("fragment_no", fragment_no));
                            }
                        } else {
                            // 906: no account is linked to this Facebook profile yet
                            if (jsonObject.getInt("StatusCode") == 906) {
                                finish();
                                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
                                startActivity(new Intent(LoginActivity.this, SignUpActivity.class).putExtra("fbDetails", fbDetails.toString()).putExtra("isFb", true));
                            } else
                                util.showErrorDialog(jsonObject.getInt("StatusCode"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Reached on every path, including a null response or a parse error, so the
                // spinner shown before the thread started is always hidden.
                hideLoadingDialog();
            }
        });
        // Unlike performLoginCall, the dialog is shown before the thread starts.
        if (RestClient.isNetworkAvailable(this, util)) {
            showLoadingDialog();
            thread.start();
        }
    }

    /**
     * If the server returns Data.Value true, it goes on to LoginWithFb. If false, it closes this
     * screen and opens sign-up with the Facebook details. The spinner is hidden only on failure
     * paths here; LoginWithFb hides it later.
     */
    public void checkUsernameEmailCall(final String fbDetails, final String fbId, final String email) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final RestClient client = new RestClient(
                        LoginActivity.this);
                final String response = client
                        .doesUsernameExistsCall("1", email, false);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(response);
                                int errorCode = jsonObject
                                        .getInt("StatusCode");
                                if (errorCode == Utility.STATUS_SUCCESS) {
                                    if (jsonObject.has("Data")) {
                                        JSONObject dataObject = jsonObject.getJSONObject("Data");
                                        if (dataObject.getBoolean("Value")) {
                                            LoginWithFb(fbDetails, email, fbId);
                                        }
                                        else {
                                            finish();
                                            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
                                            startActivity(new Intent(LoginActivity.this, SignUpActivity.class).putExtra("fbDetails", fbDetails.toString()).putExtra("isFb", true));
                                        }
                                    }
                                } else {
                                    loadingDialog.hideLoadingDialog();
                                    util.showErrorDialog(errorCode);
                                }
                            } else {
                                loadingDialog.hideLoadingDialog();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            loadingDialog.hideLoadingDialog();
                        }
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
     * Starts five independent fetches, each writing its own static Utility map. Nothing waits for
     * them, and a failure in one does not stop the others.
     */
    public void actionAfterLogin() {
        imagePropCall();
        audioPropCall();
        emailPrefListCall();
        memberShipDetailsCall();
        getUserCountryPrefListCall();
    }

    /**
     * Copies every Data field into Utility.emailPref as a string.
     */
    private void emailPrefListCall() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final RestClient client = new RestClient(
                        LoginActivity.this);
                final String response = client
                        .getEmailPreferences();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(
                                        response);
                                int errorCode = jsonObject
                                        .getInt("StatusCode");
                                if (errorCode == Utility.STATUS_SUCCESS) {
                                    JSONObject dataObject = (JSONObject) jsonObject.get("Data");
                                    Iterator<String> keys = dataObject.keys();
                                    while( keys.hasNext() ){
                                        String key = keys.next();
                                        Utility.emailPref.put(key,dataObject.get(key).toString());
                                    }
                                }
                                else {
                                    util.showErrorDialog(errorCode);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });

            }
        });
        if (isNetworkAvailable()) {
            thread.start();
        }
    }

    /**
     * Copies every Data field into Utility.userMemberShipMap as a string.
     */
    private void memberShipDetailsCall() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final RestClient client = new RestClient(
                        LoginActivity.this);
                final String response = client
                        .getMemberShipDetails();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(
                                        response);
                                int errorCode = jsonObject
                                        .getInt("StatusCode");
                                if (errorCode == Utility.STATUS_SUCCESS) {
                                    JSONObject dataObject = (JSONObject) jsonObject.get("Data");
                                    Iterator<String> keys = dataObject.keys();
                                    while( keys.hasNext() ){
                                        String key = keys.next();
                                        Utility.userMemberShipMap.put(key,dataObject.get(key).toString());
                                    }
                                } else {
                                    util.showErrorDialog(errorCode);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }
        });
        if (isNetworkAvailable()) {
            thread.start();
        }
    }

    /**
     * True only when a network whose type name is WIFI or MOBILE is connected. For example, a
     * device with only ethernet connected gives false. Any exception, such as a null manager, also
     * gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = manager.getAllNetworkInfo();
            boolean isWifiAvailable = false;
            boolean isMobileAvailable = false;
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")
                        && networkInfo.isConnected())
                    isWifiAvailable = true;
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")
                        && networkInfo.isConnected())
                    isMobileAvailable = true;
            }
            return isWifiAvailable || isMobileAvailable;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes this activity to FirebaseUtils each time the screen becomes visible.
        FirebaseUtils.setCurrentScreen(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the tracker created in onCreate.
        accessTokenTracker.stopTracking();
    }

    /**
     * Checks only the GPS provider and shows the enable-location prompt when it is off.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        }
    }

    /**
     * The prompt cannot be cancelled. Yes opens the system location settings without checking
     * again afterwards; No closes the prompt and goes to the web registration dialog.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder =  new AlertDialog.Builder(this);
        builder.setMessage("Your Location service seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        try {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        showUKUserRegisterDialog();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * OK opens web registration only when Utility reports internet access; otherwise it shows
     * error 6. Cancel just closes the dialog.
     */
    private void showUKUserRegisterDialog() {
        final AlertDialog.Builder builder =  new AlertDialog.Builder(LoginActivity.this);
        builder.setMessage("You will now be taken to PairUp.example to create your profile. " +
                "After this you will have full access to the PairUp app and PairUp.example.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        try {
                            if(util.isInternetAvailable(LoginActivity.this))
                                registerOnServer();
                            else {
                                util.showErrorDialog(6);
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the registration web page with an ACTION_VIEW intent. Any exception, such as no app
     * able to open it, is caught and printed.
     */
    public void registerOnServer() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pairup.example/register/?register=true&source=android"));
            startActivity(intent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
