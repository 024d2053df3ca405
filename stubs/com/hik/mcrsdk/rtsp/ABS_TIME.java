// Stand-in for the media gateway RTSP client's absolute time: a local date and time with the
// month from 1 to 12 and the hour from 0 to 23.
package com.hik.mcrsdk.rtsp;

import java.util.Calendar;

public class ABS_TIME {

    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * Milliseconds since the epoch, read in the default time zone.
     */
    long toMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }
}
