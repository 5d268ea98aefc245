/*
 * Shows an animated splash screen while it preloads lookup data from the server into static maps
 * on Utility, then opens the intro, login or main screen. onCreate first settles runtime
 * permissions, then initCallsProcedure starts one worker thread per request. Most of those threads
 * parse their reply back on the UI thread, fill a Utility map and set their boolean completion
 * flag. Each tracked loader clears its flag just before its thread starts and sets it again when
 * done, and hideLoadingDialog leaves the screen once every checked flag is true. A loader whose
 * network check fails never clears its flag, so it does not hold up the hand-off.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alverio.meyou.airshiputils.AirshipNotificationReceiver;
import com.alverio.meyou.models.KeyValue;
import com.alverio.meyou.permissionutils.AskagainCallback;
import com.alverio.meyou.permissionutils.PermissionEnum;
import com.alverio.meyou.permissionutils.PermissionManager;
import com.alverio.meyou.permissionutils.PermissionUtils;
import com.alverio.meyou.utils.GsonUtils;
import com.alverio.meyou.utils.MeYouPreferences;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.UserPreferences;
import com.alverio.meyou.utils.Utility;
import com.alverio.meyou.volley.JsonParser;
import com.facebook.FacebookSdk;
import com.urbanairship.Cancelable;
import com.urbanairship.ResultCallback;
import com.urbanairship.UAirship;
import com.urbanairship.location.LocationRequestOptions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps its loading state in instance fields that are declared between the methods further down.
 * Those fields are the completion flags, the animation, the preference stores and the one-shot
 * leave guard.
 */
public class SplashActivity extends Activity {

    /**
     * Helper used here for the success status constant, error dialogs, the country lookup, map
     * sorting and the Facebook logout before the login screen.
     */
    Utility util;
    /**
     * Created on first use by showNoInternetDialog and kept for reuse, so repeated network
     * failures show one dialog instead of stacking several.
     */
    Dialog alert;

    /**
     * The back press is swallowed, so the user stays on the splash screen until the loaders finish
     * or one of the dialogs closes the activity.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The Facebook SDK is initialised before any other setup on this screen.
        FacebookSdk.sdkInitialize(SplashActivity.this);
        util = new Utility(this);
        loadinIv = (ImageView) findViewById(R.id.splash_loading_iv);
        // The splash image's background must be an AnimationDrawable (an animation-list drawable),
        // or this cast throws and onCreate fails before any loading starts.
        loadingAnim = (AnimationDrawable) loadinIv.getBackground();

        // Two separate preference stores: preferences drives the intro and login routing and the
        // choice of loaders, and mPreferences receives the saved religion list.
        preferences = new MeYouPreferences(this);
        mPreferences = new UserPreferences(this);
        // Starts the frame animation before any request goes out, so something moves while the
        // threads run.
        showLoadingDialog();

        /*facebook hash key*/
        try {
            // Reads the app's signing certificates so that a SHA-1 digest of each can be logged as
            // the key hash that Facebook login checks against.
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest for each signature, so each logged hash covers exactly one
                // certificate.
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the output with a line break. That break must be trimmed
                // before the value is copied anywhere.
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                // The hash is written both to logcat and to standard output. This code does not
                // store or send it anywhere.
                Log.e("Hash key", keyHash);
                System.out.println("Hash key" + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            // Every failure in the hash block is only logged. Startup always continues to the
            // permission check below.
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }

        // Before Android 6.0 permissions are granted at install time, so loading starts at once
        // with no prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initCallsProcedure();
        } else {
            // Both contacts and storage must already be granted to skip the prompt. If either one
            // is missing, the two are requested together.
            if (!PermissionUtils.isGranted(this, PermissionEnum.READ_CONTACTS) || !PermissionUtils.isGranted(this, PermissionEnum.WRITE_EXTERNAL_STORAGE)) {

                // With askagain enabled, the callback sends the library's re-ask step to
                // showDialog, where the user can allow or quit. Loading then starts from
                // onRequestPermissionsResult, not from here.
                PermissionManager.with(this)
                        .permission(PermissionEnum.READ_CONTACTS, PermissionEnum.WRITE_EXTERNAL_STORAGE)
                        .askagain(true)
                        .askagainCallback(new AskagainCallback() {
                            @Override
                            public void showRequestPermission(UserResponse response) {
                                showDialog(response);
                            }
                        }).ask();
            } else {
                initCallsProcedure();
            }
        }
    }

    /**
     * For a user with a session (login screen not due), it also loads profile, media and
     * preference data, and otherwise only the public lookup lists. It is also called again by the
     * no-internet dialog's Try Again button and by onRequestPermissionsResult, so every loader it
     * reaches can run more than once in one splash.
     */
    private void initCallsProcedure() {
        if (!preferences.showLoginScreen()) {
            performCalls();
            performAfterLoginCalls();
        } else {
            performCalls();
        }
    }

    /**
     * Starts the public lookups. Each call starts its own thread and returns at once, so the
     * requests run in parallel and finish in any order. setCountryIso may start locationListCall
     * at once or later from a location callback.
     */
    private void performCalls() {
        getSortingOptions();
        countryPrefListCall();

        ageListCall();
        childrenListCall();
        dietListCall();
        drinkListCall();
        heightFeetListCall();
        heightInchesListCall();

        maritalStatusListCall();
        smokeListCall();
        religionListCall();
        educationListCall();
        genderListCall();
        occupationListCall();
        referralChannelListCall();
        reasonListCall();
        setCountryIso();
        cardTypeListCall();
    }

    /**
     * User-specific loads. Of these, only getOwnProfileCall sets a completion flag, so the
     * hand-off waits for the profile but not for the image, audio, email, membership or country
     * preference data, which keep filling their maps after the splash has gone.
     */
    private void performAfterLoginCalls() {
        imagePropCall();
        audioPropCall();
        emailPrefListCall();
        memberShipDetailsCall();
        getUserCountryPrefListCall();
        getOwnProfileCall();
    }

    /**
     * Fetches the own profile details.
     */
    public void getOwnProfileCall() {
        // Unlike the other loaders, the whole reply is parsed on this worker thread, and
        // hideLoadingDialog is called from here too. That is why hideLoadingDialog is synchronized
        // and posts its animation stop to the UI thread.
        final Thread getOwnProfileListesnerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                // A null reply skips parsing entirely, but own_profile_flag is still set below so
                // the hand-off is not held up.
                String responseMain = client.getOwnProfileDetail();

                //add data in map to use further on
                if (responseMain != null) {
                    try {
                        JSONObject jo_main = new JSONObject(responseMain);
                        int statuscode = jo_main.getInt("StatusCode");
                        // Only the success code fills the maps. Any other code is passed to
                        // util.showErrorDialog and the maps keep their previous content.
                        if (statuscode == util.STATUS_SUCCESS) {
                            if (jo_main.has("Data")) {
                                JSONObject jo = jo_main.getJSONObject("Data");
                                // Every key of Data goes to userProfileMap as text, so nested
                                // objects and arrays are kept as their JSON string. The one
                                // exception is Pictures, which is expanded into its own map.
                                Iterator keyIt = jo.keys();
                                while (keyIt.hasNext()) {
                                    String key = (String) keyIt.next();
                                    if (key.equalsIgnoreCase("Pictures")) {
                                        // Cleared first so pictures from an earlier profile load
                                        // do not linger. userProfileMap is not cleared, so any old
                                        // keys missing from this reply stay in it.
                                        Utility.userPicturesMap.clear();
                                        JSONArray jsArray = jo.getJSONArray("Pictures");
                                        for (int i = 0; i < jsArray.length(); i++) {
                                            // Each entry is stored as "Picture" plus its Key, so
                                            // an item {Key: "1", Value: "a.jpg"} becomes Picture1
                                            // -> a.jpg. A later item with the same Key overwrites
                                            // the earlier one.
                                            Utility.userPicturesMap.put("Picture" + jsArray.getJSONObject(i).getString("Key"), jsArray.getJSONObject(i).getString("Value"));
                                        }
                                    } else {
                                        Utility.userProfileMap.put(key, jo.get(key).toString());
                                    }
                                }
                            }
                        } else {
                            util.showErrorDialog(jo_main.getInt("StatusCode"));
                        }
                    } catch (Exception e) {
                        // Parse errors are only printed. The flag below is still set, so a bad
                        // reply cannot keep the splash open.
                        e.printStackTrace();
                    }
                }
                own_profile_flag = true;
                hideLoadingDialog();
            }
        });
        // The flag is cleared only when the request really starts. With no network it stays true,
        // and isNetworkAvailable has already opened the no-internet dialog.
        if (isNetworkAvailable()) {
            own_profile_flag = false;
            getOwnProfileListesnerThread.start();
        }
    }

    /**
     * Country preference list call.
     */
    private void countryPrefListCall() {
        // Pattern shared by most loaders below: the request runs on a worker thread, the reply is
        // parsed on the UI thread, and each key of the Data object is copied into a static Utility
        // map with its value as a string. Keys are put without clearing first, so a rerun
        // overwrites matching keys and keeps the rest.
        final Thread countryPrefListThread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getCountryPreference();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // RestClient may return null, and then parsing is skipped but the flag
                            // is still set.
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    // A Data value that is not a JSON object throws
                                    // ClassCastException here, and a missing Data throws
                                    // JSONException. The catch below absorbs both and the map
                                    // stays as it was.
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.countryMap.put(key, jo_main.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Set after the try block, so a missing, failed or malformed reply still
                        // releases this loader's hold on the splash screen.
                        country_flag = true;
                        hideLoadingDialog();
                    }
                });
            }
        });
        // Checks the network through RestClient's static method with a null second argument, not
        // through this class's isNetworkAvailable.
        if (RestClient.isNetworkAvailable(SplashActivity.this, null)) {
            country_flag = false;
            countryPrefListThread.start();
        }
    }

    /**
     * Age list call.
     */
    private void ageListCall() {
        // Fills Utility.ageMap by the shared loader pattern. age_flag tracks it.
        final Thread getAgeListThread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getAgeRangeList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.ageMap.put(key, jo_main.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        age_flag = true;
                        hideLoadingDialog();
                    }
                });

            }
        });
        if (isNetworkAvailable()) {
            age_flag = false;
            getAgeListThread.start();
        }
    }

    /**
     * Children list call.
     */
    private void childrenListCall() {
        // Fills Utility.childrenMap by the shared loader pattern. children_flag tracks it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getChildrenSelectList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.childrenMap.put(key, jo_main.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        children_flag = true;
                        hideLoadingDialog();
                    }
                });

            }
        });
        if (isNetworkAvailable()) {
            children_flag = false;
            thread.start();
        }
    }

    /**
     * Diet list call.
     */
    private void dietListCall() {
        // Fills Utility.dietMap by the shared loader pattern. diet_flag tracks it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getDietList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.dietMap.put(key, jo_main.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        diet_flag = true;
                        hideLoadingDialog();
                    }
                });


            }
        });
        if (isNetworkAvailable()) {
            diet_flag = false;
            thread.start();
        }
    }

    /**
     * Drink list call.
     */
    private void drinkListCall() {
        // Fills Utility.drinkMap by the shared loader pattern. drink_flag tracks it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getDrinkList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.drinkMap.put(key, jo_main.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        drink_flag = true;
                        hideLoadingDialog();
                    }
                });
            }
        });
        if (isNetworkAvailable()) {
            drink_flag = false;
            thread.start();
        }
    }

    /**
     * Education list call.
     */
    private void educationListCall() {
        // Fills Utility.educationMap by the shared loader pattern. education_flag tracks it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getEducationList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.educationMap.put(key, jo_main.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        education_flag = true;
                        hideLoadingDialog();
                    }
                });


            }
        });
        if (isNetworkAvailable()) {
            education_flag = false;
            thread.start();
        }
    }

    /**
     * Gender list call.
     */
    private void genderListCall() {
        // Fills Utility.genderMap by the shared loader pattern. gender_flag tracks it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getGenderList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.genderMap.put(key, jo_main.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        gender_flag = true;
                        hideLoadingDialog();
                    }
                });
            }
        });
        if (isNetworkAvailable()) {
            gender_flag = false;
            thread.start();
        }
    }

    /**
     * Height feet list call.
     */
    private void heightFeetListCall() {
        // Fills Utility.heightFeetMap and then reorders it. height_feet_flag tracks it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getHeightFeetList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.heightFeetMap.put(key, jo_main.get(key).toString());
                                    }
                                    // The static field is replaced by the map that
                                    // util.sortMapByIntValue returns, so later readers see that
                                    // ordering. This happens only on a success reply. A failed
                                    // reply leaves both the content and the order unchanged.
                                    Utility.heightFeetMap = util.sortMapByIntValue(Utility.heightFeetMap, false);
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
        if (isNetworkAvailable()) {
            height_feet_flag = false;
            thread.start();
        }
    }

    /**
     * Occupation list call.
     */
    private void occupationListCall() {
        // Fills Utility.occupationMap and then reorders it. occupation_flag tracks it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getOccupationList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.occupationMap.put(key, jo_main.get(key).toString());
                                    }
                                    // Reorders through util.sortMapByValue, not the integer
                                    // variant used for the two height lists. The result replaces
                                    // the static field.
                                    Utility.occupationMap = (util.sortMapByValue(Utility.occupationMap, false));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        occupation_flag = true;
                        hideLoadingDialog();
                    }
                });


            }
        });
        if (isNetworkAvailable()) {
            occupation_flag = false;
            thread.start();
        }
    }

    /**
     * Height inches list call.
     */
    private void heightInchesListCall() {
        // Fills Utility.heightInchesMap and sorts it the same way as the feet list.
        // height_inches_flag tracks it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getHeightInchesList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.heightInchesMap.put(key, jo_main.get(key).toString());
                                    }
                                    Utility.heightInchesMap = util.sortMapByIntValue(Utility.heightInchesMap, false);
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
        if (isNetworkAvailable()) {
            height_inches_flag = false;
            thread.start();
        }
    }

    /**
     * Marital status list call.
     */
    private void maritalStatusListCall() {
        // Fills Utility.maritialstatusMap by the shared loader pattern. maritialstatus_flag tracks
        // it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getMaritalStatusList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.maritialstatusMap.put(key, jo_main.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        maritialstatus_flag = true;
                        hideLoadingDialog();
                    }
                });


            }
        });
        if (isNetworkAvailable()) {
            maritialstatus_flag = false;
            thread.start();
        }
    }

    /**
     * Smoke list call.
     */
    private void smokeListCall() {
        // Fills Utility.smokeMap by the shared loader pattern. smoke_flag tracks it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getSmokeList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.smokeMap.put(key, jo_main.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        smoke_flag = true;
                        hideLoadingDialog();
                    }
                });

            }
        });
        if (isNetworkAvailable()) {
            smoke_flag = false;
            thread.start();
        }
    }

    /**
     * Location list call.
     */
    private void locationListCall() {
        // Needs Utility.COUNTRY_ISO set first, and setCountryIso and requestLocation assign it
        // just before calling this. location_flag is cleared only here, so the hand-off waits for
        // locations only after a country has been settled and this loader has started.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                // COUNTRY_ISO is read when the worker runs, so this request uses the value
                // assigned just before the call.
                final String responseMain = client.getLocationByCountryISO(Utility.COUNTRY_ISO);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.locationMap.put(key, jo_main.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        location_flag = true;
                        hideLoadingDialog();
                    }
                });

            }
        });
        // Uses the RestClient network check, like countryPrefListCall.
        if (RestClient.isNetworkAvailable(SplashActivity.this, null)) {
            location_flag = false;
            thread.start();
        }
    }

    /**
     * Religion list call.
     */
    private void religionListCall() {
        // Fills Utility.religionMap and also saves the list to preferences. religioin_flag tracks
        // it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getReligionListOrdered();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.religionMap.put(key, jo_main.get(key).toString());
                                    }
                                    // The whole reply is parsed a second time by JsonParser into
                                    // KeyValue items. They are turned into a JSON string with
                                    // GsonUtils and stored through mPreferences.setReligionAll.
                                    // This runs only on a success reply.
                                    JsonParser jsonParser = new JsonParser();
                                    ArrayList<KeyValue> religionKeyValues = jsonParser.getKeyValues(responseMain,mPreferences);
                                    String jsonReligion = GsonUtils.getJsonFromList(religionKeyValues);
                                    mPreferences.setReligionAll(jsonReligion);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        religioin_flag = true;
                        hideLoadingDialog();
                    }
                });


            }
        });
        if (isNetworkAvailable()) {
            religioin_flag = false;
            thread.start();
        }
    }

    /**
     * Referral channel list call.
     */
    private void referralChannelListCall() {
        // Fills Utility.referralMap by the shared loader pattern. referral_channel_flag tracks it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getReferralChannelsList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.referralMap.put(key, jo_main.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        referral_channel_flag = true;
                        hideLoadingDialog();
                    }
                });
            }
        });
        if (isNetworkAvailable()) {
            referral_channel_flag = false;
            thread.start();
        }
    }

    /**
     * Post-login load that sets no flag. The splash may leave before it finishes, and
     * Utility.emailPref is filled whenever the reply arrives.
     */
    private void emailPrefListCall() {
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getEmailPreferences();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.emailPref.put(key, jo_main.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * Post-login load that sets no flag. Utility.userMemberShipMap fills independently of the
     * hand-off.
     */
    private void memberShipDetailsCall() {
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getMemberShipDetails();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.userMemberShipMap.put(key, jo_main.get(key).toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * Reason list call.
     */
    private void reasonListCall() {
        // Fills Utility.profileHideReasonMap by the shared loader pattern. reason_flag tracks it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getHideProfileReasonsList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        Utility.profileHideReasonMap.put(key, jo_main.get(key).toString());
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        reason_flag = true;
                        hideLoadingDialog();
                    }
                });


            }
        });
        if (isNetworkAvailable()) {
            reason_flag = false;
            thread.start();
        }
    }

    /**
     * Decides where COUNTRY_ISO comes from. util.getUserCountry is tried first, and a non-null
     * result starts locationListCall at once. On null, Airship location updates are switched on
     * and a single location request is started, whose handle goes to requestLocation.
     */
    public void setCountryIso() {
        Log.i("Location", "Single request failed!");
        Utility.COUNTRY_ISO = util.getUserCountry(this);
        if (Utility.COUNTRY_ISO != null) {
            locationListCall();
        } else {
            UAirship.shared().getLocationManager().setLocationUpdatesEnabled(true);
            // The request started here is handed to requestLocation, which cancels it before
            // issuing its own request with explicit options.
            requestLocation(UAirship.shared().getLocationManager().requestSingleLocation());

        }
    }

    /**
     * Card type list call.
     */
    private void cardTypeListCall() {
        // Here Data is a JSON array of {Key, Value} objects rather than an object. For example,
        // [{Key: "3", Value: "X"}] stores 3 -> X in Utility.cardTypeMap. card_type_flag tracks it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getCardTypeList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    // If Data is not an array, the cast throws, the catch absorbs
                                    // it and the flag is still set. A bad element part way through
                                    // leaves the earlier entries stored.
                                    JSONArray jo_main = (JSONArray) jo.get("Data");
                                    for (int i = 0; i < jo_main.length(); i++) {
                                        JSONObject json_res = (JSONObject) jo_main.get(i);
                                        Utility.cardTypeMap.put(json_res.getString("Key"), json_res.getString("Value"));
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        card_type_flag = true;
                        hideLoadingDialog();
                    }
                });


            }
        });
        if (isNetworkAvailable()) {
            card_type_flag = false;
            thread.start();
        }
    }

    /**
     * Fetches the sort-by options and stores them in the user preferences.
     */
    private void getSortingOptions() {
        // Stores the raw reply string through a new UserPreferences instance, with no parsing or
        // status check, directly on the worker thread. It sets no flag, so the splash never waits
        // for it.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                String sortingOption = client.getSortByOptions();
                // Whatever client.getSortByOptions returned, including null, is passed straight to
                // setSortByOptions.
                new UserPreferences(SplashActivity.this).setSortByOptions(sortingOption);
            }
        });
        if (isNetworkAvailable()) {
            thread.start();
        }
    }

    /**
     * The splash image whose background animation is the loading indicator.
     */
    ImageView loadinIv;

    /**
     * No dialog is involved. This starts the image's frame animation. When called from onCreate on
     * the UI thread, runOnUiThread runs the action at once instead of queueing it.
     */
    private void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingAnim.start();
            }
        });
    }

    /**
     * Taken from loadinIv's background in onCreate. Started by showLoadingDialog and stopped by
     * hideLoadingDialog.
     */
    AnimationDrawable loadingAnim;


    /**
     * Completion flags, one per tracked loader. They start true, so a loader that never starts (no
     * network, or no country resolved) does not block the hand-off. Each loader sets its flag
     * false just before its thread starts and true once its reply has been handled, whatever the
     * outcome.
     */
    boolean country_flag = true;
    boolean age_flag = true;
    boolean children_flag = true;
    boolean diet_flag = true;
    boolean drink_flag = true;
    boolean referral_channel_flag = true;
    boolean education_flag = true;
    boolean gender_flag = true;
    boolean height_feet_flag = true;
    boolean height_inches_flag = true;
    boolean reason_flag = true;
    boolean card_type_flag = true;
    boolean image_properties_flag = true;
    boolean maritialstatus_flag = true;
    boolean occupation_flag = true;
    boolean religioin_flag = true;
    boolean smoke_flag = true;
    boolean location_flag = true;
    boolean own_profile_flag = true;
    boolean login_flag = true;

    /**
     * Receives the religion list as JSON text.
     */
    private UserPreferences mPreferences;


    /**
     * Called after each tracked loader finishes. It is synchronized because getOwnProfileCall
     * calls it from a worker thread while the other loaders call it from the UI thread. It acts
     * only when every flag in the check is true. For example, with three loaders running, the
     * first two completions still find a false flag and return, and the third passes.
     */
    private synchronized void hideLoadingDialog() {
        if (country_flag && age_flag && children_flag && diet_flag && drink_flag
                && education_flag && gender_flag && height_feet_flag && height_inches_flag
                && referral_channel_flag && maritialstatus_flag && occupation_flag
                && religioin_flag && smoke_flag && reason_flag && location_flag
                && own_profile_flag && login_flag && card_type_flag) {
            // The guard makes the hand-off happen only once, even though later calls can find
            // every flag true again, such as loaders started again by Try Again.
            if (!isSplashScreenLeaved) {
                isSplashScreenLeaved = true;
                leaveSplashScreen();
            }

            // The stop is posted to the UI thread because this method can run on a worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingAnim.isRunning()) {
                        loadingAnim.stop();
                    }
                }
            });
        }
    }

    /**
     * Scans every network the ConnectivityManager reports and counts one as usable only if its
     * type name is WIFI or MOBILE and it is connected. Other types are ignored. When neither is
     * connected it opens the no-internet dialog as a side effect before returning false. Any
     * exception returns false without the dialog. Every loader calls it, so one outage produces
     * many calls, and showNoInternetDialog shows only one dialog for all of them.
     */
    public boolean isNetworkAvailable() {
        boolean wifi = false;
        boolean internet = false;
        try {
            ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = conMan.getAllNetworkInfo();

            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                        wifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                        internet = true;
            }

            if (!wifi && !internet) {
                showNoInternetDialog();
            }

            return (wifi || internet);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Set once by hideLoadingDialog before leaveSplashScreen runs, so the next screen is started
     * at most once.
     */
    boolean isSplashScreenLeaved = false;
    /**
     * Answers showStartUpIntro and showLoginScreen, which pick both the loaders to run and the
     * screen to open next.
     */
    MeYouPreferences preferences;

    /**
     * finish is called first, and the rest still runs because finish only schedules the close.
     * overridePendingTransition right after applies the slide animation to this transition.
     */
    private void leaveSplashScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
        // Screen index forwarded to the next activity. It is 5 unless the launching intent carried
        // fragment_no.
        int fragmentNo = 5;
        if (getIntent().hasExtra("fragment_no"))
            fragmentNo = getIntent().getIntExtra("fragment_no", 5);

        // An empty string means no deep link, and only a non-empty one is forwarded.
        String deepLink = "";
        if (getIntent().hasExtra(AirshipNotificationReceiver.DEEPLINK))
            deepLink = getIntent().getStringExtra(AirshipNotificationReceiver.DEEPLINK);

        Intent i = null;

        // The intro is started without extras and i stays null, so in that case fragment_no and
        // the deep link are not passed on.
        if (preferences.showStartUpIntro()) {
            startActivity(new Intent(SplashActivity.this, IntroActivity.class));
        } else {
            if (preferences.showLoginScreen()) {
                // util.logoutFromFB runs before the login screen is opened.
                util.logoutFromFB();
                i = new Intent(SplashActivity.this, LoginActivity.class);
            } else {
                i = new Intent(SplashActivity.this, MainActivity.class);
            }
        }

        if (i != null) {
            i.putExtra("fragment_no", fragmentNo);
            if (!deepLink.isEmpty())
                i.putExtra(AirshipNotificationReceiver.DEEPLINK, deepLink);
            startActivity(i);
        }
    }

    /**
     * Image prop call.
     */
    private void imagePropCall() {
        // Copies five fixed fields of Data into Utility.imagePropertiesMap. A missing field makes
        // getString throw, and any fields copied before it stay stored. It sets no flag.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getImageProperties();
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Utility.imagePropertiesMap.put("SubFolder", jo_main.getString("SubFolder"));
                                    Utility.imagePropertiesMap.put("BucketName", jo_main.getString("BucketName"));
                                    Utility.imagePropertiesMap.put("AccessKey", jo_main.getString("AccessKey"));
                                    Utility.imagePropertiesMap.put("SecretKey", jo_main.getString("SecretKey"));
                                    Utility.imagePropertiesMap.put("Sizes", jo_main.getString("Sizes"));

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * Audio prop call.
     */
    private void audioPropCall() {
        // Copies three fixed fields plus every Files entry into the same
        // Utility.audioPropertiesMap. A Files entry whose Key equals one of the fixed names, such
        // as BucketName, overwrites that value. It sets no flag.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getAudioProperties();
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Utility.audioPropertiesMap.put("BucketName", jo_main.getString("BucketName"));
                                    Utility.audioPropertiesMap.put("AccessKey", jo_main.getString("AccessKey"));
                                    Utility.audioPropertiesMap.put("SecretKey", jo_main.getString("SecretKey"));
                                    JSONArray jo_array = (JSONArray) jo_main.get("Files");
                                    for (int i = 0; i < jo_array.length(); i++) {
                                        JSONObject json_res = (JSONObject) jo_array.get(i);
                                        Utility.audioPropertiesMap.put(json_res.getString("Key"), json_res.getString("Value"));
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * Copies Data into Utility.userCountryPref but leaves out the UserId key. An error part way
     * through leaves the keys already copied. It sets no flag.
     */
    private void getUserCountryPrefListCall() {
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient client = new RestClient(SplashActivity.this);
                final String responseMain = client.getUserCountryPreference();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseMain != null) {
                                JSONObject jo = new JSONObject(responseMain);
                                int statuscode = jo.getInt("StatusCode");
                                if (statuscode == util.STATUS_SUCCESS) {
                                    JSONObject jo_main = (JSONObject) jo.get("Data");
                                    Iterator keyIt = jo_main.keys();
                                    while (keyIt.hasNext()) {
                                        String key = (String) keyIt.next();
                                        if (!key.equals("UserId")) {
                                            Utility.userCountryPref.put(key, jo_main.get(key).toString());
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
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
     * Show dialog to user if network not available. Gives the user the option
     * to try again or to leave.
     */
    public void showNoInternetDialog() {
        // Reuses one Dialog instance. If it is already showing, the call returns at once, which
        // absorbs the repeated calls from isNetworkAvailable during one outage.
        if (alert == null) {
            alert = new Dialog(SplashActivity.this,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        }
        if (alert.isShowing())
            return;
        // Clears the window background, so only the content of dialog_layout is drawn.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setContentView(R.layout.dialog_layout);
        ((TextView) alert.findViewById(R.id.dialog_message_tv))
                .setText("Oops, it seems you have lost internet connection! Please connect to the internet to use this app");
        ((TextView) alert.findViewById(R.id.dialog_message_tv))
                .setTextColor(Color.parseColor("#000000"));
        // Turns on the second button and its divider, because this dialog offers two choices.
        alert.findViewById(R.id.dialog_button_div_tv).setVisibility(View.VISIBLE);
        alert.findViewById(R.id.dialog_cancel_button).setVisibility(View.VISIBLE);
        ((TextView) alert.findViewById(R.id.dialog_title_tv))
                .setText("No Network Connection");
        ((TextView) alert.findViewById(R.id.dialog_ok_button))
                .setText("Try Again");
        ((TextView) alert.findViewById(R.id.dialog_cancel_button))
                .setText("Later");

        // Try Again re-runs initCallsProcedure. Every loader whose network check now passes starts
        // again, and the flags of loaders skipped earlier stay true until then.
        alert.findViewById(R.id.dialog_ok_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        initCallsProcedure();
                    }
                });
        // Later closes the splash screen without starting any other screen.
        alert.findViewById(R.id.dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                SplashActivity.this.finish();
            }
        });
        alert.show();
        // Sets full width and content height. This is applied after show(), once the dialog's
        // window is shown.
        alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Acts only if coarse location is granted. It then cancels the request started in
     * setCountryIso and asks Airship for a single location with priority value 2. Without the
     * permission nothing more happens: locationListCall never starts and location_flag stays true,
     * so the hand-off does not wait for it.
     */
    private void  requestLocation(final Cancelable pendingRequest) {
        if (PermissionUtils.isGranted(this, PermissionEnum.ACCESS_COARSE_LOCATION)) {
            if (pendingRequest != null) {
                pendingRequest.cancel();
            }

            LocationRequestOptions options = new LocationRequestOptions.Builder()
                    .setPriority(2)
                    .create();

            UAirship.shared().getLocationManager().requestSingleLocation(options).addResultCallback(new ResultCallback<Location>() {
                @Override
                public void onResult(Location result) {
                    // With a fix, the country comes from util.getMyLocationAddress. Without one,
                    // it falls back to util.getUserCountry. Either way locationListCall starts
                    // next.
                    if (result != null) {
                        Log.i("Location", "Single location request: " + result);
                        Utility.COUNTRY_ISO = util.getMyLocationAddress(result);
                        locationListCall();
                    } else {
                        Log.i("Location", "Single request failed!");
                        Utility.COUNTRY_ISO = util.getUserCountry(SplashActivity.this);
                        locationListCall();
                    }
                }
            });
        } else {
            Log.v("rv911", "Location is not granted.");
        }
    }


    /**
     * Shown when the permission library asks again after a denial. ALLOW passes true back to the
     * library's callback. NOT NOW passes false and closes the splash, since loading does not start
     * without the permissions.
     */
    private void showDialog(final AskagainCallback.UserResponse response) {
        new AlertDialog.Builder(this)
                .setTitle("Permission Request")
                .setMessage("App required permission for some initial setting, we could not move further without access. Please 'Allow' to access the permission.")
                .setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        response.result(true);
                    }
                })
                .setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        response.result(false);
                        finish();
                    }
                })
                .show();
    }

    /**
     * Hands the result to PermissionManager first, then starts loading only if storage is granted.
     * The contacts permission is not checked here, unlike in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.handleResult(requestCode, permissions, grantResults);
        if (PermissionUtils.isGranted(this, PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
            initCallsProcedure();
        }
    }

    /**
     * Delegates unchanged to the platform implementation.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }
}
