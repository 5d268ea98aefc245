/*
 * Shows the signed-in user's own profile and manages their short voice clip. getOwnProfileCall
 * fetches profile data on a background thread and fills the shared userProfileMap and
 * userPicturesMap. It then waits until every picture URL has been reported by ImageLoader before
 * populateProfileDetails fills the picture pager and text fields, and downloads any existing clip.
 * Holding the record button records up to 30 seconds into one fixed file, which can be played back
 * with a progress bar and uploaded to S3 using bucket and credential values fetched from the
 * server. Recording and playback share one Handler/Runnable tick of 100 ms, so only one of them
 * can drive the UI at a time, and each stop or reset path removes and nulls it.
 */
package com.alverio.meyou.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.alverio.meyou.MainActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.adapters.ProfilePicsAdapter;
import com.alverio.meyou.utils.AnimationsClass;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.alverio.meyou.utils.Utility.audioPropertiesMap;
import static com.alverio.meyou.utils.Utility.userPicturesMap;
import static com.alverio.meyou.utils.Utility.userProfileMap;

/**
 * Work that touches the network runs on plain Threads and returns to the main thread through
 * getActivity().runOnUiThread before touching views.
 */
public class ProfileFragment extends Fragment {
    /**
     * Root of the inflated layout; every findViewById in this class goes through it, so all
     * methods assume onCreateView has already run.
     */
    View profileView;
    Utility utility;
    LoadingDialog loadingDialog;
    ViewAnimator viewAnimator;
    ProgressBar recordPb, playPb;
    TextView recordTimeTv, playTimeTv, personalityTv;
    /**
     * True from just before mRecorder.prepare() until resetRecording; the touch listener checks it
     * so repeated ACTION_DOWN events do not restart a recording, and onPause uses it to restore
     * the record layout.
     */
    boolean isRecording = false;
    ViewFlipper viewFlipper;
    /**
     * Recorder output, player source, downloaded clip and upload source all use this single path,
     * so a new recording overwrites a downloaded clip and vice versa.
     */
    String audioFilePath, audioFileName;
    /**
     * Frame animation read from recordAnimIv's background; startRecording reads it again because
     * resetRecording swaps that background for a static drawable.
     */
    private AnimationDrawable recordAnim;
    private ImageView recordAnimIv, recordIv, playIv;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    /**
     * Recording cap in milliseconds; it is also the record progress bar's max and matches the
     * fixed "00:30" in the record label.
     */
    final int RECORD_DURATION = 30000;
    /**
     * Elapsed milliseconds counted by the Handler ticks in 100 ms steps rather than read from the
     * recorder or player; playInterval survives a pause so resume continues from it.
     */
    int recordInterval = 0, playInterval = 0;

    /**
     * Set true by populateProfileDetails when the profile's MeAudioUrl is empty, false when it
     * holds a URL.
     */
    boolean noAudio = false;
    /**
     * The one scheduled tick shared by recording and playback; both are null whenever no tick is
     * pending.
     */
    Handler voiceHandler;
    Runnable voiceRunnable;

    boolean isTextShown = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        profileView = inflater.inflate(R.layout.activity_profile_fragment_layout, container, false);
        // Setting even a null listener marks the root clickable, so taps on empty areas are
        // consumed here instead of reaching views behind the fragment.
        profileView.setOnClickListener(null);
        // The loading overlay is hosted inside the profile's root RelativeLayout.
        loadingDialog = new LoadingDialog(getActivity(), (RelativeLayout) profileView.findViewById(R.id.profile_root_layout));
        utility = new Utility(getActivity());
        viewAnimator = (ViewAnimator) profileView.findViewById(R.id.profile_viewflipper);

        recordIv = (ImageView) profileView.findViewById(R.id.profile_record_iv);
        recordAnimIv = (ImageView) profileView.findViewById(R.id.profile_record_anim_iv);
        playIv = (ImageView) profileView.findViewById(R.id.profile_play_iv);
        // The layout must give recordAnimIv an AnimationDrawable background, or this cast throws.
        recordAnim = (AnimationDrawable) recordAnimIv.getBackground();
        recordPb = (ProgressBar) profileView.findViewById(R.id.profile_record_pb);
        playPb = (ProgressBar) profileView.findViewById(R.id.profile_play_pb);
        playPb.setProgress(0);
        personalityTv = (TextView) profileView.findViewById(R.id.profile_personality_tv);

        recordTimeTv = (TextView) profileView.findViewById(R.id.profile_record_time_tv);
        playTimeTv = (TextView) profileView.findViewById(R.id.profile_play_time_tv);
        // The trailing slash lets audioFilePath + audioFileName form the full file path used
        // throughout.
        audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/MeYou/audio/";
        audioFileName = "my_audio.m4a";
        // mkdir creates only the last directory level; startRecording and saveAudioFile later call
        // mkdirs, which also creates missing parents.
        try {
            File dir = new File(audioFilePath);
            if (!dir.exists()) {
                dir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((ImageView) profileView.findViewById(R.id.profile_sound_iv)).setImageResource(R.drawable.sound_icon);

        profileView.findViewById(R.id.profile_viewflipper_front_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipView();
            }

        });

        profileView.findViewById(R.id.profile_viewflipper_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipView();
            }
        });

        profileView.findViewById(R.id.profile_menu_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).slidingMenu.toggle();
            }
        });

        profileView.findViewById(R.id.profile_edit_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadFragment(7);
            }
        });

        profileView.findViewById(R.id.profile_flick_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a press event through Utility before switching fragments.
                utility.generateHit("Press", "TopBarFlickSearchIcon");
                ((MainActivity) getActivity()).loadFragment(5);
            }
        });

        // Toggles the clip: a playing player is stopped and released, otherwise startPlaying
        // builds a fresh player on the stored file.
        profileView.findViewById(R.id.profile_sound_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        stopPlaying();
                    } else {
                        startPlaying();
                    }
                } else {
                    startPlaying();
                }
            }
        });

        // Hold-to-record: ACTION_DOWN starts and ACTION_UP stops; returning true consumes the
        // whole gesture so the UP event reaches this listener. If the 30 s tick already stopped
        // the recording, UP finds isRecording false and does nothing.
        recordIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isRecording)
                            startRecording();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isRecording)
                            stopRecording();
                        break;
                }
                return true;
            }
        });

        // With no player, one is created and playInterval reset to 0 before the toggle, so the
        // first tap goes through resumePlaying and starts playback and the tick from 00:00; later
        // taps alternate between pause and resume.
        playIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    startPlaying();
                    playInterval = 0;
                }
                if (!mPlayer.isPlaying()) {
                    resumePlaying();
                } else {
                    pausePlaying();
                }
            }
        });

        View playDeleteIv = profileView.findViewById(R.id.profile_play_delete_iv);
        View playSaveIv = profileView.findViewById(R.id.profile_play_save_iv);
        playDeleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 1 selects the delete-recording branch in showConfirmationDialog's
                // OK handler.
                showConfirmationDialog("Are you sure you want to delete this recording?", "DELETE", "YES", "NO", 1);
            }
        });
        playSaveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused first so the file is not being played while it is uploaded.
                if (mPlayer != null)
                    pausePlaying();

                // Fetches the upload properties, which then chain into uploadAudio and
                // updateAboutMeCall.
                audioPropCall();
            }
        });


        profileView.findViewById(R.id.mag_wave_block_layout_container).setVisibility(View.GONE);
        // Starts the one profile fetch for this view; pager, text fields and clip download all
        // follow from it.
        getOwnProfileCall();


        return profileView;
    }

    /**
     * Rebuilds the picture pager from userPicturesMap. Copying into a TreeMap orders pictures by
     * key as strings, so "Picture1", "Picture10", "Picture2" is the order for keys 1, 2 and 10.
     * One indicator view is added per picture, in the same order as the pages.
     */
    private void prepareViewPager() {

        ArrayList<String> imagesList = new ArrayList<>();
        TreeMap<String, String> sortedPicturesMap = new TreeMap<>(userPicturesMap);
        Set<?> entries = sortedPicturesMap.entrySet();
        Iterator<?> it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> mapEntry = (Map.Entry<String, String>) it.next();
            imagesList.add(mapEntry.getValue());
        }


        LinearLayout indicatorContainer = (LinearLayout) profileView.findViewById(R.id.profile_pic_indicator_container);
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cleared first because this runs again on each populate, which would otherwise stack
        // extra indicators.
        if (indicatorContainer.getChildCount() > 0) {
            indicatorContainer.removeAllViews();
        }
        for (int i = 0; i < imagesList.size(); i++) {
            View indicator = mInflater.inflate(R.layout.indicator_view, null);
            indicatorContainer.addView(indicator);
        }

        ViewPager viewPager = (ViewPager) profileView.findViewById(R.id.profile_pic_view_pager);
        // true draws pages in reverse order so the transformer's scaling and fading layer
        // correctly.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        ProfilePicsAdapter viewPagerAdapter = new ProfilePicsAdapter(getActivity(), imagesList);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Keeps the highlighted indicator in step with the page the user swiped to.
                setIndicators(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The pager starts on page 0 and no selection callback is fired for it, so the first
        // indicator is highlighted here.
        setIndicators(0);
    }

    /**
     * Child i of the container stands for page i, because prepareViewPager adds one indicator per
     * image in list order. A position with no matching child leaves every indicator inactive.
     */
    private void setIndicators(int position) {
        // Set Indicators
        LinearLayout indicatorContainer = (LinearLayout) profileView.findViewById(R.id.profile_pic_indicator_container);
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            View indicatorView = indicatorContainer.getChildAt(i);
            TextView indicatorTv = (TextView) indicatorView.findViewById(R.id.indicator_tv);
            if (i == position) {
                indicatorTv.setBackgroundResource(R.drawable.indicator_active);
            } else {
                indicatorTv.setBackgroundResource(R.drawable.indicator_inactive);
            }
        }
    }

    /**
     * The thread is built first but started only when RestClient reports a network; otherwise
     * nothing is fetched and populateProfileDetails never runs for this view. On a successful
     * response, Data is copied into the shared maps, and picture loading then decides when to
     * populate.
     */
    public void getOwnProfileCall() {

        Thread getProfileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = new RestClient(getActivity()).getOwnProfileDetail();
                // The request runs while the fragment may be detached; without an activity the
                // result is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null response skips parsing but still falls through to picture
                        // loading, so whatever the static maps already hold is shown.
                        if (response != null) {
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                if (responseJson.getInt("StatusCode") == Utility.STATUS_SUCCESS) {
                                    if (responseJson.has("Data")) {
                                        JSONObject dataJson = responseJson.getJSONObject("Data");
                                        Iterator<String> dataKeys = dataJson.keys();
                                        while (dataKeys.hasNext()) {
                                            String key = dataKeys.next();
                                            // Pictures replaces userPicturesMap wholesale; each
                                            // entry is stored under "Picture" + Key, so Key "3"
                                            // becomes "Picture3".
                                            if (key.equalsIgnoreCase("Pictures")) {
                                                userPicturesMap.clear();
                                                JSONArray picArray = dataJson.getJSONArray("Pictures");
                                                for (int i = 0; i < picArray.length(); i++) {
                                                    userPicturesMap.put(("Picture" + picArray.getJSONObject(i).getString("Key")), picArray.getJSONObject(i).getString("Value"));
                                                }
                                            } else {
                                                // Values are stored as their toString: a JSON null
                                                // becomes the text "null" and a nested object
                                                // becomes its JSON text, which PartnerReligion
                                                // parsing relies on. userProfileMap is never
                                                // cleared, so keys missing from this response keep
                                                // earlier values.
                                                userProfileMap.put(key, dataJson.get(key).toString());
                                            }
                                        }

                                    }

                                } else {
                                    // A non-success status shows an error for that code; the
                                    // picture step below still runs.
                                    utility.showErrorDialog(responseJson.getInt("StatusCode"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        try {
                            // Counts pictures whose load has finished; populateProfileDetails runs
                            // when the count reaches the map size. With three pictures, two
                            // completing and one failing bring the count to 3 and trigger it.
                            imageLoadCount = 0;
                            // An empty map would produce no callbacks, so populate is called
                            // directly.
                            if (!userPicturesMap.isEmpty()) {

                                for (Map.Entry<String, String> mapEntry : userPicturesMap.entrySet()) {

                                    // The bitmap is not used here; each load only serves as a
                                    // completion signal for the counter.
                                    ImageLoader.getInstance().loadImage(mapEntry.getValue(), new ImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(String arg0, View arg1) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                            imageLoadCount++;
                                            if (imageLoadCount == userPicturesMap.size())
                                                populateProfileDetails();
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View arg1, Bitmap loadedImage) {
                                            // Guards against counting past the total, for example
                                            // after a cancel already forced the count to the map
                                            // size.
                                            if (imageLoadCount >= userPicturesMap.size()) {
                                                return;
                                            }
                                            imageLoadCount++;
                                            if (imageLoadCount == userPicturesMap.size())
                                                populateProfileDetails();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String arg0, View arg1) {
                                            // A cancel forces completion at once instead of
                                            // waiting for the remaining pictures.
                                            imageLoadCount = userPicturesMap.size();
                                            populateProfileDetails();
                                        }
                                    });
                                }
                            } else {
                                populateProfileDetails();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
            }
        });

        if (RestClient.isNetworkAvailable(getActivity(), utility)) {
            getProfileThread.start();
            // The dialog stays up until populateProfileDetails or saveAudioFile hides it.
            showLoadingDialog();
        }
    }

    /**
     * Shared by every listener created in getOwnProfileCall and reset to 0 before each batch of
     * loads.
     */
    int imageLoadCount = 0;

    /**
     * Posts to the UI thread so it is safe from any image callback. Each field is filled only when
     * its key is present, so absent keys leave the view's previous text.
     */
    private void populateProfileDetails() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prepareViewPager();
                // Stays true unless a clip has to be downloaded; saveAudioFile then hides the
                // dialog when its thread finishes.
                boolean hideLoading = true;

                // An empty MeAudioUrl shows the record controls and hides the player and sound
                // icon; a non-empty one downloads the clip into the fixed local file.
                if (userProfileMap.containsKey("MeAudioUrl")) {
                    if (userProfileMap.get("MeAudioUrl").isEmpty()) {
                        recordTimeTv.setVisibility(View.GONE);
                        recordPb.setVisibility(View.GONE);
                        profileView.findViewById(R.id.profile_record_shine_tv).setVisibility(View.VISIBLE);
                        profileView.findViewById(R.id.profile_record_hold_tv).setVisibility(View.VISIBLE);
                        profileView.findViewById(R.id.profile_record_layout).setVisibility(View.VISIBLE);
                        profileView.findViewById(R.id.profile_play_layout).setVisibility(View.GONE);
                        noAudio = true;
                        ((ImageView) profileView.findViewById(R.id.profile_sound_iv)).setVisibility(View.GONE);

                    } else {
                        noAudio = false;
                        ((ImageView) profileView.findViewById(R.id.profile_sound_iv)).setVisibility(View.VISIBLE);
                        ((ImageView) profileView.findViewById(R.id.profile_sound_iv)).setImageResource(R.drawable.sound_icon);

                        saveAudioFile(userProfileMap.get("MeAudioUrl"), audioFilePath + audioFileName);
                        hideLoading = false;
                    }
                }
                // Compared case-sensitively to "true"; a JSON boolean true stored through toString
                // matches.
                if (userProfileMap.containsKey("IdCheck")) {
                    if (userProfileMap.get("IdCheck").equals("true"))
                        ((ImageView) profileView.findViewById(R.id.profile_id_iv)).setImageResource(R.drawable.id);
                    else
                        ((ImageView) profileView.findViewById(R.id.profile_id_iv)).setImageResource(R.drawable.no_id);
                }
                if (userProfileMap.containsKey("UserName"))
                    ((TextView) profileView.findViewById(R.id.profile_username_tv)).setText(userProfileMap.get("UserName"));
                TextView basicInfoTv1 = (TextView) profileView.findViewById(R.id.profile_basic_info_tv1);
                // Parts are appended with " I " separators, so Age "29", ReligionDesc "R" and
                // Country "C" give "29 I R I C". Without Age, the later parts are appended to
                // whatever text the view already held.
                if (userProfileMap.containsKey("Age"))
                    basicInfoTv1.setText(userProfileMap.get("Age") + " I ");

                if (userProfileMap.containsKey("ReligionDesc"))
                    basicInfoTv1.setText(basicInfoTv1.getText().toString() + userProfileMap.get("ReligionDesc") + " I ");
                if (userProfileMap.containsKey("Country"))
                    basicInfoTv1.setText(basicInfoTv1.getText().toString() + userProfileMap.get("Country"));
                if (userProfileMap.containsKey("OccupationDesc"))
                    ((TextView) profileView.findViewById(R.id.profile_basic_info_tv2)).setText(userProfileMap.get("OccupationDesc"));
                // The motto is shown wrapped in quote marks with a space on each side.
                if (userProfileMap.containsKey("Motto"))
                    ((TextView) profileView.findViewById(R.id.profilr_moto_tv)).setText("\" " + userProfileMap.get("Motto") + " \"");
                if (userProfileMap.containsKey("Diet"))
                    ((TextView) profileView.findViewById(R.id.profile_diet_tv)).setText(userProfileMap.get("Diet"));
                if (userProfileMap.containsKey("HasChildren")) {
                    ((TextView) profileView.findViewById(R.id.profile_have_child_tv)).setText(userProfileMap.get("HasChildren"));
                }
                if (userProfileMap.containsKey("MaritalStatusDesc"))
                    ((TextView) profileView.findViewById(R.id.profile_marital_tv)).setText(userProfileMap.get("MaritalStatusDesc"));
                if (userProfileMap.containsKey("PartnerDiet")) {
                    // "null" is what a JSON null looks like after toString in getOwnProfileCall,
                    // so it is treated the same as empty.
                    if (userProfileMap.get("PartnerDiet").isEmpty() || userProfileMap.get("PartnerDiet").equals("null"))
                        ((TextView) profileView.findViewById(R.id.profile_diet2_tv)).setText("Not Answered");
                    else

                        ((TextView) profileView.findViewById(R.id.profile_diet2_tv)).setText(userProfileMap.get("PartnerDiet"));
                }
                TextView heightTv = (TextView) profileView.findViewById(R.id.profile_height_tv);

                // HeightFeet "5" and HeightInches "8" give "5' 8".
                if (userProfileMap.containsKey("HeightFeet"))
                    heightTv.setText(userProfileMap.get("HeightFeet") + "' ");
                if (userProfileMap.containsKey("HeightInches"))
                    heightTv.setText(heightTv.getText().toString() + userProfileMap.get("HeightInches"));
                if (userProfileMap.containsKey("Smoke"))
                    ((TextView) profileView.findViewById(R.id.profile_smoke_tv)).setText(userProfileMap.get("Smoke"));
                if (userProfileMap.containsKey("Drink"))
                    ((TextView) profileView.findViewById(R.id.profile_drink_tv)).setText(userProfileMap.get("Drink"));
                if (userProfileMap.containsKey("Education"))
                    ((TextView) profileView.findViewById(R.id.profile_education_tv)).setText(userProfileMap.get("Education"));
                if (userProfileMap.containsKey("Personality"))
                    personalityTv.setText(userProfileMap.get("Personality"));
                if (userProfileMap.containsKey("PartnerPersonality"))
                    ((TextView) profileView.findViewById(R.id.profile_partner_personality_tv)).setText(userProfileMap.get("PartnerPersonality"));
                TextView ageTv = (TextView) profileView.findViewById(R.id.profile_age_tv);
                // PartnerAgeFrom "25" and PartnerAgeTo "30" give "25 - 30".
                if (userProfileMap.containsKey("PartnerAgeFrom"))
                    ageTv.setText(userProfileMap.get("PartnerAgeFrom") + " - ");
                if (userProfileMap.containsKey("PartnerAgeTo"))
                    ageTv.setText(ageTv.getText().toString() + userProfileMap.get("PartnerAgeTo"));
                TextView height2Tv = (TextView) profileView.findViewById(R.id.profile_height2_tv);
                // The range is built in four appends: "5", "4", "6", "0" give "5'4 - 6'0".
                if (userProfileMap.containsKey("PartnerHeightFromFeets"))
                    height2Tv.setText(userProfileMap.get("PartnerHeightFromFeets") + "'");
                if (userProfileMap.containsKey("PartnerHeightFromInches"))
                    height2Tv.setText(height2Tv.getText().toString() + userProfileMap.get("PartnerHeightFromInches") + " - ");
                if (userProfileMap.containsKey("PartnerHeightToFeets"))
                    height2Tv.setText(height2Tv.getText().toString() + userProfileMap.get("PartnerHeightToFeets") + "'");
                if (userProfileMap.containsKey("PartnerHeightToInches"))
                    height2Tv.setText(height2Tv.getText().toString() + userProfileMap.get("PartnerHeightToInches"));

                // A from-feet value of "0" or empty replaces the whole range built above with "Not
                // Answered".
                if (userProfileMap.containsKey("PartnerHeightFromFeets")) {

                    if (userProfileMap.get("PartnerHeightFromFeets").equals("0") || userProfileMap.get("PartnerHeightFromFeets").isEmpty()) {
                        height2Tv.setText("Not Answered");
                    }
                }
                // PartnerReligion holds a JSON object's text; its values are joined with ",\n",
                // and every value except the last is followed by the separator. An empty object
                // shows "Not Answered".
                if (userProfileMap.containsKey("PartnerReligion")) {
                    TextView view = (TextView) profileView.findViewById(R.id.profile_religion_tv);
                    try {
                        // If the text does not parse as an object (for example "null"), the
                        // exception is thrown before setText("") and the view keeps its previous
                        // text.
                        JSONObject religionJson = new JSONObject(userProfileMap.get("PartnerReligion"));
                        view.setText("");
                        if(religionJson.length() == 0)
                            view.setText("Not Answered");

                        Iterator<String> religionKeys = religionJson.keys();
                        while (religionKeys.hasNext()) {
                            String key = religionKeys.next();

                            if (religionKeys.hasNext()) {
                                view.setText(view.getText().toString() + religionJson.getString(key) + ",\n");
                            } else {
                                view.setText(view.getText().toString() + religionJson.getString(key));
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only hidden here when no clip download is still running.
                if(hideLoading){
                    hideLoadingDialog();
                }
            }
        });
    }

    private void flipView() {
    }

    private void showLoadingDialog(){
        loadingDialog.showLoadingDialog();
    }
    private void hideLoadingDialog(){
        loadingDialog.hideLoadingDialog();
    }
    /**
     * Creates a new player on the fixed file and prepares it synchronously. The sound icon
     * switches to the pause image only after prepare succeeds; any failure, such as a missing
     * file, restores the sound icon. This method does not start the progress tick: resumePlaying
     * and showPlayProgress do that on the play-button path.
     */
    private void startPlaying() {
        mPlayer = new MediaPlayer();


        try {
            mPlayer.setDataSource(audioFilePath + audioFileName);
            mPlayer.prepare();
            ((ImageView) profileView.findViewById(R.id.profile_sound_iv)).setImageResource(R.drawable.pausenew);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mPlayer != null) {

                        mPlayer.start();

                    }
                }
            });

            // On completion the player is released and the controls reset, so the next play builds
            // a new player.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    stopPlaying();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ((ImageView) profileView.findViewById(R.id.profile_sound_iv)).setImageResource(R.drawable.sound_icon);

        }
    }

    /**
     * Pausing keeps the player's position, and removing the tick freezes playInterval so resume
     * continues the count. When no tick was scheduled, voiceHandler is null and the resulting
     * exception is caught and logged.
     */
    private void pausePlaying() {
        playIv.setImageResource(R.drawable.playnew);
        ((TextView) profileView.findViewById(R.id.profile_play_label_tv)).setText("PLAY");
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
     * Without a player it falls back to startPlaying. Otherwise the tick restarts from the paused
     * count: paused at 4300 ms, the label resumes at "00:04".
     */
    private void resumePlaying() {
        if (mPlayer == null) {
            startPlaying();
        } else {
            playIv.setImageResource(R.drawable.pausenew);
            ((TextView) profileView.findViewById(R.id.profile_play_label_tv)).setText("PAUSE");
            mPlayer.start();
            try {
                showPlayProgress(playInterval / 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows "00:ss - 00:tt" using whole seconds, truncated: a 7400 ms clip gives "07". The bar's
     * max is the duration in ms, and each 100 ms tick adds 100 to playInterval, relabelling only
     * on whole seconds.
     */
    private void showPlayProgress(int startingVal) {

        int dur = mPlayer.getDuration() / 1000;
        final String totalDur = dur < 10 ? ("0" + dur) : (dur + "");
        String startingDur;
        if (startingVal < 10)
            startingDur = "0" + startingVal;
        else
            startingDur = "" + startingVal;
        playTimeTv.setText("00:" + startingDur + " - 00:" + totalDur);
        playPb.setMax(mPlayer.getDuration());

        voiceHandler = new Handler();
        voiceRunnable = new Runnable() {
            @Override
            public void run() {

                // For a 7 s clip the tick at 7000 moves the count to 7100 and posts again; the
                // next tick finds 7100 > 7000 and stops playback.
                if (playInterval <= dur * 1000) {
                    playInterval = playInterval + 100;
                    if (playInterval % 1000 == 0) {
                        if (playInterval / 1000 < 10)
                            playTimeTv.setText("00:0" + playInterval / 1000 + " - 00:" + totalDur);
                        else
                            playTimeTv.setText("00:" + playInterval / 1000 + " - 00:" + totalDur);
                    }
                    playPb.setProgress(playInterval);
                    try {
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

        // resumePlaying has already started the player; start() on a playing MediaPlayer leaves it
        // playing.
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    /**
     * Resets the label to "00:00 - total" while the player still exists to report its duration,
     * then releases it. playInterval is left as is; the play button resets it when it creates the
     * next player.
     */
    public void stopPlaying() {

        try {
            if (mPlayer != null) {
                int dur = mPlayer.getDuration() / 1000;
                String totalDur = dur < 10 ? ("0" + dur) : (dur + "");
                playTimeTv.setText("00:00 - 00:" + totalDur);
            } else {
                playTimeTv.setText("00:00 - 00:00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        resetMediaPlayer();
    }

    /**
     * Releasing and nulling mPlayer is what tells the click handlers to build a new player next
     * time. The view updates sit in their own try so a failure there cannot skip the release.
     */
    private void resetMediaPlayer() {
        try {
            ((ImageView) profileView.findViewById(R.id.profile_sound_iv)).setImageResource(R.drawable.sound_icon);
            playIv.setImageResource(R.drawable.playnew);
            ((TextView) profileView.findViewById(R.id.profile_play_label_tv)).setText("PLAY");
            playPb.setProgress(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (voiceHandler != null && voiceRunnable != null)
            voiceHandler.removeCallbacks(voiceRunnable);
        voiceHandler = null;
        voiceRunnable = null;

        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
    }

    /**
     * Shows the 30 s label, restarts the button animation and records from the microphone into the
     * fixed file. Any earlier recorder is released first so only one owns the microphone.
     */
    private void startRecording() {
        recordTimeTv.setVisibility(View.VISIBLE);
        recordTimeTv.setText("00:00 - 00:30");
        recordPb.setVisibility(View.VISIBLE);
        profileView.findViewById(R.id.profile_record_shine_tv).setVisibility(View.GONE);
        profileView.findViewById(R.id.profile_record_hold_tv).setVisibility(View.GONE);


        recordAnim = (AnimationDrawable) recordAnimIv.getBackground();

        recordAnim.start();
        File file = new File(audioFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }


        try {
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;

            }
            mRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, then output format, then encoder,
            // sampling rate and bit rate, output file, and prepare() before start().
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            // MPEG-4 with AAC matches the .m4a file name used for playback and upload.
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(128000);
            mRecorder.setOutputFile(audioFilePath + audioFileName);
            // Set before prepare(), so if prepare throws, the flag stays true and the touch UP
            // still calls stopRecording, which resets.
            isRecording = true;
            mRecorder.prepare();
            recordInterval = 0;
            recordPb.setMax(RECORD_DURATION);
            voiceHandler = new Handler();
            voiceRunnable = new Runnable() {
                @Override
                public void run() {
                    // The count goes up to 30000, moves to 30100 on that tick, and the next tick
                    // calls stopRecording, so recording lasts about 30.1 s of ticks at most.
                    if (recordInterval <= RECORD_DURATION) {
                        recordInterval = recordInterval + 100;
                        if (recordInterval % 1000 == 0) {
                            if (recordInterval / 1000 < 10)
                                recordTimeTv.setText("00:0" + recordInterval / 1000 + " - 00:30");
                            else
                                recordTimeTv.setText("00:" + recordInterval / 1000 + " - 00:30");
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

            // The tick is scheduled before start(), so if start() throws, the tick keeps running
            // until stopRecording or a reset removes it.
            voiceHandler.postDelayed(voiceRunnable, 100);

            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resetRecording runs first so the recorder is stopped and the file finalized before the next
     * UI step. recordInterval is not cleared there, so the check sees the final count: 1000 ms or
     * less (ten ticks) counts as too short and the record layout stays.
     */
    private void stopRecording() {
        resetRecording();
        if (recordInterval <= 1000)
            utility.showErrorDialog("Recording time was too short. Please try again.", "RECORD AGAIN");
        else {
            recordPb.setProgress(0);
            playPb.setProgress(0);

            // Longer recordings cross-fade from the record controls to the player controls.
            new AnimationsClass(getActivity(), profileView.findViewById(R.id.profile_record_layout)).fadeOutView(View.GONE);
            new AnimationsClass(getActivity(), profileView.findViewById(R.id.profile_play_layout)).fadeInView();

        }
    }

    /**
     * Safe to call with nothing recording: the recorder is null and only the animation and flags
     * are reset. MediaRecorder.stop() throws when almost no data has been captured; the try
     * catches that. That exception also skips release(), and mRecorder is not set to null in that
     * case.
     */
    private void resetRecording() {
        try{
        recordAnim.stop();
        // Replacing the background drops the AnimationDrawable, which is why startRecording reads
        // recordAnim again.
        recordAnimIv.setBackgroundResource(R.drawable.record1);
        isRecording = false;

            if (voiceRunnable != null)

                if (voiceHandler != null)
                    voiceHandler.removeCallbacks(voiceRunnable);
            voiceHandler = null;
            voiceRunnable = null;


            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
            }
            mRecorder = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the bucket name, access key, secret key and a list of Key/Value file entries into
     * the shared audioPropertiesMap, then uploads with them. Every failure path hides the dialog
     * shown before the thread starts.
     */
    private void audioPropCall() {
        Thread audioPropThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = new RestClient(getActivity()).getAudioProperties();
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response != null) {

                                JSONObject responseJson = new JSONObject(response);
                                if (responseJson.getInt("StatusCode") == Utility.STATUS_SUCCESS) {

                                    JSONObject dataJson = (JSONObject) responseJson.get("Data");
                                    audioPropertiesMap.put("BucketName", dataJson.getString("BucketName"));
                                    audioPropertiesMap.put("AccessKey", dataJson.getString("AccessKey"));
                                    audioPropertiesMap.put("SecretKey", dataJson.getString("SecretKey"));
                                    JSONArray filesArray = (JSONArray) dataJson.get("Files");
                                    for (int i = 0; i < filesArray.length(); i++) {
                                        JSONObject audioPropsJson = (JSONObject) filesArray.get(i);
                                        // The "AboutMeAudio" entry among these is used by
                                        // uploadAudio as the prefix of the uploaded object's key.
                                        audioPropertiesMap.put(audioPropsJson.getString("Key"), audioPropsJson.getString("Value"));
                                    }

                                    uploadAudio(audioPropertiesMap.get("AccessKey"), audioPropertiesMap.get("SecretKey"), audioPropertiesMap.get("BucketName"));

                                } else {
                                    loadingDialog.hideLoadingDialog();
                                    utility.showErrorDialog(responseJson.getInt("StatusCode"));
                                }
                            } else {
                                hideLoadingDialog();
                            }
                        } catch (Exception e1) {
                            hideLoadingDialog();
                            e1.printStackTrace();
                        }
                    }
                });
            }
        });

        if (RestClient.isNetworkAvailable(getActivity(), utility)) {
            showLoadingDialog();
            audioPropThread.start();
        }
    }

    /**
     * Uploads the local clip under the key AboutMeAudio + UserId + ".m4a", so prefix "a/" and
     * UserId "42" give "a/42.m4a". A presigned GET URL valid for one hour (3600000 ms) with
     * content type audio/m4a is then built locally from the same credentials. When it is
     * non-empty, only the file name "42.m4a" is sent to the server as MeAudioUrl.
     */
    private void uploadAudio(final String accessKey, final String secretKey, final String bucketName) {

        Thread uploadAudioThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(
                            accessKey, secretKey));

                    s3Client.putObject(new PutObjectRequest(bucketName, audioPropertiesMap.get("AboutMeAudio") + userProfileMap.get("UserId") + ".m4a", new File(
                            audioFilePath + audioFileName)));
                    ResponseHeaderOverrides override = new ResponseHeaderOverrides();
                    override.setContentType("audio/m4a");
                    GeneratePresignedUrlRequest urlRequest;
                    urlRequest = new GeneratePresignedUrlRequest(bucketName, audioPropertiesMap.get("AboutMeAudio") + userProfileMap.get("UserId") + ".m4a");
                    urlRequest.setExpiration(new Date(System.currentTimeMillis() + 3600000));
                    urlRequest.setResponseHeaders(override);
                    URL url = s3Client.generatePresignedUrl(urlRequest);

                    if (!url.toString().isEmpty()) {
                        HashMap<String, String> aboutMeMap = new HashMap<>();
                        aboutMeMap.put("MeAudioUrl", userProfileMap.get("UserId") + ".m4a");
                        updateAboutMeCall(aboutMeMap);
                    }

                    // The query part carries the signature, so only the path is logged
                    Log.d("Amazon URL", url.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success or failure alike.
                hideLoadingDialog();
            }
        });
        uploadAudioThread.start();
    }

    /**
     * Shows a two-button dialog. Request code 1 is the delete-recording case: the OK button resets
     * the record controls, cross-fades back to them and releases the player; any other code only
     * dismisses. The file on disk is not deleted, and the next recording overwrites it.
     */
    public void showConfirmationDialog(String message, String title, String button1Text, String button2Text, final int requestCode) {

        final Dialog alert = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        // A transparent window background lets the custom layout's own shape show.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.setContentView(R.layout.dialog_layout);

        ((TextView) alert.findViewById(R.id.dialog_message_tv)).setText(message);
        ((TextView) alert.findViewById(R.id.dialog_message_tv)).setTextColor(Color.parseColor("#000000"));
        alert.findViewById(R.id.dialog_button_div_tv).setVisibility(View.VISIBLE);
        alert.findViewById(R.id.dialog_cancel_button).setVisibility(View.VISIBLE);
        ((TextView) alert.findViewById(R.id.dialog_title_tv)).setText(title);

        ((TextView) alert.findViewById(R.id.dialog_ok_button)).setText(button1Text);
        ((TextView) alert.findViewById(R.id.dialog_cancel_button)).setText(button2Text);

        alert.findViewById(R.id.dialog_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestCode == 1) {
                    recordTimeTv.setVisibility(View.GONE);
                    recordPb.setVisibility(View.GONE);
                    recordPb.setProgress(0);
                    profileView.findViewById(R.id.profile_record_shine_tv).setVisibility(View.VISIBLE);
                    profileView.findViewById(R.id.profile_record_hold_tv).setVisibility(View.VISIBLE);

                    new AnimationsClass(getActivity(), profileView.findViewById(R.id.profile_record_layout)).fadeInView();
                    new AnimationsClass(getActivity(), profileView.findViewById(R.id.profile_play_layout)).fadeOutView(View.GONE);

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
        // Sized after show() so the full-width layout applies to the window being shown.
        alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shrinks and fades pages as they move away from centre. At position 0.1 the scale is
     * max(0.85, 0.9) = 0.9 and alpha 0.5 + 0.05 / 0.15 * 0.5 ≈ 0.67; from 0.15 outward the scale
     * stays at 0.85 and alpha at 0.5.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // The margins are the space freed by scaling, and translating by them keeps
                // shrunken neighbours closer to the centre.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Downloads the clip at Url into audioFilePath + audioFileName, removing any old file first,
     * and copies one byte at a time. It then prepares a player on the UI thread so the play button
     * is ready, with the label showing "00:00 - total". hideLoadingDialog runs after success or
     * failure.
     */
    private void saveAudioFile(final String Url, final String fileName) {

        Thread saveAudioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(Url);
                    InputStream is = url.openStream();
                    Log.d("Input Stream", "url.openStream()");
                    File file = new File(audioFilePath, audioFileName);
                    if (file.exists())
                        file.delete();
                    file.getParentFile().mkdirs();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    Log.d("Output Stream", "FileOutputStream: " + file);
                    int next = -1;

                    while ((next = is.read()) != -1) {
                        outputStream.write(next);
                    }
                    // Close the output stream
                    outputStream.close();

                    // A detached fragment makes getActivity() null; the resulting exception is
                    // caught below.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This player becomes the one the play button resumes, so the button
                            // does not need to create another.
                            mPlayer = new MediaPlayer();
                            try {
                                mPlayer.setDataSource(audioFilePath + audioFileName);
                                mPlayer.prepare();

                                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // Playback of a freshly downloaded clip starts counting
                                        // from zero.
                                        playInterval = 0;
                                        playIv.setImageResource(R.drawable.playnew);
                                        ((TextView) profileView.findViewById(R.id.profile_play_label_tv)).setText("PLAY");
                                        int dur = mPlayer.getDuration() / 1000;
                                        String totalDur = dur < 10 ? ("0" + dur) : (dur + "");
                                        playTimeTv.setText("00:00 - 00:" + totalDur);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                hideLoadingDialog();
            }

        });

        saveAudioThread.start();

    }

    /**
     * Sends the map to the server and reports failure in three ways: a Data.Value ending in
     * "false", a non-success status code, or a null or unparsable response. The dialog is hidden
     * after any of these.
     */
    private void updateAboutMeCall(final HashMap<String, String> aboutMeMap) {
        Thread aboutMeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = new RestClient(getActivity()).setAboutMe(aboutMeMap);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response != null) {
                                JSONObject responseJson = new JSONObject(response);
                                if (responseJson.getInt("StatusCode") == Utility.STATUS_SUCCESS) {
                                    JSONObject dataJson = (JSONObject) responseJson.get("Data");
                                    if (dataJson.get("Value").toString().endsWith("false")) {
                                        //failed
                                        utility.showErrorDialog("Please try again.", "Error updating audio.");
                                    }
                                } else {
                                    utility.showErrorDialog(responseJson.getInt("StatusCode"));
                                }
                            } else {
                                utility.showErrorDialog("Please try again.", "Error");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            utility.showErrorDialog("Please try again.", "Error");

                        }
                        hideLoadingDialog();
                    }
                });
            }
        });

        if (RestClient.isNetworkAvailable(getActivity(), utility)) {
            // Started before the dialog is shown; the dialog is hidden in the result runnable.
            aboutMeThread.start();
            loadingDialog.showLoadingDialog();
        }
    }

    /**
     * Removes the tick, releases the player and stops and releases the recorder before the
     * fragment is torn down.
     */
    @Override
    public void onDestroy() {
        try {
        if (voiceHandler != null && voiceRunnable != null)
            voiceHandler.removeCallbacks(voiceRunnable);
            voiceHandler = null;
            voiceRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mPlayer!=null)
        mPlayer.release();
        mPlayer = null;
        resetRecording();

        super.onDestroy();
    }


    @Override
    public void onPause() {
        // Playback is always stopped and its player released when the fragment leaves the
        // foreground.
        stopPlaying();
        // An interrupted recording returns the UI to the record controls; stopRecording is not
        // called, so no length check or cross-fade happens.
        if (isRecording)

        {
            recordTimeTv.setVisibility(View.GONE);
            recordPb.setVisibility(View.GONE);
            profileView.findViewById(R.id.profile_record_shine_tv).setVisibility(View.VISIBLE);
            profileView.findViewById(R.id.profile_record_hold_tv).setVisibility(View.VISIBLE);
            profileView.findViewById(R.id.profile_record_layout).setVisibility(View.VISIBLE);
            profileView.findViewById(R.id.profile_play_layout).setVisibility(View.GONE);

        }
        // Called even when nothing is recording, which resetRecording handles.
        resetRecording();
        super.onPause();

    }
}
