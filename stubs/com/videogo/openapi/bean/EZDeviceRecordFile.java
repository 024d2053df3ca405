// Stand-in for the vendor cloud SDK's description of a record file kept on the device: its begin and
// end, set as Calendars and read back as local times in the form yyyy-MM-dd'T'HH:mm:ss.
package com.videogo.openapi.bean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EZDeviceRecordFile {

    private Calendar startTime;
    private Calendar stopTime;

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime == null ? null : (Calendar) startTime.clone();
    }

    public void setStopTime(Calendar stopTime) {
        this.stopTime = stopTime == null ? null : (Calendar) stopTime.clone();
    }

    /**
     * The begin as yyyy-MM-dd'T'HH:mm:ss in the default time zone, or null when not set.
     */
    public String getStartTime() {
        return format(startTime);
    }

    /**
     * The end as yyyy-MM-dd'T'HH:mm:ss in the default time zone, or null when not set.
     */
    public String getStopTime() {
        return format(stopTime);
    }

    private static String format(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(calendar.getTime());
    }
}
