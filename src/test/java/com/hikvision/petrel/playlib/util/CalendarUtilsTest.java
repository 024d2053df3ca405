/*
 * Tests CalendarUtils conversions between Calendar, milliseconds and two text forms: ISO with
 * milliseconds and a trailing Z, and a compact form such as 20170601T080509Z. The same calendar
 * must survive the round trip through each form, and bad input must give 0. at builds 1 June 2017
 * in the default time zone with milliseconds zeroed.
 */
package com.hikvision.petrel.playlib.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {

    private static Calendar at(int hour, int min, int sec) {
        Calendar c = Calendar.getInstance();
        c.set(2017, Calendar.JUNE, 1, hour, min, sec);
        // Calendar.getInstance keeps the current millisecond; zeroing it lets millisecond values
        // compare exactly.
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void isoAndCompactFormsRoundTrip() {
        Calendar c = at(8, 5, 9);
        assertEquals("2017-06-01T08:05:09.000Z", CalendarUtils.formatIso(c));
        assertEquals("20170601T080509Z", CalendarUtils.formatCompact(c));
        assertEquals(c.getTimeInMillis(), CalendarUtils.parseIsoToMillis("2017-06-01T08:05:09.000Z"));
        assertEquals(c.getTimeInMillis(), CalendarUtils.parseCompactToMillis("20170601T080509Z"));
        assertEquals(c.getTimeInMillis(), CalendarUtils.parseCompactToCalendar("20170601T080509Z").getTimeInMillis());
        // The EZVIZ record files' form (no fraction, no zone) becomes the ISO form of the segments.
        assertEquals("2017-06-01T08:05:09.000Z",
                CalendarUtils.formatIso(CalendarUtils.parseIsoToCalendar("2017-06-01T08:05:09")));
        // Text that cannot be parsed yields 0 rather than throwing, and so does empty compact
        // text.
        assertEquals(0, CalendarUtils.parseIsoToMillis("not a time"));
        assertEquals(0, CalendarUtils.parseCompactToMillis(""));
    }

    @Test
    public void dayBounds() {
        long noon = at(12, 30, 0).getTimeInMillis();
        assertEquals(at(0, 0, 0).getTimeInMillis(), CalendarUtils.dayStartMillis(noon));
        // The day end is the last millisecond of the day, 23:59:59.999.
        assertEquals(at(23, 59, 59).getTimeInMillis() + 999, CalendarUtils.dayEndMillis(noon));
    }
}
