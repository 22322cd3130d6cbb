package com.mq511.pduser;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mq511.pduser.atys.ActivityInit;
import com.mq511.pduser.atys.main.ActivityMain;
import com.mq511.pduser.view.MyListView.XListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** Starting screens and following the app from one screen to the next, as the host would. */
public final class Screens {

    private Screens() {
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A returning user: logged in with the phone (TestSupport.login), the app started on ActivityMain. */
    public static ActivityMain startLoggedIn(String phone) {
        TestSupport.login(phone);
        open(ActivityInit.class);
        advance(2500);
        return follow(ActivityMain.class);
    }

    /** Runs the main looper's clock forward. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app as the launcher does, on a phone whose IMEI is the given one. */
    public static ActivityInit launch(String imei) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        ActivityInit init = open(ActivityInit.class);
        advance(2500);
        return init;
    }

    /** The intent of the screen that the app started last (null when none), taken off the queue. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen that the intent names. */
    public static Activity open(Intent intent) {
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the screen that the app started, waiting for it up to 10 s. */
    public static Activity follow() {
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = nextStarted()) != null);
        return open(next[0]);
    }

    public static <T extends Activity> T follow(Class<T> expected) {
        Activity next = follow();
        if (!expected.isInstance(next)) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but the app opened " + next.getClass().getSimpleName());
        }
        return expected.cast(next);
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts of the shown views under the root, one a line. */
    public static String visibleText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Pulls the top of the list down far enough and lets go, as a finger does to refresh. */
    public static void pullDown(XListView list) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 200, 400, 600};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            list.onTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list's load-more footer (its last row). */
    public static void loadMore(ListView list) {
        ListAdapter a = list.getAdapter();
        a.getView(a.getCount() - 1, null, list).performClick();
    }

    /** Whether the list's refresh header or load-more footer still shows its spinner. */
    public static boolean spinning(XListView list) {
        try {
            Field refreshing = XListView.class.getDeclaredField("mPullRefreshing");
            Field loading = XListView.class.getDeclaredField("mPullLoading");
            refreshing.setAccessible(true);
            loading.setAccessible(true);
            return refreshing.getBoolean(list) || loading.getBoolean(list);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
