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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone's part around the app under Robolectric (stand-in for the device and its system):
 * it launches activities and services the app starts, keeps the activity stack, delivers results,
 * runs the main looper and lets background work finish, and offers a finger (tap, type, item,
 * scroll, refresh, back), the pickers (pick), GCM (push), and a screen (screen, shot).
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

    /** Grants the manifest's permissions as the user would on the system prompt, then starts the LAUNCHER. */
    public Activity launch() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startActivity(launch, null);
        settle();
        return top();
    }

    /** The phone's active network (Wi-Fi by default, TYPE_MOBILE for mobile data). */
    public void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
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
            if (forResult != null && forResult.requestCode >= 0 && top() != null) pendingPicks.add(new Object[]{top(), forResult});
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
        return any;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runService(Intent intent) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) { outside.add(intent); return; }
        Class<?> cls = Class.forName(cn.getClassName());
        if (IntentService.class.isAssignableFrom(cls)) {
            Robolectric.buildIntentService((Class) cls, intent).create().handleIntent().destroy();
            return;
        }
        Service s = services.get(cls);
        if (s == null) {
            s = boundService(cn);
            if (s == null) s = (Service) Robolectric.buildService((Class) cls, intent).create().get();
            services.put(cls, s);
        }
        s.onStartCommand(intent, 0, 1);
    }

    /** The instance Robolectric created for a real binding (robolectric.bindRealServices), so that start and bind share it as on a phone. */
    private Service boundService(ComponentName cn) {
        try {
            Object inst = org.robolectric.shadow.api.Shadow.extract(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
            Object real = field(inst, "realBoundServices");
            Map<?, ?> records = (Map<?, ?>) field(real, "records");
            Object record = records.get(cn);
            return record == null ? null : (Service) field(record, "service");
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
            boolean ran = dispatch();
            quiet = (idle && !ran && !backgroundBusy()) ? quiet + 1 : 0;
            Thread.sleep(40);
        }
    }

    /** AsyncTasks still queued or running on their (real) thread pool. */
    private static boolean backgroundBusy() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** Lets time pass on the phone: the clock moves ms forward, running what falls due. */
    public void waitFor(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            frame();
            dispatch();
            Thread.sleep(10);
        }
        settle();
    }

    /** A frame's scroll step, which a phone takes while drawing: scrollers (a drawer sliding open, a pager turning) move on. */
    private void frame() {
        for (View root : roots()) computeScroll(root);
    }

    private static void computeScroll(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        v.computeScroll();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) computeScroll(g.getChildAt(i));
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
        if (v.getId() > 0 ? idName(v.getId()).equals(name) : v instanceof ViewPager && v.getClass().getSimpleName().equals(name)) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (!unseen(g, i)) collect(g.getChildAt(i), name, out);
        }
    }

    // ---- the finger ----

    public void tap(String id, int n) throws Exception {
        View v = find(id, n);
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
        if (!v.performClick() && v instanceof Checkable) ((Checkable) v).toggle();
        settle();
    }

    public void type(String id, String text) throws Exception {
        ((EditText) find(id, 0)).setText(text);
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
            lv.performItemClick(child, n, lv.getAdapter().getItemId(n));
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
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) { d.onBackPressed(); settle(); return; }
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
