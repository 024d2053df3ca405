/*
 * Runs a single Runnable on the Handler of the thread that first calls start, posting it at once
 * and posting it again through resume or resumeWithDelay. The pause flag only blocks those later
 * posts; it does not remove a callback that is already queued, which is what cancelPending and
 * stop do. Once stop drops the Handler, a later start builds a new one and takes the new Runnable.
 */
package com.hikvision.petrel.playlib.util;

import android.os.Handler;

public class DelayedRunner {
    private Handler handler = null;
    private boolean isRunning = false;
    private boolean isPaused = false;
    private Runnable runner = null;
    private int interval = 0;

    public void start(Runnable r) {

        if (null == r) {
            return;
        }

        if (null == handler) {
            // new Handler() binds to the calling thread's Looper, so start must run on a thread
            // that has one.
            handler = new Handler();
            runner = r;
            isRunning = true;
            isPaused = false;
        }

        //post immediately
        handler.postDelayed(runner, 0);
    }

    public void resume() {

        if (null == handler) {
            return;
        }

        if (isRunning) {
            if (!isPaused) {
                handler.postDelayed(runner, interval);
            }
        } else {
            handler.postDelayed(null, 0);
        }
    }

    public void resumeWithDelay(int timerInterval) {
        if (null == handler) {
            return;
        }

        if (isRunning) {
            if (!isPaused) {
                handler.postDelayed(runner, timerInterval);
            }
        } else {
            handler.postDelayed(null, 0);
        }
    }

    public void pause() {
        isPaused = true;
    }

    public void resumeIfPaused() {
        if (isPaused) {
            isPaused = false;
            resume();
        }
    }

    public void cancelPending() {
        if (null != handler) {
            handler.removeCallbacks(runner);
        }
    }

    public void stop() {
        isRunning = false;

        if (null != handler) {
            handler.removeCallbacks(runner);
            handler = null;
        }
    }
}
