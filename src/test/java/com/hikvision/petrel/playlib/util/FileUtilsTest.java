/*
 * Tests FileUtils path helpers on Robolectric's emulated storage. The capture and record folders
 * are separate subfolders of Petrel under the storage root and become null once storage is
 * removed. createDateDir makes a yyyyMMdd folder for a time, and buildFileName joins a timestamp
 * to the millisecond with a tag cleaned of path characters.
 */
package com.hikvision.petrel.playlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void captureAndRecordFoldersAreApartOnMountedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root + "/Petrel/Pictures", FileUtils.getCaptureFolder());
        assertEquals(root + "/Petrel/Videos", FileUtils.getRecordFolder());
        assertNotEquals(FileUtils.getCaptureFolder(), FileUtils.getRecordFolder());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed both getters return null, so callers must check before building
        // paths.
        assertNull(FileUtils.getCaptureFolder());
        assertNull(FileUtils.getRecordFolder());
    }

    @Test
    public void dayFolderIsMadeForTheGivenTime() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Calendar calendar = Calendar.getInstance();
        // At 23:59:59 the folder still takes the calendar's own date, 20170305, with the month
        // written 1-based.
        calendar.set(2017, Calendar.MARCH, 5, 23, 59, 59);

        String day = FileUtils.createDateDir(FileUtils.getCaptureFolder(), calendar);

        assertEquals(FileUtils.getCaptureFolder() + "/20170305", day);
        assertTrue(new File(day).isDirectory());
        // An empty base folder or a null calendar returns "" instead of a path.
        assertEquals("", FileUtils.createDateDir("", calendar));
        assertEquals("", FileUtils.createDateDir(FileUtils.getCaptureFolder(), null));
    }

    @Test
    public void fileNameIsTimeToTheMillisecondThenTheCleanedTag() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2017, Calendar.MARCH, 5, 8, 15, 9);
        calendar.set(Calendar.MILLISECOND, 123);

        assertEquals("20170305081509123_Gate", FileUtils.buildFileName(calendar, "Gate"));
        // "/", ":" and "*" each become "_", so "Gate/1:a*b" gives "Gate_1_a_b". An empty tag drops
        // the joining underscore, and a null calendar gives "".
        assertEquals("20170305081509123_Gate_1_a_b", FileUtils.buildFileName(calendar, "Gate/1:a*b"));
        assertEquals("20170305081509123", FileUtils.buildFileName(calendar, ""));
        assertEquals("", FileUtils.buildFileName(null, "Gate"));
    }
}
