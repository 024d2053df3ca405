package com.hikvision.petrel.video.player.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.petrel.playlib.util.ThreadPoolManager;
import com.hikvision.petrel.playlib.widget.CustomSurfaceView;
import com.hikvision.petrel.video.resource.CameraResourceView;
import com.hikvision.petrel.video.widget.window.WindowGroup;
import com.hikvision.petrel.video.widget.window.WindowGroupController;
import com.hikvision.petrel_main.MainActivity;
import com.hikvision.petrel_main.R;
import com.hikvision.petrel_main.TestPlatform;
import com.hikvision.petrel_main.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import platform.PlatformServer;

/**
 * The app started against the stand-in platform server: server address saved as the server screen
 * does, signed in on the login screen, the main screen on its preview tab.
 */
public final class LiveSession implements Closeable {

    public final PlatformServer server;
    public final ActivityController<MainActivity> main;
    public final WindowGroupController windows;

    private LiveSession(PlatformServer server, ActivityController<MainActivity> main) {
        this.server = server;
        this.main = main;
        // The adapter is resolved once, from the main screen's window group at setup, and serves
        // window and play.
        windows = ((WindowGroup) main.get().findViewById(com.hikvision.petrel.video.R.id.window_group))
                .getWindowGroupAdapter();
    }

    public static LiveSession open() throws Exception {
        PlatformServer server = TestPlatform.start();
        // setup runs the login activity through create, start and resume before its fields are
        // filled.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText("Petrel2024");
        login.findViewById(R.id.sign_in_button).performClick();
        // One-element array, so the anonymous Callable can hand the intent back out.
        final Intent[] next = new Intent[1];
        await("main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric's getNextStartedActivity takes the started intent off its queue, so
                // polling stops at the first activity sign-in starts.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // MainActivity is built from the started intent itself, so whatever it carries reaches the
        // main screen.
        LiveSession session = new LiveSession(server, Robolectric.buildActivity(MainActivity.class, next[0]).setup());
        idle();
        return session;
    }

    public PreviewWindowView window(int serial) {
        // serial indexes the adapter's item views; the cast assumes a preview window there.
        return (PreviewWindowView) windows.getItemViews().get(serial);
    }

    /**
     * Opens the picker from the window's "+", walks the tree through the areas to the camera and
     * plays it in that window; returns the window.
     */
    public PreviewWindowView play(int serial, String camera, String... areas) {
        PreviewWindowView window = window(serial);
        // The window is selected first so the picker plays into it.
        window.performWindowClick();
        window.findViewById(com.hikvision.petrel.video.R.id.player_add_channel_image).performClick();
        idle();
        // The picker is searched under the whole activity's decor view.
        View picker = find(main.get().getWindow().getDecorView(), CameraResourceView.class);
        for (String area : areas) {
            click(awaitText(picker, area));
        }
        click(awaitText(picker, camera));
        picker.findViewById(com.hikvision.petrel.video.R.id.resource_play_view).performClick();
        idle();
        return window;
    }

    /** Waits for the state and for the view change the player's thread posts after setting it. */
    public static void awaitState(final PreviewWindowView window, final int state) {
        final View surface = window.findViewById(com.hikvision.petrel.video.R.id.player_play_view);
        final View refresh = window.findViewById(com.hikvision.petrel.video.R.id.player_refresh_video_image);
        await("play state " + state, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Same test as the playback helper: width MATCH_PARENT for status 3, the refresh
                // image visible otherwise.
                return window.getPlayerStatus() == state && (state == 3
                        ? surface.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT
                        : refresh.getVisibility() == View.VISIBLE);
            }
        });
    }

    public static TextView awaitText(final View root, final String text) {
        final TextView[] found = new TextView[1];
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Re-searched on every round, since the tree loads asynchronously.
                found[0] = findText(root, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    public static TextView findText(View root, String text) {
        // Exact text on a shown view only, so hidden copies are skipped; the search is depth-first
        // in child order, and the first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest view from v up that takes clicks. */
    public static void click(View v) {
        // Climbs from a label to the first ancestor with a click listener, such as the tree row
        // around it.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs what the click posted before returning.
        idle();
    }

    public static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Single-pointer event with down and event time now, recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Two fingers spreading along the view's diagonal, from half of it to nearly all of it, so the
     * span passes the pinch minimum of a small window too.
     */
    public static void pinch(View v) {
        // Finger distance as a fraction of the diagonal per event: 0.5 at both downs, widening to
        // 0.95.
        float[] spread = {0.5f, 0.5f, 0.7f, 0.8f, 0.9f, 0.95f, 0.95f, 0.95f};
        // Pointer index 1 shifted into the action bits, so the pointer down and up act on the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // One pointer for the first and last events, two for all between.
            int count = i == 0 || i == actions.length - 1 ? 1 : 2;
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
            for (int p = 0; p < count; p++) {
                ids[p] = new MotionEvent.PointerProperties();
                ids[p].id = p;
                ids[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                at[p] = new MotionEvent.PointerCoords();
                // Finger 0 sits spread/2 before the centre and finger 1 after it: spread 0.5 puts
                // them at 25% and 75% of width and height, 0.95 at 2.5% and 97.5%.
                float side = (p == 0 ? -spread[i] : spread[i]) / 2f;
                at[p].x = v.getWidth() * (0.5f + side);
                at[p].y = v.getHeight() * (0.5f + side);
            }
            // Event times advance 20 ms per step from the shared down time.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], count, ids, at, 0, 0, 1, 1, 0, 0,
                    InputDevice.SOURCE_TOUCHSCREEN, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The digital zoom factor of the window's picture. */
    public static float zoomOf(View window) throws Exception {
        // scale is private in CustomSurfaceView, so it is read by reflection from the window's
        // play view.
        Field scale = CustomSurfaceView.class.getDeclaredField("scale");
        scale.setAccessible(true);
        return scale.getFloat(window.findViewById(com.hikvision.petrel.video.R.id.player_play_view));
    }

    /** Asserts that no part of the view is cut off by its parents. */
    public static void assertWhollyShown(View v) {
        Rect shown = new Rect();
        // The view must have a visible rect whose size equals its full width and height.
        assertTrue(v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight());
    }

    public static void idle() {
        // Runs only tasks already due; the looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(String what, Callable<Boolean> condition) {
        // 10 s budget, measured on the wall clock.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                // The clock moves with the wall clock, so layout passes and timers run as well.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                // The real sleep gives background threads time to post what the next round runs.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition or the sleep fails with the description.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** The first view of the type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself is checked first, then children depth-first.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        // The activity is torn down before the server it talks to is closed.
        main.pause().stop().destroy();
        server.close();
    }

    /**
     * Holds each of the players' 21 pool threads until a permit is released on the semaphore
     * returned, so what the app queues meanwhile waits its turn, in order, for a freed thread.
     */
    public static Semaphore holdPool() throws InterruptedException {
        // No permits at first, so every held task blocks until the test releases one.
        final Semaphore permits = new Semaphore(0);
        // The latch reaches 0 only when all 21 tasks run at the same time. With fewer threads the
        // rest would queue behind blocked tasks, and the 10 s await would fail.
        final CountDownLatch held = new CountDownLatch(21);
        for (int i = 0; i < 21; i++) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    held.countDown();
                    // Uninterruptible, so an interrupt cannot free a thread early; each release
                    // frees one thread.
                    permits.acquireUninterruptibly();
                }
            });
        }
        assertTrue(held.await(10, TimeUnit.SECONDS));
        return permits;
    }
}
