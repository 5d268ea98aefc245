/*
 * First-run intro: a ViewPager shows the three drawables in ids through StartIntroAdapter, and
 * each page change redraws the dot indicators. The get-started button records a hit, stores false
 * for the startup-intro setting in MeYouPreferences and replaces this screen with LoginActivity.
 * Back is ignored, so that button is the way out.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.alverio.meyou.adapters.StartIntroAdapter;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.MeYouPreferences;
import com.alverio.meyou.utils.Utility;

public class IntroActivity extends Activity {

    /**
     * Page images in display order; the array length also sets how many indicator children
     * setIndicators updates.
     */
    int[] ids = {
            R.drawable.intro_step1,
            R.drawable.intro_step2,
            R.drawable.intro_step5,
    };

    Utility utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        final MeYouPreferences preferences = new MeYouPreferences(this);
        utils = new Utility(IntroActivity.this);

        findViewById(R.id.flick_search_intro_layout).setVisibility(View.VISIBLE);
        // In Android a null listener still marks the view clickable, so taps on this layout are
        // consumed instead of reaching views beneath it.
        findViewById(R.id.flick_search_intro_layout).setOnClickListener(null);

        ViewPager viewPager = (ViewPager) findViewById(R.id.flick_intro_view_pager);
        viewPager.setVisibility(View.VISIBLE);
        StartIntroAdapter adapter = new StartIntroAdapter(this, ids);
        viewPager.setAdapter(adapter);

        Button button = findViewById(R.id.flick_intro_letsgo_button);
        utils.setBoldFont(button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.generateHit("Press", "GetStartedButton");
                preferences.setShowStartUpIntro(false);
                finish();
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);

                // The login screen is started after finish and the transition call; this activity
                // is already finishing, so it does not stay in the back stack.
                startActivity(new Intent(IntroActivity.this, LoginActivity.class));
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Expects the indicator layout to hold at least ids.length ImageView children. For pos 1,
     * child 1 gets the active image and children 0 and 2 get the inactive one.
     */
    private void setIndicators(int pos) {

        LinearLayout indicatorWrapper = (LinearLayout) findViewById(R.id.flick_intro_indicator_layout);

        for (int i = 0; i < ids.length; i++) {
            if (i == pos) {
                ((ImageView) indicatorWrapper.getChildAt(i)).setImageResource(R.drawable.indicator_active);
            } else {
                ((ImageView) indicatorWrapper.getChildAt(i)).setImageResource(R.drawable.indicator_inactive);
            }
        }
    }

    /**
     * Overridden with an empty body, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    public void onStart() {
        super.onStart();
        // Reports this activity as the current screen to FirebaseUtils each time it becomes
        // visible.
        FirebaseUtils.setCurrentScreen(this);
    }

    public void onStop() {
        super.onStop();
    }

}
