package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsSeekBar;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part around the app under Robolectric (stand-in for the device and its system):
 * it launches activities and services the app starts, keeps the activity stack, delivers results,
 * runs the main looper and lets background work finish, and offers a finger (tap, type, item, pinch,
 * scroll, refresh, back), turning the phone (rotate), the pickers (pick), the crop app (answers
 * crop requests by itself), GCM (push), and a screen (screen, shot).
 * Used by the console ({@link ConsoleSession}) and by the tests.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, IntentForResult> startedFor = new HashMap<>();
    private final Map<Class<?>, Service> services = new HashMap<>();
    /** Intents for apps that are not here (browser, dialer, mail, share, pickers). */
    public final List<Intent> outside = new ArrayList<>();
    private final List<Object[]> pendingPicks = new ArrayList<>(); // {Activity, IntentForResult}
    private boolean networkSet;
    private final Map<Object, Integer> passedBinds = new java.util.IdentityHashMap<>();
    /** How long every audio or video source plays on this phone. */
    private static final int MEDIA_MS = 10_000;
    /** VideoViews reported prepared since their last start, with the phone time they have played (-1 when done). */
    private final Map<VideoView, Playback> playingVideos = new WeakHashMap<>();

    private static class Playback {
        final MediaPlayer player;
        long played, seen;

        Playback(MediaPlayer player, long now) {
            this.player = player;
            seen = now;
        }
    }

    public AppHost() {
        // The phone's media player: every source prepares at once and plays for 10 s.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
    }

    /** Grants the manifest's permissions as the user would on the system prompt, then starts the LAUNCHER. */
    public Activity launch() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        if (!networkSet) setNetwork(ConnectivityManager.TYPE_WIFI);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startActivity(launch, null);
        settle();
        return top();
    }

    /** The phone's active network (Wi-Fi by default, TYPE_MOBILE for mobile data). */
    public void setNetwork(int type) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        networkSet = true;
        // The system announces each change to the receivers registered for it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /** A call's state changes (TelephonyManager.EXTRA_STATE_RINGING, _OFFHOOK, _IDLE), announced as the system does. */
    public void phoneState(String state) throws Exception {
        app.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(android.telephony.TelephonyManager.EXTRA_STATE, state));
        settle();
    }

    /** Broadcasts sent since the last call (by the app and by the phone), oldest first. */
    public List<Intent> broadcasts() {
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        shadowOf(app).clearBroadcastIntents();
        return sent;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startActivity(Intent intent, IntentForResult forResult) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            android.content.pm.ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            if (forResult != null && forResult.requestCode >= 0 && top() != null) {
                if ("com.android.camera.action.CROP".equals(intent.getAction())) crop(top(), forResult);
                else pendingPicks.add(new Object[]{top(), forResult});
            }
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        int flags = intent.getFlags();
        int mode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
        if (mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
        if (mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.size() - 1, false);
        } else if ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() != cls) continue;
                if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 && i != stack.size() - 1) break;
                while (stack.size() - 1 > i) close(stack.size() - 1, false);
                stack.get(i).newIntent(intent);
                return;
            }
        }
        Activity below = top();
        if (below != null) stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class) cls, intent).setup();
        if (below != null) stack.get(stack.size() - 1).stop();
        stack.add(c);
        if (forResult != null && forResult.requestCode >= 0 && below != null) {
            startedFor.put(c.get(), forResult);
        }
    }

    private void close(int index, boolean resumeBelow) {
        ActivityController<? extends Activity> c = stack.remove(index);
        Activity a = c.get();
        c.pause().stop().destroy();
        IntentForResult req = startedFor.remove(a);
        if (index == stack.size() && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (req != null) {
                shadowOf(below.get()).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (resumeBelow) below.restart().resume().visible();
        }
    }

    /** Runs what the app asked of the system since the last call; returns true if anything ran. */
    private boolean dispatch() throws Exception {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) { close(i, true); any = true; }
        }
        IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            startActivity(next.intent, next);
            any = true;
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            runService(service);
            any = true;
        }
        for (Map.Entry<Class<?>, Service> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue()).isStoppedBySelf()) { e.getValue().onDestroy(); services.remove(e.getKey()); }
        }
        for (View root : roots()) any |= prepareVideos(root);
        return any;
    }

    /**
     * Plays a started VideoView as the phone's player would: reports it prepared, with a 640x360
     * picture, and completed once it has played MEDIA_MS of phone time (time paused does not count).
     */
    private boolean prepareVideos(View v) {
        if (v instanceof VideoView) {
            ShadowVideoView s = shadowOf((VideoView) v);
            long now = SystemClock.uptimeMillis();
            if (s.getCurrentVideoState() == ShadowVideoView.STOP) playingVideos.remove(v);
            Playback p = playingVideos.get(v);
            if (s.getCurrentVideoState() != ShadowVideoView.START) {
                if (p != null) p.seen = now;
                return false;
            }
            if (p == null) {
                MediaPlayer mp = new MediaPlayer();
                ReflectionHelpers.setField(shadowOf(mp), "videoWidth", 640);
                ReflectionHelpers.setField(shadowOf(mp), "videoHeight", 360);
                s.setDuration(MEDIA_MS);
                playingVideos.put((VideoView) v, new Playback(mp, now));
                if (s.getOnPreparedListener() != null) s.getOnPreparedListener().onPrepared(mp);
                return s.getOnPreparedListener() != null;
            }
            if (p.played < 0) return false;
            p.played += now - p.seen;
            p.seen = now;
            if (p.played < MEDIA_MS) return false;
            p.played = -1;
            if (s.getOnCompletionListener() != null) s.getOnCompletionListener().onCompletion(p.player);
            return true;
        }
        boolean any = false;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) any |= prepareVideos(((ViewGroup) v).getChildAt(i));
        }
        return any;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runService(Intent intent) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) { outside.add(intent); return; }
        Class<?> cls = Class.forName(cn.getClassName());
        // Robolectric lists each bindService intent among the started ones; a phone does not start
        // a service that is only bound, so one listed intent per binding is passed over.
        Object record = boundRecord(cn);
        if (record != null) {
            int binds = ((java.util.Set<?>) field(record, "connections")).size();
            int passed = passedBinds.getOrDefault(record, 0);
            if (passed < binds) { passedBinds.put(record, passed + 1); return; }
        }
        if (IntentService.class.isAssignableFrom(cls)) {
            Robolectric.buildIntentService((Class) cls, intent).create().handleIntent().destroy();
            return;
        }
        Service s = boundService(cn); // a bound instance wins: one kept here may have ended with its last binding
        if (s == null) s = services.get(cls);
        if (s == null) s = (Service) Robolectric.buildService((Class) cls, intent).create().get();
        services.put(cls, s);
        s.onStartCommand(intent, 0, 1);
    }

    /** The instance Robolectric created for a real binding (robolectric.bindRealServices), so that start and bind share it as on a phone. */
    private Service boundService(ComponentName cn) {
        try {
            Object record = boundRecord(cn);
            return record == null ? null : (Service) field(record, "service");
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private Object boundRecord(ComponentName cn) {
        try {
            Object inst = org.robolectric.shadow.api.Shadow.extract(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
            Object real = field(inst, "realBoundServices");
            return ((Map<?, ?>) field(real, "records")).get(cn);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Runs the main looper and lets background work finish, advancing the clock, until nothing is left or maxMs passed. */
    public void settle() throws Exception {
        settle(8000);
    }

    public void settle(long maxMs) throws Exception {
        int quiet = 0;
        for (long t = 0; t < maxMs && quiet < 6; t += 50) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            boolean idle = main.isIdle();
            main.idle();
            boolean ran = dispatch() | slideDrawers();
            quiet = (idle && !ran && !backgroundBusy()) ? quiet + 1 : 0;
            Thread.sleep(40);
        }
    }

    /** Moves sliding drawers frame by frame to their end, as the phone's drawing would (DrawerLayout moves only in computeScroll, and Robolectric does not draw). */
    private boolean slideDrawers() throws Exception {
        boolean any = false;
        for (View root : roots()) any |= slideDrawers(root);
        return any;
    }

    private boolean slideDrawers(View v) throws Exception {
        boolean any = false;
        if (v instanceof DrawerLayout) {
            for (String name : new String[]{"mLeftDragger", "mRightDragger"}) {
                ViewDragHelper dragger = (ViewDragHelper) field(v, name);
                for (int frame = 0; frame < 100 && dragger.getViewDragState() == ViewDragHelper.STATE_SETTLING; frame++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                    v.computeScroll();
                    any = true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) any |= slideDrawers(((ViewGroup) v).getChildAt(i));
        }
        return any;
    }

    /** AsyncTasks still queued or running on their (real) thread pool, or a plain app thread (new Thread(..), named Thread-N) still running. */
    private static boolean backgroundBusy() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return true;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().matches("Thread-\\d+")) return true;
        }
        return false;
    }

    /** Lets time pass on the phone: the clock moves ms forward, running what falls due, and the screen is redrawn (which moves scroll animations such as a drawer's on). */
    public void waitFor(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            frame();
            dispatch();
            Thread.sleep(10);
        }
        settle();
    }

    /** Draws the windows once, as the phone's frames do: scrolls and slides in progress (a drawer opening) move on. */
    private void frame() {
        for (View root : roots()) {
            if (root.getWidth() <= 0 || root.getHeight() <= 0) continue;
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    // ---- the screen ----

    /** Root views from the topmost window down: popups, dialogs (and dialog fragments), then the activity. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null) roots.add(popup.getContentView().getRootView());
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        }
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("activity ").append(top() == null ? "-" : top().getClass().getName()).append('\n');
        if (top() instanceof FragmentActivity) {
            for (Fragment f : fragments(((FragmentActivity) top()).getSupportFragmentManager().getFragments())) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    sb.append("dialog-fragment ").append(f.getClass().getName()).append('\n');
                }
            }
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) sb.append("popup ").append(popup.getClass().getName()).append('\n');
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) sb.append("dialog ").append(d.getClass().getName()).append('\n');
        }
        if (ShadowToast.getLatestToast() != null) sb.append("toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        for (View root : roots()) {
            sb.append("-- window ").append(root.getContext().getClass().getSimpleName()).append('\n');
            describe(root, 1, sb);
        }
        return sb.toString();
    }

    private static List<Fragment> fragments(List<Fragment> list) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment f : list) {
            if (f == null) continue;
            all.add(f);
            if (f.isAdded()) all.addAll(fragments(f.getChildFragmentManager().getFragments()));
        }
        return all;
    }

    private void describe(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if ((v.getId() != View.NO_ID && v.getId() > 0) || v instanceof ViewPager) {
            // A pager without an id (a banner carousel) goes by its class name.
            sb.append("  ".repeat(depth)).append(v.getId() > 0 ? idName(v.getId()) : "").append(v.getId() > 0 ? " " : "").append(v.getClass().getSimpleName());
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                if (tv.getText().length() > 0) sb.append(" \"").append(tv.getText().toString().replace('\n', ' ')).append('"');
                else if (tv.getHint() != null) sb.append(" hint=\"").append(tv.getHint()).append('"');
            }
            if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
            int count = itemCount(v);
            if (count >= 0) sb.append(" items=").append(count);
            if (v instanceof ViewPager) sb.append(" page=").append(((ViewPager) v).getCurrentItem());
            sb.append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (!unseen(g, i)) describe(g.getChildAt(i), depth, sb);
        }
    }

    private static int itemCount(View v) {
        if (v instanceof RecyclerView) return ((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount();
        if (v instanceof ExpandableListView) return ((ExpandableListView) v).getExpandableListAdapter() == null ? 0 : ((ExpandableListView) v).getExpandableListAdapter().getGroupCount();
        if (v instanceof AdapterView) { Adapter a = ((AdapterView<?>) v).getAdapter(); return a == null ? 0 : a.getCount(); }
        if (v instanceof ViewPager) return ((ViewPager) v).getAdapter() == null ? 0 : ((ViewPager) v).getAdapter().getCount();
        return -1;
    }

    /** A child the user can't see: a pager page off screen, or one covered whole by an opaque sibling drawn above it. */
    private static boolean unseen(ViewGroup g, int i) {
        View c = g.getChildAt(i);
        if (g instanceof ViewPager && g.getWidth() > 0 && !((ViewPager.LayoutParams) c.getLayoutParams()).isDecor) {
            return c.getRight() <= g.getScrollX() || c.getLeft() >= g.getScrollX() + g.getWidth();
        }
        for (int j = i + 1; j < g.getChildCount(); j++) {
            View o = g.getChildAt(j);
            if (opaque(o) && o.getLeft() <= c.getLeft() && o.getTop() <= c.getTop() && o.getRight() >= c.getRight() && o.getBottom() >= c.getBottom()) {
                return true;
            }
        }
        return false;
    }

    /** Painted whole: an opaque background, or a child that is opaque and fills it. */
    private static boolean opaque(View o) {
        if (o.getVisibility() != View.VISIBLE || o.getWidth() <= 0 || o.getHeight() <= 0) return false;
        if (o.getBackground() != null && o.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE) return true;
        if (o instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) o;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (c.getLeft() <= 0 && c.getTop() <= 0 && c.getRight() >= o.getWidth() && c.getBottom() >= o.getHeight() && opaque(c)) return true;
            }
        }
        return false;
    }

    public String idName(int id) {
        try {
            String pkg = app.getResources().getResourcePackageName(id);
            return ("android".equals(pkg) ? "android:" : "") + app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "#" + Integer.toHexString(id);
        }
    }

    /** The n-th (from 0) visible view with that id name, topmost window first. */
    public View find(String name, int n) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) collect(root, name, found);
        if (n >= found.size()) throw new IllegalArgumentException("no visible view " + name + (n > 0 ? " #" + n : ""));
        return found.get(n);
    }

    private void collect(View v, String name, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if ((v.getId() > 0 ? idName(v.getId()).equals(name) : v instanceof ViewPager && v.getClass().getSimpleName().equals(name)) && reachable(v)) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (!unseen(g, i)) collect(g.getChildAt(i), name, out);
        }
    }

    /**
     * Whether a finger can reach the view: some of it is on screen (not clipped away, as a pager's
     * page beside the current one), and no later-drawn clickable sibling (of it or of an ancestor)
     * lies over the middle of that part, as a screen added over a list. Views not laid out yet count as reachable.
     * A view scrolled away is scrolled into sight, as a finger would.
     */
    private static boolean reachable(View v) {
        if (v.getWidth() == 0 && v.getHeight() == 0) return true;
        android.graphics.Rect r = new android.graphics.Rect(), sr = new android.graphics.Rect();
        if (!v.getGlobalVisibleRect(r)) {
            // scrolled away in a scroll view: the finger scrolls it into sight first
            boolean inScrollView = false;
            for (android.view.ViewParent p = v.getParent(); p != null; p = p.getParent()) {
                inScrollView |= p instanceof android.widget.ScrollView || p instanceof android.support.v4.widget.NestedScrollView;
            }
            if (inScrollView) v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
            if (!inScrollView || !v.getGlobalVisibleRect(r)) return false;
        }
        for (View c = v; c.getParent() instanceof ViewGroup; c = (View) c.getParent()) {
            ViewGroup g = (ViewGroup) c.getParent();
            for (int i = g.indexOfChild(c) + 1; i < g.getChildCount(); i++) {
                View s = g.getChildAt(i);
                if (s.getVisibility() == View.VISIBLE && s.isClickable() && s.getGlobalVisibleRect(sr) && sr.contains(r.centerX(), r.centerY())) return false;
            }
        }
        return true;
    }

    // ---- the finger ----

    public void tap(String id, int n) throws Exception {
        View v = find(id, n);
        // A focusable popup takes every touch on the screen: one outside it lands outside its
        // window's bounds, which closes it (or goes to its touch interceptor), as on a phone.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View over = roots().get(0);
        if (popup != null && popup.isShowing() && popup.isFocusable() && v.getRootView() != over) {
            int[] at = new int[2], origin = new int[2];
            v.getLocationOnScreen(at);
            over.getLocationOnScreen(origin);
            gesture(over, new float[][][]{{{at[0] - origin[0] + v.getWidth() / 2f, at[1] - origin[1] + v.getHeight() / 2f}}});
            settle();
            return;
        }
        // A touch on a view that takes no clicks goes to the nearest ancestor that does (a list row).
        while (!v.isClickable() && !(v instanceof Checkable) && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> lv = (AdapterView<?>) v.getParent();
                int pos = lv.getPositionForView(v);
                lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
                settle();
                return;
            }
            v = (View) v.getParent();
        }
        // A CheckBox toggles in performClick yet reports false when it has no click listener.
        boolean before = v instanceof Checkable && ((Checkable) v).isChecked();
        if (!v.performClick() && v instanceof Checkable && ((Checkable) v).isChecked() == before) ((Checkable) v).toggle();
        settle();
    }

    /** A finger tap at (x, y) pixels of the topmost window, for a touch zone that has no id. */
    public void touch(int x, int y) throws Exception {
        gesture(roots().get(0), new float[][][]{{{x, y}}});
        settle();
    }

    /** Two fingers on the view's centre spread apart (up and down), as to zoom in. */
    public void pinch(String id) throws Exception {
        View v = find(id, 0);
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        float[][][] steps = new float[11][][];
        for (int i = 0; i <= 10; i++) {
            float d = v.getHeight() * (0.2f + 0.025f * i);
            steps[i] = new float[][]{{x, y - d}, {x, y + d}};
        }
        gesture(root, steps);
        settle();
    }

    /**
     * Fingers on a view (a window's root, or a seek bar itself), 16 ms a step: each step gives
     * every finger's (x, y); fingers go down one by one at the first step and lift one by one
     * after the last.
     */
    private static void gesture(View root, float[][][] steps) {
        int fingers = steps[0].length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        long down = SystemClock.uptimeMillis();
        List<int[]> events = new ArrayList<>(); // {action, step, fingers down}
        for (int i = 0; i < fingers; i++) {
            events.add(new int[]{i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, i + 1});
        }
        for (int s = 1; s < steps.length; s++) events.add(new int[]{MotionEvent.ACTION_MOVE, s, fingers});
        for (int i = fingers - 1; i >= 0; i--) {
            events.add(new int[]{i == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT), steps.length - 1, i + 1});
        }
        for (int[] e : events) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[e[2]];
            for (int i = 0; i < e[2]; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = steps[e[1]][i][0];
                coords[i].y = steps[e[1]][i][1];
                coords[i].pressure = 1;
                coords[i].size = 1;
            }
            MotionEvent m = MotionEvent.obtain(down, down + 16L * e[1], e[0], e[2], props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            root.dispatchTouchEvent(m);
            m.recycle();
        }
    }

    public void type(String id, String text) throws Exception {
        type(id, 0, text);
    }

    /** Types into the n-th such text field, or slides a seek bar to that progress (a rating bar to that many stars) and lifts. */
    public void type(String id, int n, String text) throws Exception {
        View v = find(id, n);
        if (v instanceof AbsSeekBar) slide((AbsSeekBar) v, Float.parseFloat(text));
        else ((EditText) v).setText(text);
        settle();
    }

    private static void slide(AbsSeekBar bar, float value) {
        // A rating bar fills up to the step touched, so the finger goes to the middle of the last step.
        float part = bar instanceof RatingBar ? (value / ((RatingBar) bar).getNumStars() * bar.getMax() - 0.5f) / bar.getMax() : value / bar.getMax();
        float x = bar.getPaddingLeft() + part * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), y = bar.getHeight() / 2f;
        gesture(bar, new float[][][]{{{x, y}}});
    }

    /** Presses the keyboard's action key (search, go, done) in that text field. */
    public void ime(String id) throws Exception {
        EditText e = (EditText) find(id, 0);
        e.onEditorAction(e.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        settle();
    }

    public void item(String id, int n) throws Exception {
        View v = find(id, 0);
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            rv.scrollToPosition(n);
            layout(rv);
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
            if (h == null) throw new IllegalArgumentException("item " + n + " not laid out");
            h.itemView.performClick();
        } else if (v instanceof ExpandableListView) {
            ExpandableListView lv = (ExpandableListView) v;
            lv.performItemClick(lv, n, lv.getItemIdAtPosition(n));
        } else if (v instanceof AbsListView) {
            AbsListView lv = (AbsListView) v;
            lv.setSelection(n);
            layout(lv);
            View child = lv.getChildAt(n - lv.getFirstVisiblePosition());
            // A row with its own click handler (a clickable footer) takes the touch itself.
            if (child != null && child.hasOnClickListeners()) child.performClick();
            else lv.performItemClick(child, n, lv.getAdapter().getItemId(n));
        } else if (v instanceof ViewPager) {
            ViewPager vp = (ViewPager) v;
            vp.setCurrentItem(n, false);
            layout(vp);
            for (int i = 0; i < vp.getChildCount(); i++) {
                View page = vp.getChildAt(i);
                if (page.getLeft() == vp.getScrollX()) { page.performClick(); break; }
            }
        } else {
            throw new IllegalArgumentException(id + " is not a list");
        }
        settle();
    }

    /** Brings item n of a list into sight, as a short swipe would. */
    public void scroll(String id, int n) throws Exception {
        View v = find(id, 0);
        if (v instanceof RecyclerView) ((RecyclerView) v).scrollToPosition(n);
        else ((AbsListView) v).setSelection(n);
        layout(v);
        settle();
    }

    public void scroll(String id) throws Exception {
        View v = find(id, 0);
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            // A finger's swipes, a screen at a time, until the end: each reports a forward scroll.
            layout(rv);
            for (int i = 0; i < 500 && (rv.canScrollVertically(1) || rv.canScrollHorizontally(1)); i++) {
                rv.scrollBy(rv.canScrollHorizontally(1) ? Math.max(1, rv.getWidth()) : 0, rv.canScrollVertically(1) ? Math.max(1, rv.getHeight()) : 0);
                layout(rv);
            }
        } else if (v instanceof AbsListView) {
            AbsListView lv = (AbsListView) v;
            lv.setSelection(lv.getCount() - 1);
            layout(lv);
        } else {
            v.scrollBy(0, 1_000_000);
        }
        settle();
    }

    public void refresh(String id) throws Exception {
        SwipeRefreshLayout s = (SwipeRefreshLayout) find(id, 0);
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(s, "mListener")).onRefresh();
        settle();
    }

    public void back() throws Exception {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) { dialogs.get(i).onBackPressed(); settle(); return; }
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) { popup.dismiss(); settle(); return; }
        if (top() != null) top().onBackPressed();
        settle();
    }

    private static void layout(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the system around the app ----

    /** Answers the latest pending gallery, camera or crop request with the file, as the phone's picker would. */
    public void pick(File file) throws Exception {
        if (pendingPicks.isEmpty()) throw new IllegalStateException("no picker is waiting");
        Object[] p = pendingPicks.remove(pendingPicks.size() - 1);
        Activity requester = (Activity) p[0];
        IntentForResult req = (IntentForResult) p[1];
        Uri output = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        if (output != null && "file".equals(output.getScheme())) {
            Files.copy(file.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            data.setData(output);
        } else {
            data.setData(Uri.fromFile(file));
        }
        shadowOf(requester).receiveResult(req.intent, Activity.RESULT_OK, data);
        settle();
    }

    /**
     * The phone's crop app, where the user accepts the proposed crop: the centre of the source image
     * at aspectX:aspectY, scaled to outputX x outputY, saved as JPEG to EXTRA_OUTPUT; RESULT_OK.
     */
    private void crop(Activity requester, IntentForResult req) throws Exception {
        Intent in = req.intent;
        java.awt.image.BufferedImage src = javax.imageio.ImageIO.read(new File(in.getData().getPath()));
        int ax = in.getIntExtra("aspectX", 1), ay = in.getIntExtra("aspectY", 1);
        int w = Math.min(src.getWidth(), src.getHeight() * ax / ay), h = w * ay / ax;
        int ox = in.getIntExtra("outputX", w), oy = in.getIntExtra("outputY", h);
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(ox, oy, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = out.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, ox, oy, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, (src.getWidth() + w) / 2, (src.getHeight() + h) / 2, null);
        g.dispose();
        Uri output = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        javax.imageio.ImageIO.write(out, "jpg", new File(output.getPath()));
        shadowOf(requester).receiveResult(in, Activity.RESULT_OK, new Intent().setData(output));
    }

    /** Turns the phone between portrait and landscape: the top activity is recreated as the system does, from its saved state. */
    public void rotate() throws Exception {
        boolean land = app.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        Activity old = c.get();
        c.configurationChange().visible();
        IntentForResult req = startedFor.remove(old);
        if (req != null) startedFor.put(c.get(), req);
        settle();
    }

    /** Delivers a GCM message as GCM would: the RECEIVE broadcast with its msg extra. */
    public void push(String json) throws Exception {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE");
        i.setPackage(app.getPackageName());
        i.putExtra("msg", json);
        app.sendBroadcast(i);
        settle();
    }

    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    public void open(int n) throws Exception {
        notifications().get(n).contentIntent.send();
        settle();
    }

    /** The texts of a notification: its title and text, or those its own layout shows. */
    public String text(Notification n) {
        CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE), text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        if (title != null || n.contentView == null) return title + " | " + text;
        List<String> texts = new ArrayList<>();
        collectTexts(n.contentView.apply(app, null), texts);
        return String.join(" | ", texts);
    }

    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Presses the button with that id name in the n-th notification's own layout. */
    public void open(int n, String button) throws Exception {
        RemoteViews rv = notifications().get(n).contentView;
        for (Object action : rv == null ? new ArrayList<>() : (List<?>) ReflectionHelpers.getField(rv, "mActions")) {
            Object response;
            try { response = field(action, "mResponse"); } catch (NoSuchFieldException e) { continue; }
            if (response != null && idName((Integer) field(action, "mViewId")).equals(button)) {
                ((android.app.PendingIntent) field(response, "mPendingIntent")).send();
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + button + " in notification " + n);
    }

    /** Saves a PNG of the topmost window. */
    public void shot(File file) throws Exception {
        View root = roots().get(0);
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
