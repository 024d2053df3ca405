/*
 * Writes capture and record folders through SavedFiles on mounted shadow storage, then reads them
 * back through LocalPictureDataSource. It checks grouping by day folder, ordering by time, pairing
 * of videos with their pictures, removal of record days with no videos, and deletion. load() waits
 * for the asynchronous callback by sleeping and idling the main looper.
 */
package com.hikvision.petrel.files.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hikvision.petrel.files.SavedFiles;
import com.hikvision.petrel.files.data.PictureDataSource;
import com.hikvision.petrel.files.data.bean.LocalPicture;
import com.hikvision.petrel.files.data.bean.PictureGroup;
import com.hikvision.petrel.playlib.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalPictureDataSourceTest {

    private String capture;
    private String record;

    @Before
    public void setUp() {
        SavedFiles.mountStorage();
        // Folder paths are taken only after mounting, so they point into the shadow external
        // storage.
        capture = FileUtils.getCaptureFolder();
        record = FileUtils.getRecordFolder();
    }

    @Test
    public void mergesBothFoldersByDayNewestFirst() throws Exception {
        SavedFiles.write(capture, "20240102", "p_old", 1000000L, 0);
        SavedFiles.write(capture, "20240102", "p_new", 3000000L, 0);
        SavedFiles.write(capture, "20240101", "p_day1", 1000000L, 0);
        // "misc" is not a day name, so its item is left out even though its time is the newest.
        SavedFiles.write(capture, "misc", "p_misc", 5000000L, 0);
        SavedFiles.write(record, "20240102", "v_mid", 2000000L, 100);
        SavedFiles.write(record, "20231231", "v_eve", 1000000L, 100);

        // Expected result: three day groups, newest day first. Inside 20240102, items from both
        // folders are sorted by thumbnail modification time: p_new (3000000), v_mid (2000000),
        // p_old (1000000).
        List<PictureGroup> groups = load();

        assertEquals(3, groups.size());
        assertEquals("20240102", groups.get(0).getDateInfo());
        assertEquals(Arrays.asList("p_new.jpg", "v_mid.jpg", "p_old.jpg"), names(groups.get(0)));
        assertEquals("20240101", groups.get(1).getDateInfo());
        assertEquals("20231231", groups.get(2).getDateInfo());
        // An item from the record folder is a VIDEO. Its video path is under videos/, its image
        // path is under picture/, and its name is still the .jpg thumbnail name.
        LocalPicture video = groups.get(0).getThumbnailList().get(1);
        assertEquals(LocalPicture.ImageType.VIDEO, video.getType());
        assertEquals(record + "/20240102/videos/v_mid.mp4", video.getVideoPath());
        assertEquals(record + "/20240102/picture/v_mid.jpg", video.getImagePath());
        LocalPicture picture = groups.get(0).getThumbnailList().get(0);
        assertEquals(LocalPicture.ImageType.PICTURE, picture.getType());
        assertEquals(capture + "/20240102/picture/p_new.jpg", picture.getImagePath());
        // A folder not named as a day is skipped, not deleted.
        assertTrue(new File(capture + "/misc").exists());
    }

    @Test
    public void picturesOnlyAreSortedNewestFirstToo() throws Exception {
        // Written (and named) in neither time order nor its reverse; no record folder exists.
        SavedFiles.write(capture, "20240102", "p_1", 2000000L, 0);
        SavedFiles.write(capture, "20240102", "p_2", 4000000L, 0);
        SavedFiles.write(capture, "20240102", "p_3", 1000000L, 0);
        SavedFiles.write(capture, "20240102", "p_4", 3000000L, 0);

        // By modification time (4, 3, 2 and 1 million), the order is p_2, p_4, p_1, p_3, which
        // matches neither name order nor write order.
        assertEquals(Arrays.asList("p_2.jpg", "p_4.jpg", "p_1.jpg", "p_3.jpg"), names(load().get(0)));
    }

    @Test
    public void recordDayWithoutVideosIsRemoved() throws Exception {
        SavedFiles.write(capture, "20240102", "p", 1000000L, 0);
        SavedFiles.write(record, "20240103", "v", 1000000L, 100);
        SavedFiles.write(record, "20240104", "v_lost", 1000000L, 100);
        // Deleting the mp4 leaves 20240104 with only jpegs, so the loader must delete that day's
        // folder and leave it out of the groups.
        new File(record + "/20240104/videos/v_lost.mp4").delete();

        List<PictureGroup> groups = load();

        // What remains is 20240102 from the capture folder and 20240103 from the record folder,
        // with the newer day first.
        assertEquals(2, groups.size());
        assertEquals("20240103", groups.get(0).getDateInfo());
        assertFalse(new File(record + "/20240104").exists());
    }

    @Test
    public void deleteRemovesPictureThumbnailAndVideo() throws Exception {
        SavedFiles.write(capture, "20240102", "p", 1000000L, 0);
        SavedFiles.write(record, "20240102", "v", 2000000L, 100);
        List<LocalPicture> all = load().get(0).getThumbnailList();
        final boolean[] deleted = new boolean[1];

        // Every item from both folders is deleted at once. The assertion right after expects
        // onDeleted to have run before deletePictures returns.
        new LocalPictureDataSource().deletePictures(all, new PictureDataSource.DeleteCallback() {
            @Override
            public void onDeleted() {
                deleted[0] = true;
            }
        });

        assertTrue(deleted[0]);
        for (String path : new String[]{"20240102/thumbnail/p.jpg", "20240102/picture/p.jpg"}) {
            assertFalse(path, new File(capture + "/" + path).exists());
        }
        for (String path : new String[]{"20240102/thumbnail/v.jpg", "20240102/picture/v.jpg", "20240102/videos/v.mp4"}) {
            assertFalse(path, new File(record + "/" + path).exists());
        }
    }

    /**
     * Loads through the data source and waits for its result on the main thread.
     */
    private static List<PictureGroup> load() throws InterruptedException {
        // One list receives onLoaded's result and the flag records onEmpty, so the wait below can
        // stop on either callback.
        final List<List<PictureGroup>> result = new ArrayList<>();
        final boolean[] empty = new boolean[1];
        new LocalPictureDataSource().loadPictures(new PictureDataSource.LoadCallback() {
            @Override
            public void onLoaded(List<PictureGroup> pictureGroups) {
                result.add(pictureGroups);
            }

            @Override
            public void onEmpty() {
                empty[0] = true;
            }
        });
        // Waits at most 200 × 10 ms = 2 s, idling the main looper each time so a callback posted
        // from the background can run.
        for (int i = 0; i < 200 && result.isEmpty() && !empty[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A run that ended in onEmpty, or that timed out, fails here with "empty".
        assertFalse("empty", result.isEmpty());
        return result.get(0);
    }

    private static List<String> names(PictureGroup group) {
        List<String> names = new ArrayList<>();
        for (LocalPicture picture : group.getThumbnailList()) {
            // The name is the thumbnail's file name with its extension, for example "p_new.jpg".
            names.add(picture.getName());
        }
        return names;
    }
}
