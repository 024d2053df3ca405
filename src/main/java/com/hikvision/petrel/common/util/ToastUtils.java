/*
 * Shows toasts against the application context taken from AppContext. Every public method fixes a
 * length and ends in the private show, and the post variants first queue that call on the main
 * looper.
 */
package com.hikvision.petrel.common.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Toasts with the application context. show* must be called on the main thread; post* may be
 * called from any thread.
 */
public class ToastUtils {

    /**
     * Bound to the main looper, so anything posted here runs on the main thread whichever thread
     * calls post.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void showShort(@StringRes int resId) {
        show(AppContext.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(@StringRes int resId) {
        show(AppContext.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void postShort(String text) {
        post(text, Toast.LENGTH_SHORT);
    }

    public static void postLong(String text) {
        post(text, Toast.LENGTH_LONG);
    }

    private static void post(final String text, final int duration) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread, with the text and duration captured when post was
                // called.
                show(text, duration);
            }
        });
    }

    private static void show(String text, int duration) {
        Toast.makeText(AppContext.get(), text, duration).show();
    }
}
