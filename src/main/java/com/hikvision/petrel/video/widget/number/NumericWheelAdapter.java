package com.hikvision.petrel.video.widget.number;

import java.util.Locale;

/**
 * Items of a NumberPicker: the whole numbers from min to max inclusive, each shown through a
 * String.format pattern such as "%d" or "%02d". Item index 0 is min.
 */
public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * Text of the item at index, or null outside 0..getItemsCount() - 1.
     */
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(Locale.getDefault(), format, value) : String.valueOf(value);
    }
}
