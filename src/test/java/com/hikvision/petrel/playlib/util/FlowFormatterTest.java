/*
 * Tests FlowFormatter's output: below 1024, values print as whole bytes, and above that they print
 * with one decimal in KB, MB or GB in steps of 1024. For example, 12595 / 1024 = 12.299 prints as
 * 12.3KB/s, and the sign of a negative rate is kept.
 */
package com.hikvision.petrel.playlib.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FlowFormatterTest {

    @Test
    public void bytesWholeLargerUnitsOneDecimal() {
        assertEquals("512B/s", FlowFormatter.formatRate(512));
        assertEquals("12.3KB/s", FlowFormatter.formatRate(12595));
        assertEquals("-2.0KB/s", FlowFormatter.formatRate(-2048));
        assertEquals("0B", FlowFormatter.formatTotal(0));
        assertEquals("1.5MB", FlowFormatter.formatTotal(1572864));
        assertEquals("3.0GB", FlowFormatter.formatTotal(3L * 1024 * 1024 * 1024));
    }
}
