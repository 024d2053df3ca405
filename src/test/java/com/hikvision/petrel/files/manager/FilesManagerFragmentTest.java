/*
 * Robolectric tests of the files tab in the main screen, which shows saved pictures and videos in
 * an expandable list grouped by day. setUp saves two pictures on one day and a video on the
 * earlier day. Each test opens the tab through SavedFiles and reads the list's child views
 * directly: days collects the group headers, while cell and badge reach a thumbnail in the grid
 * row under a header. Loading and thumbnail decoding finish off the test thread, so checks on them
 * go through SavedFiles.await instead of asserting at once. The edit-mode test selects items
 * across days, then checks sharing, deleting, and the title and toolbar returning to normal.
 */
package com.hikvision.petrel.files.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.hikvision.petrel.files.R;
import com.hikvision.petrel.files.SavedFiles;
import com.hikvision.petrel.playlib.util.FileUtils;
import com.hikvision.petrel_main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilesManagerFragmentTest {

    private String capture;
    private String record;

    @Before
    public void setUp() throws Exception {
        SavedFiles.mountStorage();
        capture = FileUtils.getCaptureFolder();
        record = FileUtils.getRecordFolder();
        // These are written in the opposite order to the viewer test, yet cell (0,0) below is
        // p_new. The list order therefore does not follow the order files were written.
        SavedFiles.write(capture, "20240102", "p_old", 1000000L, 0);
        SavedFiles.write(capture, "20240102", "p_new", 3000000L, 0);
        SavedFiles.write(record, "20240101", "v", 2000000L, 100);
    }

    @Test
    public void listsSavedDaysNewestFirstAndReloads() throws Exception {
        MainActivity activity = SavedFiles.openFilesTab();
        final ExpandableListView list = activity.findViewById(R.id.thumb_picture_list_view);
        // A header shows the day followed by its item count in brackets, with the newer day first.
        assertEquals(Arrays.asList("2024-01-02(2)", "2024-01-01(1)"), days(list));
        // The video badge is hidden on a picture cell and shown on the video cell.
        assertEquals(View.INVISIBLE, badge(list, 0, 0).getVisibility());
        assertEquals(View.VISIBLE, badge(list, 1, 0).getVisibility());
        // The thumbnail fades in over the loading placeholder.
        final ImageView thumbnail = cell(list, 0, 0).findViewById(R.id.img_images_thumbnail_item);
        // Glide loads asynchronously. A TransitionDrawable whose second layer is a GlideDrawable
        // shows the fade from the placeholder to the loaded image has begun.
        SavedFiles.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return thumbnail.getDrawable() instanceof TransitionDrawable
                        && ((TransitionDrawable) thumbnail.getDrawable()).getDrawable(1) instanceof GlideDrawable;
            }
        });

        // A new day folder plus the refresh broadcast makes the tab reload; the wait ends once
        // three headers are shown.
        SavedFiles.write(capture, "20240103", "p_today", 4000000L, 0);
        activity.sendBroadcast(new Intent("refresh_data_broadcast"));
        SavedFiles.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return days(list).size() == 3;
            }
        });
        assertEquals("2024-01-03(1)", days(list).get(0));

        // Both roots are emptied, then switching tabs away and back loads the list again. With
        // nothing found, the empty text shows and the list is hidden.
        FileUtils.deleteRecursively(new File(capture));
        FileUtils.deleteRecursively(new File(record));
        SavedFiles.selectTab(activity, com.hikvision.petrel_main.R.id.menu_setting_layout);
        SavedFiles.selectTab(activity, com.hikvision.petrel_main.R.id.menu_image_layout);
        final View empty = activity.findViewById(R.id.empty_picture_text);
        SavedFiles.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void editModeSharesAndDeletesTheSelected() throws Exception {
        MainActivity activity = SavedFiles.openFilesTab();
        final ExpandableListView list = activity.findViewById(R.id.thumb_picture_list_view);
        TextView title = activity.findViewById(com.hikvision.petrel_main.R.id.title_text);
        TextView editToggle = activity.findViewById(com.hikvision.petrel_main.R.id.file_edit_image);
        // In edit mode a thumbnail click selects the item instead of opening the viewer.
        editToggle.performClick();

        SavedFiles.clickThumbnail(activity, 0, 0);
        // The title counts the selected items.
        assertEquals("Pictures(1)", title.getText().toString());
        activity.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Even a single selection is shared as a list of URIs under EXTRA_STREAM, inside a
        // chooser.
        ArrayList<Uri> shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(Uri.parse("file://" + capture + "/20240102/picture/p_new.jpg")), shared);

        SavedFiles.clickThumbnail(activity, 1, 0);
        assertEquals("Pictures(2)", title.getText().toString());
        activity.findViewById(R.id.share_btn).performClick();
        // A video anywhere in the selection blocks sharing: a toast is shown and no activity is
        // started.
        assertEquals("Videos cannot be shared", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Confirming deletes both selected items. p_old is left, so one header remains, reading
        // 2024-01-02(1).
        activity.findViewById(R.id.delete_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SavedFiles.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return days(list).size() == 1;
            }
        });
        assertEquals("2024-01-02(1)", days(list).get(0));
        assertFalse(new File(capture + "/20240102/picture/p_new.jpg").exists());
        assertFalse(new File(capture + "/20240102/thumbnail/p_new.jpg").exists());
        assertFalse(new File(record + "/20240101/videos/v.mp4").exists());
        assertTrue(new File(capture + "/20240102/picture/p_old.jpg").exists());
        // After deleting, edit mode ends: the plain title and the Edit label return, and the
        // delete bar is hidden.
        assertEquals("Pictures", title.getText().toString());
        assertEquals("Edit", editToggle.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.del_layout).getVisibility());
    }

    /**
     * Headers and child rows alternate among the list's children. Headers are TextViews and the
     * grid rows are not, so filtering by type yields the day labels in order. Only children the
     * list has laid out are seen.
     */
    private static List<String> days(ExpandableListView list) {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) {
                days.add(((TextView) list.getChildAt(i)).getText().toString());
            }
        }
        return days;
    }

    private static View cell(ExpandableListView list, int group, int position) {
        // The index assumes each header is followed by exactly one row holding that day's grid, so
        // group g's row is child 2g+1. For example, group 1 maps to child 3.
        return ((android.view.ViewGroup) list.getChildAt(group * 2 + 1)).getChildAt(position);
    }

    private static View badge(ExpandableListView list, int group, int position) {
        // The badge is the overlay that marks a video thumbnail.
        return cell(list, group, position).findViewById(R.id.img_images_thumbnail_item_video_bg);
    }
}
