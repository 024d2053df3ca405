/*
 * Robolectric tests of the video player screen, which plays a saved recording on threads of its
 * own. For that reason most checks poll with await, which sleeps in real time and advances the
 * main looper's clock in step. Each video is written with a byte length in proportion to its
 * seconds, so the length chosen fixes the duration text the screen shows. Tests open the screen
 * either from the files tab or with a LocalPicture built by openSavedVideo. They then drive sound,
 * capture, seeking, pausing, surface loss and shutdown, and check that the screen finishes at the
 * end of playback or on an error. The last test reads the presenter by reflection and holds the
 * player's thread pool, so that a restart overlaps the stop of the old playback.
 */
package com.hikvision.petrel.files.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hikvision.petrel.files.R;
import com.hikvision.petrel.files.SavedFiles;
import com.hikvision.petrel.files.data.bean.LocalPicture;
import com.hikvision.petrel.playlib.util.FileUtils;
import com.hikvision.petrel.video.player.preview.LiveSession;
import com.hikvision.petrel_main.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * The PlayM4 stand-in plays a file at 25,600 bytes a second: 768,000 bytes make a 30 s video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Before
    public void setUp() {
        SavedFiles.prepareCapture();
    }

    @Test
    public void playsASavedVideoWithItsControlsUntilItsEnd() throws Exception {
        SavedFiles.write(FileUtils.getCaptureFolder(), "20240102", "p", 3000000L, 0);
        SavedFiles.write(FileUtils.getRecordFolder(), "20240101", "v", 1000000L, 30 * 25600);
        MainActivity main = SavedFiles.openFilesTab();
        // Group 1, cell 0 is the video, because its day 20240101 is listed after the picture's day
        // 20240102.
        SavedFiles.clickThumbnail(main, 1, 0);
        ActivityController<VideoPlayActivity> controller =
                Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final VideoPlayActivity activity = controller.get();
        final TextView position = activity.findViewById(R.id.position_text);
        final TextView duration = activity.findViewById(R.id.duration_text);
        View sound = activity.findViewById(R.id.player_action_sound_button);
        View pause = activity.findViewById(R.id.player_action_pause_button);
        // The duration text is filled only once the player has opened the file; 00:00:30 confirms
        // the 768,000 bytes were read as 30 s.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "00:00:30".contentEquals(duration.getText());
            }
        });

        // Sound starts on, shown as selected, and each click toggles it.
        assertTrue(sound.isSelected());
        sound.performClick();
        assertFalse(sound.isSelected());
        sound.performClick();
        assertTrue(sound.isSelected());

        // A capture saves the current frame as one new file in a day's picture folder and
        // broadcasts a refresh.
        int before = countPictures();
        activity.findViewById(R.id.player_action_capture_button).performClick();
        assertEquals(before + 1, countPictures());
        assertTrue(refreshSent());

        // Played from the start, the 28th second would come long after the wait below ends.
        seek((SeekBar) activity.findViewById(R.id.preview_seek_bar), 28);
        // The position text reaching 28 s shows the seek took effect.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "00:00:28".contentEquals(position.getText());
            }
        });
        // Paused longer than the 2 s left, the video must not end, nor when the user leaves and
        // returns meanwhile, which takes the surface away and gives it back.
        pause.performClick();
        assertTrue(pause.isSelected());
        // The shadow's fake holder keeps the callbacks the player registered. Calling destroyed
        // and then created on each one acts out leaving the screen and returning.
        ShadowSurfaceView surface = Shadow.extract(activity.findViewById(R.id.player_play_view));
        for (SurfaceHolder.Callback callback : surface.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getFakeSurfaceHolder());
            callback.surfaceCreated(surface.getFakeSurfaceHolder());
        }
        // The real sleep outlasts the 2 s left and lets the player's threads run. The 200 ms of
        // looper time then delivers anything they posted, such as an end of playback.
        Thread.sleep(2500);
        idle(200);
        assertFalse(activity.isFinishing());
        // Resuming lets the last 2 s play out, and reaching the end finishes the screen.
        pause.performClick();
        assertFalse(pause.isSelected());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        controller.pause().stop().destroy();
        // Once destroyed, the player has removed its surface callback from the holder.
        assertTrue(surface.getFakeSurfaceHolder().getCallbacks().isEmpty());
    }

    /** Left by back while playing, the screen polls the position no more. */
    @Test
    public void backWhilePlayingEndsThePositionPoll() throws Exception {
        ActivityController<VideoPlayActivity> controller = openSavedVideo("20240101", "v", 30);
        controller.pause().stop().destroy();
        // Looper time moves on by 1 s, so a repeating position poll would have been rescheduled.
        idle(1000);
        // getNextScheduledTaskTime returns Duration.ZERO when nothing is queued on the main
        // looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void noVideoPathSaysTheFileDoesNotExist() throws Exception {
        // The intent has no "argument_local_image" extra, so there is no path to play.
        Robolectric.buildActivity(VideoPlayActivity.class, new Intent()).setup();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "The file does not exist".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void playerErrorSaysPlayFailAndCloses() throws Exception {
        LocalPicture missing = new LocalPicture();
        missing.setType(LocalPicture.ImageType.VIDEO);
        // No file is written at this path, so the player fails when it opens it.
        missing.setVideoPath(FileUtils.getRecordFolder() + "/20240101/videos/gone.mp4");
        Intent open = new Intent().putExtra("argument_local_image", missing);
        final VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, open).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing()
                        && "The video cannot be played".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * A finger put down and lifted on the bar at the given second.
     */
    private static void seek(SeekBar bar, int second) {
        // The second is mapped onto the track between the paddings: x = left + trackWidth * second
        // / max. For example, with max 30, no padding and width 300, second 28 gives x = 280.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * second / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // A down and an up at the same point is a tap, which moves the thumb to x as a change made
        // by the user.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private static int countPictures() {
        int count = 0;
        // Each day folder's picture subfolder is counted, so the total covers all days.
        for (File day : new File(FileUtils.getCaptureFolder()).listFiles()) {
            count += new File(day, "picture").list().length;
        }
        return count;
    }

    private static boolean refreshSent() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("refresh_data_broadcast".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static void idle(long ms) {
        // idleFor advances the looper's fake clock by ms and runs every task that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Saves a video of the given length, opens it and waits until its duration shows. */
    private static ActivityController<VideoPlayActivity> openSavedVideo(String day, String name, int seconds)
            throws Exception {
        // seconds * 25600 bytes gives a video exactly that many seconds long. The 00:00:%02d form
        // below matches only when seconds is under 60.
        SavedFiles.write(FileUtils.getRecordFolder(), day, name, 1000000L, seconds * 25600);
        LocalPicture video = new LocalPicture();
        video.setType(LocalPicture.ImageType.VIDEO);
        video.setVideoPath(FileUtils.getRecordFolder() + "/" + day + "/videos/" + name + ".mp4");
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("argument_local_image", video)).setup();
        final TextView duration = controller.get().findViewById(R.id.duration_text);
        final String shown = String.format("00:00:%02d", seconds);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.contentEquals(duration.getText());
            }
        });
        return controller;
    }

    /**
     * Moves the main looper's clock along with the player's threads until done, 8 s at most.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        // 400 rounds of 20 ms make the 8 s cap. Each round sleeps in real time for the player's
        // threads, then runs looper tasks due within 20 ms. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void playingAgainWhilePlayingKeepsTheNewPlayback() throws Exception {
        final VideoPlayActivity activity = openSavedVideo("20240103", "w", 4).get();
        // The presenter is a private field of the VideoPlayView found in the activity's view tree,
        // so it is read by reflection.
        Field field = VideoPlayView.class.getDeclaredField("presenter");
        field.setAccessible(true);
        VideoPlayContract.Presenter presenter = (VideoPlayContract.Presenter)
                field.get(LiveSession.find(activity.getWindow().getDecorView(), VideoPlayView.class));
        // With one pool thread free, the new start runs whole before the stop it queues for the
        // old port.
        Semaphore pool = LiveSession.holdPool();
        try {
            // onTrigger starts playback again while the first playback is still running.
            presenter.onTrigger();
            // One permit frees one pool thread, which sets up the ordering described above.
            pool.release(1);
            // The new playback plays to its end, which closes the screen.
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return activity.isFinishing();
                }
            });
        } finally {
            // Releasing many permits in finally frees the pool even if the wait fails, so blocked
            // pool work can finish.
            pool.release(20);
        }
    }
}
