/*
 * Robolectric tests that drive the account screens through the phone helper against the stub
 * backend started by AppTestBase. They tap and type by view id name and assert on the screen's
 * text dump. The private helpers chain: openLogin reaches LoginActivity from a fresh launch,
 * fillSignUp builds on it and on fillPasswordToReferral, and logOut ends on the login screen so
 * that logInAs can follow. Several tests end one session and start another to check that a change
 * made on the server lasts beyond it.
 */
package com.alverio.meyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpCookie;

/** Account jobs: register, forgotten password, Facebook, terms, personal details, logout. */
public class AccountJobsTest extends AppTestBase {

    /** Launch to the login screen's front (REGISTER, LOGIN, Facebook, terms). */
    private void openLogin() {
        phone.launch().settle();
        phone.tap("flick_intro_letsgo_button");
        // The screen dump is the assertion message, so a failure shows where the app actually
        // ended.
        assertTrue(screen(), phone.top() instanceof LoginActivity);
    }

    /** From the login screen's front: log in with these credentials. */
    private void logInAs(String email, String password) {
        phone.tap("login_front_button");
        phone.type("login_email_et", email);
        phone.type("login_password_et", password);
        // The button on the form's back side submits the credentials; callers check where the app
        // ends up.
        phone.tap("login_back_button");
    }

    /** From MainActivity: menu, settings, one settings row. */
    private void openSetting(String row) {
        phone.tap("flick_menu_iv");
        phone.tap("slide_menu_settings_layout");
        phone.tap(row);
    }

    /** From MainActivity: settings, profile visibility, LOGOUT, OK. */
    private void logOut() {
        openSetting("lay_profile_visibility");
        phone.tap("logout");
        // dialog_ok_button confirms the logout question.
        phone.tap("dialog_ok_button");
        assertTrue(screen(), phone.top() instanceof LoginActivity);
    }

    /**
     * REGISTER, a woman, a photo picked in the gallery (or none); the sign-up form filled
     * with valid values and these two.
     */
    private SignUpActivity fillSignUp(boolean photo, String userName, String email) {
        openLogin();
        phone.tap("login_register_button");
        phone.tap("photo_gender_2");
        if (photo) {
            phone.tap("photo_choose_button");
            // The gallery pick must leave the preview visible before going on; otherwise the later
            // picture checks would test a sign-up without a photo.
            assertEquals(View.VISIBLE, phone.gallery().find("photo_preview_iv").getVisibility());
        }
        phone.tap("photo_next_button");
        phone.type("signup_username_et", userName);
        phone.type("signup_email_et", email);
        phone.tap("signup_dob_tv");
        // button1 is the positive button of the platform picker dialog and accepts its preset
        // value; the registration test shows that this yields 01 Jan 1956.
        phone.tap("button1");
        fillPasswordToReferral();
        return (SignUpActivity) phone.top();
    }

    /** The sign-up form's fields below the date of birth, filled with valid values. */
    private void fillPasswordToReferral() {
        phone.type("signup_password_et", "secret456");
        phone.pick("signup_religion_spinner", 1);
        phone.tap("signup_height_et");
        phone.tap("button1");
        phone.tap("signup_town_tv");
        phone.pick("country_listview", 0);
        phone.pick("signup_howyouheard_spinner", 1);
    }

    private static void assertTick(ImageView tick, int drawable) {
        assertEquals(View.VISIBLE, tick.getVisibility());
        // Compares the resource the drawable was created from, so the green tick and the cross are
        // told apart by id rather than by pixels.
        assertEquals(drawable, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void registrationLogsTheNewMemberInAndTheAccountTakesALaterLogin() {
        SignUpActivity signUp = fillSignUp(true, "newbie", "newbie@example.com");
        assertShows("signup_dob_tv: 01 Jan 1956");
        phone.tap("signup_getstart_button");
        // Both ticks are green because neither the user name nor the email belongs to a seeded
        // member.
        assertTick(signUp.usernameTickIv, R.drawable.simple_tick_green);
        assertTick(signUp.emailTickIv, R.drawable.simple_tick_green);
        assertTrue(screen(), phone.top() instanceof MainActivity);
        phone.tap("flick_menu_iv");
        assertShows("slide_menu_username_tv: newbie");
        phone.back();

        logOut();
        // Logging in again with the new credentials shows the account was stored on the server,
        // not just kept in the session.
        logInAs("newbie@example.com", "secret456");
        assertTrue(screen(), phone.top() instanceof MainActivity);
        // The stored profile has the uploaded photo, not the placeholder.
        assertTrue(Utility.userPicturesMap.toString(), Utility.userPicturesMap.get("Picture1").endsWith("_1.jpg"));
    }

    @Test
    public void takenUserNameOrEmailIsCrossedAndRefused() {
        SignUpActivity signUp = fillSignUp(false, "aisha", "newbie@example.com");
        phone.tap("signup_getstart_button");
        // The user name is taken by a seeded member, so its tick turns to a cross while the fresh
        // email stays green and the app stays on the form.
        assertTick(signUp.usernameTickIv, R.drawable.cross_profile);
        assertTick(signUp.emailTickIv, R.drawable.simple_tick_green);
        assertShows("The user name or email address may already be in use.");
        phone.tap("dialog_ok_button");

        phone.type("signup_username_et", "newbie");
        // An email that differs from a seeded one only in letter case is still refused, so the
        // check ignores case.
        phone.type("signup_email_et", "PRIYA@example.com");
        phone.tap("signup_getstart_button");
        assertTick(signUp.usernameTickIv, R.drawable.simple_tick_green);
        assertTick(signUp.emailTickIv, R.drawable.cross_profile);
        assertShows("The user name or email address may already be in use.");
        assertTrue(screen(), phone.top() instanceof SignUpActivity);
    }

    @Test
    public void forgottenPasswordAsksTheServerAndShowsItsAnswer() {
        openLogin();
        phone.tap("login_front_button");
        phone.tap("login_forgot_pswd_tv");
        phone.type("login_forgot_email_et", "nobody@example.com");
        phone.tap("login_forgot_retrive_button");
        // An unknown address gets the server's not-found reply in the message view.
        assertShows("dialog_message_tv: The member or email address could not be found.");
        phone.tap("dialog_ok_button");

        // EMAIL is the seeded member, so the same form now gets the success reply.
        phone.type("login_forgot_email_et", EMAIL);
        phone.tap("login_forgot_retrive_button");
        assertShows("dialog_message_tv: An email with instructions to reset your password has been sent to you.");
    }

    @Test
    public void firstFacebookLoginPrefillsSignUpAndTheLinkedAccountTakesALaterOne() {
        // The Facebook identity is stubs/java/com/facebook/me.json; no account is linked to it yet.
        openLogin();
        // With no account linked to the Facebook identity, login goes to sign-up with the name,
        // email and birth date filled in from it.
        phone.tap("login_fb_button");
        assertTrue(screen(), phone.top() instanceof SignUpActivity);
        assertShows("signup_username_et: Leila H");
        assertShows("signup_email_et: leila.haddad@example.com");
        assertShows("signup_dob_tv: 18 Apr 1992");
        // Only the fields below the date of birth are left to fill.
        fillPasswordToReferral();
        phone.tap("signup_getstart_button");
        assertTrue(screen(), phone.top() instanceof MainActivity);

        logOut();
        // The second Facebook login goes straight to MainActivity, since the identity is now
        // linked.
        phone.tap("login_fb_button");
        assertTrue(screen(), phone.top() instanceof MainActivity);
        // The profile held in Utility's statics carries the Facebook data, with the birth date in
        // year-month-day form.
        assertEquals("leila.haddad@example.com", Utility.userProfileMap.get("Email"));
        assertEquals("1992-04-18", Utility.userProfileMap.get("DOB"));
    }

    @Test
    public void termsOpenFromLoginAndBackReturns() {
        openLogin();
        phone.tap("login_terms_tv");
        assertTrue(screen(), phone.top() instanceof TandCActivity);
        assertShows("terms_title_tv: TERMS & CONDITIONS");
        phone.back();
        assertTrue(screen(), phone.top() instanceof LoginActivity);
        assertShows("login_front_button: LOGIN");
    }

    @Test
    public void personalDetailsChangeEmailAndPasswordForTheNextLogin() {
        logIn();
        openSetting("lay_personal_details");
        assertShows("txt_current_email_value: " + EMAIL);
        phone.tap("txt_new_email_value");
        phone.type("eTxt_new_email_value", "aisha.k@example.com");
        phone.type("eTxt_confirm_email_value", "aisha.k@example.com");
        // waitFor(2500) gives the save time to finish and return to MainActivity before the next
        // tap.
        phone.tap("save").waitFor(2500);
        assertTrue(screen(), phone.top() instanceof MainActivity);

        phone.tap("lay_personal_details");
        // The current email now reads the new address.
        assertShows("txt_current_email_value: aisha.k@example.com");
        phone.tap("txt_new_pwd_value");
        phone.type("etxt_current_pwd_value", "wrong-password");
        phone.type("etxt_new_pwd_value", "newpass789");
        phone.type("etxt_confirm_pwd_value", "newpass789");
        phone.tap("save");
        // A wrong current password is refused, and the form stays open for a retry with the right
        // one.
        assertShows("dialog_title_tv: Password could not be changed.");
        phone.tap("dialog_ok_button");
        phone.type("etxt_current_pwd_value", PASSWORD);
        phone.tap("save").waitFor(2500);
        assertTrue(screen(), phone.top() instanceof MainActivity);

        logOut();
        logInAs("aisha.k@example.com", PASSWORD);
        // The old password no longer works for the new address, and the new one does.
        assertShows("The email address or password is incorrect.");
        phone.tap("dialog_ok_button");
        phone.type("login_password_et", "newpass789");
        phone.tap("login_back_button");
        assertTrue(screen(), phone.top() instanceof MainActivity);
    }

    @Test
    public void logoutReturnsToLoginForGoodAndEndsTheSession() throws Exception {
        logIn();
        // Keeps the session cookie from before the logout so it can be replayed afterwards.
        HttpCookie session = RestClient.cookieStore;
        logOut();
        assertShows("login_register_button: REGISTER");

        // After a process restart the app still opens on login, so the logout is stored and not
        // only held in statics.
        restartProcess();
        phone.launch().settle();
        assertTrue(screen(), phone.top() instanceof LoginActivity);

        // Restoring the old cookie and asking for the profile checks that the server ended that
        // session: the reply's StatusCode must be 901.
        RestClient.cookieStore = session;
        String reply = new RestClient(phone.top()).getOwnProfileDetail();
        assertEquals(901, new JSONObject(reply).getInt("StatusCode"));
    }

    @Test
    public void registrationWhosePhotoIsNotStoredSendsNoPictureName() {
        fillSignUp(true, "newbie", "newbie@example.com");
        // The picture store cannot be reached.
        String endpoint = System.getProperty("s3.endpoint");
        // Points picture uploads at a local port where nothing serves them, so the upload fails.
        System.setProperty("s3.endpoint", "http://127.0.0.1:9/");
        try {
            phone.tap("signup_getstart_button");
        } finally {
            // The property is restored or cleared either way, so later tests in the same JVM see
            // the endpoint as it was.
            if (endpoint == null) System.clearProperty("s3.endpoint");
            else System.setProperty("s3.endpoint", endpoint);
        }
        assertTrue(screen(), phone.top() instanceof MainActivity);
        String profile = new RestClient(phone.top()).getOwnProfileDetail();
        // The profile must not name a picture that never reached the store; the suffix is the one
        // the stored photo gets in the first registration test.
        assertFalse(profile, profile.contains("_1.jpg"));
    }
}
