/*
 * Gathers app-wide helpers in two layers: public static maps and typefaces that every screen in
 * the process reads and writes, and instance helpers bound to one Activity for dialogs, analytics,
 * push tags, location, sorting and images. The maps are LinkedHashMaps, so iterating them follows
 * insertion order. Dialog methods post their work to the UI thread and drop it if the Activity is
 * finishing or destroyed by the time it runs. The constructor sets up the image loader the first
 * time a Utility is made with a non-null Activity. Most helpers catch exceptions, print them and
 * return false or null instead of throwing.
 */
package com.alverio.meyou.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alverio.meyou.R;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.volley.CustomAlertDialog;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.urbanairship.UAirship;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Shared helpers of the screens: the static lookup maps and caches filled from the server replies,
 * the fonts, the message dialogs, analytics hits, push tags, and image, keyboard and network
 * helpers. An instance keeps the Activity it was made for.
 */
public class Utility {

    /** StatusCode of a successful server reply. */
    public static final int STATUS_SUCCESS = 100;

    /** Media type for getOutputMediaFileUri. */
    public static final int MEDIA_TYPE_IMAGE = 1;

    /** Country ISO code of the device (e.g. "GB"), or null while unknown. */
    public static String COUNTRY_ISO = null;

    /** Name of the list screen showing in MainActivity ("WhoViewedMe", "ShortList"). */
    public static String CURRENT_FRAGMENT = "";

    /**
     * Built once in the static block below; setBoldFont and setRegularFont hand out these same
     * instances rather than creating a new typeface per view.
     */
    public static Typeface helvetica_regular;
    public static Typeface helvetica_bold;

    /**
     * The five e-mail preference names, in the order of the rows img_email_pref1..5 of
     * EmailSettingsActivity. They are the keys of the server's getEmailPreferences Data, so the
     * server must use the same names.
     */
    public static ArrayList<String> emailPrefString = new ArrayList<String>(
            Arrays.asList("NewMessage", "NewLike", "NewMatch", "Newsletter", "Offers"));

    // Caches of server replies. Each keeps insertion order: the order of the server's keys is
    // the display order.
    public static HashMap<String, String> userProfileMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> userPicturesMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> imagePropertiesMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> audioPropertiesMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> userMemberShipMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> userCountryPref = new LinkedHashMap<String, String>();
    public static HashMap<String, String> emailPref = new LinkedHashMap<String, String>();

    // Lookup lists (id -> label).
    public static HashMap<String, String> countryMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> ageMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> educationMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> childrenMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> dietMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> drinkMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> smokeMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> genderMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> heightFeetMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> heightInchesMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> maritialstatusMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> occupationMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> religionMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> referralMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> locationMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> profileHideReasonMap = new LinkedHashMap<String, String>();
    public static HashMap<String, String> cardTypeMap = new LinkedHashMap<String, String>();

    static {
        // Set at class load, so screens that never make a Utility still have the fonts.
        helvetica_regular = Typeface.create("sans-serif", Typeface.NORMAL);
        helvetica_bold = Typeface.create("sans-serif", Typeface.BOLD);
    }

    /**
     * Used by the instance helpers for dialogs, the content resolver, the cache folder and the
     * geocoder. It may be null, in which case the dialogs, generateHit, getMyLocationAddress, the
     * content branch of getPath and initImageLoader return early.
     */
    private Activity activity;

    public Utility(Activity activity) {
        this.activity = activity;
        // The intro pages display "drawable://" images before any other screen sets up the loader.
        if (activity != null && !ImageLoader.getInstance().isInited()) {
            // initImageLoader repeats both checks, so this guard only saves the call when the
            // loader is already set up.
            initImageLoader();
        }
    }

    /* ----------------------------------- Dialogs ----------------------------------- */

    /**
     * Shows the message for an app code (1, 2, 3, 5, 6) or a server StatusCode. Safe to call from
     * any thread.
     */
    public void showErrorDialog(int code) {
        String title;
        String message;
        // Codes 1 to 6 are local form checks and the 9xx codes are server StatusCodes. Code 4 has
        // no case, so it gets the generic text. Example: showErrorDialog(7) shows the title
        // "Error" and "Something went wrong (code 7)...".
        switch (code) {
            case 1:
                title = "Email Error";
                message = "Please enter a valid email address.";
                break;
            case 2:
                title = "Password Error";
                message = "Please enter a password of at least 6 characters.";
                break;
            case 3:
                title = "Password Reset";
                message = "An email with instructions to reset your password has been sent to you.";
                break;
            case 5:
                title = "Registration Error";
                message = "Please fill in all fields correctly. The user name or email address may already be in use.";
                break;
            case 6:
                title = "No Internet";
                message = "No internet connection. Please check your connection and try again.";
                break;
            case 901:
                title = "Session Expired";
                message = "You are not logged in. Please log in again.";
                break;
            case 902:
                title = "Login Error";
                message = "The email address or password is incorrect.";
                break;
            case 903:
                title = "Already Registered";
                message = "This user name or email address is already in use.";
                break;
            case 904:
                title = "Not Found";
                message = "The member or email address could not be found.";
                break;
            case 905:
                title = "Error";
                message = "Some details are missing or not valid. Please check them and try again.";
                break;
            case 906:
                title = "Facebook Login";
                message = "No account is linked to this Facebook profile. Please register first.";
                break;
            // Any code without its own case ends up here, STATUS_SUCCESS included, and its number
            // is put into the message text.
            default:
                title = "Error";
                message = "Something went wrong (code " + code + "). Please try again later.";
                break;
        }
        // The overload takes the message first and the title second, the reverse of how the cases
        // above read.
        showErrorDialog(message, title);
    }

    /**
     * Message dialog with one OK button. Safe to call from any thread.
     */
    public void showErrorDialog(final String message, final String title) {
        // Without an Activity there is no window to attach a dialog to, so the request is dropped
        // without any message.
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so callers on worker threads get the same result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable rather than before posting, because the Activity can
                // finish between posting and running. Showing a dialog on a finished window fails
                // with a bad-token error.
                if (isActivityGone()) {
                    return;
                }
                final Dialog alert = CustomAlertDialog.createDialog(activity, title, message);
                // The layout that CustomAlertDialog builds must contain dialog_ok_button. If
                // findViewById returns null, this line throws.
                alert.findViewById(R.id.dialog_ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
                CustomAlertDialog.show(alert);
            }
        });
    }

    /**
     * Two-button dialog. requestCode 4 = leave the app: the positive button finishes the activity.
     * The negative button only closes the dialog. Safe to call from any thread.
     */
    public void showConfirmationDialog(final String message, final String title, final String positiveText,
                                       final String negativeText, final int requestCode) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityGone()) {
                    return;
                }
                final Dialog alert = CustomAlertDialog.createDialog(activity, title, message);
                // Turns on the divider and cancel button that showErrorDialog leaves untouched,
                // which gives the two-button form.
                alert.findViewById(R.id.dialog_button_div_tv).setVisibility(View.VISIBLE);
                alert.findViewById(R.id.dialog_cancel_button).setVisibility(View.VISIBLE);
                ((TextView) alert.findViewById(R.id.dialog_ok_button)).setText(positiveText);
                ((TextView) alert.findViewById(R.id.dialog_cancel_button)).setText(negativeText);
                alert.findViewById(R.id.dialog_ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        // Only requestCode 4 acts. For any other code, both buttons just close the
                        // dialog. dismiss runs before finish so the dialog is not left attached to
                        // a closing window.
                        if (requestCode == 4) {
                            activity.finish();
                        }
                    }
                });
                alert.findViewById(R.id.dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
                CustomAlertDialog.show(alert);
            }
        });
    }

    /**
     * Assumes activity is non-null; both callers return early on null before posting.
     */
    private boolean isActivityGone() {
        return activity.isFinishing() || activity.isDestroyed();
    }

    /* ---------------------------------- Analytics ---------------------------------- */

    /** Logs the event "category" with the action as its item id. */
    public void generateHit(String category, String action) {
        // Without an Activity there is no Context to log with, so no event is sent.
        if (activity == null) {
            return;
        }
        try {
            // The action goes first and the category second, the reverse of this method's
            // parameter order. An exception from logging is printed and swallowed.
            FirebaseUtils.logFireBaseEvent(activity, action, category);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ------------------------------- Push tags, Facebook ------------------------------- */

    public boolean isTagExists(String tag) {
        try {
            // A null tag set counts as "not present". Any exception, including one from
            // UAirship.shared(), also gives false.
            Set<String> tags = UAirship.shared().getPushManager().getTags();
            return tags != null && tags.contains(tag);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void addTagInUrbanAirShip(String tag) {
        try {
            Set<String> current = UAirship.shared().getPushManager().getTags();
            // Works on a copy: the set from getTags is not changed in place, and null is treated
            // as no tags at all.
            Set<String> tags = current == null ? new HashSet<String>() : new HashSet<String>(current);
            // add returns false for a duplicate, so an existing tag causes no write. Example: with
            // tags {a, b}, adding "b" does nothing, while adding "c" calls setTags({a, b, c}).
            if (tags.add(tag)) {
                UAirship.shared().getPushManager().setTags(tags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeTagFromUrbanAirShip(String tag) {
        try {
            Set<String> current = UAirship.shared().getPushManager().getTags();
            // Writes only when the tag is present, so removing an absent tag sends no setTags
            // call. The removal is done on a copy.
            if (current != null && current.contains(tag)) {
                Set<String> tags = new HashSet<String>(current);
                tags.remove(tag);
                UAirship.shared().getPushManager().setTags(tags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Ends the Facebook session, if any. */
    public void logoutFromFB() {
        try {
            // An exception here is printed and does not reach the caller.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ---------------------------------- Membership ---------------------------------- */

    /** True when the cached own profile's Membership is 1 or more (0 = free member). */
    public static boolean isPremiumMember() {
        // Reads the static cache, so the answer reflects the last profile reply stored in
        // userProfileMap. A missing key gives false.
        String membership = userProfileMap.get("Membership");
        if (membership == null) {
            return false;
        }
        membership = membership.trim();
        try {
            // Surrounding spaces are trimmed first. Examples: " 2 " gives true, "0" gives false
            // and "-1" gives false.
            return Integer.parseInt(membership) >= 1;
        } catch (NumberFormatException e) {
            // Values that are not numbers fall back to boolean text: "TRUE" gives true, and "yes"
            // gives false.
            return membership.equalsIgnoreCase("true");
        }
    }

    /* ------------------------------------ Fonts ------------------------------------ */

    public void setBoldFont(TextView textView) {
        // A null view is ignored, so findViewById results can be passed in directly.
        if (textView != null) {
            textView.setTypeface(helvetica_bold);
        }
    }

    public void setRegularFont(TextView textView) {
        if (textView != null) {
            textView.setTypeface(helvetica_regular);
        }
    }

    /* ------------------------------ Keyboard, network ------------------------------ */

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // With no focused view, the decor view is used instead. Its window token belongs to
            // the same window, so the keyboard can still be hidden.
            if (view == null && activity.getWindow() != null) {
                view = activity.getWindow().getDecorView();
            }
            if (imm != null && view != null) {
                // Flag 0 sets no extra conditions on hiding.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Connectivity check; shows nothing. */
    public boolean isInternetAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when no network is active, and isConnected rules out a
            // network that is still connecting. A SecurityException, for example from a missing
            // network-state permission, lands in the catch and gives false.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** True when the GPS or the network location provider is on. */
    public static boolean isLocationEnabled(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return false;
            }
            // Either provider is enough. The || short-circuits, so the network provider is checked
            // only when GPS is off.
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /* ------------------------------------ Country ------------------------------------ */

    /**
     * Upper-case ISO code of the device's country: the SIM's, else the network's, else the
     * locale's; null when none is known.
     */
    public String getUserCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String iso = tm.getSimCountryIso();
                // Only two-letter codes are accepted; a code of any other length falls through to
                // the next source. Example: "gb" becomes "GB".
                if (iso != null && iso.length() == 2) {
                    // Locale.US keeps upper-casing independent of the device language. Under a
                    // Turkish locale, for example, "i" would otherwise become a dotted capital.
                    return iso.toUpperCase(Locale.US);
                }
                // A CDMA network's country is not reliable.
                if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    iso = tm.getNetworkCountryIso();
                    if (iso != null && iso.length() == 2) {
                        return iso.toUpperCase(Locale.US);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when telephony gives no usable code or throws. The resources' configuration
        // locale is tried before the process default.
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale != null && locale.getCountry().length() == 2) {
                return locale.getCountry().toUpperCase(Locale.US);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Last resort. A language-only locale has no region, so the method ends with null.
        String country = Locale.getDefault().getCountry();
        if (country != null && country.length() == 2) {
            return country.toUpperCase(Locale.US);
        }
        return null;
    }

    /** Upper-case ISO code of the country at the location (reverse geocoding), or null. */
    public String getMyLocationAddress(Location location) {
        if (location == null || activity == null) {
            return null;
        }
        try {
            // getFromLocation is a blocking lookup. With maxResults 1, only the first match is
            // read. An IOException when no geocoding service answers is caught below and gives
            // null.
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                String iso = addresses.get(0).getCountryCode();
                if (iso != null && iso.length() > 0) {
                    return iso.toUpperCase(Locale.US);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /* ------------------------------------ Sorting ------------------------------------ */

    /** Copy ordered by the values read as integers: ascending, or descending when descending is true. */
    public HashMap<String, String> sortMapByIntValue(HashMap<String, String> map, final boolean descending) {
        // Entries are copied into a list so they can be sorted; the input map is left unchanged.
        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                int result;
                try {
                    // Values are trimmed and compared as numbers, so "9" sorts before " 10". If
                    // either value is not an integer, or is null, that pair is compared as text
                    // instead, with null read as "null".
                    result = Integer.compare(Integer.parseInt(a.getValue().trim()), Integer.parseInt(b.getValue().trim()));
                } catch (Exception e) {
                    result = String.valueOf(a.getValue()).compareTo(String.valueOf(b.getValue()));
                }
                // Negating the result gives descending order. Example: {a:"3", b:"10"} sorts as a,
                // b ascending and as b, a descending.
                return descending ? -result : result;
            }
        });
        // The result is a LinkedHashMap typed as HashMap, so iterating it follows the sorted
        // order.
        return toLinkedMap(entries);
    }

    /** Copy ordered by the value text: ascending, or descending when descending is true. */
    public HashMap<String, String> sortMapByValue(HashMap<String, String> map, final boolean descending) {
        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                // Ignores case, so "apple" sorts before "Banana". Null values compare as the text
                // "null".
                int result = String.valueOf(a.getValue()).compareToIgnoreCase(String.valueOf(b.getValue()));
                return descending ? -result : result;
            }
        });
        return toLinkedMap(entries);
    }

    /**
     * The keys come from one map and are therefore unique, so each put appends, and the result
     * keeps the list's order.
     */
    private static HashMap<String, String> toLinkedMap(List<Map.Entry<String, String>> entries) {
        HashMap<String, String> sorted = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    /* ------------------------------------ Images ------------------------------------ */

    /** Subsampled decode of the image behind the Uri; null when it cannot be read. */
    public Bitmap decodeUri(Uri uri) {
        return LocalImageUtils.decodeImageUri(activity, uri);
    }

    /**
     * File-system path of a file:// or content:// Uri. A content Uri without a file path is copied
     * into the cache folder and that copy's path is returned. Null when nothing can be read.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain path. This branch needs no Activity.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (activity == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // First asks the content resolver for the MediaStore DATA column, which can hold a
            // real file path. A provider without that column gives index -1, which is skipped.
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    // The path is returned only if a file exists there. Otherwise control falls
                    // through to copying the stream.
                    if (path != null && new File(path).exists()) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the cursor is released on every path, including the early
            // return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // The time in milliseconds gives each copy its own name. The .jpg ending is used
            // whatever the content is, and copies stay in the cache folder after the call.
            File copy = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks, so a large image is never held in memory whole.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Copy of the bitmap rotated by the given degrees. */
    public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the rotated pixels. For 90 or 270 degrees, width and height swap: a
        // 400x300 bitmap rotated by 90 gives 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Uri of a new, not yet written image file (Pictures/MeYou/IMG_<time>.jpg on external storage)
     * for the camera's MediaStore.EXTRA_OUTPUT; null for another type or when no folder can be
     * made.
     */
    public static Uri getOutputMediaFileUri(int type) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MeYou");
        // A folder that is missing and cannot be created, for example when external storage is
        // unavailable, gives null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name has one-second resolution, so two calls within the same second return the same
        // Uri.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return Uri.fromFile(new File(dir, "IMG_" + timeStamp + ".jpg"));
    }

    /** Sets up the universal image loader once per process. */
    public void initImageLoader() {
        if (activity == null || ImageLoader.getInstance().isInited()) {
            return;
        }
        // Sets the defaults for every display call that passes no options of its own: images are
        // cached in memory and on disk, and EXACTLY scales them down to the target size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
        // Passing the application context keeps the process-wide loader from holding on to this
        // Activity.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
                .defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(configuration);
    }

    /** Empties the image loader's memory and disk caches. */
    public void clearImageLoaderCache() {
        // Does nothing before the loader has been set up.
        if (!ImageLoader.getInstance().isInited()) {
            return;
        }
        // With both caches cleared, the next display of any image loads it again from its source.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
