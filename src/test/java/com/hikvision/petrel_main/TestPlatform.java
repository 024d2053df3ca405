package com.hikvision.petrel_main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel_main.data.LoginRepository;
import com.hikvision.petrel_main.data.source.RemoteLoginDataSource;

import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/**
 * Test help: the stand-in platform server on loopback, a clean InfoCache, and bounded waits that
 * idle the main looper while replies come in on OkHttp's threads.
 */
public final class TestPlatform {

    private static final long TIMEOUT_MS = 10000;

    public interface Condition {
        boolean holds();
    }

    private TestPlatform() {
    }

    /** Starts a server and points the cache at it, as the server screen does. */
    public static PlatformServer start() throws IOException {
        clearInfoCache();
        PlatformServer server = new PlatformServer(0);
        String port = String.valueOf(server.getPort());
        InfoCache.getIns().setLoginAddress("127.0.0.1");
        InfoCache.getIns().setLoginPort(port);
        InfoCache.getIns().setBaseUrl("127.0.0.1", port);
        return server;
    }

    /** Logs in through the app's data source, as the login screen does, and waits for success. */
    public static void login(String user, String password) {
        final boolean[] done = new boolean[1];
        new RemoteLoginDataSource().login(user, password, "", new LoginRepository.LoginCallback() {
            @Override
            public void onFailure(String message, boolean wrongPassword, boolean needCaptcha) {
                throw new AssertionError(message);
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int messageId) {
                throw new AssertionError(messageId);
            }
        });
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return done[0];
            }
        });
    }

    /** InfoCache is a singleton that keeps the preferences of the first test's application. */
    public static void clearInfoCache() {
        try {
            Field prefs = InfoCache.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            ((SharedPreferences) prefs.get(InfoCache.getIns())).edit().clear().commit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a text view in the activity's window (a Snackbar's too) shows the text. */
    public static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the next activity the app starts. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
