package com.hikvision.petrel.common.base;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Application base: keeps the single instance and the list of open activities, so that the app
 * can close all of its screens at once (logout, session timeout, exit).
 */
public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    private static BaseApplication instance;

    private final List<Activity> activities = new ArrayList<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Registers an open activity. An activity that is already registered is not added twice.
     */
    public void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every registered activity and empties the list.
     */
    public void finishAllActivities() {
        // A copy is walked, since a finishing activity may remove itself from the list.
        List<Activity> open = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Leaves the app: every registered activity is finished, and so is the calling one.
     */
    public void exitApp(Activity activity) {
        finishAllActivities();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Clears the cached login and goes back to the login screen. The steps live in the
     * application class as its static, kept clearAllCache(); this library class cannot name the
     * app's login screen, so the method is looked up on the running application class.
     */
    public void clearCache() {
        try {
            Method method = getClass().getMethod("clearAllCache");
            method.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "clearAllCache failed", e);
        }
    }
}
