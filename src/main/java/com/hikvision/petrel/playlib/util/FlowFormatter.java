package com.hikvision.petrel.playlib.util;

import java.util.Locale;

/**
 * 流量格式化
 * <p>
 * Turns byte counts into short text with 1024-based units: a rate such as "12.3KB/s" and a total
 * such as "1.5MB". Bytes are shown whole ("512B"), larger units with one decimal.
 */
public class FlowFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FlowFormatter() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Bytes received in one second, e.g. 12595 gives "12.3KB/s". A negative delta keeps its sign.
     */
    public static String formatRate(long bytesPerSecond) {
        return format(bytesPerSecond) + "/s";
    }

    /**
     * Total bytes received, e.g. 1572864 gives "1.5MB".
     */
    public static String formatTotal(long bytes) {
        return format(bytes);
    }

    private static String format(long bytes) {
        long abs = Math.abs(bytes);
        if (abs < 1024) {
            return bytes + UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
            value = value / 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }
}
