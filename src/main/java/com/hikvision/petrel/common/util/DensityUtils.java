/*
 * Converts dp to pixels using the application's screen density.
 */
package com.hikvision.petrel.common.util;

/**
 * Unit conversion with the screen density.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        float density = AppContext.get().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 5.
        return (int) (dp * density + 0.5f);
    }
}
