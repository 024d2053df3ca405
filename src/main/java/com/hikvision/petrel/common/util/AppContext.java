package com.hikvision.petrel.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.StringRes;
import android.view.View;

import com.hikvision.petrel.common.base.BaseApplication;

/**
 * Application-wide context access for code that has no context of its own.
 */
public class AppContext {

    private AppContext() {
    }

    public static Context get() {
        return BaseApplication.getInstance();
    }

    public static Context getContext() {
        return get();
    }

    public static String getString(@StringRes int resId) {
        return get().getString(resId);
    }

    /**
     * Text of an error given as a string resource id.
     */
    public static String getErrorMessage(@StringRes int resId) {
        return getString(resId);
    }

    /**
     * The activity a view lives in, found by unwrapping the view's context; null if there is
     * none.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
