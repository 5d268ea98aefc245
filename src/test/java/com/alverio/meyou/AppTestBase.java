package com.alverio.meyou;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alverio.meyou.utils.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import phone.Audio;
import phone.Phone;
import stubserver.BackendServer;

/**
 * Runs the app as the phone does (phone.Phone) against the backend replacement on server_url's
 * port. App statics outlive a test in Robolectric, so each test starts as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Audio.Recorder.class, Audio.Player.class})
public abstract class AppTestBase {

    /** A seeded member of stubs/server/stubserver/data/members.json. */
    protected static final String EMAIL = "aisha@example.com";
    protected static final String PASSWORD = "secret123";

    protected BackendServer server;
    protected Phone phone;

    @Before
    public void startPhone() throws Exception {
        RestClient.cookieStore = null;
        // The promotional banner (StartJobsTest's job) stays out of the other jobs' way, whatever their order.
        MainActivity.isBannerShown = true;
        server = BackendServer.start(18080);
        phone = new Phone().grantManifestPermissions();
    }

    @After
    public void stopPhone() {
        phone.close();
        server.stop();
        RestClient.cookieStore = null;
    }

    /** The screen as text (activity, open dialog, shown texts). */
    protected String screen() {
        return phone.screen();
    }

    protected void assertShows(String text) {
        assertTrue("expected \"" + text + "\" on\n" + screen(), screen().contains(text));
    }

    /** First start, intro, login with the seeded member: ends on MainActivity. */
    protected void logIn() {
        logIn(EMAIL);
    }

    private void logIn(String email) {
        phone.launch().settle();
        phone.tap("flick_intro_letsgo_button");
        phone.tap("login_front_button");
        phone.type("login_email_et", email);
        phone.type("login_password_et", PASSWORD);
        phone.tap("login_back_button");
        assertTrue(screen(), phone.top() instanceof MainActivity);
    }

    /** The member's own phone: a fresh install on which they log in. */
    protected void logInOnOwnPhone(String email) {
        restartProcess();
        Context app = RuntimeEnvironment.getApplication();
        String[] files = new File(app.getApplicationInfo().dataDir, "shared_prefs").list();
        for (String file : files == null ? new String[0] : files) {
            app.getSharedPreferences(file.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        logIn(email);
    }

    /** A process restart: the app's statics are gone, its stored preferences stay. */
    protected void restartProcess() {
        phone.close();
        RestClient.cookieStore = null;
        phone = new Phone();
    }
}
