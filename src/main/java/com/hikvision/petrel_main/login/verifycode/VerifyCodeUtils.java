/*
 * Supplies random geometry and colours for VerifyCodeView's captcha drawing. Positions come from
 * Math.random scaled to the view size, and line colours are picked from the array VerifyCodeConfig
 * loads.
 */
package com.hikvision.petrel_main.login.verifycode;

import java.security.SecureRandom;

public class VerifyCodeUtils {

    public static int[] randomLinePoints(int height, int width) {
        int[] points = {0, 0, 0, 0};
        // Fills two x,y pairs (x1, y1, x2, y2) as one line's end points, each x in 0..width-1 and
        // each y in 0..height-1.
        for (int i = 0; i < points.length; i += 2) {
            points[i] = (int) (Math.random() * width);
            points[i + 1] = (int) (Math.random() * height);
        }
        return points;
    }

    public static int[] randomPointPosition(int height, int width) {
        // Only the first two slots are set, and the caller reads only points[0] and points[1].
        int[] points = {0, 0, 0, 0};
        points[0] = (int) (Math.random() * width);
        points[1] = (int) (Math.random() * height);
        return points;
    }

    public static int randomTextY(int height) {
        int y = (int) (Math.random() * height);
        // Values under 26 are shifted down by 26 to keep the text baseline off the top edge. With
        // height 80, a draw of 10 becomes 36, while 50 stays 50.
        return (y < 26) ? (y + 26) : y;
    }

    public static int randomLineColor() {
        int defaultColor = 0xFF000000;
        int[] lineColors = VerifyCodeConfig.getLineColors();
        int lineColorCount = lineColors.length;
        int colorIdx = -1;
        // With no configured colours the index stays -1, and opaque black (0xFF000000) is
        // returned.
        if (lineColorCount > 0) {
            SecureRandom random = new SecureRandom();
            colorIdx = (random.nextInt(lineColorCount)) % lineColorCount;
        }
        return (colorIdx >= 0) ? lineColors[colorIdx] : defaultColor;
    }
}
