/*
 * Drives the membership and upgrade screens through the phone helper. The logged-in member reads
 * as Free until server.setPremium grants premium, and the payment path ends on the failure screen
 * with the stored Membership still 0. The helpers reach each screen by tapping menu ids in a fixed
 * order and check which activity is on top, so a changed id fails at the step that broke.
 * Connectivity is switched through the Robolectric shadow of the application's
 * ConnectivityManager, and each test calls logIn before it navigates.
 */
package com.alverio.meyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alverio.meyou.fragments.WhoViewedMeFragment;
import com.alverio.meyou.utils.RestClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Membership and upgrade: free until test code makes the member premium; payment is never taken. */
public class MembershipJobsTest extends AppTestBase {

    /**
     * Menu, settings, then membership: each tap needs the screen opened by the one before it, and
     * the final check stops the test with the screen dump if the path changed.
     */
    private void openMembership() {
        phone.tap("flick_menu_iv");
        phone.tap("slide_menu_settings_layout");
        phone.tap("lay_membership");
        assertTrue(screen(), phone.top() instanceof MembershipActivity);
    }

    private int storedMembership() throws Exception {
        // Reads the member straight from the backend through RestClient rather than from the
        // screen, so a test can check what is stored. It throws if the reply lacks Data or
        // Membership.
        return new JSONObject(new RestClient(phone.top()).getOwnProfileDetail()).getJSONObject("Data").getInt("Membership");
    }

    /** Upgrade from the locked "who viewed me" row, to the billing options. */
    private void openBillingOptions() {
        phone.tap("flick_menu_iv");
        phone.tap("slide_menu_viewed_layout");
        assertTrue(screen(), phone.top() instanceof UpgradeActivity);
        phone.tap("btn_upgrade_now");
        assertTrue(screen(), phone.top() instanceof BillingOptionActivity);
    }

    @Test
    public void membershipIsFreeAndPremiumOnlyWhenTestCodeGrantsIt() {
        logIn();
        openMembership();
        assertShows("membership_type: Free");
        phone.back();
        phone.tap("flick_menu_iv");
        // find rather than tap: it only proves the upgrade row exists in a free member's menu, and
        // it throws when the row is absent.
        phone.find("slide_menu_upgrade_layout");
        phone.tap("slide_menu_viewed_layout");
        assertTrue(screen(), phone.top() instanceof UpgradeActivity);
        phone.back();
        phone.back();

        // Premium is changed on the server only. The reopened menu must then hide the upgrade row,
        // and the viewed row must open the who-viewed-me fragment inside MainActivity instead of
        // UpgradeActivity.
        server.setPremium(EMAIL, true);
        phone.tap("flick_menu_iv");
        assertFalse(screen(), phone.top().findViewById(R.id.slide_menu_upgrade_layout).isShown());
        phone.tap("slide_menu_viewed_layout");
        assertTrue(screen(), phone.top() instanceof MainActivity);
        assertTrue(phone.top().getFragmentManager().findFragmentById(R.id.fragments_container_root_layout)
                instanceof WhoViewedMeFragment);
        openMembership();
        assertShows("membership_type: Premium");
    }

    @Test
    public void upgradePaymentIsDeclinedAndTheMemberStaysFree() throws Exception {
        logIn();
        // The active network is kept so the same NetworkInfo can be put back after the offline
        // attempt below.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        openBillingOptions();
        assertShows("dynamic_payment_total_price_tv: PAYMENT OF £29.99");
        phone.type("edt_discount_code", "WELCOME10");
        phone.tap("btn_apply");
        assertShows("Success! Discount code has been applied");
        // Index 1 of the auto-renew choice; continuing needs a chosen plan, as the missing-plan
        // test shows.
        phone.pick("lay_auto_renew_payment", 1);
        phone.tap("btn_continue_payment");
        assertTrue(screen(), phone.top() instanceof PaymentActivity);

        phone.type("edt_fname", "Aisha");
        phone.type("edt_lname", "Khan");
        phone.type("edt_line1", "1 High Street");
        phone.type("edt_line2", "London");
        phone.type("edt_postcode", "E1 1AA");
        phone.pick("card_type_spinner", 1);
        phone.type("edt_card_number", "4111111111111111");
        // Typed digits are regrouped in fours with dashes by the card field.
        assertShows("edt_card_number: 4111-1111-1111-1111");
        phone.tap("edt_expirydate");
        // button1 is the dialog's positive button, which accepts the expiry date the picker shows.
        phone.tap("android:id/button1");
        phone.type("edt_cvn_number", "123");
        phone.tap("btn_continue_payment");
        assertShows("Please agree terms & conditions.");
        phone.tap("dialog_ok_button");
        phone.tap("txt_terms_cond");
        assertShows("terms_back_title_tv: PAYMENT");
        phone.back();
        // The image ticks the terms box; the text beside it only opens the terms screen, left with
        // back above.
        phone.tap("img_terms_cond");
        // Offline, continue must show a dialog without leaving the loading overlay visible. The
        // dialog is dismissed before the saved network is restored.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        phone.tap("btn_continue_payment");
        assertFalse(screen(), phone.top().findViewById(R.id.loading_iv).isShown());
        phone.tap("dialog_ok_button");
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        phone.tap("btn_continue_payment");

        // The failure screen appears and the backend still holds Membership 0, so a failed payment
        // records no upgrade; try again returns to the plans.
        assertTrue(screen(), phone.top() instanceof PaymentFailActivity);
        assertEquals(0, storedMembership());
        phone.tap("btn_try_again");
        assertTrue(screen(), phone.top() instanceof BillingOptionActivity);
    }

    @Test
    public void unknownOfferCodeAndMissingPlanAreRefused() {
        logIn();
        openBillingOptions();
        phone.type("edt_discount_code", "FREEPREMIUM");
        phone.tap("btn_apply");
        assertShows("txt_discount_validation: The offer code you entered is not valid");
        // With no plan picked, continue shows a dialog and BillingOptionActivity stays on top.
        phone.tap("btn_continue_payment");
        assertShows("Please select atleast one plan.");
        assertTrue(screen(), phone.top() instanceof BillingOptionActivity);
    }

    @Test
    public void membershipOpenedOfflineIsNotLeftLoading() {
        logIn();
        phone.tap("flick_menu_iv");
        phone.tap("slide_menu_settings_layout");
        // The network goes only after settings is open, so it is the membership screen's own load
        // that meets no network; its overlay must not stay shown.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        phone.tap("lay_membership");
        assertTrue(screen(), phone.top() instanceof MembershipActivity);
        assertFalse(screen(), phone.top().findViewById(R.id.loading_iv).isShown());
    }

    private static ConnectivityManager connectivity() {
        // Fetched fresh from the Robolectric application on each call; the shadow set on it
        // changes what the app sees as the active network.
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
