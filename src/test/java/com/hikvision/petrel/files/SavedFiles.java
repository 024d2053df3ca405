package com.hikvision.petrel.files;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.hikvision.petrel_main.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * Writes saved captures and recordings as PictureCapture and VideoRecorder lay them out:
 * &lt;root&gt;/&lt;yyyyMMdd&gt;/thumbnail|picture/&lt;name&gt;.jpg, and videos/&lt;name&gt;.mp4 for a recording;
 * and reaches the files tab as a user does.
 */
public final class SavedFiles {

    private SavedFiles() {
    }

    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * A device that can capture: mounted storage with free space, and the shutter sound, a raw
     * resource the media player stand-in is told about.
     */
    public static void prepareCapture() {
        mountStorage();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
    }

    /**
     * Writes one item (a recording when videoBytes &gt; 0) and returns its thumbnail.
     */
    public static File write(String root, String day, String name, long modified, int videoBytes) throws IOException {
        File thumbnail = new File(root + "/" + day + "/thumbnail/" + name + ".jpg");
        File picture = new File(root + "/" + day + "/picture/" + name + ".jpg");
        jpeg(thumbnail);
        jpeg(picture);
        if (videoBytes > 0) {
            File video = new File(root + "/" + day + "/videos/" + name + ".mp4");
            video.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(new byte[videoBytes]);
            }
        }
        thumbnail.setLastModified(modified);
        return thumbnail;
    }

    private static void jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /**
     * Starts the main screen (as after a login), picks the files tab in the drawer and waits for
     * the list.
     */
    public static MainActivity openFilesTab() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab(activity, com.hikvision.petrel_main.R.id.menu_image_layout);
        final View progress = activity.findViewById(R.id.file_progress);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progress.getVisibility() == View.GONE;
            }
        });
        return activity;
    }

    public static void selectTab(MainActivity activity, int menuId) {
        View header = ((NavigationView) activity.findViewById(com.hikvision.petrel_main.R.id.nav_view)).getHeaderView(0);
        header.findViewById(menuId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a thumbnail of the files list: the grid of the given day, then the cell.
     */
    public static void clickThumbnail(MainActivity activity, int group, int position) {
        ExpandableListView list = activity.findViewById(R.id.thumb_picture_list_view);
        GridView grid = (GridView) list.getChildAt(group * 2 + 1);
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until done (background work included), 5 s at most.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
