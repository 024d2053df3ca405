package com.hikvision.petrel.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Day folders of captures and recordings are named yyyyMMdd.
 */
public class DateDirUtil {

    private DateDirUtil() {
    }

    /**
     * Whether the name is a real date written as yyyyMMdd, e.g. "20170305" (not "20171305").
     */
    public static boolean isDateDir(String name) {
        if (name == null || !name.matches("\\d{8}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            format.parse(name);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
