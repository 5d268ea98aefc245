/*
 * Robolectric tests of browsing other members against the stub server, whose seed data decides
 * every expected order: grid paging and the search filter, profiles, likes, ratings, blocking and
 * the premium-only viewer list. When a job involves two members, logInOnOwnPhone switches to a
 * clean install for the other one. restartProcess followed by a fresh launch checks what survives
 * a restart. The grid is read back through gridTowns, and server settings such as page size and
 * premium are set before the step they should affect.
 */
package com.alverio.meyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Members: browse and page the grid, search, a member's profile, like, rate and block, my likes,
 * who viewed me and shortlists. Seeded data: stubs/server/stubserver/data/members.json.
 */
public class MemberJobsTest extends AppTestBase {

    /** The grid's towns, top to bottom (the grid shows no names). */
    private List<String> gridTowns() {
        List<String> towns = new ArrayList<>();
        // Each dump line reads "id: text"; only distance rows are kept, in screen order, which is
        // top to bottom.
        for (String line : screen().split("\n")) {
            if (line.startsWith("user_grid_tv_distance: ")) {
                towns.add(line.substring("user_grid_tv_distance: ".length()));
            }
        }
        return towns;
    }

    private void openMenu(String row) {
        phone.tap("flick_menu_iv");
        phone.tap(row);
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp-xhdpi")
    public void gridLoadsTheNextPageAtItsEndAndTheFooterOpensSearch() {
        // A page of three leaves the fourth member for page 2, and the short screen from the
        // Config keeps the grid from showing everything at once.
        server.setSearchPageSize(3);
        logIn();
        // Newest members first: daniel, imran, harpreet; arjun (London) is on page 2.
        assertEquals(Arrays.asList("New York", "Leicester", "Birmingham"), gridTowns());
        // The footer's search button appears only once the last page has been reached.
        assertFalse(screen(), screen().contains("EDIT SEARCH"));

        // Scrolling to the end loads the next page.
        phone.scroll("frg_home_recycler_view");
        assertTrue(screen(), gridTowns().contains("London"));
        // A second scroll reaches the footer now that no page is left.
        phone.scroll("frg_home_recycler_view");
        phone.tap("footer_view_btn_edit_search");
        assertShows("save: SEARCH");
        assertShows("-: DIET");
    }

    @Test
    public void searchShowsOnlyMembersInsideTheFilterAndKeepsItForTheNextStart() {
        logIn();
        // Four members are shown before any filter is set.
        assertEquals(4, gridTowns().size());
        phone.tap("footer_view_btn_edit_search");
        // The spinner indexes pick the entries that the following assertions name.
        phone.pick("basic_search_spinner_diet", 2);
        phone.pick("basic_search_spinner_sort_by", 3);
        assertShows("textView1: Non-vegetarian");
        assertShows("textView1: Oldest first");
        phone.tap("save");
        // Non-vegetarian men, oldest first: harpreet (Birmingham), arjun (London).
        assertEquals(Arrays.asList("Birmingham", "London"), gridTowns());

        // The filter is stored and not only held in statics, since it still applies after a
        // restart.
        restartProcess();
        phone.launch().settle();
        assertEquals(Arrays.asList("Birmingham", "London"), gridTowns());
        phone.tap("footer_view_btn_edit_search");
        assertShows("textView1: Non-vegetarian");
        // Adding a religion filter narrows the list to one member.
        phone.tap("religion_item_tv2");
        phone.tap("save");
        assertEquals(Arrays.asList("London"), gridTowns());
    }

    @Test
    public void profileShowsTheMembersDetailsAndPicturesAndTheySeeTheView() {
        // Premium is switched on for the seeded member before the other member's visit, so that
        // member can open the list of viewers later.
        server.setPremium(EMAIL, true);
        logInOnOwnPhone("daniel@example.com");
        // Women, newest first: priya, sara, simran, aisha.
        phone.pick("frg_home_recycler_view", 3);
        assertTrue(screen(), phone.top() instanceof ProfileActivity);
        assertShows("profile_username_tv: aisha");
        assertShows("I Muslim I United Kingdom");
        assertShows("profile_personality_tv: Pharmacist who loves hiking");
        assertShows("profile_religion_tv: Muslim");
        // Two pages in the picture pager mean both stored pictures are loaded.
        assertEquals(2, ((ViewPager) phone.find("profile_pic_view_pager")).getAdapter().getCount());

        logInOnOwnPhone(EMAIL);
        openMenu("slide_menu_viewed_layout");
        // The newest visit is listed above an older seeded one.
        assertTrue(screen(), screen().indexOf("tv_person_name: daniel") < screen().indexOf("tv_person_name: arjun"));
    }

    @Test
    public void likeFromTheProfileReachesTheirReceivedLikesAndLikingBackMakesAMatch() {
        logIn();
        // Newest members first: daniel, imran, harpreet, arjun.
        phone.pick("frg_home_recycler_view", 2);
        assertShows("profile_username_tv: harpreet");
        phone.tap("profile_wave_iv");
        assertShows("dialog_title_tv: SEND A LIKE");
        phone.tap("dialog_ok_button");

        logInOnOwnPhone("harpreet@example.com");
        openMenu("slide_menu_wave_layout");
        assertShows("wave_list_item_uname_tv: aisha");
        // The like is unanswered, so it also appears under unmatched.
        phone.tap("waves_unmatched_button");
        assertShows("wave_list_item_uname_tv: aisha");

        phone.back();
        phone.pick("frg_home_recycler_view", 3);
        assertShows("profile_username_tv: aisha");
        phone.tap("profile_wave_iv");
        // Liking back from the other side makes the pair a match, which is listed under the
        // shortlist's matches tab.
        phone.tap("dialog_ok_button");
        phone.back();
        openMenu("slide_menu_shortlist_layout");
        phone.tap("btn_matches");
        assertShows("tv_person_name: aisha");
    }

    @Test
    public void ratingIsKeptAndABlockedMemberLeavesTheGrid() {
        logIn();
        phone.pick("frg_home_recycler_view", 1);
        assertShows("profile_username_tv: imran");
        // The rating container opens the rating picker, and picking 4 stars must show at once on
        // the profile.
        phone.tap("profile_rb_container");
        phone.pick("flick_rate_rb", 4);
        assertEquals(4f, ((RatingBar) phone.find("profile_ratingbar")).getRating(), 0f);
        phone.back();
        // Reopening the profile shows the same rating, loaded again rather than kept from the old
        // screen.
        phone.pick("frg_home_recycler_view", 1);
        assertEquals(4f, ((RatingBar) phone.find("profile_ratingbar")).getRating(), 0f);

        phone.tap("profile_block_iv");
        // Confirming without a reason is refused: the prompt appears and the dialog stays open.
        phone.tap("block_dialog_ok_button");
        assertShows("Please select");
        assertTrue(screen(), phone.dialog() != null);
        phone.pick("block_reason_spinner", 2);
        phone.type("block_dialog_additional_message", "Rude messages");
        phone.tap("block_dialog_ok_button");
        assertTrue(screen(), phone.top() instanceof MainActivity);

        restartProcess();
        phone.launch().settle();
        // After a restart the blocked member's town is gone from the grid, and the others keep
        // their order.
        assertEquals(Arrays.asList("New York", "Birmingham", "London"), gridTowns());
    }

    @Test
    public void myLikesTabsShowSeededLikesAndLikingBackEndsUnmatched() {
        logIn();
        openMenu("slide_menu_wave_layout");
        assertShows("wave_list_item_uname_tv: imran");
        assertShows("wave_list_item_uname_tv: arjun");
        phone.tap("waves_sent_button");
        assertShows("wave_list_item_uname_tv: daniel");
        phone.tap("waves_unmatched_button");
        assertShows("wave_list_item_uname_tv: imran");
        assertFalse(screen(), screen().contains("wave_list_item_uname_tv: arjun"));

        phone.tap("waves_receive_button");
        // Newest first: imran's like is the first row.
        phone.tap("wave_list_item_wave_iv");
        // Confirming the like back leaves the unmatched tab empty, showing its prompt to start
        // swiping.
        phone.tap("dialog_ok_button");
        phone.tap("waves_unmatched_button");
        assertShows("waves_btn_start_swiping: START SWIPING");
        assertFalse(screen(), screen().contains("wave_list_item_uname_tv: imran"));
    }

    @Test
    public void whoViewedMeIsForPremiumAndItsListAndShortlistsOpenProfiles() {
        logIn();
        openMenu("slide_menu_viewed_layout");
        // Without premium the menu row leads to the upgrade screen; the two backs leave it and the
        // menu.
        assertTrue(screen(), phone.top() instanceof UpgradeActivity);
        phone.back();
        phone.back();

        // Premium switched on at the server takes effect the next time the list opens, without a
        // new login.
        server.setPremium(EMAIL, true);
        openMenu("slide_menu_viewed_layout");
        assertShows("tv_person_name: harpreet");
        assertShows("tv_person_name: imran");
        phone.pick("list_who_viewed_me", 0);
        assertShows("profile_username_tv: arjun");
        phone.back();

        openMenu("slide_menu_shortlist_layout");
        assertShows("tv_person_name: daniel");
        phone.pick("list_shortlist", 0);
        // A shortlist row opens the rating card first, which leads on to the profile.
        assertShows("flick_rate_name_tv: arjun");
        phone.tap("flick_rate_view_profile_button");
        assertShows("profile_username_tv: arjun");
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp-xhdpi")
    public void gridEndingOnAnEmptyPageKeepsItsRowsInStep() {
        // Pages of 4: page 2 comes back empty, and the loading footer gives way to the end footer.
        server.setSearchPageSize(4);
        logIn();
        phone.scroll("frg_home_recycler_view");
        // The end footer takes the loading footer's place once the empty page arrives.
        assertShows("footer_view_btn_edit_search: EDIT SEARCH");
        // Each change of the rows was told to the grid, so its layout never found them out of step.
        assertEquals(0, ShadowLog.getLogsForTag("WrapContentLayoutMgr").size());
    }

    @Test
    public void shortlistRateLaterLeavesTheMenuSwipeable() {
        logIn();
        openMenu("slide_menu_shortlist_layout");
        phone.pick("list_shortlist", 0);
        // After choosing to rate later, the drag that follows must still open the slide menu.
        phone.tap("flick_rate_latr_button");
        swipeRight();
        assertShows("slide_menu_username_tv: aisha");
    }

    /** A finger dragged from the screen's left edge to its middle. */
    private void swipeRight() {
        // The events go to the decor view, so the activity's whole view tree, slide menu included,
        // sees the drag.
        View root = phone.top().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // The drag starts at x=5 on the left edge; ten moves of 30 px, 16 ms apart, reach x=305 at
        // y=300, and the release comes 176 ms after the press.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 5 + i * 30, 300, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 305, 300, 0));
        phone.settle();
    }
}
