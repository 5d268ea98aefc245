/*
 * Shows the settings menu and sends each tapped row to its matching screen. onCreateView inflates
 * the layout, looks up six setting rows and two top-bar icons, and registers the fragment itself
 * as their click listener. onClick branches on the tapped view's id: the rows start separate
 * activities, three taps also log an analytics hit through Utility, and the icons either ask
 * MainActivity to load fragment 5 or toggle its sliding menu. onStart reports this screen to
 * FirebaseUtils each time it becomes visible.
 */
package com.alverio.meyou.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alverio.meyou.CountryPreferenceActivity;
import com.alverio.meyou.EmailSettingsActivity;
import com.alverio.meyou.MainActivity;
import com.alverio.meyou.MembershipActivity;
import com.alverio.meyou.NotificationPreferenceActivity;
import com.alverio.meyou.PersonalDetailsActivity;
import com.alverio.meyou.ProfileVisibilityActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.Utility;

public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view of the inflated layout, kept after onCreateView returns it.
     */
    View settingsView;
    RelativeLayout relCountryPref, relMembership, relProfileVisibility, relPersonalDetails, relNotification, relEmailPref;
    /**
     * Created in onCreateView, so onClick relies on it already being set.
     */
    Utility utils;

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        settingsView = inflator.inflate(R.layout.activity_setting_fragment, container, false);
        // Giving the root a click listener, even null, makes it clickable, so taps on empty areas
        // stop here instead of reaching views underneath.
        settingsView.setOnClickListener(null);
        utils = new Utility(getActivity());
        relCountryPref = (RelativeLayout) settingsView.findViewById(R.id.lay_country_pref);
        relCountryPref.setOnClickListener(this);
        relMembership = (RelativeLayout) settingsView.findViewById(R.id.lay_membership);
        relMembership.setOnClickListener(this);
        relProfileVisibility = (RelativeLayout) settingsView.findViewById(R.id.lay_profile_visibility);
        relProfileVisibility.setOnClickListener(this);
        relPersonalDetails = (RelativeLayout) settingsView.findViewById(R.id.lay_personal_details);
        relPersonalDetails.setOnClickListener(this);
        relEmailPref = (RelativeLayout) settingsView.findViewById(R.id.lay_email_pref);
        relEmailPref.setOnClickListener(this);
        relNotification = (RelativeLayout) settingsView.findViewById(R.id.lay_push_notification_pref);
        relNotification.setOnClickListener(this);
        ImageView btnFlickMenu = (ImageView) settingsView.findViewById(R.id.flick_menu_iv);
        ImageView btnFlickSearch = (ImageView) settingsView.findViewById(R.id.flick_search_iv);
        btnFlickSearch.setOnClickListener(this);
        btnFlickMenu.setOnClickListener(this);
        return settingsView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_membership:
                Intent membership = new Intent(getActivity(), MembershipActivity.class);
                startActivity(membership);
                break;
            case R.id.lay_profile_visibility:
                // Profile visibility, country preferences and the search icon log a hit before
                // acting; the other rows only start their activity.
                utils.generateHit("Press", "ProfileVisibilityButton");
                startActivity(new Intent(getActivity(), ProfileVisibilityActivity.class));
                break;
            case R.id.lay_country_pref:
                utils.generateHit("Press", "CountryPreferencesButton");
                startActivity(new Intent(getActivity(), CountryPreferenceActivity.class));
                break;
            case R.id.lay_personal_details:
                startActivity(new Intent(getActivity(), PersonalDetailsActivity.class));
                break;
            case R.id.lay_email_pref:
                startActivity(new Intent(getActivity(), EmailSettingsActivity.class));
                break;
            case R.id.lay_push_notification_pref:
                startActivity(new Intent(getActivity(), NotificationPreferenceActivity.class));
                break;
            case R.id.flick_search_iv:
                utils.generateHit("Press", "TopBarFlickSearchIcon");
                ((MainActivity) getActivity()).loadFragment(5);
                break;
            case R.id.flick_menu_iv:
                ((MainActivity) getActivity()).slidingMenu.toggle();
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from a settings activity reports this screen again.
        FirebaseUtils.setCurrentScreen(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
