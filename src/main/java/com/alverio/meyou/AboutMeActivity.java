/*
 * Lets the user edit their profile details: username, motto, religion, occupation, height, city
 * and free-text personality. Fields are prefilled from the shared Utility.userProfileMap and sent
 * back through RestClient.setAboutMe when the user saves. Religion and occupation come from
 * Utility lookup maps shown in spinners whose first slot is a placeholder, height from two
 * server-loaded lists shown in a picker dialog, and city from a sliding searchable list. A flip
 * panel records up to 30 seconds of microphone audio to one fixed file, plays it back, and on save
 * uploads it to S3 and stores its key through the same setAboutMe call. Each network call runs on
 * a new thread and posts its result to the UI thread.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.alverio.meyou.adapters.CountryAdapter;
import com.alverio.meyou.adapters.OccupationAdapter;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.AnimationFactory;
import com.alverio.meyou.utils.AnimationsClass;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutMeActivity extends Activity {

    EditText mottoEt, aboutMeEt, unameEt;
    ImageView imgBack;
    TextView btnSave;
    Utility util;
    /**
     * Request body built by the save button. It is reused across saves, so each save overwrites
     * the same keys.
     */
    HashMap<String, String> aboutMeMap;
    Spinner religionSpinner, occupationSpinner;
    LoadingDialog loadingDialog;
    ImageView usernameTickIv;
    TextView
            unameErrTv,
            religionErrTv,
            heightErrTv,
            locationErrtv,
            occupationErrTv,
            heightTv,
            locationTv,
            occupationTv;
    /**
     * isSuccess lets hideLoadingDialog close the dialog without waiting for the height lists.
     * isUnameCorrect holds the result of the latest username availability check and is read by
     * validateFields.
     */
    boolean isSuccess = false, isUnameCorrect = false, isEmailCorrect = false;
    /**
     * feet and inch hold the chosen height as the display strings from the height maps. They are
     * seeded from the profile and replaced when the picker's OK is pressed. religionID and
     * occupationID are resolved only on save.
     */
    String feet = "", inch = "", religionID, occupationID, selectedReligion;
    ListView countryList, occupationList;
    CountryAdapter countryAdapter;
    OccupationAdapter occupationAdapter;
    ViewAnimator viewAnimator;
    /**
     * Path and name join into one fixed file, so each new recording overwrites the previous one.
     */
    String audioFilePath, audioFileName;
    ProgressBar recordPb, playPb;
    TextView recordTimeTv, playTimeTv;

    private ImageView recordIv, playIv;
    private ImageView recordAnimIv;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    Handler voiceHandler;
    Runnable voiceRunnable;
    /**
     * Milliseconds elapsed in the current recording or playback, advanced by 100 in each tick of
     * voiceRunnable.
     */
    int recordInterval = 0, playInterval = 0;
    boolean isRecording = false;
    /**
     * Longest recording in milliseconds. It is the record progress bar's maximum and the limit at
     * which the ticker stops recording, matching the "00:30" label.
     */
    final int RECORD_DURATION = 30000;
    private AnimationDrawable recordAnim;
    /**
     * True while the text face of the flipper is showing; flipView toggles it.
     */
    boolean isTextShown = true;
    String audioUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides this screen in from the right while the previous one holds; the back paths use
        // the reverse pair.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);

        setContentView(R.layout.activity_about_me);
        loadingDialog = new LoadingDialog(this, ((RelativeLayout) findViewById(R.id.login_root_layout)));
        util = new Utility(this);
        aboutMeMap = new HashMap<String, String>();
        // The height strings are taken before any picker use so that showNumberPicker can
        // preselect them and a save without touching height resends the old values.
        feet = Utility.userProfileMap.get("HeightFeet");
        inch = Utility.userProfileMap.get("HeightInches");
        // The height maps are static caches shared across screens. They are created lazily so the
        // emptiness checks below cannot hit null.
        if (Utility.heightInchesMap == null)
            Utility.heightInchesMap = new HashMap<String, String>();
        if (Utility.heightFeetMap == null)
            Utility.heightFeetMap = new HashMap<String, String>();

        // Each list is fetched only when its cache is empty. A fetch shows the loading dialog and
        // clears its flag until the response arrives.
        if (Utility.heightInchesMap.isEmpty())
            heightInchesListCall();
        if (Utility.heightFeetMap.isEmpty())
            heightFeetListCall();

        aboutMeEt = (EditText) findViewById(R.id.edit_profile_personality_tv);
        aboutMeEt.setTypeface(Utility.helvetica_regular);
        // The hint is removed while the field has focus and restored when focus leaves.
        aboutMeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    aboutMeEt.setHint("");
                } else {
                    aboutMeEt.setHint("Let us know a few more details about yourself - What are your hobbies? your passions? your life goals?");
                }
            }
        });

        // Each array holds one more entry than its lookup map because slot 0 is the placeholder.
        // The arrays are final so the save listener can index them by spinner position.
        final String religions[] = new String[Utility.religionMap.size() + 1];
        final String occupations[] = new String[Utility.occupationMap.size() + 1];

        imgBack = (ImageView) findViewById(R.id.flick_menu_iv);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutMeActivity.this.finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);

            }
        });
        btnSave = (TextView) findViewById(R.id.save);
        btnSave.setTypeface(Utility.helvetica_bold);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // IDs are recovered by reverse lookup: the text at the selected spinner position
                // is compared with the map values and the first matching key wins. If two entries
                // share a display name, the one met first in iteration order is used. Position 0
                // never reaches here because validateFields rejects it.
                if (validateFields()) {
                    religionID = "";
                    occupationID = "";
                    for (Map.Entry<String, String> entry : Utility.religionMap.entrySet()) {
                        if (entry.getValue().equals(religions[religionSpinner.getSelectedItemPosition()])) {
                            religionID = entry.getKey();
                            break;
                        }
                    }

                    for (Map.Entry<String, String> entry : Utility.occupationMap.entrySet()) {
                        if (entry.getValue().equals(occupations[occupationSpinner.getSelectedItemPosition()])) {
                            occupationID = entry.getKey();
                            break;
                        }
                    }
                    aboutMeMap.put("UserName", unameEt.getText().toString().trim());

                    aboutMeMap.put("ReligionId", religionID);
                    aboutMeMap.put("HeightFeet", feet);
                    aboutMeMap.put("HeightInches", inch);
                    aboutMeMap.put("Motto", mottoEt.getText().toString());
                    aboutMeMap.put("OccupationId", occupationID);
                    // The city ID travels in locationTv's tag, set from the profile in onCreate or
                    // from the row picked in the country list.
                    aboutMeMap.put("CityId", locationTv.getTag().toString());
                    String aboutMe = aboutMeEt.getText().toString().trim();
                    aboutMeMap.put("Personality", aboutMe);
                    // Passing true makes the activity finish once the server confirms the save.
                    setAboutMeCall(aboutMeMap, true);
                } else {
                    util.showErrorDialog("Invalid information. Please review and try again.", "Missing Information");
                }

            }
        });

        // The search icon jumps to MainActivity and closes this screen instead of returning to it.
        findViewById(R.id.flick_search_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                util.generateHit("Press", "TopBarFlickSearchIcon");
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        unameEt = ((EditText) findViewById(R.id.about_me_username_et));
        mottoEt = ((EditText) findViewById(R.id.about_me_motto_et));
        religionSpinner = ((Spinner) findViewById(R.id.about_me_religion_spinner));
        occupationSpinner = ((Spinner) findViewById(R.id.spinner_occupation));
        heightTv = ((TextView) findViewById(R.id.about_me_height_et));
        locationTv = ((TextView) findViewById(R.id.about_me_town_tv));
        occupationTv = ((TextView) findViewById(R.id.about_me_occupation_tv));
        util.setRegularFont(unameEt);
        util.setRegularFont(mottoEt);
        occupationTv.setTag(Utility.userProfileMap.get("OccupationId"));

        unameErrTv = ((TextView) findViewById(R.id.about_me_username_error_tv));
        religionErrTv = ((TextView) findViewById(R.id.about_me_religion_error_tv));
        heightErrTv = ((TextView) findViewById(R.id.about_me_height_error_tv));
        locationErrtv = ((TextView) findViewById(R.id.about_me_town_error_tv));
        occupationErrTv = ((TextView) findViewById(R.id.about_me_occupation_error_tv));

        usernameTickIv = ((ImageView) findViewById(R.id.about_me_username_tick_iv));
        // The tick stays hidden until an availability check reports the new username as free.
        usernameTickIv.setVisibility(View.INVISIBLE);
        // Must run after every error label above has been looked up, since it recolors each of
        // them.
        resetErrorTextViews();

        ((EditText) findViewById(R.id.edit_profile_personality_tv)).setText(Utility.userProfileMap.get("Personality"));
        unameEt.setText(Utility.userProfileMap.get("UserName"));
        occupationTv.setText(Utility.occupationMap.get(Utility.userProfileMap.get("OccupationId")));

        // A missing or blank motto is replaced by a default text, so the field never opens empty.
        String moto = Utility.userProfileMap.containsKey("Motto") ? Utility.userProfileMap.get("Motto") : "";
        if (moto.trim().length() == 0)
            mottoEt.setText("All you need is love");
        else
            mottoEt.setText(moto);
        // Height is shown as feet, an apostrophe and inches, e.g. "5' 7"; showNumberPicker writes
        // the same format.
        heightTv.setText(Utility.userProfileMap.get("HeightFeet") + "' " + Utility.userProfileMap.get("HeightInches"));
        locationTv.setTag(Utility.userProfileMap.get("CityId"));
        locationTv.setText(Utility.userProfileMap.get("City"));
        //Religion Spinner
        int i = 1;
        // Display names fill slots from index 1 in the map's key order, so spinner positions run
        // one ahead of map order.
        religions[0] = "Please select religion";
        for (Iterator<String> iterator = Utility.religionMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            religions[i] = Utility.religionMap.get(key);
            i++;
        }

        ArrayAdapter<String> religionAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, religions);

        religionSpinner.setAdapter(religionAdapter);
        // j counts entries in the same iteration order used to fill the array, so j + 1 is the
        // spinner position. For example, if the profile's religion is the third entry, j is 2 and
        // position 3 is selected. With no match the placeholder stays selected.
        int j = 0;
        for (Map.Entry<String, String> entry : Utility.religionMap.entrySet()) {
            if (entry.getKey().equals(Utility.userProfileMap.get("ReligionId")))
                religionSpinner.setSelection(j + 1);
            j++;
        }


        //Occupation Spinner

        i = 1;
        // Filled the same way as religions, with the placeholder in slot 0 and map values from
        // index 1.
        occupations[0] = "Please select a occupation";
        for (Iterator<String> iterator = Utility.occupationMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            occupations[i] = Utility.occupationMap.get(key);
            i++;
        }

        ArrayAdapter<String> occupationAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, occupations);

        occupationSpinner.setAdapter(occupationAdapter);
        // Preselects the profile's occupation using the same j + 1 offset as the religion spinner.
        j = 0;
        for (Map.Entry<String, String> entry : Utility.occupationMap.entrySet()) {
            if (entry.getKey().equals(Utility.userProfileMap.get("OccupationId")))
                occupationSpinner.setSelection(j + 1);
            j++;
        }


        countryList = ((ListView) findViewById(R.id.country_listview));

        occupationList = ((ListView) findViewById(R.id.occupation_listview));

        // Availability is checked only when the field loses focus with a non-empty value that
        // differs from the stored username. Its result sets isUnameCorrect for validateFields.
        unameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if (!unameEt.getText().toString().equals(Utility.userProfileMap.get("UserName")) && !unameEt.getText().toString().isEmpty()) {
                        checkUsernameEmailCall(unameEt.getText().toString(), true);
                    }

                }

            }
        });


        heightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberPicker();
            }
        });


        final EditText searchCountryEt = (EditText) findViewById(R.id.country_search_et);
        util.setRegularFont(searchCountryEt);
        // Each opening builds a fresh CountryAdapter over Utility.locationMap, clears the search
        // box and slides the country overlay in.
        locationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                countryAdapter = new CountryAdapter(AboutMeActivity.this, Utility.locationMap);
                countryList.setAdapter(countryAdapter);
                // The search box is cleared only after countryAdapter is assigned, because the
                // TextWatcher filters countryAdapter on every text change.
                searchCountryEt.setText("");
                View myView = findViewById(R.id.about_me_country_layout);
                AnimationsClass animationsClass = new AnimationsClass(AboutMeActivity.this, myView);
                animationsClass.slideInFromRight(0);
            }
        });

        // Setting a listener, even a null one, makes the header clickable, so taps on it stop
        // there instead of reaching views underneath.
        findViewById(R.id.country_goback_layout).setOnClickListener(null);

        searchCountryEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Each keystroke refilters the adapter created when the overlay was opened.
                countryAdapter.getFilter().filter(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {

                Utility.hideKeyboard(AboutMeActivity.this);
                // Each row is a LinearLayout whose first child TextView carries the city name as
                // its text and the city ID as its tag. Both go to the screen and to the shared
                // profile map at once, before any save, and onBackPressed then closes the overlay.
                TextView t = (TextView) ((LinearLayout) view).getChildAt(0);
                locationTv.setText(t.getText().toString());
                Utility.userProfileMap.put("City", t.getText().toString());
                Utility.userProfileMap.put("CityId", t.getTag().toString());
                locationTv.setTag(t.getTag().toString());
                onBackPressed();


            }
        });

        findViewById(R.id.country_goback_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        recordIv = (ImageView) findViewById(R.id.edit_profile_record_iv);
        recordAnimIv = (ImageView) findViewById(R.id.edit_profile_record_anim_iv);
        // The record button's animated background; startRecording fetches it again because
        // resetRecording replaces the background with a still frame.
        recordAnim = (AnimationDrawable) recordAnimIv.getBackground();


        playIv = (ImageView) findViewById(R.id.edit_profile_play_iv);
        recordTimeTv = (TextView) findViewById(R.id.edit_profile_record_time_tv);
        playTimeTv = (TextView) findViewById(R.id.edit_profile_play_time_tv);
        recordPb = (ProgressBar) findViewById(R.id.edit_profile_record_pb);
        playPb = (ProgressBar) findViewById(R.id.edit_profile_play_pb);
        playPb.setProgress(0);

        // The folder on external storage is created by startRecording when it is missing.
        audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MeYou/audio/";
        audioFileName = "my_audio.m4a";

        viewAnimator = (ViewAnimator) findViewById(R.id.edit_profile_viewflipper);

        final ScrollView sv = (ScrollView) findViewById(R.id.scrollView1);
        EditText personalityEt = (EditText) findViewById(R.id.edit_profile_personality_tv);
        // Lets long personality text scroll inside the field. Tapping the field flips to the voice
        // panel, as the sound icon does.
        personalityEt.setMovementMethod(ScrollingMovementMethod.getInstance());
        personalityEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipView();
            }
        });
        // Recording is press-and-hold. Down starts and up stops. Blocking interception keeps the
        // ScrollView from taking the gesture mid-hold, so the up event reaches this listener.
        // Returning true consumes the events.
        recordIv.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                sv.requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isRecording) {
                            startRecording();
                        }
                        break;

                    case MotionEvent.ACTION_UP: // Allow ScrollView to intercept touch events.
                        sv.requestDisallowInterceptTouchEvent(false);
                        if (isRecording) {
                            stopRecording();
                        }
                        break;
                }

                return true;
            }
        });


        // With no player a tap starts playback. With a player it toggles between pause and resume.
        playIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    if (!mPlayer.isPlaying()) {
                        resumePlaying();
                    } else {
                        pausePlaying();
                    }
                } else {
                    startPlaying();
                }
            }
        });

        View deleteIv = findViewById(R.id.edit_profile_play_delete_iv);
        View saveIv = findViewById(R.id.edit_profile_play_save_iv);

        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 tells showConfirmationDialog to reset the voice panel when YES is
                // tapped.
                showConfirmationDialog("Are you sure you want to delete this recording?", "DELETE", "YES", "NO", 1);
            }
        });
        saveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first stops the playback ticker before the upload. audioPropCall fetches
                // the storage settings and then uploads.
                if (mPlayer != null)
                    pausePlaying();
                audioPropCall();
            }
        });

        final ImageView audioIv = (ImageView) findViewById(R.id.edit_profile_sound_iv);
        // The icon shows the action for the other face: the record icon while text is shown, the
        // edit icon while the voice panel is shown.
        audioIv.setImageResource(R.drawable.record_icon);
        audioIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.generateHit("Press", "AboutMeVoiceEditButton");
                flipView();
            }
        });
    }

    /**
     * Toggles isTextShown and swaps the sound icon to match, then flips the ViewAnimator
     * right-to-left over 500 ms.
     */
    private void flipView() {
        if (isTextShown) {
            isTextShown = false;
            ((ImageView) findViewById(R.id.edit_profile_sound_iv)).setImageResource(R.drawable.edit);
        } else {
            isTextShown = true;
            ((ImageView) findViewById(R.id.edit_profile_sound_iv)).setImageResource(R.drawable.record_icon);
        }
        AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.RIGHT_LEFT, 500);
    }

    /**
     * Runs RestClient.doesUsernameExistsCall on a background thread and reads the JSON on the UI
     * thread. With a success status, Data.Value false means the name is free: isUnameCorrect
     * becomes true and the green tick shows. Value true means taken, so the flag is cleared and
     * the tick hidden. A failure status that carries StatusDesc turns the label red. A null
     * response, a parse error or no network leaves isUnameCorrect at its previous value. The
     * thread starts only if RestClient reports a network.
     */
    public void checkUsernameEmailCall(final String value, final boolean isUsername) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                final String response = new RestClient(AboutMeActivity.this).doesUsernameExistsCall("1", value, isUsername);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject jsonObj = new JSONObject(response);
                                int statusCode = jsonObj.getInt("StatusCode");
                                if (statusCode == Utility.STATUS_SUCCESS) {
                                    if (jsonObj.has("Data")) {
                                        JSONObject data = jsonObj.getJSONObject("Data");
                                        boolean isUsernameExists = data.getBoolean("Value");
                                        if (!isUsernameExists) {
                                            isUnameCorrect = true;
                                            usernameTickIv.setVisibility(View.VISIBLE);
                                            unameErrTv.setTextColor(Color.parseColor("#4D4D4D"));
                                            usernameTickIv.setImageResource(R.drawable.simple_tick_green);
                                        } else {
                                            isUnameCorrect = false;
                                            usernameTickIv.setVisibility(View.INVISIBLE);
                                            unameErrTv.setTextColor(Color.parseColor("#4D4D4D"));
                                        }
                                    }

                                } else if (jsonObj.has("StatusDesc")) {
                                    usernameTickIv.setVisibility(View.INVISIBLE);
                                    unameErrTv.setTextColor(Color.RED);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        if (RestClient.isNetworkAvailable(AboutMeActivity.this, util))
            thread.start();
    }


    /**
     * Clears all error colors first so fields fixed since the last attempt lose their red. Every
     * check then runs without stopping early, so each bad field is marked. An unchanged username
     * passes without an availability check; a changed one needs isUnameCorrect from the latest
     * check. Spinner position 0 is the placeholder and counts as missing.
     */
    private boolean validateFields() {
        boolean isValidate = true;


        //reset all error text

        resetErrorTextViews();

        if (unameEt.getText().toString().equals("")) {
            unameErrTv.setTextColor(Color.RED);
            isValidate = false;
        } else {
            if (!unameEt.getText().toString().equals(Utility.userProfileMap.get("UserName"))) {
                if (!isUnameCorrect) {
                    unameErrTv.setTextColor(Color.RED);
                    isValidate = false;
                }
            }
        }


        if (religionSpinner.getSelectedItemPosition() == 0) {
            religionErrTv.setTextColor(Color.RED);
            isValidate = false;
        }
        if (occupationSpinner.getSelectedItemPosition() == 0) {
            occupationErrTv.setTextColor(Color.RED);
            isValidate = false;
        }
        if (heightTv.getText().toString().equals("")) {
            heightErrTv.setTextColor(Color.RED);
            isValidate = false;
        }
        if (locationTv.getText().toString().equals("")) {
            locationErrtv.setTextColor(Color.RED);
            isValidate = false;
        }


        return isValidate;
    }

    /**
     * Gives each error label, plus the little label, the same default color used elsewhere to
     * clear an error.
     */
    private void resetErrorTextViews() {
        unameErrTv.setTextColor(Color.parseColor("#4D4D4D"));
        religionErrTv.setTextColor(Color.parseColor("#4D4D4D"));
        heightErrTv.setTextColor(Color.parseColor("#4D4D4D"));
        locationErrtv.setTextColor(Color.parseColor("#4D4D4D"));
        occupationErrTv.setTextColor(Color.parseColor("#4D4D4D"));
        ((TextView) findViewById(R.id.about_me_little_label_tv)).setTextColor(Color.parseColor("#4D4D4D"));
    }


    /**
     * Closes the loading dialog once a save has finished, or once both height list calls have
     * returned. setAboutMeCall sets isSuccess to true just before calling, so any save response
     * closes it.
     */
    private void hideLoadingDialog() {
        if (isSuccess || (height_feet_flag && height_inches_flag)) {
            loadingDialog.hideLoadingDialog();
            usernameTickIv.setVisibility(View.INVISIBLE);
        }
    }

    private void showNumberPicker() {
        // Without both height lists (their calls failed) the pickers would have no values.
        if (Utility.heightFeetMap.isEmpty() || Utility.heightInchesMap.isEmpty())
            return;
        // Feet and inches use two pickers in one dialog; each shows its map's values in iteration
        // order.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle("Select Height");
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.height_number_picker_layout, null);
        final NumberPicker feetNp = (NumberPicker) dialogView.findViewById(R.id.height_feet_numpicker);
        final NumberPicker inchNp = (NumberPicker) dialogView.findViewById(R.id.height_inch_numpicker);
        // Blocking descendant focus stops the pickers' inner text fields from taking focus, so
        // values change by scrolling only.
        feetNp.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        inchNp.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        int index = 0;
        int currentIndex = 0;
        final String[] feetValues;
        Iterator<String> iterator = Utility.heightFeetMap.keySet().iterator();
        feetValues = new String[Utility.heightFeetMap.size()];
        while (iterator.hasNext()) {
            feetValues[index] = Utility.heightFeetMap.get(iterator.next());
            // The current height is preselected by matching display text. If nothing matches,
            // index 0 is kept. For example, feet "5" found at index 2 sets the picker to 2.
            if (feetValues[index].equals(feet))
                currentIndex = index;
            index++;
        }

        // Displayed values must be set before min and max, so that the range 0..length-1 indexes
        // the array.
        feetNp.setDisplayedValues(feetValues);
        feetNp.setMinValue(0);
        feetNp.setMaxValue(feetValues.length - 1);
        feetNp.setValue(currentIndex);

        index = 0;
        currentIndex = 0;
        iterator = Utility.heightInchesMap.keySet().iterator();
        final String[] inchValues;
        inchValues = new String[Utility.heightInchesMap.size()];
        while (iterator.hasNext()) {
            inchValues[index] = Utility.heightInchesMap.get(iterator.next());
            if (inchValues[index].equals(inch))
                currentIndex = index;
            index++;
        }

        inchNp.setDisplayedValues(inchValues);
        inchNp.setMinValue(0);
        inchNp.setMaxValue(inchValues.length - 1);
        inchNp.setValue(currentIndex);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The picker value is an index into the displayed array, so the chosen strings are
                // read back from it.
                feet = feetValues[feetNp.getValue()] + "";
                inch = inchValues[inchNp.getValue()] + "";
                heightTv.setText(feet + "' " + inch);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        // The transparent background lets the custom layout supply its own frame. The window size
        // is set after show() so that it applies to the shown window.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(dialogView);
        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void onBackPressed() {
        if (findViewById(R.id.about_me_country_layout).getVisibility() == View.VISIBLE) {
            AnimationsClass animation = new AnimationsClass(AboutMeActivity.this, findViewById(R.id.about_me_country_layout));
            animation.slideOutToRight(View.GONE);
        } else if (findViewById(R.id.about_me_occupation_layout).getVisibility() == View.VISIBLE) {
            AnimationsClass animation = new AnimationsClass(AboutMeActivity.this, findViewById(R.id.about_me_occupation_layout));
            animation.slideOutToRight(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Posts the given map through RestClient.setAboutMe on a background thread and handles the
     * reply on the UI thread. A success status whose Data.Value ends with "false" counts as
     * rejected. Otherwise the current screen values are copied into Utility.userProfileMap, in
     * both uses: the save button and the audio key upload. finishActivity decides whether the
     * screen then closes. Every path ends by closing the loading dialog.
     */
    private void setAboutMeCall(final HashMap<String, String> aboutMeMap, final boolean finishActivity) {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                final String response = new RestClient(AboutMeActivity.this).setAboutMe(aboutMeMap);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject jsonObj = new JSONObject(response);
                                int statusCode = jsonObj.getInt("StatusCode");
                                if (statusCode == Utility.STATUS_SUCCESS) {

                                    JSONObject jObj = (JSONObject) jsonObj
                                            .get("Data");

                                    String Status = jObj.get("Value").toString();

                                    if (Status.endsWith("false")) {
                                        util.showErrorDialog("Please try again.", "About Me could not be changed.");
                                        isSuccess = false;
                                    } else {
                                        isSuccess = true;
                                        Utility.userProfileMap.put("UserName", unameEt.getText().toString().trim());
                                        Utility.userProfileMap.put("ReligionId", religionID);
                                        Utility.userProfileMap.put("HeightFeet", feet);
                                        Utility.userProfileMap.put("HeightInches", inch);
                                        Utility.userProfileMap.put("Motto", mottoEt.getText().toString());
                                        Utility.userProfileMap.put("OccupationId", occupationID);
                                        Utility.userProfileMap.put("CityId", locationTv.getTag().toString());
                                        String aboutMe = ((EditText) findViewById(R.id.edit_profile_personality_tv)).getText().toString();
                                        Utility.userProfileMap.put("Personality", aboutMe);
                                        if (finishActivity)
                                            finish();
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
                        isSuccess = true;
                        hideLoadingDialog();
                    }
                });
            }
        });
        // The loading dialog appears only when the request actually starts; without a network
        // nothing is sent.
        if (RestClient.isNetworkAvailable(AboutMeActivity.this, util)) {
            thread.start();
            loadingDialog.showLoadingDialog();
        }

    }

    /**
     * Prepares a new player synchronously from the fixed recording file. Any failure, such as no
     * recording existing yet, goes to resetMediaPlayer, which releases the player and nulls it so
     * the next tap tries again.
     */
    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(audioFilePath + audioFileName);
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playInterval = 0;
                    playIv.setImageResource(R.drawable.pausenew);
                    ((TextView) findViewById(R.id.edit_profile_play_label_tv)).setText("PAUSE");
                    showPlayProgress(playInterval / 1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            resetMediaPlayer();
        }
    }

    /**
     * Pauses and cancels the ticker but keeps playInterval, so resuming continues the elapsed
     * count. The try absorbs the case where the ticker fields are already null.
     */
    private void pausePlaying() {
        playIv.setImageResource(R.drawable.playnew);
        ((TextView) findViewById(R.id.edit_profile_play_label_tv)).setText("PLAY");
        mPlayer.pause();
        try {
            voiceHandler.removeCallbacks(voiceRunnable);
            voiceHandler = null;
            voiceRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the existing player and a new ticker from the saved playInterval. showPlayProgress
     * itself calls start again.
     */
    private void resumePlaying() {
        if (mPlayer == null) {
            startPlaying();
        } else {
            playIv.setImageResource(R.drawable.pausenew);
            ((TextView) findViewById(R.id.edit_profile_play_label_tv)).setText("PAUSE");
            mPlayer.start();
            try {
                showPlayProgress(playInterval / 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Labels assume under a minute, with a fixed "00:" prefix, which fits recordings capped at 30
     * s. For a 7500 ms file, dur is 7 and the label starts as "00:00 - 00:07". The ticker counts
     * its own 100 ms steps rather than reading the player's position. It updates the label on
     * whole seconds and stops playback once playInterval passes dur × 1000, at 7100 in this
     * example.
     */
    private void showPlayProgress(int currentProgress) {
        final int dur = mPlayer.getDuration() / 1000;
        String currentTime = "";
        final String duration = dur < 10 ? "0" + dur : dur + "";
        if (currentProgress < 10)
            currentTime = "0" + currentProgress + "";
        else
            currentTime = currentProgress + "";
        playTimeTv.setText("00:" + currentTime + " - 00:" + duration);
        playPb.setMax(mPlayer.getDuration());

        voiceHandler = new Handler();
        voiceRunnable = new Runnable() {
            public void run() {
                if (playInterval <= dur * 1000) {
                    playInterval += 100;
                    if (playInterval % 1000 == 0) {
                        if (playInterval / 1000 < 10)
                            playTimeTv.setText("00:0" + (playInterval / 1000) + " - 00:" + duration);
                        else
                            playTimeTv.setText("00:" + (playInterval / 1000) + " - 00:" + duration);
                    }
                    playPb.setProgress(playInterval);
                    try {
                        // Each tick reposts itself. The try absorbs a null handler after pause or
                        // reset has cleared the fields between ticks.
                        voiceHandler.postDelayed(this, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    stopPlaying();
                }


            }
        };
        voiceHandler.postDelayed(voiceRunnable, 100);
        if (mPlayer != null)
            mPlayer.start();
    }

    /**
     * Resets the label to zero elapsed while still showing the clip length, e.g. "00:00 - 00:07",
     * or all zeros with no player, then releases everything.
     */
    private void stopPlaying() {

        if (mPlayer != null) {

            int dur = mPlayer.getDuration() / 1000;
            String duration = "";
            if (dur < 10)
                duration = "0" + dur;
            else
                duration = dur + "";
            playTimeTv.setText("00:00 - 00:" + duration);
        } else
            playTimeTv.setText("00:00 - 00:00");
        resetMediaPlayer();
    }

    /**
     * Returns the play controls to their idle look and cancels the shared ticker. Releasing and
     * nulling mPlayer makes the next play tap go through startPlaying. The ticker fields are
     * shared with recording, so this also drops a recording ticker's reference.
     */
    private void resetMediaPlayer() {

        playIv.setImageResource(R.drawable.playnew);
        ((TextView) findViewById(R.id.edit_profile_play_label_tv)).setText("PLAY");
        playPb.setProgress(0);

        if (voiceHandler != null && voiceRunnable != null)
            voiceHandler.removeCallbacks(voiceRunnable);

        voiceHandler = null;
        voiceRunnable = null;

        if (mPlayer != null)
            mPlayer.release();

        mPlayer = null;
    }

    /**
     * Shows the timer and animation, makes sure the folder exists, releases any previous recorder
     * and configures a new one. It records AAC in an MPEG-4 container at 44.1 kHz and 128 kbps
     * into the fixed file.
     */
    private void startRecording() {
        recordTimeTv.setVisibility(View.VISIBLE);
        recordTimeTv.setText("00:00 - 00:30");
        recordPb.setVisibility(View.VISIBLE);
        findViewById(R.id.edit_profile_record_shine_tv).setVisibility(View.GONE);
        findViewById(R.id.edit_profile_record_hold_tv).setVisibility(View.GONE);

        recordAnim = (AnimationDrawable) recordAnimIv.getBackground();
        recordAnim.start();

        File folder = new File(audioFilePath);
        if (!folder.exists())
            folder.mkdirs();
        try {
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // then prepare, then start. Changing it throws an illegal state error.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(128000);
            mRecorder.setOutputFile(audioFilePath + audioFileName);
            // The flag is set before prepare, so even if setup throws, the finger-up event still
            // calls stopRecording, which cleans up.
            isRecording = true;
            mRecorder.prepare();
            recordInterval = 0;

            recordPb.setMax(RECORD_DURATION);
            voiceHandler = new Handler();
            voiceRunnable = new Runnable() {
                public void run() {
                    // Ticks every 100 ms. Once recordInterval passes RECORD_DURATION, at 30100,
                    // recording stops on its own even if the button is still held.
                    if (recordInterval <= RECORD_DURATION) {
                        recordInterval += 100;
                        if (recordInterval % 1000 == 0) {
                            if (recordInterval / 1000 < 10)
                                recordTimeTv.setText("00:0" + (recordInterval / 1000) + " - 00:30");
                            else
                                recordTimeTv.setText("00:" + (recordInterval / 1000) + " - 00:30");
                        }
                        recordPb.setProgress(recordInterval);
                        try {
                            voiceHandler.postDelayed(this, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        stopRecording();
                    }
                }
            };
            voiceHandler.postDelayed(voiceRunnable, 100);

            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the recorder first. recordInterval keeps its final value, so the length check reads
     * the real duration. A hold of 1000 ms or less, ten ticks or fewer, is rejected. A longer one
     * swaps the record panel for the play panel.
     */
    private void stopRecording() {
        resetRecording();
        if (recordInterval <= 1000) {
            util.showErrorDialog("Recording time was too short. Please try again.", "RECORD AGAIN");
        } else {
            recordPb.setProgress(0);
            playPb.setProgress(0);
            new AnimationsClass(AboutMeActivity.this, findViewById(R.id.edit_profile_record_layout)).fadeOutView(View.GONE);
            new AnimationsClass(AboutMeActivity.this, findViewById(R.id.edit_profile_play_layout)).fadeInView();
        }
    }

    /**
     * Stops the animation and restores the still frame, clears isRecording, cancels the ticker,
     * then stops and releases the recorder. stop() throws when too little was captured, so its
     * failure is caught on its own and release still runs.
     */
    private void resetRecording() {
        try {
            if (recordAnim != null)
                recordAnim.stop();
            if (recordAnimIv != null)
                recordAnimIv.setBackgroundResource(R.drawable.record1);
            isRecording = false;
            if (voiceRunnable != null && voiceHandler != null)
                voiceHandler.removeCallbacks(voiceRunnable);

            voiceHandler = null;
            voiceRunnable = null;

            if (mRecorder != null) {
                try {
                    mRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mRecorder.release();
            }
            mRecorder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A two-button dialog built from dialog_layout. OK runs the action for requestCode and then
     * dismisses; only code 1 has an action. Cancel just dismisses.
     */
    public void showConfirmationDialog(String message, String title, String button1, String button2, final int requestCode) {
        final Dialog alert = new Dialog(AboutMeActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setContentView(R.layout.dialog_layout);
        ((TextView) alert.findViewById(R.id.dialog_message_tv)).setText(message);
        ((TextView) alert.findViewById(R.id.dialog_message_tv)).setTextColor(Color.parseColor("#000000"));
        alert.findViewById(R.id.dialog_button_div_tv).setVisibility(View.VISIBLE);
        alert.findViewById(R.id.dialog_cancel_button).setVisibility(View.VISIBLE);
        ((TextView) alert.findViewById(R.id.dialog_title_tv)).setText(title);
        ((TextView) alert.findViewById(R.id.dialog_ok_button)).setText(button1);
        ((TextView) alert.findViewById(R.id.dialog_cancel_button)).setText(button2);
        alert.findViewById(R.id.dialog_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 discards the recording from the UI: the record panel returns, the play
                // panel hides and stopPlaying releases the player. The file on disk remains until
                // the next recording overwrites it.
                if (requestCode == 1) {
                    recordTimeTv.setVisibility(View.GONE);
                    recordPb.setVisibility(View.GONE);
                    recordPb.setProgress(0);
                    findViewById(R.id.edit_profile_record_shine_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.edit_profile_record_hold_tv).setVisibility(View.VISIBLE);
                    new AnimationsClass(AboutMeActivity.this, findViewById(R.id.edit_profile_record_layout)).fadeInView();
                    new AnimationsClass(AboutMeActivity.this, findViewById(R.id.edit_profile_play_layout)).fadeOutView(View.GONE);
                    stopPlaying();
                }
                alert.dismiss();
            }
        });
        alert.findViewById(R.id.dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fetches the storage settings on a background thread and, on the UI thread, stores the
     * bucket, keys and each Files Key/Value pair in Utility.audioPropertiesMap. The "AboutMeAudio"
     * entry from Files later serves as the object key prefix. On success it hands over to
     * uploadAudio, which closes the dialog; every failure path closes it here.
     */
    private void audioPropCall() {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                final String response = new RestClient(AboutMeActivity.this).getAudioProperties();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject jsonObj = new JSONObject(response);
                                int statusCode = jsonObj.getInt("StatusCode");
                                if (statusCode == Utility.STATUS_SUCCESS) {
                                    JSONObject jObj = (JSONObject) jsonObj
                                            .get("Data");
                                    Utility.audioPropertiesMap.put("BucketName", jObj.getString("BucketName"));
                                    Utility.audioPropertiesMap.put("AccessKey", jObj.getString("AccessKey"));
                                    Utility.audioPropertiesMap.put("SecretKey", jObj.getString("SecretKey"));
                                    JSONArray jsonArray = (JSONArray) jObj.get("Files");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject fileObj = (JSONObject) jsonArray.get(i);
                                        Utility.audioPropertiesMap.put(fileObj.getString("Key"), fileObj.getString("Value"));
                                    }
                                    uploadAudio(Utility.audioPropertiesMap.get("AccessKey"), Utility.audioPropertiesMap.get("SecretKey"), Utility.audioPropertiesMap.get("BucketName"));
                                } else {
                                    util.showErrorDialog(statusCode);
                                    loadingDialog.hideLoadingDialog();
                                }
                            } else {
                                loadingDialog.hideLoadingDialog();
                            }
                        } catch (Exception e) {
                            loadingDialog.hideLoadingDialog();
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        if (RestClient.isNetworkAvailable(AboutMeActivity.this, util)) {
            loadingDialog.showLoadingDialog();
            thread.start();
        }
    }

    /**
     * Runs on its own thread. It uploads the recording to the bucket under the prefix from
     * audioPropertiesMap plus UserId plus ".m4a". It then builds a presigned URL that expires one
     * hour after now, with an audio/m4a content type, and only logs that URL. The profile receives
     * MeAudioUrl as UserId plus ".m4a" without the prefix; for UserId "42" that is "42.m4a". That
     * value goes through setAboutMeCall without finishing the screen.
     */
    private void uploadAudio(final String accessKey, final String secretKey, final String bucketName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey));
                    s3Client.putObject(new PutObjectRequest(bucketName, Utility.audioPropertiesMap.get("AboutMeAudio") + Utility.userProfileMap.get("UserId") + ".m4a", new File(audioFilePath + audioFileName)));
                    ResponseHeaderOverrides override = new ResponseHeaderOverrides();
                    override.setContentType("audio/m4a");
                    GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(bucketName, Utility.audioPropertiesMap.get("AboutMeAudio") + Utility.userProfileMap.get("UserId") + ".m4a");
                    urlRequest.setExpiration(new Date(System.currentTimeMillis() + 3600000));
                    urlRequest.setResponseHeaders(override);
                    URL url = s3Client.generatePresignedUrl(urlRequest);
                    audioUrl = Utility.userProfileMap.get("UserId") + ".m4a";
                    if (!url.toString().isEmpty()) {
                        HashMap<String, String> audioUrlMap = new HashMap<>();
                        audioUrlMap.put("MeAudioUrl", Utility.userProfileMap.get("UserId") + ".m4a");
                        setAboutMeCall(audioUrlMap, false);
                    }
                    Log.d("Amazon URL", url.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    util.showErrorDialog("Please try again.", "Error");
                }
                loadingDialog.hideLoadingDialog();
            }
        }).start();

    }

    @Override
    public void onDestroy() {
        if (voiceHandler != null && voiceRunnable != null)
            voiceHandler.removeCallbacks(voiceRunnable);

        voiceHandler = null;
        voiceRunnable = null;

        if (mPlayer != null)
            mPlayer.release();

        mPlayer = null;
        resetRecording();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        stopPlaying();
        if (isRecording) {
            recordTimeTv.setVisibility(View.GONE);
            recordPb.setVisibility(View.GONE);
            findViewById(R.id.edit_profile_record_shine_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_profile_record_hold_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_profile_record_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_profile_play_layout).setVisibility(View.GONE);

        }
        resetRecording();
        super.onPause();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen to FirebaseUtils each time it becomes visible.
        FirebaseUtils.setCurrentScreen(this);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each flag is false only while its list request is running. Both start true, so when only one
     * list has to be loaded, hideLoadingDialog waits for that one alone.
     */
    boolean height_feet_flag = true, height_inches_flag = true;

    /**
     * The flag is cleared and the dialog shown only when the request really starts. On success
     * every key/value in Data is added to the static map, which is then replaced by
     * util.sortMapByIntValue's result. The flag returns to true on every outcome so the dialog can
     * close. After a failure the map stays empty and showNumberPicker will not open.
     */
    private void heightFeetListCall() {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                final String response = new RestClient(AboutMeActivity.this).getHeightFeetList();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (response != null) {

                                JSONObject jsonObj = new JSONObject(response);
                                int statusCode = jsonObj.getInt("StatusCode");
                                if (statusCode == Utility.STATUS_SUCCESS) {
                                    JSONObject jObj = (JSONObject) jsonObj.get("Data");
                                    Iterator<String> iterator = jObj.keys();
                                    String key;
                                    while (iterator.hasNext()) {
                                        key = iterator.next();
                                        Utility.heightFeetMap.put(key, jObj.get(key)
                                                .toString());
                                    }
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
        if (RestClient.isNetworkAvailable(AboutMeActivity.this, util)) {
            loadingDialog.showLoadingDialog();
            height_feet_flag = false;
            thread.start();
        }
    }

    /**
     * Loads the inches list in the same way as heightFeetListCall, into Utility.heightInchesMap
     * under height_inches_flag.
     */
    private void heightInchesListCall() {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                final String response = new RestClient(AboutMeActivity.this).getHeightInchesList();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (response != null) {

                                JSONObject jsonObj = new JSONObject(response);
                                int statusCode = jsonObj.getInt("StatusCode");
                                if (statusCode == Utility.STATUS_SUCCESS) {
                                    JSONObject jObj = (JSONObject) jsonObj.get("Data");
                                    Iterator<String> iterator = jObj.keys();
                                    String key;
                                    while (iterator.hasNext()) {
                                        key = iterator.next();
                                        Utility.heightInchesMap.put(key, jObj.get(key)
                                                .toString());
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
        if (RestClient.isNetworkAvailable(AboutMeActivity.this, util)) {
            loadingDialog.showLoadingDialog();
            height_inches_flag = false;
            thread.start();
        }
    }
}
