/*
 * Robolectric tests drive the full-screen viewer opened from the files tab through its delete,
 * share and play actions. setUp mounts emulated storage, then saves two pictures on one day and a
 * video on an earlier day, so the viewer pages through three items in list order.
 * openSecondPicture opens the viewer the way the app does, by clicking a thumbnail in the main
 * screen and building the activity from the intent that click started. delete, title and
 * refreshSent then drive the menu and read the results. Each helper that acts idles the main
 * looper afterwards, so posted work has run before anything is asserted.
 */
package com.hikvision.petrel.files.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.hikvision.petrel.files.R;
import com.hikvision.petrel.files.SavedFiles;
import com.hikvision.petrel.files.data.bean.LocalPicture;
import com.hikvision.petrel.files.video.VideoPlayActivity;
import com.hikvision.petrel.playlib.util.FileUtils;
import com.hikvision.petrel_main.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileImagesActivityTest {

    private String capture;

    @Before
    public void setUp() throws Exception {
        // Storage must be mounted before the folders are read: FileUtilsTest shows
        // getCaptureFolder returns null once storage is removed.
        SavedFiles.mountStorage();
        capture = FileUtils.getCaptureFolder();
        // p_new and p_old share the day folder 20240102, so they form one group ahead of the
        // video's day 20240101.
        SavedFiles.write(capture, "20240102", "p_new", 3000000L, 0);
        SavedFiles.write(capture, "20240102", "p_old", 1000000L, 0);
        SavedFiles.write(FileUtils.getRecordFolder(), "20240101", "v", 2000000L, 100);
    }

    @Test
    public void opensAtTheClickedPictureAndDeletesUntilNoneIsLeft() throws Exception {
        FileImagesActivity viewer = openSecondPicture();
        // Position over count: the clicked p_old is item 2 of 3, after p_new.
        assertEquals("2/3", title(viewer));

        // Deleting a picture removes both its full-size file and its thumbnail.
        delete(viewer);
        assertFalse(new File(capture + "/20240102/picture/p_old.jpg").exists());
        assertFalse(new File(capture + "/20240102/thumbnail/p_old.jpg").exists());
        // The list shrinks to 2 and the pager stays on the second slot, which now holds the video,
        // so the title reads 2/2.
        assertEquals("2/2", title(viewer));
        // Any deletion broadcasts a refresh so the files tab reloads its list.
        assertTrue(refreshSent());

        // These two deletes remove the video and p_new, one each, and once the list is empty the
        // viewer finishes itself.
        delete(viewer);
        delete(viewer);
        assertFalse(new File(FileUtils.getRecordFolder() + "/20240101/videos/v.mp4").exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void sharesAPictureAndPlaysAVideoPage() throws Exception {
        ComponentName target = new ComponentName("org.example.share", "org.example.share.Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, filter);
        FileImagesActivity viewer = openSecondPicture();

        shadowOf(viewer).clickMenuItem(R.id.share_menu);
        Intent shared = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + capture + "/20240102/picture/p_old.jpg"),
                shared.getParcelableExtra(Intent.EXTRA_STREAM));

        ((ViewPager) viewer.findViewById(R.id.images_viewpager)).setCurrentItem(2);
        // The pager was just moved to index 2, the video. Idling lets the page change reach the
        // activity before the share menu is tried again.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(viewer).clickMenuItem(R.id.share_menu);
        assertEquals("Videos cannot be shared", ShadowToast.getTextOfLatestToast());
        // The play view is looked up on each loaded FileImageFragment and clicked where it is
        // visible, which here is the video page. This avoids relying on which fragment holds index
        // 2.
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            View play = page instanceof FileImageFragment ? page.getView().findViewById(R.id.img_video_view) : null;
            if (play != null && play.getVisibility() == View.VISIBLE) {
                play.performClick();
            }
        }
        Intent player = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the whole LocalPicture under "argument_local_image" and reads the
        // video path from it.
        LocalPicture video = player.getParcelableExtra("argument_local_image");
        assertEquals(FileUtils.getRecordFolder() + "/20240101/videos/v.mp4", video.getVideoPath());
    }

    /**
     * The files tab lists p_new, p_old (day 2024-01-02) then v (2024-01-01); p_old is clicked.
     */
    private static FileImagesActivity openSecondPicture() throws Exception {
        MainActivity main = SavedFiles.openFilesTab();
        SavedFiles.clickThumbnail(main, 0, 1);
        // The intent started by the thumbnail click carries which item was clicked, so the viewer
        // opens at that item.
        Intent open = shadowOf(main).getNextStartedActivity();
        // setup runs create, start and resume, so the pager and the action bar title exist before
        // the looper is idled.
        FileImagesActivity viewer = Robolectric.buildActivity(FileImagesActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private static void delete(FileImagesActivity viewer) {
        shadowOf(viewer).clickMenuItem(R.id.del_menu);
        // Deletion happens only after the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(FileImagesActivity viewer) {
        return viewer.getSupportActionBar().getTitle().toString();
    }

    private static boolean refreshSent() {
        // The application shadow records every broadcast sent since the test began; one with the
        // refresh action is enough.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("refresh_data_broadcast".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
