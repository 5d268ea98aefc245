package com.alverio.meyou;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.meyou.airshiputils.AirshipNotificationReceiver;
import com.alverio.meyou.fragments.EditPhotoFragment;
import com.alverio.meyou.fragments.EditProfileFragment;
import com.alverio.meyou.fragments.HomeFragment;
import com.alverio.meyou.fragments.MessagingFragment;
import com.alverio.meyou.fragments.PaymentFailFragment;
import com.alverio.meyou.fragments.ProfileFragment;
import com.alverio.meyou.fragments.SearchFragment;
import com.alverio.meyou.fragments.SettingFragment;
import com.alverio.meyou.fragments.ShortlistFragment;
import com.alverio.meyou.fragments.SupportFragment;
import com.alverio.meyou.fragments.WavesFragment;
import com.alverio.meyou.fragments.WhoViewedMeFragment;
import com.alverio.meyou.utils.AnimationsClass;
import com.alverio.meyou.utils.FragmentUtils;
import com.alverio.meyou.utils.LocalImageUtils;
import com.alverio.meyou.utils.LocalUtils;
import com.alverio.meyou.utils.MeYouPreferences;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.RobotBoldTextView;
import com.alverio.meyou.utils.UserDataRepository;
import com.alverio.meyou.utils.UserPreferences;
import com.alverio.meyou.utils.Utility;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.urbanairship.push.PushMessage;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements AirshipNotificationReceiver.NotificationListner, View.OnClickListener {

    /**
     * These numbers travel in the "fragment_no" extra and drive loadFragment's switch, so each
     * value must stay stable and unique.
     */
    final int FRG_PROFILE = 0;
    final int FRG_UPGRADE = 1;
    final int FRG_MESSAGING = 2;
    final int FRG_WAVES = 3;
    final int FRG_WHO_VIEWED = 4;
    final int FRG_FLICK_SEARCH = 5;
    final int FRG_SHORT_LIST = 6;
    final int FRG_EDIT_PROFILE = 7;
    final int FRG_EDIT_PHOTO = 8;
    final int FRG_SETTINGS = 9;
    final int FRG_BOOK_EVENT = 10;
    final int FRG_BLOG = 11;
    final int FRG_MATCH_MAKING = 12;
    final int FRG_SUPPORT = 13;
    final int FRG_PAYMENT_FAIL = 14;

    private TextView waveNotifyTv;
    private TextView msgNotifyTv;
    private TextView viewedNotifyTv;
    public SlidingMenu slidingMenu;
    float slidingMenuWidth = 0.0f;
    private Fragment fragment;
    private Utility utility;
    /**
     * Menu view ids used directly as onClick switch cases.
     */
    static final int MENU_WHOSE_VIEWED_ME = R.id.slide_menu_viewed_layout;
    static final int MENU_SHORT_LIST = R.id.slide_menu_shortlist_layout;
    static final int MENU_UPGRADE = R.id.slide_menu_upgrade_layout;
    static final int MENU_SEARCH = R.id.slide_menu_flick_layout;
    static final int MENU_MY_MESSAGE = R.id.slide_menu_msg_layout;
    static final int MENU_MY_WAVES = R.id.slide_menu_wave_layout;
    static final int MENU_EDIT_PROFILE = R.id.slide_menu_edit_profile_layout;
    static final int MENU_SETTINGS = R.id.slide_menu_settings_layout;
    static final int MENU_BOOK_EVENT = R.id.slide_menu_book_events_user_layout;
    static final int MENU_BLOG = R.id.slide_menu_blog_layout;
    static final int MENU_MATCH_MAKING = R.id.slide_menu_match_making_layout;
    static final int MENU_SUPPORT = R.id.slide_menu_support_layout;
    private DisplayImageOptions defaultOptions;
    private static final String TAG = "rv911";
    private RelativeLayout mBannerContainer;
    public static boolean isBannerShown;

    /**
     * Returns a copy of bitmap, the same size, with corners rounded to a radius of pixels px. If
     * anything throws, the input bitmap is returned unchanged, so callers may get the original
     * back.
     */
    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, int pixels) {
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            int color = 0xff424242;
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, w, h);
            RectF rectF = new RectF(rect);
            float roundPx = pixels;

            paint.setAntiAlias(true);
            // Clears the output to fully transparent, so the corners stay transparent after the
            // SRC_IN pass.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // Only this shape's alpha matters; the colour is never seen because SRC_IN keeps the
            // source bitmap's pixels only where this rect was drawn.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        } catch (Exception ex) {
            ex.printStackTrace();
            return bitmap;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only logs the decor height on visibility changes; no layout depends on it.
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Log.i(TAG, "Current height: " + decorView.getHeight());
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.noprofileload)
                .displayer(new FadeInBitmapDisplayer(0)).build();

        // Static flags survive between activities, so they are reset on every creation.
        ShortlistFragment.showMatchTab = false;
        MeYouPreferences meyouPreferences = new MeYouPreferences(this);
        meyouPreferences.setShowLoginScreen(false);

        // The menu spans the screen minus the right margin. For example, 1080 px wide with a 120
        // px margin gives a 960 px menu.
        slidingMenuWidth = metrics.widthPixels - getResources().getDimension(R.dimen.sliding_menu_right_margin);

        slidingMenu = (SlidingMenu) findViewById(R.id.main_slidingmenu);
        slidingMenu.setBehindWidth((int) slidingMenuWidth);

        utility = new Utility(MainActivity.this);
        // Static hook for push callbacks, cleared in onDestroy so a destroyed activity is not
        // called.
        AirshipNotificationReceiver.listner = MainActivity.this;

        viewedNotifyTv = (TextView) slidingMenu.findViewById(R.id.slide_menu_viewed_notify_tv);

        msgNotifyTv = (TextView) slidingMenu.findViewById(R.id.slide_menu_msg_notify_tv);
        waveNotifyTv = (TextView) slidingMenu.findViewById(R.id.slide_menu_wave_notify_tv);

        initViews();

        // The ImageLoader singleton is configured once per process; later activities reuse that
        // configuration.
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoaderConfig();
        }

        mBannerContainer = (RelativeLayout) findViewById(R.id.main_banner_img_container);
        mBannerContainer.setVisibility(View.GONE);
        if (!isBannerShown) {
            new GetBannerImages().execute();
        }


        if (getIntent().hasExtra(AirshipNotificationReceiver.DEEPLINK)) {
            String deepLink = getIntent().getStringExtra(AirshipNotificationReceiver.DEEPLINK);
            // The user id is the text after the last '/'. For ".../messageview/123" it is "123".
            // With no '/', lastIndexOf gives -1 and the whole link is used.
            String userId = deepLink.substring(deepLink.lastIndexOf("/") + 1, deepLink.length());
            Intent linkIntent = null;
            // Checks run in order and the first substring match wins, so a link containing both
            // "/messageview" and "/profile" opens the conversation.
            if (deepLink.contains("/messageview")) {
                // The fragment is loaded under the started activity, so backing out of it lands on
                // the matching list.
                loadFragment(FRG_MESSAGING);
                linkIntent = new Intent(MainActivity.this, ConversationActivity.class);
                linkIntent.putExtra("userId", userId);
                linkIntent.putExtra("backTitle", "BACK");

            } else if (deepLink.contains("/profile")) {
                loadFragment(FRG_FLICK_SEARCH);
                linkIntent = new Intent(MainActivity.this, ProfileActivity.class);
                linkIntent.putExtra("userId", userId);

            } else if (deepLink.contains("/wave")) {
                loadFragment(FRG_WAVES);

            } else if (deepLink.contains("/editpicture")) {
                loadFragment(FRG_EDIT_PHOTO);

            } else if (deepLink.contains("/editprofile")) {
                loadFragment(FRG_EDIT_PROFILE);

            } else if (deepLink.contains("/newmatch")) {
                loadFragment(FRG_FLICK_SEARCH);
                linkIntent = new Intent(MainActivity.this, ProfileActivity.class);
                linkIntent.putExtra("userId", userId);
            } else {
                loadFragment(FRG_FLICK_SEARCH);
            }

            // Only messageview, profile and newmatch links start a second activity. The others
            // just pick the fragment.
            if (linkIntent != null) {
                linkIntent.setAction(Intent.ACTION_MAIN);
                linkIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(linkIntent);
            }


        } else if (getIntent().hasExtra("fragment_no")) {
            // fragment_no comes from onNotificationReceived and must be one of the FRG_ values;
            // search is the default.
            loadFragment(getIntent().getIntExtra("fragment_no", FRG_FLICK_SEARCH));
        } else {
            loadFragment(FRG_FLICK_SEARCH);
        }

        displayProfileDetails();

        slidingMenu.findViewById(R.id.slide_menu_username_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadFragment(FRG_PROFILE);
            }
        });
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                getOwnProfileCall();
            }
        });
    }

    private void initViews() {
        findViewById(R.id.slide_menu_upgrade_layout).setOnClickListener(this);
        findViewById(R.id.slide_menu_flick_layout).setOnClickListener(this);
        findViewById(R.id.slide_menu_msg_layout).setOnClickListener(this);
        findViewById(R.id.slide_menu_wave_layout).setOnClickListener(this);
        findViewById(R.id.slide_menu_viewed_layout).setOnClickListener(this);
        findViewById(R.id.slide_menu_shortlist_layout).setOnClickListener(this);
        findViewById(R.id.slide_menu_edit_profile_layout).setOnClickListener(this);
        findViewById(R.id.slide_menu_settings_layout).setOnClickListener(this);
        findViewById(R.id.slide_menu_book_events_user_layout).setOnClickListener(this);
        findViewById(R.id.slide_menu_blog_layout).setOnClickListener(this);
        findViewById(R.id.slide_menu_match_making_layout).setOnClickListener(this);
        findViewById(R.id.slide_menu_support_layout).setOnClickListener(this);

        ((ImageView) findViewById(R.id.iv_menu_blog)).setColorFilter(Color.parseColor("#6B6C70"));
        ((ImageView) findViewById(R.id.iv_menu_matchmaking)).setColorFilter(Color.parseColor("#EABE5D"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case MENU_UPGRADE:
                loadFragment(FRG_UPGRADE);
                break;
            case MENU_WHOSE_VIEWED_ME:
                loadFragment(FRG_WHO_VIEWED);
                break;
            case MENU_SHORT_LIST:
                loadFragment(FRG_SHORT_LIST);
                break;
            case MENU_SEARCH:
                loadFragment(FRG_FLICK_SEARCH);
                break;
            case MENU_MY_MESSAGE:
                loadFragment(FRG_MESSAGING);
                break;
            case MENU_MY_WAVES:
                loadFragment(FRG_WAVES);
                break;
            case MENU_EDIT_PROFILE:
                loadFragment(FRG_EDIT_PROFILE);
                break;
            case MENU_SETTINGS:
                loadFragment(FRG_SETTINGS);
                break;
            case MENU_BOOK_EVENT:
                loadFragment(FRG_BOOK_EVENT);
                break;
            case MENU_BLOG:
                loadFragment(FRG_BLOG);
                break;
            case MENU_MATCH_MAKING:
                loadFragment(FRG_MATCH_MAKING);
                break;
            case MENU_SUPPORT:
                loadFragment(FRG_SUPPORT);
                break;
        }
    }

    public void loadFragment(int frg_NO) {
        // Playback in a profile must be stopped before that fragment is replaced or the activity
        // is destroyed.
        if (fragment != null && fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).stopPlaying();
        }

        // Non-premium users get the upgrade screen instead. The current fragment and menu are left
        // as they are.
        if ((frg_NO == FRG_WHO_VIEWED) && !Utility.isPremiumMember()) {
            startActivity(new Intent(MainActivity.this, UpgradeActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
            return;
        }

        // Reset so cases that open an activity or browser (upgrade, events, blog) and unknown
        // numbers skip the fragment replacement below.
        this.fragment = null;
        switch (frg_NO) {
            case FRG_MESSAGING:
                utility.generateHit("Press", "NavBarMyMessages");
                msgNotifyTv.setVisibility(View.GONE);
                fragment = new MessagingFragment();

                break;
            case FRG_WAVES:
                utility.generateHit("Press", "NavBarMyWaves");
                waveNotifyTv.setVisibility(View.GONE);
                fragment = new WavesFragment();
                break;
            case FRG_WHO_VIEWED:
                utility.generateHit("Press", "NavBarWhosViewedMe");
                fragment = new WhoViewedMeFragment();
                Utility.CURRENT_FRAGMENT = "WhoViewedMe";
                break;
            case FRG_SHORT_LIST:
                utility.generateHit("Press", "NavBarShortlists");
                viewedNotifyTv.setVisibility(View.GONE);
                fragment = new ShortlistFragment();
                Utility.CURRENT_FRAGMENT = "ShortList";
                break;
            case FRG_FLICK_SEARCH:
                utility.generateHit("Press", "NavBarFlickSearch");
                // From an open menu this shows SearchFragment. Otherwise, as on launch or a deep
                // link, the back stack is emptied and HomeFragment shown.
                if (slidingMenu.getMenu().isShown()) {
                    fragment = new SearchFragment();
                } else {
                    // popBackStack is asynchronous, so the count does not drop inside the loop.
                    // One pop is queued per existing entry.
                    for (int i = 0; i < getFragmentManager()
                            .getBackStackEntryCount(); ++i) {
                        getFragmentManager().popBackStack();
                    }
                    fragment = new HomeFragment();
                }

                break;
            case FRG_EDIT_PROFILE:
                utility.generateHit("Press", "NavBarEditProfile");
                fragment = new EditProfileFragment();
                break;
            case FRG_EDIT_PHOTO:
                utility.generateHit("Press", "NavBarEditPhotos");
                fragment = new EditPhotoFragment();
                break;
            case FRG_PROFILE:
                utility.generateHit("Press", "NavBarProfileButton");
                fragment = new ProfileFragment();
                break;
            case FRG_UPGRADE:
                if ((slidingMenu != null) && slidingMenu.getMenu().isShown()) {
                    slidingMenu.toggle();
                }
                startActivity(new Intent(MainActivity.this, BillingOptionActivity.class));
                break;
            case FRG_SETTINGS:
                utility.generateHit("Press", "NavBarSettings");
                fragment = new SettingFragment();
                break;

            case FRG_SUPPORT:
                utility.generateHit("Press", "NavBarSupport");
                fragment = SupportFragment.getInstance(getString(R.string.support), "https://service.datingapp.example/support/contactus");
                break;
            case FRG_MATCH_MAKING:
                utility.generateHit("Press", "NavBarMatchMaking");
                fragment = SupportFragment.getInstance(getString(R.string.match_making), "http://matchmaking.datingapp.example/");
                break;
            case FRG_BOOK_EVENT:
                utility.generateHit("Press", "NavBarBookEvent");
                openBrowser("https://www.datingapp.example/events/");
                break;
            case FRG_BLOG:
                utility.generateHit("Press", "NavBarBlog");
                openBrowser("https://www.datingapp.example/blog");
                break;
            case FRG_PAYMENT_FAIL:
                fragment = new PaymentFailFragment();
                break;

        }
        if (this.fragment != null) {
            FragmentUtils.replaceFragment(this, fragment, fragment.getClass().getSimpleName());
            closeDrawer();

            // Search and profile take the menu swipe only from the screen edge. Every other
            // fragment accepts it anywhere.
            if (frg_NO == FRG_FLICK_SEARCH || frg_NO == FRG_PROFILE) {
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            } else {
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            }

        }
    }

    private void closeDrawer() {
        // Posted so the toggle runs after the current call returns and the fragment replacement
        // has been requested.
        slidingMenu.post(new Runnable() {

            @Override
            public void run() {
                if ((slidingMenu != null)
                        && slidingMenu.getMenu().isShown()) {
                    slidingMenu.toggle();
                }
            }
        });
    }

    public void initImageLoaderConfig() {
        // This local set fades images in over 300 ms. The field of the same name, set in onCreate,
        // uses 0 ms.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.noprofileload).displayer(new FadeInBitmapDisplayer(300)).build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache())
                .discCacheSize(100 * 1024 * 1024).build();

        ImageLoader.getInstance().init(configuration);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the menu picture on every resume so changes made in other screens appear.
        LocalImageUtils.loadMainProfileImage((ImageView) findViewById(R.id.slide_menu_pic_iv));
    }

    @Override
    public void onBackPressed() {

        // The first back press closes an open menu and does nothing else.
        if ((slidingMenu != null)
                && slidingMenu.getMenu().isShown()) {
            slidingMenu.toggle();
            return;
        }

        fragment = getFragmentManager().findFragmentById(
                R.id.fragments_container_root_layout);
        // With no fragment in the container, back opens the profile instead of exiting.
        if (fragment == null) {
            loadFragment(FRG_PROFILE);
            return;
        }

        if (fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).stopPlaying();
        }

        // Exact class match, so a subclass of EditPhotoFragment takes the generic path.
        if (fragment.getClass().equals(EditPhotoFragment.class)) {
            Log.e("DEBUG", fragment.getClass().toString());
            final View selfieView = (((EditPhotoFragment) fragment).getSelfieView());
            // While the selfie overlay is visible, back slides its button out and then fades the
            // overlay instead of leaving the screen.
            if (selfieView.getVisibility() == View.VISIBLE) {
                View selfieButtonView = (((EditPhotoFragment) fragment).getButtonView());
                AnimationsClass slideAnimation = new AnimationsClass(MainActivity.this, selfieButtonView);
                Animation slideOutFromTopAnimation = slideAnimation.slideOutFromTop(View.INVISIBLE);
                slideOutFromTopAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimationsClass fadeOutAnimation = new AnimationsClass(MainActivity.this, selfieView);
                        fadeOutAnimation.fadeOutView(View.INVISIBLE);
                    }
                });
            } else {
                exitMeYou();
            }
        } else if (fragment instanceof WavesFragment) {
            // onBackPress returns false when the fragment did not use the press itself.
            if (!((WavesFragment) fragment).onBackPress()) {
                exitMeYou();
            }
        } else if (fragment instanceof ShortlistFragment) {
            if (!((ShortlistFragment) fragment).onBackPress()) {
                exitMeYou();
            }
        } else {
            exitMeYou();
        }
    }

    private void exitMeYou() {
        // Pops while more than one entry remains. With one or none left, exit must be confirmed;
        // request code 4 makes YES finish this activity.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            utility.showConfirmationDialog("Are you sure you want to exit DateApp?", "Exit DateApp", "YES", "NO",
                    4);
        }
    }

    /**
     * The request runs on a worker thread; all view changes happen on the UI thread.
     */
    public void getCounters() {
        Thread getDataFromServerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient restClient = new RestClient(MainActivity.this);
                final String response = restClient.getCounters();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // All badges are hidden first and reappear only for counts above 0, so an
                        // error or a missing field leaves them hidden.
                        msgNotifyTv.setVisibility(View.GONE);
                        viewedNotifyTv.setVisibility(View.GONE);
                        waveNotifyTv.setVisibility(View.GONE);

                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int statusCode = jsonObject
                                        .getInt("StatusCode");

                                if (statusCode == Utility.STATUS_SUCCESS) {
                                    if (jsonObject.has("Data")) {
                                        JSONObject dataJsonObject = jsonObject
                                                .getJSONObject("Data");

                                        if (dataJsonObject
                                                .has("NewMessages")) {
                                            int messageCount = dataJsonObject
                                                    .getInt("NewMessages");

                                            if (messageCount > 0) {
                                                // The badge shows the raw JSON text of the count,
                                                // not the parsed int.
                                                msgNotifyTv
                                                        .setText(dataJsonObject
                                                                .getString("NewMessages"));

                                                msgNotifyTv
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }
                                        if (dataJsonObject.has("NewWaves")) {
                                            int waves = dataJsonObject
                                                    .getInt("NewWaves");
                                            if (waves > 0) {
                                                waveNotifyTv
                                                        .setText(dataJsonObject
                                                                .getString("NewWaves"));
                                                waveNotifyTv
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // The "Matches" count drives the who-viewed badge.
                                        if (dataJsonObject.has("Matches")) {
                                            int visitors = dataJsonObject
                                                    .getInt("Matches");
                                            if (visitors > 0) {
                                                viewedNotifyTv
                                                        .setText(dataJsonObject
                                                                .getString("Matches"));
                                                viewedNotifyTv
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }

                                    }
                                } else {
                                    utility.showErrorDialog(statusCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
        // Without a network the thread is never started and the badges stay as they are.
        if (RestClient.isNetworkAvailable(MainActivity.this, utility)) {
            getDataFromServerThread.start();
        }
    }

    /**
     * Parses on a worker thread into the static Utility maps, then refreshes the menu through
     * displayProfileDetails.
     */
    public void getOwnProfileCall() {
        Thread getOwnProfileThread = new Thread(new Runnable() {

            @Override
            public void run() {
                RestClient restClient = new RestClient(MainActivity.this);
                String response = restClient.getOwnProfileDetail();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = jsonObject.getInt("StatusCode");

                        if (statusCode == Utility.STATUS_SUCCESS) {
                            if (jsonObject.has("Data")) {
                                JSONObject dataJsonObject = jsonObject
                                        .getJSONObject("Data");
                                Iterator<String> it = dataJsonObject.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    if (key.equalsIgnoreCase("Pictures")) {
                                        // The picture map is cleared only when Pictures is
                                        // present. Profile keys are overwritten but never removed.
                                        Utility.userPicturesMap.clear();
                                        JSONArray jsonArray = dataJsonObject
                                                .getJSONArray("Pictures");
                                        UserDataRepository userDataRepository = new UserDataRepository(
                                                MainActivity.this);
                                        userDataRepository
                                                .setProfileImages(jsonArray
                                                        .toString());
                                        // Keys become "Picture" plus Key. Key "1" gives
                                        // "Picture1", which displayProfileDetails reads as the
                                        // main picture.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            Utility.userPicturesMap
                                                    .put("Picture"
                                                                    + jsonArray
                                                                    .getJSONObject(i)
                                                                    .getString(
                                                                            "Key"),
                                                            jsonArray
                                                                    .getJSONObject(i)
                                                                    .getString(
                                                                            "Value"));
                                            if (jsonArray
                                                    .getJSONObject(i)
                                                    .getString("Key")
                                                    .equals("1")) {

                                                // True when the stored main picture equals the new
                                                // value for Key "1".
                                                boolean isPicUnchanged = userDataRepository
                                                        .getMainProfilePic()
                                                        .equals(jsonArray
                                                                .getJSONObject(i)
                                                                .getString(
                                                                        "Value"));

                                                userDataRepository
                                                        .setUpdated(isPicUnchanged);
                                                userDataRepository
                                                        .setProfileImages(jsonArray
                                                                .toString());
                                                userDataRepository
                                                        .setMainProfilePic(jsonArray
                                                                .getJSONObject(
                                                                        i)
                                                                .getString(
                                                                        "Value"));
                                            }
                                        }
                                    } else {
                                        // Every other value is stored as its string form, so a
                                        // count of 3 becomes "3" for the later parseInt.
                                        Utility.userProfileMap.put(key, dataJsonObject
                                                .get(key).toString());
                                    }

                                }
                                displayProfileDetails();

                            }
                        } else {
                            utility.showErrorDialog(jsonObject
                                    .getInt("StatusCode"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        if (RestClient.isNetworkAvailable(MainActivity.this, utility)) {
            getOwnProfileThread.start();
        }

    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread.
     */
    private void displayProfileDetails() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A single unparsable value aborts the rest of this pass. Later badges and the
                // events row keep their previous state.
                try {

                    RobotBoldTextView userNameTv = (RobotBoldTextView) findViewById(R.id.slide_menu_username_tv);
                    userNameTv.setText(Utility.userProfileMap
                            .get("UserName"));

                    UserDataRepository userDataRepository = new UserDataRepository(
                            MainActivity.this);
                    userDataRepository.setMainProfilePic(Utility.userPicturesMap.get("Picture1"));
                    LocalImageUtils.loadMainProfileImage((ImageView) findViewById(R.id.slide_menu_pic_iv));

                    if (Utility.isPremiumMember()) {
                        findViewById(R.id.slide_menu_upgrade_layout)
                                .setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.slide_menu_upgrade_layout)
                                .setVisibility(View.VISIBLE);
                    }

                    // A missing key leaves that badge as it was. A present count of 0 or less
                    // hides it.
                    if (Utility.userProfileMap.containsKey("NewMessages")) {
                        int newMessages = Integer
                                .parseInt(Utility.userProfileMap.get("NewMessages"));
                        if (newMessages > 0) {
                            msgNotifyTv.setText("" + newMessages);
                            msgNotifyTv.setVisibility(View.VISIBLE);
                        } else {
                            msgNotifyTv.setVisibility(View.GONE);
                        }
                    }
                    if (Utility.userProfileMap.containsKey("NewWaves")) {
                        int newWaves = Integer.parseInt(Utility.userProfileMap
                                .get("NewWaves"));
                        if (newWaves > 0) {
                            waveNotifyTv.setText("" + newWaves);
                            waveNotifyTv.setVisibility(View.VISIBLE);
                        } else {
                            waveNotifyTv.setVisibility(View.GONE);
                        }
                    }
                    if (Utility.userProfileMap.containsKey("Matches")) {
                        int matchesCount = Integer.parseInt(Utility.userProfileMap
                                .get("Matches"));
                        if (matchesCount > 0) {
                            viewedNotifyTv.setText("" + matchesCount);
                            viewedNotifyTv.setVisibility(View.VISIBLE);
                        } else {
                            viewedNotifyTv.setVisibility(View.GONE);
                        }
                    }
                    if (Utility.userProfileMap.containsKey("CountryId")) {
                        int countryId = Integer.parseInt(Utility.userProfileMap
                                .get("CountryId"));
                        // The events row is shown only when CountryId equals 230 and hidden for
                        // any other id. Without CountryId it is left unchanged.
                        if (countryId == 230) {
                            findViewById(R.id.slide_menu_book_events_user_layout).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.slide_menu_book_events_user_layout).setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (fragment != null && fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).stopPlaying();
        }
        // Cleared before super so pushes arriving afterwards do not reach this finished activity,
        // unless a relaunched instance has already set itself.
        if (AirshipNotificationReceiver.listner == this)
            AirshipNotificationReceiver.listner = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onNotificationReceived(PushMessage message) {
        // The activity finishes before the relaunch, and the clear flags drop the old task, so
        // only the fresh instance remains.
        finish();
        Intent restart = new Intent(MainActivity.this, MainActivity.class);
        restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        restart.setAction(Intent.ACTION_MAIN);
        restart.addCategory(Intent.CATEGORY_LAUNCHER);

        // startsWith is case-sensitive; the prefix picks the fragment that the relaunched activity
        // opens.
        if (message.getAlert().startsWith("message")) {
            restart.putExtra("fragment_no", FRG_MESSAGING);
            startActivity(restart);
        } else if (message.getAlert().startsWith("wave")) {
            restart.putExtra("fragment_no", FRG_WAVES);
            startActivity(restart);
        } else if (message.getAlert().startsWith("flick")) {
            restart.putExtra("fragment_no", FRG_FLICK_SEARCH);
            startActivity(restart);
        } else {
            // Any other alert relaunches on the default screen, as the app's start does.
            startActivity(restart);
        }
    }

    @Override
    public void onNotificationReceived(PushMessage message, String deepLink) {
        Intent linkIntent = null;

        // Same user-id rule as in onCreate: the text after the last '/'.
        String userId = deepLink.substring(deepLink.lastIndexOf("/") + 1, deepLink.length());
        // Conversation and profile links open on top of this activity without finishing it.
        if (deepLink.contains("/messageview")) {
            linkIntent = new Intent(MainActivity.this, ConversationActivity.class);
            linkIntent.putExtra("userId", userId);
            linkIntent.putExtra("backTitle", "BACK");

        } else if (deepLink.contains("/profile") || deepLink.contains("/newmatch")) {
            linkIntent = new Intent(MainActivity.this, ProfileActivity.class);
            linkIntent.putExtra("userId", userId);

        } else if (deepLink.contains("/wave") || deepLink.contains("/editpicture") || deepLink.contains("/editprofile")) {
            linkIntent = new Intent(MainActivity.this, MainActivity.class);
            finish();
            linkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            linkIntent.putExtra(AirshipNotificationReceiver.DEEPLINK, deepLink);

        } else {
            // Any other link relaunches MainActivity, which opens search by default.
            linkIntent = new Intent(MainActivity.this, MainActivity.class);
            finish();
            linkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        }

        linkIntent.setAction(Intent.ACTION_MAIN);
        linkIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(linkIntent);

    }

    /**
     * Closes the menu first. A failure to start a viewer, such as no app handling the URL, is
     * caught and only printed.
     */
    public void openBrowser(String url) {
        try {
            closeDrawer();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeBanner(View v) {
        // Hides only a visible banner, so toggleHideBar runs once per showBanner and the system
        // bars return to their earlier state.
        if (mBannerContainer.getVisibility() == View.VISIBLE) {
            hideBanner();
        }
    }

    /**
     * Never returns null. An empty map comes back for empty or invalid JSON, a missing Data, or a
     * StatusCode other than 100.
     */
    private HashMap<String, String> getBannerImageUrl(String jsonString) {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has("StatusCode") && jsonObject.getInt("StatusCode") == Utility.STATUS_SUCCESS && jsonObject.has("Data")) {
                    JSONObject dataObj = jsonObject.getJSONObject("Data");
                    if (dataObj.has("ImageUrl")) {
                        dataMap.put("imageUrl", dataObj.getString("ImageUrl"));
                    }
                    if (dataObj.has("Link")) {
                        dataMap.put("link", dataObj.getString("Link"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataMap;
    }

    private void showImageBanner(HashMap<String, String> imgData) {
        UserPreferences userPreferences = new UserPreferences(this);
        // The banner proceeds only on one call in three. Counts 0 and 1 are bumped and the method
        // returns; at 2 the count resets to 0 and the image is loaded.
        if (userPreferences.getLaunchCount() < 2) {
            userPreferences.setLaunchCount(userPreferences.getLaunchCount() + 1);
            return;
        }
        userPreferences.setLaunchCount(0);

        String imgUrl = imgData.get("imageUrl");
        String linkUrl = imgData.get("link");
        ImageView bannerImg = (ImageView) findViewById(R.id.main_banner_img);
        // The click target is set only for links isUrlOpenable accepts. Otherwise the listener is
        // cleared, so an earlier link cannot fire.
        if (LocalUtils.isUrlOpenable(linkUrl)) {
            final Uri uri = Uri.parse(linkUrl);
            bannerImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The banner is hidden after a tap even when starting the viewer threw.
                    mBannerContainer.setVisibility(View.GONE);
                }
            });
        } else {
            bannerImg.setOnClickListener(null);
        }
        // The container stays GONE while loading and on failure or cancel. It appears only through
        // showBanner once the bitmap has fully loaded.
        ImageLoader.getInstance().displayImage(imgUrl, bannerImg, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                mBannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                mBannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The static flag stops later onCreate calls in this process from fetching a
                // banner again. It is set only after a complete image load.
                isBannerShown = true;
                mBannerContainer.setVisibility(View.GONE);
                showBanner();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                mBannerContainer.setVisibility(View.GONE);
            }
        });
    }

    private void showBanner() {
        toggleHideBar();

        Animation mSlideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        mBannerContainer.startAnimation(mSlideInAnimation);
        mBannerContainer.setVisibility(View.VISIBLE);
    }

    private void hideBanner() {
        toggleHideBar();

        Animation mSlideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_from_top);
        mBannerContainer.startAnimation(mSlideOutAnimation);
        mBannerContainer.setVisibility(View.GONE);
    }

    public void toggleHideBar() {

        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.i(TAG, "Turning immersive mode mode off. ");
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
        }

        // Navigation bar, status bar and sticky immersive flags are toggled together.
        uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // XOR flips each bit, so a second call restores the previous bars. showBanner and
        // hideBanner each call this once and must stay paired.
        uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;

        // The sticky flag is flipped only from JELLY_BEAN_MR2 (18) on; below that, only navigation
        // and fullscreen bits change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private class GetBannerImages extends AsyncTask<Void, String, String> {

        private Activity mActivity;
        String userId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mActivity = MainActivity.this;
            UserPreferences userPreferences = new UserPreferences(mActivity);
            // The stored user alias is read on the UI thread and passed to the banner request.
            userId = userPreferences.getUserAlias();
        }

        @Override
        protected String doInBackground(Void... params) {
            RestClient client = new RestClient(mActivity);
            return client.getSplashBanner(userId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // mActivity is set in onPreExecute. A null or failed response yields no imageUrl, so
            // the container stays hidden.
            if (mActivity != null) {
                Log.v(TAG, "Banner Response : " + result);
                HashMap<String, String> imgData = getBannerImageUrl(result);
                String imgUrl = imgData.get("imageUrl");
                if (!TextUtils.isEmpty(imgUrl)) {
                    showImageBanner(imgData);
                } else {
                    mBannerContainer.setVisibility(View.GONE);
                }
            }
        }
    }
}
