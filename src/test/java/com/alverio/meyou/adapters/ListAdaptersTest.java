/*
 * Unit-tests three list adapters directly on a bare Robolectric activity with no backend. It
 * covers row recycling in the conversation and shortlist adapters and the result counts of the
 * occupation filter. Asynchronous work, image loading and filtering, is awaited by settleUntil,
 * which alternates running the main looper with real sleeps.
 */
package com.alverio.meyou.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.alverio.meyou.R;
import com.alverio.meyou.utils.Person;
import com.alverio.meyou.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** The list rows that the inbox, the shortlist and the occupation search recycle and filter. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    /**
     * A plain Activity built through setup gives the adapters a context, and parent gives them a
     * container to inflate rows against.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    /**
     * Polls up to 100 times, idling the main looper and then sleeping 50 ms, so it waits about
     * five seconds at most. It stops early once done is true. It always idles once more, so
     * callbacks posted during the last sleep still run. It never fails on timeout; the caller's
     * assertion does.
     */
    private static void settleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a conversation row with fixed fields; only the user id and the picture differ between
     * rows.
     */
    private static HashMap<String, String> conversation(String userId, String picture) {
        HashMap<String, String> row = new HashMap<>();
        row.put("UserId", userId);
        row.put("Picture", picture);
        row.put("UserName", "member " + userId);
        row.put("IsViewed", "true");
        row.put("BeginingText", "hello");
        row.put("DateSent", "2026-01-02T10:00:00");
        row.put("CanIMessage", "true");
        return row;
    }

    @Test
    public void recycledConversationRowShowsOnlyItsOwnPicture() throws Exception {
        new Utility(activity).initImageLoader();
        ConvListAdapter adapter = new ConvListAdapter(activity, new ArrayList<>(Arrays.asList(
                conversation("105", "drawable://" + R.drawable.gb),
                conversation("107", "drawable://0"))));
        View row = adapter.getView(0, null, parent);
        ImageView picture = row.findViewById(R.id.conv_list_image_iv);
        // Waits until the first row's picture has been decoded into a bitmap.
        settleUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);

        // The second member's picture cannot be loaded: the reused row must not keep the first one's.
        adapter.getView(1, row, parent);
        // The half-second sleep plus a settle whose condition is never true runs all 100 rounds.
        // This lets any late load of the first picture land, so a stale image would be caught by
        // the check.
        Thread.sleep(500);
        settleUntil(() -> false);
        assertEquals(R.drawable.noprofileload, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recycledShortlistRowShowsTheRatingOfItsOwnPerson() {
        Person rated = new Person();
        rated.personRating = "4";
        Person unrated = new Person();
        // The string "null" stands for a missing rating: the recycled row must show 0 stars rather
        // than keep the earlier 4.
        unrated.personRating = "null";
        Person viewer = new Person();
        // With showRatingBar false, the bar must be hidden even in a recycled row.
        viewer.showRatingBar = false;
        PersonAdapter adapter = new PersonAdapter(activity, new ArrayList<>(Arrays.asList(rated, unrated, viewer)));
        // CURRENT_FRAGMENT is static. It is set to ShortList for these rows and cleared in finally
        // so later tests start with an empty value.
        Utility.CURRENT_FRAGMENT = "ShortList";
        try {
            View row = adapter.getView(0, null, parent);
            RatingBar stars = row.findViewById(R.id.shortlist_ratingbar);
            assertEquals(4f, stars.getRating(), 0f);
            adapter.getView(1, row, parent);
            assertEquals(0f, stars.getRating(), 0f);
            adapter.getView(2, row, parent);
            assertEquals(View.GONE, stars.getVisibility());
        } finally {
            Utility.CURRENT_FRAGMENT = "";
        }
    }

    @Test
    public void occupationFilterReportsTheMatchesOfEachSearch() throws Exception {
        HashMap<String, String> jobs = new HashMap<>();
        jobs.put("1", "Teacher");
        jobs.put("2", "Technician");
        jobs.put("3", "Banker");
        OccupationAdapter adapter = new OccupationAdapter(activity, jobs);
        assertEquals(0, filteredCount(adapter, "zz"));
        // "te" matches both Teacher and Technician despite the capital T, and getCount then
        // reports the last filter's two results.
        assertEquals(2, filteredCount(adapter, "te"));
        assertEquals(2, adapter.getCount());
        assertEquals(1, filteredCount(adapter, "ban"));
    }

    private static int filteredCount(OccupationAdapter adapter, String text) throws InterruptedException {
        // Starting at -1 lets settleUntil tell when the listener has reported a count, which may
        // be 0.
        int[] count = {-1};
        Filter.FilterListener done = n -> count[0] = n;
        adapter.getFilter().filter(text, done);
        settleUntil(() -> count[0] >= 0);
        return count[0];
    }
}
