/*
 * Covers the logged-in member's own profile and its editors: details and pictures, About me with
 * its user-name check, lifestyle, relationship history, ideal partner, photo upload and removal,
 * and recording or playing the voice note. Each test logs in, opens a screen from the menu, by
 * link or by starting an activity, changes it through the phone helper or raw touch events, and
 * reopens the screen or My profile to see what was stored. Failure cases stop the server or point
 * the s3.endpoint system property at an unreachable local port, then expect a retry dialog and no
 * loading overlay left behind. Static maps in Utility are read and sometimes changed directly, so
 * they carry state between screens within a test.
 */
package com.alverio.meyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;
import com.infteh.comboseekbar.ComboSeekBar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * The own-profile jobs: see it, edit about me, lifestyle, relationship, ideal partner, photos and
 * the voice note.
 */
public class ProfileJobsTest extends AppTestBase {

    private void openMenuItem(String id) {
        phone.tap("flick_menu_iv");
        phone.tap(id);
    }

    /** A tap at a fraction of the view's width, as a finger lifts where it went down. */
    private void touch(View v, float fractionX) {
        // The down and the up land on the same point, 50 ms apart, at mid height. On a
        // 200-pixel-wide view, 0.9 gives x = 180.
        float x = v.getWidth() * fractionX;
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        phone.settle();
    }

    /**
     * Items are compared with equals, so the adapter must hold strings. The first match is picked,
     * and an AssertionError naming the spinner is thrown when none matches.
     */
    private void pickText(String spinnerId, String text) {
        Spinner spinner = (Spinner) phone.find(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i))) {
                phone.pick(spinnerId, i);
                return;
            }
        }
        throw new AssertionError(spinnerId + " offers no " + text);
    }

    /**
     * Depth-first, returning the first TextView whose text matches exactly; CheckBox is a
     * TextView, so religion boxes are found too. It returns null when nothing matches, so callers
     * that click the result throw on a missing label.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int httpStatus(String url) throws Exception {
        // A plain GET; disconnect runs even when reading the status code throws.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    /** Opens My profile from the menu; answers how many pictures its pager holds. */
    private int openMyProfile() {
        openMenuItem("slide_menu_username_layout");
        // The pager adapter's count is the number of profile pictures.
        return ((ViewPager) phone.find("profile_pic_view_pager")).getAdapter().getCount();
    }

    /** Taps the view and lets ms of playing pass, before the screen settles. */
    private void tapAndPlay(String id, long ms) {
        // performClick, then the main looper clock moves on by ms so playback advances before the
        // caller's checks; nothing settles here.
        phone.find(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void myProfileShowsOwnDetailsAndPictures() {
        logIn();
        // The seeded member has two pictures, and the first pager page holds a drawable.
        assertEquals(2, openMyProfile());
        assertShows("profile_username_tv: aisha");
        assertShows("profile_basic_info_tv1: 31 I Muslim I United Kingdom");
        assertShows("profile_personality_tv: Pharmacist who loves hiking");
        assertShows("profile_smoke_tv: Never");
        assertShows("profile_age_tv: 27 - 38");
        assertShows("profile_religion_tv: Muslim");
        ViewPager pager = (ViewPager) phone.find("profile_pic_view_pager");
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
    }

    @Test
    public void aboutMeChecksUserNameThenSavesAndProfileShowsIt() {
        logIn();
        openMenuItem("slide_menu_edit_profile_layout");
        phone.tap("lay_about_me");
        // A name another member holds is refused before anything is sent.
        phone.type("about_me_username_et", "imran");
        phone.type("about_me_motto_et", "Be brave");
        // Refused with the Missing Information dialog, and the screen stays open.
        phone.tap("save");
        assertShows("Missing Information");
        phone.tap("dialog_ok_button");

        phone.type("about_me_username_et", "aisha_k");
        phone.type("about_me_motto_et", "Be brave");
        // The tick shows that the new name was accepted.
        assertEquals(View.VISIBLE, phone.find("about_me_username_tick_iv").getVisibility());
        pickText("about_me_religion_spinner", "Sikh");
        phone.type("edit_profile_personality_tv", "Baker and weekend climber.");
        phone.tap("save");
        assertFalse(screen(), phone.top() instanceof AboutMeActivity);

        openMyProfile();
        assertShows("profile_username_tv: aisha_k");
        assertShows("profile_basic_info_tv1: 31 I Sikh I United Kingdom");
        // The profile shows the motto inside quote marks, with a space on each side.
        assertShows("profilr_moto_tv: \" Be brave \"");
        assertShows("profile_personality_tv: Baker and weekend climber.");
    }

    @Test
    public void lifestyleAndRelationshipAreStoredAndShownAgain() {
        logIn();
        openMenuItem("slide_menu_edit_profile_layout");
        phone.tap("lay_life_style");
        pickText("diet_spinner", "Vegetarian");
        // The seek bar is the first child of lay_csb_smoke. A touch at 0.9 of its width is read
        // back below as index 2 and shown as Regularly.
        touch(((ViewGroup) phone.find("lay_csb_smoke")).getChildAt(0), 0.9f);
        phone.tap("save");
        phone.waitFor(2000); // the screen closes 2 s after the backend's answer
        assertTrue(screen(), phone.top() instanceof MainActivity);

        phone.tap("lay_relationship_history");
        pickText("children_spinner", "Yes");
        // A touch at 0.3 is read back below as index 1 and shown as Divorced.
        touch(((ViewGroup) phone.find("lay_csb_marital_status")).getChildAt(0), 0.3f);
        phone.tap("save");
        phone.waitFor(2000); // the screen closes 2 s after the backend's answer
        assertTrue(screen(), phone.top() instanceof MainActivity);

        phone.tap("lay_life_style");
        // Reopening each editor loads the stored values back into its spinners and seek bars.
        assertEquals("Vegetarian", ((Spinner) phone.find("diet_spinner")).getSelectedItem());
        assertEquals(2, ((ComboSeekBar) ((ViewGroup) phone.find("lay_csb_smoke")).getChildAt(0)).getSelected());
        phone.back();
        phone.tap("lay_relationship_history");
        assertEquals("Yes", ((Spinner) phone.find("children_spinner")).getSelectedItem());
        assertEquals(1, ((ComboSeekBar) ((ViewGroup) phone.find("lay_csb_marital_status")).getChildAt(0)).getSelected());
        phone.back();

        openMyProfile();
        assertShows("profile_diet_tv: Vegetarian");
        assertShows("profile_smoke_tv: Regularly");
        assertShows("profile_have_child_tv: Yes");
        assertShows("profile_marital_tv: Divorced");
    }

    @Test
    public void idealPartnerAgesAndReligionsAreStoredAndShownAgain() {
        logIn();
        openMenuItem("slide_menu_edit_profile_layout");
        phone.tap("lay_ideal_partner");
        // The left thumb is dragged to the start of the bar: 18.
        touch(((ViewGroup) phone.find("lay_csb_age_range")).getChildAt(0), 0f);
        // Adds Hindu to the Muslim already stored; Sikh must stay unchecked.
        withText(phone.find("lay_religion_flow"), "Hindu").performClick();
        phone.tap("save");

        phone.tap("lay_ideal_partner");
        assertTrue(((CheckBox) withText(phone.find("lay_religion_flow"), "Hindu")).isChecked());
        assertTrue(((CheckBox) withText(phone.find("lay_religion_flow"), "Muslim")).isChecked());
        assertFalse(((CheckBox) withText(phone.find("lay_religion_flow"), "Sikh")).isChecked());

        openMyProfile();
        // Only the left thumb moved, so the upper bound keeps the stored 38.
        assertShows("profile_age_tv: 18 - 38");
        String religions = ((TextView) phone.find("profile_religion_tv")).getText().toString();
        assertTrue(religions, religions.contains("Hindu") && religions.contains("Muslim"));
    }

    @Test
    public void editPhotosUploadsGalleryAndCameraPicturesAndRemovesOne() throws Exception {
        logIn();
        openMenuItem("slide_menu_edit_profile_layout");
        phone.tap("lay_about_partner");
        assertTrue(screen(), phone.top() instanceof EditPhotosActivity);
        // The gallery pick passes through the crop screen, and the slot then holds a
        // BitmapDrawable.
        phone.tap("iv_additional_pic_2");
        phone.tap("takeselfie_existing_button");
        phone.gallery();
        assertShows("-: CROP PHOTO");
        phone.tap("croppic_next_button");
        ImageView slot = (ImageView) phone.find("iv_additional_pic_2");
        assertTrue(slot.getDrawable() instanceof BitmapDrawable);
        // A selfie from the camera into the next slot.
        phone.tap("iv_additional_pic_3");
        phone.tap("takeselfie_button");
        phone.camera();
        assertShows("-: CROP PHOTO");
        phone.tap("croppic_next_button");
        assertTrue(((ImageView) phone.find("iv_additional_pic_3")).getDrawable() instanceof BitmapDrawable);
        phone.tap("btn_save");
        assertShows("Your pictures have been successfully sent for approval.");
        phone.tap("dialog_ok_button");

        // Opened again, the screen reads the pictures back from the backend.
        phone.back();
        phone.tap("lay_about_partner");
        // The two new pictures come back as Picture3 and Picture4, each named with the member id
        // and its number, and both URLs must answer 200.
        String url = Utility.userPicturesMap.get("Picture3");
        assertTrue(url, url.endsWith("/101_3.jpg"));
        assertEquals(200, httpStatus(url));
        assertEquals(200, httpStatus(Utility.userPicturesMap.get("Picture4")));

        phone.tap("iv_additional_pic_1");
        phone.tap("btn_remove_image");
        phone.tap("dialog_ok_button");
        phone.back();
        // Removing slot 1 drops Picture2, leaving 2 + 2 - 1 = 3 pages.
        assertEquals(3, openMyProfile());
        assertFalse(Utility.userPicturesMap.containsKey("Picture2"));
    }

    @Test
    public void editPhotoScreenFromLinkUploadsAndRemoves() throws Exception {
        logIn();
        // Opened by a meyou link rather than the menu; this screen's slots are the img_additional
        // ids.
        phone.open("meyou://open/editpicture");
        phone.tap("img_additional_2");
        phone.tap("takeselfie_existing_button");
        phone.gallery();
        phone.tap("croppic_next_button");
        assertTrue(((ImageView) phone.find("img_additional_2")).getDrawable() instanceof BitmapDrawable);
        // Nothing answers on port 1, so the upload fails and a retry dialog is offered. The
        // property is cleared in finally, so the second save uses the normal store.
        System.setProperty("s3.endpoint", "http://127.0.0.1:1/"); // the object store is out of reach
        try {
            phone.tap("save");
        } finally {
            System.clearProperty("s3.endpoint");
        }
        assertShows("Please try again.");
        phone.tap("dialog_ok_button");
        phone.tap("save");
        assertShows("Your pictures have been successfully sent for approval.");
        phone.tap("dialog_ok_button");

        phone.tap("img_additional_1");
        phone.tap("btn_remove_image");
        phone.tap("dialog_ok_button");
        // 2 existing + 1 uploaded - 1 removed = 2 pictures, with the upload kept as Picture3.
        assertEquals(2, openMyProfile());
        assertTrue(Utility.userPicturesMap.get("Picture3").endsWith("/101_3.jpg"));
        assertFalse(Utility.userPicturesMap.containsKey("Picture2"));
    }

    @Test
    public void voiceNoteRecordedInAboutMeIsSavedAndBothProfilesPlayIt() {
        logIn();
        openMenuItem("slide_menu_edit_profile_layout");
        phone.tap("lay_about_me");
        phone.tap("edit_profile_sound_iv");
        // A 5000 ms hold records a five-second note; before it is played, the label reads 00:00 -
        // 00:00.
        phone.hold("edit_profile_record_iv", 5000);
        assertShows("edit_profile_play_time_tv: 00:00 - 00:00");
        phone.tap("edit_profile_play_iv"); // plays to its end
        assertShows("edit_profile_play_time_tv: 00:00 - 00:05");
        phone.tap("edit_profile_play_save_iv");
        phone.back();

        openMyProfile();
        assertShows("profile_play_label_tv: PLAY");
        assertShows("profile_play_time_tv: 00:00 - 00:05");
        tapAndPlay("profile_sound_iv", 1000);
        ImageView sound = (ImageView) phone.find("profile_sound_iv");
        // During playback the icon is the pausenew drawable; 5000 ms later the note has ended and
        // sound_icon is back.
        assertEquals(R.drawable.pausenew, shadowOf(sound.getDrawable()).getCreatedFromResId());
        phone.waitFor(5000);
        assertEquals(R.drawable.sound_icon, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // Another seeded member on the same device opens this profile, to check the note plays for
        // other viewers.
        logInOnOwnPhone("daniel@example.com");
        // Women, newest first: priya, sara, simran, aisha.
        phone.pick("frg_home_recycler_view", 3);
        assertShows("profile_username_tv: aisha");
        assertShows("profile_play_label_tv: PLAY");
        assertShows("profile_play_time_tv: 00:00 - 00:05");
        // At 2500 ms the label reads PAUSE at 00:02 of 00:05; the settle below lets the note
        // finish and the label return to PLAY.
        tapAndPlay("profile_play_iv", 2500);
        assertShows("profile_play_label_tv: PAUSE");
        assertShows("profile_play_time_tv: 00:02 - 00:05");
        phone.settle();
        assertShows("profile_play_label_tv: PLAY");
    }

    @Test
    public void ownProfileRecordButtonRecordsDeletesAndSaves() {
        logIn();
        openMyProfile();
        assertShows("profile_record_hold_tv: HOLD TO RECORD");
        phone.hold("profile_record_iv", 4000);
        // A recording shows the DELETE control. Confirming the delete returns to HOLD TO RECORD,
        // and the screen dump no longer names the save control.
        assertShows("profile_play_delete_iv: DELETE");
        phone.tap("profile_play_delete_iv");
        phone.tap("dialog_ok_button");
        assertShows("profile_record_hold_tv: HOLD TO RECORD");
        assertFalse(screen(), screen().contains("profile_play_save_iv"));

        phone.hold("profile_record_iv", 3000);
        // Halfway through the three-second note the time reads 00:01 - 00:03. After saving, the
        // reopened profile shows the full length again, starting from 00:00.
        tapAndPlay("profile_play_iv", 1500);
        assertShows("profile_play_label_tv: PAUSE");
        assertShows("profile_play_time_tv: 00:01 - 00:03");
        phone.tap("profile_play_save_iv");
        phone.back();
        openMyProfile();
        assertShows("profile_play_time_tv: 00:00 - 00:03");
    }

    /** Opens a screen of the app from the one on top. */
    private void startScreen(Class<?> screen) {
        phone.top().startActivity(new Intent(phone.top(), screen));
        phone.settle();
    }

    /** Whether a loading overlay still covers the screen. */
    private boolean loadingShown() {
        // find throws IllegalStateException when no view has the id, so the exception means no
        // overlay. A loading_iv that exists but is hidden still counts as shown.
        try {
            phone.find("loading_iv");
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Test
    public void ownProfileFetchesItsVoiceNoteOnceAndIsShownWhenItsPicturesFail() throws Exception {
        logIn();
        openMyProfile();
        phone.hold("profile_record_iv", 2000);
        phone.tap("profile_play_save_iv");
        phone.back();
        // The log is cleared so the count below covers only the reopened profile; one entry under
        // the Input Stream tag is taken as one fetch of the note.
        ShadowLog.clear();
        // Two pictures load, and the voice note is fetched once.
        openMyProfile();
        assertEquals(1, ShadowLog.getLogsForTag("Input Stream").size());
        phone.back();

        // Replaces both stored pictures with other file names, then reopens the profile: its
        // details must still show, with the overlay gone.
        new RestClient(phone.top()).updatePictures(new JSONArray("[{\"Key\":1,\"Value\":\"gone_1.jpg\"},{\"Key\":2,\"Value\":\"gone_2.jpg\"}]"));
        openMenuItem("slide_menu_username_layout");
        assertShows("profile_username_tv: aisha");
        assertFalse(screen(), loadingShown());
    }

    @Test
    public void idealPartnerSaveThatFailsLeavesNoLoadingOverlay() {
        logIn();
        openMenuItem("slide_menu_edit_profile_layout");
        phone.tap("lay_ideal_partner");
        withText(phone.find("lay_religion_flow"), "Hindu").performClick();
        // With the server stopped, the save fails and shows the retry dialog.
        server.stop();
        phone.tap("save");
        assertShows("Please try again.");
        phone.tap("dialog_ok_button");
        assertFalse(screen(), loadingShown());
    }

    private static int countText(View v, String text) {
        // Like withText, but counts every exact match in the tree instead of stopping at the
        // first.
        int n = v instanceof TextView && ((TextView) v).getText().toString().equals(text) ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += countText(((ViewGroup) v).getChildAt(i), text);
            }
        }
        return n;
    }

    private void cropFromGallery(String slotId) {
        phone.tap(slotId);
        phone.tap("takeselfie_existing_button");
        phone.gallery();
        phone.tap("croppic_next_button");
    }

    @Test
    public void aboutMeHeightWithoutHeightListsKeepsTheScreen() {
        logIn();
        openMenuItem("slide_menu_edit_profile_layout");
        // The height lists did not load, and the phone is offline when About me opens.
        Utility.heightFeetMap.clear();
        Utility.heightInchesMap.clear();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone.tap("lay_about_me");
        phone.tap("about_me_height_et");
        // With both height maps empty and no network, tapping height must leave About me on top.
        assertTrue(screen(), phone.top() instanceof AboutMeActivity);
    }

    @Test
    public void editPhotosSendsNoRemovedCropAndSaysWhenPicturesAreNotStored() {
        logIn();
        openMenuItem("slide_menu_edit_profile_layout");
        phone.tap("lay_about_partner");
        // A crop whose slot is removed before saving is not sent.
        cropFromGallery("iv_additional_pic_3");
        phone.tap("iv_additional_pic_3");
        phone.tap("btn_remove_image");
        phone.tap("dialog_ok_button");
        phone.tap("btn_save");
        // The only new crop was removed, so save shows a Nothing to update toast.
        assertEquals("Nothing to update!", ShadowToast.getTextOfLatestToast());

        // The picture store cannot be reached.
        String endpoint = System.getProperty("s3.endpoint");
        System.setProperty("s3.endpoint", "http://127.0.0.1:9/");
        try {
            cropFromGallery("iv_additional_pic_4");
            phone.tap("btn_save");
        } finally {
            if (endpoint == null) System.clearProperty("s3.endpoint");
            else System.setProperty("s3.endpoint", endpoint);
        }
        assertShows("Please try again.");
        phone.tap("dialog_ok_button");
        phone.back();
        phone.tap("lay_about_partner");
        // The failed upload must not be stored: slot 4 would come back as Picture5.
        assertFalse(Utility.userPicturesMap.containsKey("Picture5"));
    }

    @Test
    public void idealPartnerWithoutStoredReligionsListsEachOnceAndFailedSaveFreesScreen() {
        logIn();
        Utility.userProfileMap.remove("PartnerReligion"); // the profile holds no partner religion
        startScreen(AboutPartnerActivity.class);
        // With no stored partner religion, Hindu is listed exactly once.
        assertEquals(1, countText(phone.find("lay_religion_flow"), "Hindu"));
        server.stop();
        phone.tap("save");
        assertShows("Please try again.");
        assertFalse(loadingShown());
    }

    @Test
    public void partnerHelpScreenKeepsSavedWordsAndStaysOpenWhenSavingFails() {
        logIn();
        startScreen(HelpScreen3Activity.class);
        phone.type("lil_about_partner_et", "Kind and curious");
        phone.tap("help_scr3_continue_button");
        assertTrue(screen(), phone.top() instanceof MainActivity);
        startScreen(HelpScreen3Activity.class);
        // Words saved from the help screen are shown again when it is reopened.
        assertEquals("Kind and curious", ((TextView) phone.find("lil_about_partner_et")).getText().toString());

        server.stop();
        phone.tap("help_scr3_continue_button");
        assertShows("Please try again.");
        // After the failed save the help screen stays on top, so the member can try again.
        assertTrue(screen(), phone.top() instanceof HelpScreen3Activity);
        assertFalse(loadingShown());
    }

    @Test
    public void aboutMeHelpScreenFailedSaveFreesScreen() {
        logIn();
        startScreen(HelpScreen2Activity.class);
        phone.type("about_me_motto_et", "Be brave");
        // Item 1 chooses an occupation, so this save reaches the backend and fails there.
        phone.pick("help_occupation_spinner", 1);
        phone.type("edit_profile_personality_tv", "Baker");
        server.stop();
        phone.tap("help_scr2_continue_button");
        assertShows("Please try again.");
        assertFalse(loadingShown());
    }
}
