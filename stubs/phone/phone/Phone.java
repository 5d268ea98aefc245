package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone, played under Robolectric: it grants the permissions the manifest asks for, launches
 * activities, lets time pass on the main looper while the app's own threads work, follows every
 * activity the app starts or finishes, reads the screen and plays a user's taps and typing.
 * Used by StartApp (the README's start) and by the job tests.
 */
public class Phone {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> startedFor = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private File screensDir;
    private int screenNo;
    private boolean print;
    private String lastReported;
    /** What the app last asked another program of the phone for (gallery, camera), to be answered. */
    private ShadowActivity.IntentForResult askedOutside;
    private final MediaStoreProvider mediaStore;

    public Phone() {
        // The phone is on Wi-Fi, named as a device names it (the app checks the type name).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.clearAllNetworks();
        cm.addNetwork(ShadowNetwork.newInstance(1), wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        cm.setActiveNetworkInfo(wifi);
        // The app's process starts the content providers its manifest declares.
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    Robolectric.setupContentProvider(Class.forName(provider.name)
                            .asSubclass(ContentProvider.class), provider.authority);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Prints each screen and saves it as a PNG into dir (null: neither). */
    public Phone show(File dir) {
        screensDir = dir;
        print = dir != null;
        if (dir != null) dir.mkdirs();
        if (System.getProperty("logcat") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        return this;
    }

    /** The user's "Allow" to every permission the manifest asks for. */
    public Phone grantManifestPermissions() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        return this;
    }

    /** Starts the launcher activity, as the home screen does. */
    public Phone launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent, -1);
    }

    /** Opens a link as a browser does: a VIEW intent to the activity that declares it. */
    public Phone open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null) throw new IllegalStateException("no activity opens " + link);
        intent.setClassName(app, target.activityInfo.name);
        return start(intent, -1).settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private Phone start(Intent intent, int requestCode) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) pop();
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            loadPages(top().getWindow().getDecorView());
            startedFor.add(requestCode >= 0 ? new ShadowActivity.IntentForResult(intent, requestCode, null) : null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity for " + intent, e);
        }
        return this;
    }

    /** The screen's web views load what they are later sent to: their clients hear page start and finish. */
    private void loadPages(View v) {
        if (v instanceof WebView) {
            shadowOf((WebView) v).performSuccessfulPageLoadClientCallbacks();
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) loadPages(g.getChildAt(i));
        }
    }

    private void pop() {
        remove(stack.size() - 1);
    }

    private void remove(int i) {
        boolean wasTop = i == stack.size() - 1;
        ActivityController<? extends Activity> c = stack.remove(i);
        ShadowActivity.IntentForResult asked = startedFor.remove(i);
        Activity done = c.get();
        int code = shadowOf(done).getResultCode();
        Intent data = shadowOf(done).getResultIntent();
        c.pause().stop().destroy();
        if (wasTop && asked != null && top() != null) {
            shadowOf(top()).receiveResult(asked.intent, code, data);
        }
    }

    /** Follows started and finished activities; true when something changed. */
    private boolean follow() {
        boolean changed = false;
        Activity shown = top();
        if (print && shown != null && (shown.isFinishing() || shadowOf(app).peekNextStartedActivity() != null)) {
            report();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                remove(i);
                changed = true;
            }
        }
        Activity top = top();
        // Each start is listed twice (plain and for-result): take both.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            ShadowActivity.IntentForResult asked = top != null ? shadowOf(top).getNextStartedActivityForResult() : null;
            if (next.getComponent() != null) {
                start(next, asked != null ? asked.requestCode : -1);
                if (top == null) shadowOf(top()).getNextStartedActivityForResult();
                changed = true;
            } else if (asked != null) {
                askedOutside = asked;
            }
        }
        return changed;
    }

    /**
     * Lets time pass (the main looper's clock follows real time) until the screen has not changed
     * for a while and no activity is being started, at most maxMs.
     */
    public Phone settle(long maxMs) {
        long start = System.currentTimeMillis();
        long quietSince = start;
        String last = null;
        long lastTick = start;
        while (System.currentTimeMillis() - start < maxMs) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - lastTick)));
            lastTick = now;
            boolean changed = follow();
            String screen = screen();
            if (changed || !screen.equals(last)) {
                last = screen;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                break;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (print) report();
        return this;
    }

    public Phone settle() {
        return settle(30000);
    }

    /** The screen as text: activity, any open dialog, each shown text view as "id: text". */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        sb.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName()).append('\n');
        Dialog d = dialog();
        if (d != null) {
            sb.append("-- dialog\n");
            texts(d.getWindow().getDecorView(), sb);
            sb.append("--\n");
        }
        if (top != null) texts(top.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (text.isEmpty() && t instanceof EditText && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            if (!text.isEmpty() || v instanceof EditText) {
                sb.append(idName(v)).append(": ").append(text.replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) return "-";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "-";
        }
    }

    private void report() {
        String screen = screen();
        if (screen.equals(lastReported)) return;
        lastReported = screen;
        System.out.print(screen);
        Activity top = top();
        if (top == null || screensDir == null) return;
        screenNo++;
        String name = String.format("%02d-%s.png", screenNo, top.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(screensDir, name))) {
            snapshot().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("(no picture: " + e + ")");
        }
    }

    /** Draws the top activity and any open dialog over it. */
    public Bitmap snapshot() {
        View decor = top().getWindow().getDecorView();
        int w = Math.max(1, decor.getWidth());
        int h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** The shown view with that id name: in the open dialog first, then the top activity. */
    public View find(String id) {
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        if (res == 0) res = app.getResources().getIdentifier(id, "id", "android"); // e.g. button1
        if (res == 0) throw new IllegalArgumentException("no id named " + id);
        Dialog d = dialog();
        View v = d == null ? null : shown(d.getWindow().getDecorView(), res);
        if (v == null && top() != null) v = shown(top().getWindow().getDecorView(), res);
        if (v == null) throw new IllegalStateException("no shown view " + id + " on\n" + screen());
        return v;
    }

    private View shown(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = shown(g.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    public Phone tap(String id) {
        View v = find(id);
        // A check box or radio button changes its state without any listener.
        if (!v.performClick() && !(v instanceof CompoundButton)) {
            throw new IllegalStateException(id + " does nothing when tapped");
        }
        return settle();
    }

    public Phone type(String id, String text) {
        View v = find(id);
        if (!(v instanceof TextView)) throw new IllegalStateException(id + " takes no text");
        v.requestFocus();
        ((TextView) v).setText(text);
        return settle();
    }

    public Phone pick(String id, int n) {
        View v = find(id);
        if (v instanceof Spinner) {
            ((Spinner) v).setSelection(n);
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            View child = list.getChildAt(n - list.getFirstVisiblePosition());
            list.performItemClick(child, n, list.getItemIdAtPosition(n));
        } else if (v instanceof RecyclerView) {
            RecyclerView.ViewHolder holder = ((RecyclerView) v).findViewHolderForAdapterPosition(n);
            if (holder == null) throw new IllegalStateException(id + " shows no item " + n);
            holder.itemView.performClick();
        } else if (v instanceof RatingBar) {
            // A touch on star n, as a finger gives it.
            RatingBar bar = (RatingBar) v;
            float x = bar.getPaddingLeft() + (n - 0.1f) / bar.getNumStars()
                    * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
            long t = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent e = MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0);
                bar.dispatchTouchEvent(e);
                e.recycle();
            }
        } else if (v instanceof ViewGroup && ((ViewGroup) v).getChildAt(n) != null) {
            // A list the app draws itself: rows added to a plain layout.
            ((ViewGroup) v).getChildAt(n).performClick();
        } else {
            throw new IllegalStateException(id + " is no list");
        }
        return settle();
    }

    /** Drags a finger down from the top of the view (a pull to refresh). */
    public Phone pull(String id) {
        View v = find(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + 10;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y + 600, 0));
        // Robolectric plays view animations without drawing, so no view hears its animation end
        // (a drawn frame calls View.onAnimationEnd); the refresh spinner tells its listener there.
        List<View> animated = new ArrayList<>();
        animated(root, animated);
        settle();
        for (View a : animated) {
            if (a.getAnimation() == null || a.getAnimation().hasEnded()) {
                ReflectionHelpers.callInstanceMethod(a, "onAnimationEnd");
            }
        }
        return settle();
    }

    private static void animated(View v, List<View> found) {
        if (v.getAnimation() != null) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) animated(g.getChildAt(i), found);
        }
    }

    /** Presses the view, lets ms pass with the finger down, then lifts it (hold to record). */
    public Phone hold(String id, long ms) {
        View v = find(id);
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /** Swipes a list up by its own height, as a thumb does to see what comes next. */
    public Phone scroll(String id) {
        View v = find(id);
        if (!(v instanceof RecyclerView)) throw new IllegalStateException(id + " is no scrolling list");
        v.scrollBy(0, v.getHeight());
        return settle();
    }

    public Phone back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        return settle();
    }

    public Phone waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            follow();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return settle();
    }

    /**
     * The push service delivers a push (RECEIVED) or the user opens its notification (OPENED):
     * a broadcast to the app's receiver, with the alert text and an optional deep link.
     */
    public Phone push(String kind, String deepLink, String alert) {
        String action;
        if (kind.equals("RECEIVED")) action = AirshipReceiver.ACTION_PUSH_RECEIVED;
        else if (kind.equals("OPENED")) action = AirshipReceiver.ACTION_NOTIFICATION_OPENED;
        else throw new IllegalArgumentException("a push is RECEIVED or OPENED, not " + kind);
        Intent intent = new Intent(action).setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra(PushMessage.EXTRA_ALERT, alert);
        if (deepLink != null) intent.putExtra(PushMessage.EXTRA_DEEP_LINK, deepLink);
        app.sendBroadcast(intent);
        return settle();
    }

    /** The gallery answers the app's picture pick (ACTION_GET_CONTENT) with a small picture. */
    public Phone gallery() {
        ShadowActivity.IntentForResult asked = askedOutside(Intent.ACTION_GET_CONTENT);
        File file = new File(app.getCacheDir(), "gallery-" + SystemClock.uptimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return answer(asked, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * The camera app takes a picture, writes it to the EXTRA_OUTPUT Uri the app gave it (which
     * Android has had the media store index) and answers OK.
     */
    public Phone camera() {
        ShadowActivity.IntentForResult asked = askedOutside(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(mediaStore.file(output))) {
            picture(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return answer(asked, null);
    }

    private ShadowActivity.IntentForResult askedOutside(String action) {
        ShadowActivity.IntentForResult asked = askedOutside;
        if (asked == null || !action.equals(asked.intent.getAction())) {
            throw new IllegalStateException("the app asked for no " + action);
        }
        return asked;
    }

    private Phone answer(ShadowActivity.IntentForResult asked, Intent data) {
        askedOutside = null;
        shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, data);
        return settle();
    }

    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Plays one step line: tap ID, type ID TEXT, pick ID N, scroll ID, pull ID, hold ID MS, back,
     * wait MS, open LINK, push RECEIVED|OPENED LINK|- TEXT, gallery, camera.
     */
    public Phone play(String line) {
        String[] p = line.trim().split("\\s+", 3);
        switch (p[0]) {
            case "tap":
                return tap(p[1]);
            case "type":
                return type(p[1], p.length > 2 ? p[2] : "");
            case "pick":
                return pick(p[1], Integer.parseInt(p[2]));
            case "hold":
                return hold(p[1], Long.parseLong(p[2]));
            case "pull":
                return pull(p[1]);
            case "scroll":
                return scroll(p[1]);
            case "back":
                return back();
            case "wait":
                return waitFor(Long.parseLong(p[1]));
            case "open":
                return open(p[1]);
            case "push":
                String[] q = line.trim().split("\\s+", 4);
                return push(q[1], q[2].equals("-") ? null : q[2], q.length > 3 ? q[3] : "");
            case "gallery":
                return gallery();
            case "camera":
                return camera();
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** Ends every activity still open. */
    public void close() {
        while (!stack.isEmpty()) pop();
    }
}
