/*
 * Covers the start-up path: first launch with intro and login, login itself and its error
 * messages, the runtime permission request on the splash screen, the start-up banner, and
 * relaunching after login. Each test starts from launch or logIn and checks the top activity and
 * the visible texts through the shared helpers.
 */
package com.alverio.meyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.alverio.meyou.utils.UserDataRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The first jobs from the start: launch, log in, launch again while logged in. */
public class StartJobsTest extends AppTestBase {

    @Test
    public void firstLaunchFillsLookupsAndShowsIntroThenLogin() {
        phone.launch().settle();
        assertTrue(screen(), phone.top() instanceof IntroActivity);
        // The gender lookup is filled during the first launch, before any login, so the map
        // already holds Female.
        assertTrue(com.alverio.meyou.utils.Utility.genderMap.containsValue("Female"));
        phone.tap("flick_intro_letsgo_button");
        assertTrue(screen(), phone.top() instanceof LoginActivity);
        assertShows("login_front_button: LOGIN");
    }

    @Test
    public void loginOpensMemberGridAndMenuWithOwnName() {
        logIn();
        // Members come from the search call: the seeded men, with their towns.
        assertShows("user_grid_tv_distance: London");
        // An empty religion appears as an empty label text.
        assertShows("user_grid_tv_religion: ");
        phone.tap("flick_menu_iv");
        assertShows("slide_menu_username_tv: aisha");
        assertNotNull(((ImageView) phone.find("slide_menu_pic_iv")).getDrawable());
        // The stored picture list keeps the whole list, not only the main picture.
        assertTrue(new UserDataRepository(phone.top()).getPrfileImages().startsWith("["));
    }

    @Test
    public void bannerShowsOnEveryThirdStartAndCloses() {
        // isBannerShown is static, so it is cleared before each start; otherwise a value left over
        // from earlier would decide whether the banner shows.
        MainActivity.isBannerShown = false;
        logIn();
        assertShows("main_banner_close_button: CLOSE");
        assertNotNull(((ImageView) phone.find("main_banner_img")).getDrawable());
        phone.tap("main_banner_close_button");
        assertTrue(screen(), !screen().contains("main_banner_close_button"));

        // After the banner on the first start, the second and third starts must show no CLOSE
        // button.
        for (int start = 1; start <= 2; start++) {
            MainActivity.isBannerShown = false;
            restartProcess();
            phone.launch().settle();
            assertTrue(screen(), phone.top() instanceof MainActivity && !screen().contains("CLOSE"));
        }
    }

    @Test
    public void wrongPasswordShowsServerErrorAndEmptyEmailTheAppsOwn() {
        phone.launch().settle();
        phone.tap("flick_intro_letsgo_button");
        phone.tap("login_front_button");
        // Submitting with an empty email is refused by the app's own dialog, which must be
        // dismissed before typing.
        phone.tap("login_back_button");
        assertShows("Please enter a valid email address.");
        phone.tap("dialog_ok_button");

        phone.type("login_email_et", EMAIL);
        phone.type("login_password_et", "wrong-password");
        phone.tap("login_back_button");
        assertTrue(screen(), phone.top() instanceof LoginActivity);
        // A wrong password keeps login on top and shows the message text from the server reply.
        assertShows("The email address or password is incorrect.");
    }

    @Test
    public void deniedStoragePermissionIsAskedAgainThenStartupGoesOn() {
        // Both permissions are denied up front, so splash must request exactly this pair, in this
        // order.
        String[] asked = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        phone.launch().settle();
        SplashActivity splash = (SplashActivity) phone.top();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(asked), Arrays.asList(request.requestedPermissions));

        int denied = PackageManager.PERMISSION_DENIED;
        // The result is delivered by hand, because Robolectric records the request but does not
        // answer it.
        splash.onRequestPermissionsResult(request.requestCode, asked, new int[] {denied, denied});
        phone.settle();
        assertShows("ALLOW");
        // button1 is the platform dialog's positive button. Tapping it must issue a new request
        // while splash stays on top.
        phone.tap("button1");
        assertNotSame(request, shadowOf(splash).getLastRequestedPermission());
        assertTrue(screen(), phone.top() instanceof SplashActivity);

        // Once the permissions are granted and reported, start-up continues to the intro screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int granted = PackageManager.PERMISSION_GRANTED;
        splash.onRequestPermissionsResult(request.requestCode, asked, new int[] {granted, granted});
        phone.settle();
        assertTrue(screen(), phone.top() instanceof IntroActivity);
    }

    @Test
    public void launchAfterLoginGoesStraightToMain() {
        logIn();
        // The session must survive restartProcess, so the relaunch goes straight to main and its
        // member grid.
        restartProcess();
        phone.launch().settle();
        assertTrue(screen(), phone.top() instanceof MainActivity);
        assertShows("user_grid_tv_distance: London");
    }
}
