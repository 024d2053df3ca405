package com.hikvision.petrel.common.util;

import android.content.res.Configuration;

/**
 * Screen size and orientation.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Width of the screen in pixels, in the current orientation.
     */
    public static int getScreenWidth() {
        return AppContext.get().getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isLandscape() {
        return AppContext.get().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
