/*
 * Checks that isDateDir accepts only eight-digit yyyyMMdd names of real days, including 29
 * February 2024. It rejects null, empty and wrong-length names, separators, letters, month 13, day
 * 0 and 29 February 2023.
 */
package com.hikvision.petrel.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateDirUtilTest {

    @Test
    public void onlyRealDatesWrittenAsYyyyMMddAreDayFolders() {
        assertTrue(DateDirUtil.isDateDir("20170305"));
        assertTrue(DateDirUtil.isDateDir("20240229"));
        for (String name : new String[]{null, "", "2017035", "201703051", "2017-3-5", "abcdefgh",
                "20171305", "20230229", "20170300", "thumbnail"}) {
            assertFalse(String.valueOf(name), DateDirUtil.isDateDir(name));
        }
    }
}
