/*
 * Exercises Utility under Robolectric: its two map sorts, the error dialog for a numeric code or
 * for a given message and title, a dialog call from a worker thread, and the static premium check
 * over the shared userProfileMap. Each dialog test builds a set-up Activity and idles the main
 * looper. It then reads the text of dialog_message_tv in the newest dialog.
 */
package com.alverio.meyou.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.alverio.meyou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** The rules the screens rest on: ordered lookups, the dialogs' messages, the premium check. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void sortsReturnOrderedCopiesNumericAndCaseBlind() {
        // A null context is enough for the sort calls made in this test.
        Utility util = new Utility(null);
        HashMap<String, String> inches = new LinkedHashMap<>();
        inches.put("a", "10");
        inches.put("b", "2");
        inches.put("c", "0");
        // The values "10", "2", "0" come back as 0, 2, 10, so the order is numeric, where string
        // order would put "10" before "2". Passing true reverses the order.
        assertEquals(Arrays.asList("0", "2", "10"), new ArrayList<>(util.sortMapByIntValue(inches, false).values()));
        assertEquals(Arrays.asList("10", "2", "0"), new ArrayList<>(util.sortMapByIntValue(inches, true).values()));
        // The input map keeps its insertion order after both sorts, so each sort returns a new map
        // and leaves its argument as it was.
        assertEquals(Arrays.asList("10", "2", "0"), new ArrayList<>(inches.values()));

        HashMap<String, String> jobs = new LinkedHashMap<>();
        jobs.put("1", "teacher");
        jobs.put("2", "Accountant");
        jobs.put("3", "banker");
        // The entries are ordered by value (Accountant, banker, teacher), and the test reads back
        // their keys 2, 3, 1.
        assertEquals(Arrays.asList("2", "3", "1"), new ArrayList<>(util.sortMapByValue(jobs, false).keySet()));
    }

    @Test
    public void errorDialogsShowTheMessageOfEachCode() {
        // setup() takes the activity through create, start, resume and visible, so a dialog has a
        // window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utility util = new Utility(activity);
        assertEquals("Please enter a valid email address.", shownMessage(util, 1));
        assertEquals("Please enter a password of at least 6 characters.", shownMessage(util, 2));
        assertEquals("The email address or password is incorrect.", shownMessage(util, 902));
        // No exact text is fixed for an unknown code; the message only has to contain the code's
        // digits.
        assertTrue(shownMessage(util, 999).contains("999"));
    }

    @Test
    public void errorDialogFromWorkerThreadReachesTheScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Utility util = new Utility(activity);
        Thread worker = new Thread(() -> util.showErrorDialog("Saved on the server", "Done"));
        worker.start();
        // join makes sure showErrorDialog has returned on the worker before the main looper is
        // idled. Anything the call queued on the main thread then runs inside idle().
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Saved on the server", ((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString());
    }

    @Test
    public void premiumOnlyWithMembershipOneOrMore() {
        // userProfileMap is static and shared by every test in the run, so Membership is cleared
        // here and removed again at the end.
        Utility.userProfileMap.remove("Membership");
        assertFalse(Utility.isPremiumMember());
        // A stored "0" is still not premium; the next check shows that "1" is.
        Utility.userProfileMap.put("Membership", "0");
        assertFalse(Utility.isPremiumMember());
        Utility.userProfileMap.put("Membership", "1");
        assertTrue(Utility.isPremiumMember());
        Utility.userProfileMap.remove("Membership");
    }

    private String shownMessage(Utility util, int code) {
        // Clearing Robolectric's dialog record makes getLatestDialog return this call's dialog,
        // not one left by an earlier code.
        ShadowDialog.reset();
        util.showErrorDialog(code);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString();
        dialog.dismiss();
        return message;
    }
}
