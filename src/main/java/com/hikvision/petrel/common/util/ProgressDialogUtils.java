package com.hikvision.petrel.common.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.StringRes;

import com.hikvision.petrel.common.R;

/**
 * One app-wide progress dialog: showing a new one closes the previous one. Main thread only.
 */
public class ProgressDialogUtils {

    private static ProgressDialog dialog;

    private ProgressDialogUtils() {
    }

    /**
     * Shows the "loading" text; back cannot close it.
     */
    public static void show(Activity activity) {
        show(activity, R.string.loading, false);
    }

    /**
     * Shows the text; back cannot close it.
     */
    public static void show(Activity activity, @StringRes int message) {
        show(activity, message, false);
    }

    /**
     * @param cancelable whether back closes the dialog
     */
    public static void show(Activity activity, @StringRes int message, boolean cancelable) {
        dismiss();
        // A finishing activity can no longer show a window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(message));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
