/*
 * Formats a Calendar as ISO-like text (yyyy-MM-ddTHH:mm:ss.000Z) or compact text
 * (yyyyMMddTHHmmssZ), copies its fields into the SDK's ABS_TIME, and parses either text form back
 * to a Calendar or to epoch milliseconds. All formatting and parsing use the device's default time
 * zone, and the parsers strip the T and the .000 or Z so that a space-separated pattern can read
 * the rest. A null Calendar gives null. Text that is empty or cannot be parsed gives the current
 * time when a Calendar is returned, and 0 when milliseconds are returned.
 */
package com.hikvision.petrel.playlib.util;

import android.text.TextUtils;
import android.util.Log;

import com.hik.mcrsdk.rtsp.ABS_TIME;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {

    /**
     * 获取当前天的0点0分时间
     */
    public static Calendar todayStart() {
        // Starts from the current instant in the default zone, then overwrites the date and clock
        // fields so the time reads midnight of the current day.
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(todayStart.get(Calendar.YEAR), todayStart.get(Calendar.MONTH), todayStart.get(Calendar.DATE), 0, 0, 0);
        return todayStart;
    }

    /**
     * iso 格式时间
     * 
     */
    public static String formatIso(Calendar calendar) {
        if (calendar == null) {
            Log.e("CalendarUtil", "calenderTime is null");
            return null;
        }
        // The comma and trailing dot are markers that the two replace calls swap out, because the
        // pattern itself carries neither the T nor the millisecond suffix; a time of 09:05:07 ends
        // as ...T09:05:07.000Z.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss.", Locale.CHINA);
        String date = sdf.format(calendar.getTime());
        date = date.replace(',', 'T');
        date = date.replace(".", ".000Z");
        return date;
    }

    /**
     * compact 格式时间
     * 
     */
    public static String formatCompact(Calendar calendar) {
        if (calendar == null) {
            Log.e("CalendarUtil", "calenderTime is null");
            return null;
        }
        // Uses the same marker trick, so 09:05:07 ends as ...T090507Z; no millisecond part is
        // written.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd,HHmmss.", Locale.CHINA);
        String date = sdf.format(calendar.getTime());
        date = date.replace(',', 'T');
        date = date.replace(".", "Z");
        return date;
    }

    public static ABS_TIME toAbsTime(Calendar calendar) {
        if (calendar == null) {
            Log.e("CalendarUtil", "calenderTime is null");
            return null;
        }
        ABS_TIME absTime = new ABS_TIME();
        absTime.setYear(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so January (0) becomes 1; milliseconds are not carried
        // over into ABS_TIME.
        absTime.setMonth(calendar.get(Calendar.MONTH) + 1);
        absTime.setDay(calendar.get(Calendar.DATE));
        absTime.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        absTime.setMinute(calendar.get(Calendar.MINUTE));
        absTime.setSecond(calendar.get(Calendar.SECOND));
        return absTime;
    }

    /**
     * 将format时间 转换为Calendar 时间
     * 
     */
    public static Calendar parseIsoToCalendar(String iso) {
        // The calendar starts at the current time and is overwritten only on a successful parse,
        // so null, empty or unreadable input returns now rather than null.
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (!TextUtils.isEmpty(iso)) {
            // After T and .000 are removed, parse ignores any text left after the seconds, such as
            // Z or another fraction, so ...T09:05:07.000Z reads as 09:05:07 local time.
            iso = iso.replace("T", " ");
            iso = iso.replace(".000", "");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date parsed;
            try {
                parsed = sdf.parse(iso);
                calendar.setTime(parsed);
            } catch (ParseException e) {
                // do nothing
            }
        }
        return calendar;
    }

    public static Calendar parseCompactToCalendar(String compact) {
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (!TextUtils.isEmpty(compact)) {
            // Turns ...T090507Z into ... 090507 to match the space-separated pattern below.
            compact = compact.replace("T", " ");
            compact = compact.replace("Z", "");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.CHINA);
            Date parsed;
            try {
                parsed = sdf.parse(compact);
                calendar.setTime(parsed);
            } catch (ParseException e) {
                // do nothing
            }
        }
        return calendar;
    }

    /**
     * 将iso格式 转换为Millis
     */
    public static long parseIsoToMillis(String iso) {
        // 0 is the result for both empty and unparsable input, so callers cannot tell it apart
        // from the epoch itself.
        long millis = 0;
        if (!TextUtils.isEmpty(iso)) {
            iso = iso.replace("T", " ");
            iso = iso.replace(".000", "");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date parsed;
            try {
                parsed = sdf.parse(iso);
                millis = parsed.getTime();
            } catch (ParseException e) {
                // do nothing
            }
        }
        return millis;
    }

    public static long parseCompactToMillis(String compact) {
        long millis = 0;
        if (!TextUtils.isEmpty(compact)) {
            compact = compact.replace("T", " ");
            compact = compact.replace("Z", "");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.CHINA);
            Date parsed;
            try {
                parsed = sdf.parse(compact);
                millis = parsed.getTime();
            } catch (ParseException e) {
                // do nothing
            }
        }
        return millis;
    }

    public static long dayEndMillis(long millis) {
        long dayEnd = millis;
        // Zero and negative values are returned unchanged instead of being mapped to a day
        // boundary.
        if (0 < millis) {
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(millis);
            // end starts from now, takes the day of millis and then the last millisecond of that
            // day; for example, an input at 14:30 local time yields 23:59:59.999 on that same
            // local day.
            Calendar end = Calendar.getInstance();
            end.set(Calendar.YEAR, startCal.get(Calendar.YEAR));
            end.set(Calendar.MONTH, startCal.get(Calendar.MONTH));
            end.set(Calendar.DATE, startCal.get(Calendar.DATE));
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            end.set(Calendar.MILLISECOND, 999);
            dayEnd = end.getTimeInMillis();
        }
        return dayEnd;
    }

    public static long dayStartMillis(long millis) {
        long dayStart = millis;
        // Works like dayEndMillis in reverse: an input at 14:30 yields 00:00:00.000 of that local
        // day, and non-positive input passes through unchanged.
        if (0 < millis) {
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(millis);
            Calendar start = Calendar.getInstance();
            start.set(Calendar.YEAR, startCal.get(Calendar.YEAR));
            start.set(Calendar.MONTH, startCal.get(Calendar.MONTH));
            start.set(Calendar.DATE, startCal.get(Calendar.DATE));
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            dayStart = start.getTimeInMillis();
        }
        return dayStart;
    }
}
