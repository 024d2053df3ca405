/*
 * Runs end-to-end preview scenarios, each in its own LiveSession that try-with-resources closes.
 * Each test plays a named camera into a window and waits for play state 3. It then drives the
 * control bar, pop-up views in the decor view, touches on the window group or the activity's
 * lifecycle. The checks cover window state, files written, toasts, layout and page text, and PTZ
 * requests seen by the session's server. Background work is waited on with LiveSession.await and
 * awaitState, and main-thread work with idle or by idling the shadow main looper. holdsFile
 * searches the capture and record folders for output.
 */
package com.hikvision.petrel.video.player.preview;

import static com.hikvision.petrel.video.player.preview.LiveSession.await;
import static com.hikvision.petrel.video.player.preview.LiveSession.awaitState;
import static com.hikvision.petrel.video.player.preview.LiveSession.idle;
import static com.hikvision.petrel.video.player.preview.PreviewRoutesTest.controls;
import static com.hikvision.petrel.video.player.preview.LiveSession.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.files.SavedFiles;
import com.hikvision.petrel.playlib.model.StreamType;
import com.hikvision.petrel.playlib.util.FileUtils;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.EzvizVerifyCode;
import com.hikvision.petrel.video.widget.window.WindowGroup;
import com.hikvision.petrel_main.MainActivity;

import org.MediaPlayer.PlayM4.Player;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class PreviewControlsTest {

    /**
     * Searches the tree depth first and returns on the first match. A directory counts through its
     * contents, and a file counts only if its name ends with the suffix and it is not empty, so an
     * opened but unwritten capture does not pass. A missing or unreadable directory gives a null
     * listing, which counts as no match.
     */
    private static boolean holdsFile(File dir, String suffix) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory() ? holdsFile(f, suffix) : f.getName().endsWith(suffix) && f.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void captureRecordSoundAndNoPtzWithoutTheRight() throws Exception {
        // Sets up the storage the capture and the recording write into before the session starts.
        SavedFiles.prepareCapture();
        try (LiveSession s = LiveSession.open()) {
            PreviewWindowView window = s.play(0, "Gate west", "Main building");
            awaitState(window, 3);
            PreviewControlView controls = controls(s);
            controls.findViewById(R.id.player_action_capture_button).performClick();
            final File pictures = new File(FileUtils.getCaptureFolder());
            // The picture is written off the main thread, so the folder is polled rather than
            // checked once.
            await("picture", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return holdsFile(pictures, ".jpg");
                }
            });
            View record = controls.findViewById(R.id.player_action_record_button);
            record.performClick();
            assertTrue(record.isSelected());
            // The recording gets both looper time and real time before it is stopped, since its
            // work runs on the main looper and on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(500);
            record.performClick();
            assertFalse(record.isSelected());
            // The video file appears only after the stop, so the folder is polled for a non-empty
            // .mp4.
            final File videos = new File(FileUtils.getRecordFolder());
            await("video", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return holdsFile(videos, ".mp4");
                }
            });
            View sound = controls.findViewById(R.id.player_action_sound_button);
            sound.performClick();
            assertTrue(sound.isSelected() && window.isAudioOn());
            // Gate west's capability has no PTZ right.
            controls.findViewById(R.id.player_action_ptz_button).performClick();
            assertEquals(View.GONE, controls.findViewById(R.id.ptz_navigation).getVisibility());
            // The refused PTZ click shows the no-permission text as a toast instead of opening the
            // disc.
            assertEquals(controls.getContext().getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void layoutsPagesAndDragToTheDeleteBarStopsTheWindow() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            PreviewWindowView window = s.play(0, "Gate west", "Main building");
            awaitState(window, 3);
            PreviewControlView controls = controls(s);
            // The switch button opens the layout choices in the activity's decor view, not in the
            // control bar, so they are looked up there.
            controls.findViewById(R.id.player_action_switch_button).performClick();
            idle();
            s.main.get().getWindow().getDecorView().findViewById(R.id.nine_page_image).performClick();
            idle();
            // Mode 3 is what the nine-window choice sets, both in the group and in the stored
            // settings.
            assertEquals(3, s.windows.getWindowMode());
            assertEquals(3, InfoCache.getIns().getWindowMode());
            TextView pageText = (TextView) s.main.get().findViewById(R.id.preview_page_num_text);
            // With the nine-window layout the page text reads 1/2.
            assertEquals("1/2", pageText.getText().toString());

            // Lifted by a long press and dropped on the delete bar above the windows.
            WindowGroup group = (WindowGroup) s.main.get().findViewById(R.id.window_group);
            int[] at = new int[2];
            group.getLocationOnScreen(at);
            float x = window.getWidth() / 2f;
            float y = window.getHeight() / 2f;
            touch(group, MotionEvent.ACTION_DOWN, x, y);
            // Waiting past the long-press timeout lets the long press fire and lift the window
            // before the finger moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
            // The drop point is offset upward by the group's screen top plus half a window height,
            // so it lands above the group whatever its position. For example, a group at screen y
            // 200 with windows 300 high gives y = 150 and a move to -350 in the group's
            // coordinates.
            touch(group, MotionEvent.ACTION_MOVE, x, -at[1] - y);
            touch(group, MotionEvent.ACTION_UP, x, -at[1] - y);
            idle();
            // Dropped on the delete bar, the window is back in state 1 and shows its add-channel
            // image.
            assertEquals(1, window.getPlayerStatus());
            assertEquals(View.VISIBLE, window.findViewById(R.id.player_add_channel_image).getVisibility());

            // A new main screen opens its preview tab in the stored mode.
            ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, s.main.getIntent());
            WindowGroup restored = (WindowGroup) again.setup().get().findViewById(R.id.window_group);
            assertEquals(3, restored.getWindowGroupAdapter().getWindowMode());
            again.pause().stop().destroy();
        }
    }

    @Test
    public void turningThePageInTheOneWindowLayoutPlaysThatPage() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            // Window 0 and window 1 both play, so a page turn in the one-window layout has a
            // second camera to move to.
            awaitState(s.play(0, "Gate west", "Main building"), 3);
            PreviewWindowView second = s.play(1, "Gate east");
            awaitState(second, 3);
            // Selecting window 0 makes it the current window before the layout changes.
            s.window(0).performWindowClick();
            controls(s).findViewById(R.id.player_action_switch_button).performClick();
            idle();
            s.main.get().getWindow().getDecorView().findViewById(R.id.one_page_image).performClick();
            idle();
            WindowGroup group = (WindowGroup) s.main.get().findViewById(R.id.window_group);
            float y = group.getHeight() / 2f;
            // A fast right-to-left swipe across most of the width turns to the next page. The page
            // text then reads 2/16, and window 1's camera must reach state 3 again.
            touch(group, MotionEvent.ACTION_DOWN, group.getWidth() * 0.9f, y);
            touch(group, MotionEvent.ACTION_MOVE, group.getWidth() * 0.8f, y);
            touch(group, MotionEvent.ACTION_UP, group.getWidth() * 0.1f, y);
            assertEquals("2/16", ((TextView) s.main.get().findViewById(R.id.preview_page_num_text)).getText().toString());
            awaitState(second, 3);
        }
    }

    @Test
    public void qualitySwitchRestartsOnTheNewStream() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            PreviewWindowView window = s.play(0, "Gate west", "Main building");
            awaitState(window, 3);
            // Cameras start on the SD stream.
            assertEquals(StreamType.STREAM_SD, window.getStreamType());
            controls(s).findViewById(R.id.player_action_quality_button).performClick();
            idle();
            s.main.get().getWindow().getDecorView().findViewById(R.id.quality_fluent_text).performClick();
            // Picking the fluent quality moves the window straight to state 2, switching stream.
            // It then plays again on the LD stream.
            assertEquals(2, window.getPlayerStatus());
            awaitState(window, 3);
            assertEquals(StreamType.STREAM_LD, window.getStreamType());
        }
    }

    @Test
    public void stopsOnPauseOrHideAndRestartsOnResumeOrShow() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            PreviewWindowView window = s.play(0, "Gate west", "Main building");
            awaitState(window, 3);
            // Pausing the activity stops the window at once, and resuming restarts it.
            s.main.pause();
            assertEquals(5, window.getPlayerStatus());
            s.main.resume();
            awaitState(window, 3);

            // The navigation header is in the main module, hence its R class; switching to
            // playback hides the preview and stops the window.
            View header = ((NavigationView) s.main.get().findViewById(com.hikvision.petrel_main.R.id.nav_view)).getHeaderView(0);
            header.findViewById(com.hikvision.petrel_main.R.id.menu_playback_layout).performClick();
            idle();
            assertEquals(5, window.getPlayerStatus());
            header.findViewById(com.hikvision.petrel_main.R.id.menu_preview_layout).performClick();
            awaitState(window, 3);
        }
    }

    @Test
    public void trafficFloatShowsTheWindowsBytes() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            awaitState(s.play(0, "Gate west", "Main building"), 3);
            final TextView traffic = (TextView) s.main.get().findViewById(R.id.show_text);
            Callable<Boolean> shown = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Matches a rate and a total separated by two spaces, for example "12.5KB/s
                    // 3.2MB".
                    return traffic.getText().toString().matches("[0-9.]+KB/s  [0-9.]+[KM]B");
                }
            };
            await("traffic", shown);
            // Paused, the float stands still; resumed, it goes on.
            s.main.pause();
            // The text is cleared and three seconds of looper time pass; an empty text afterwards
            // shows no update ran while paused.
            traffic.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("", traffic.getText().toString());
            s.main.resume();
            await("traffic again", shown);
        }
    }

    @Test
    public void fisheyeModesAndDigitalZoomOnADirectCamera() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            // Set before play so the fisheye camera is opened directly.
            InfoCache.getIns().setDeviceDirectlyConnect(true);
            PreviewWindowView window = s.play(0, "Lobby fisheye", "Main building");
            awaitState(window, 3);
            PreviewControlView controls = controls(s);
            controls.findViewById(R.id.player_action_eye_button).performClick();
            assertTrue(window.isFishEyeVisible());
            // Opening the fisheye view leaves the group in window mode 1.
            assertEquals(1, s.windows.getWindowMode());
            // Fisheye type 1 offers PTZ, 180, 360 and the original picture.
            assertEquals(View.VISIBLE, controls.findViewById(R.id.land_fish_eye_360_button).getVisibility());
            assertEquals(View.GONE, controls.findViewById(R.id.land_fish_eye_pla_button).getVisibility());
            controls.findViewById(R.id.land_fish_eye_ptz_button).performClick();
            assertTrue(window.isFishEyeModeOn());
            // A second click on the eye button closes both the fisheye mode and its view.
            controls.findViewById(R.id.player_action_eye_button).performClick();
            assertFalse(window.isFishEyeModeOn() || window.isFishEyeVisible());

            View zoom = controls.findViewById(R.id.player_action_zoom_button);
            zoom.performClick();
            assertTrue(zoom.isSelected() && window.isZoomOn());
            // The pinch zooms the picture; it is no PTZ zoom.
            LiveSession.pinch(window);
            assertTrue(LiveSession.zoomOf(window) > 1);
            // While zoom is on, the group's own gestures are off, so a pinch cannot also page or
            // drag windows. Turning zoom off brings them back.
            assertFalse(s.windows.isGesturesEnabled());
            zoom.performClick();
            assertTrue(!window.isZoomOn() && s.windows.isGesturesEnabled());
        }
    }

    @Test
    public void aFailedWindowIsRefreshedByItsButton() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            PreviewWindowView window = s.play(0, "Gate west", "Main building");
            awaitState(window, 3);
            // The player reports that the connection broke.
            Field field = PreviewWindowView.class.getDeclaredField("presenter");
            field.setAccessible(true);
            ((PreviewPresenter) field.get(window)).onEvent(258);
            idle();
            assertEquals(4, window.getPlayerStatus());
            View refresh = window.findViewById(R.id.player_refresh_video_image);
            assertEquals(View.VISIBLE, refresh.getVisibility());
            // Refreshing a failed window brings it back to state 3.
            refresh.performClick();
            awaitState(window, 3);
        }
    }

    @Test
    public void aCaptureIsSavedWhenTheShutterSoundCannotBeOpened() throws Exception {
        // Storage as for any capture, but the media player is told of no sound, so it opens none.
        SavedFiles.mountStorage();
        // Registers the external storage with the same block count free and available, so the
        // capture is not refused for lack of space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        try (LiveSession s = LiveSession.open()) {
            awaitState(s.play(0, "Gate west", "Main building"), 3);
            controls(s).findViewById(R.id.player_action_capture_button).performClick();
            // Checked at once, without polling, so the file must exist by the time the click
            // returns.
            assertTrue(holdsFile(new File(FileUtils.getCaptureFolder()), ".jpg"));
        }
    }

    @Test
    public void aSwipeAfterACancelledTwoFingerTouchTurnsTheCamera() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            PreviewWindowView window = s.play(0, "Gate east", "Main building");
            awaitState(window, 3);
            controls(s).findViewById(R.id.player_action_ptz_button).performClick();
            idle();
            View group = s.main.get().findViewById(R.id.window_group);
            float x = window.getLeft() + window.getWidth() / 2f;
            float y = window.getTop() + window.getHeight() / 3f;
            // Two fingers down, then the system cancels the gesture.
            int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_CANCEL};
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i < actions.length; i++) {
                // The first event carries one finger and the later two carry both, as a real
                // two-finger touch would.
                int count = i == 0 ? 1 : 2;
                MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
                MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
                for (int p = 0; p < count; p++) {
                    ids[p] = new MotionEvent.PointerProperties();
                    ids[p].id = p;
                    at[p] = new MotionEvent.PointerCoords();
                    // Each finger is 40 pixels to the right of the one before, on the same row.
                    at[p].x = x + p * 40;
                    at[p].y = y;
                }
                // Zero meta and button state, precision 1, and device, edge flags, source and
                // flags all zero; the event is recycled after dispatch.
                MotionEvent e = MotionEvent.obtain(t, t, actions[i], count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
                group.dispatchTouchEvent(e);
                e.recycle();
            }
            // A one-finger swipe down afterwards tilts down and stops on the lift.
            touch(group, MotionEvent.ACTION_DOWN, x, y);
            touch(group, MotionEvent.ACTION_MOVE, x, y + 60);
            // The swipe must still be taken as a PTZ move after the cancel, so the start and stop
            // of command 22 are awaited.
            PreviewRoutesTest.awaitBody(s, "mag/ptz", "<IPtzCommand>22</IPtzCommand><IAction>0</IAction>");
            touch(group, MotionEvent.ACTION_UP, x, y + 60);
            PreviewRoutesTest.awaitBody(s, "mag/ptz", "<IPtzCommand>22</IPtzCommand><IAction>1</IAction>");
        }
    }

    @Test
    public void anEzvizWindowPausedBeforeItsNewPlayerIsMadeStaysStopped() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            // Saving the code first means the cloud camera plays without asking for it.
            new EzvizVerifyCode("C10000001", "AB12").save();
            PreviewWindowView window = s.play(0, "Parking cloud", "Outdoor");
            awaitState(window, 3);
            // A quality switch makes a new player on a pool thread; the pause comes first.
            Semaphore pool = LiveSession.holdPool();
            try {
                controls(s).findViewById(R.id.player_action_quality_button).performClick();
                idle();
                s.main.get().getWindow().getDecorView().findViewById(R.id.quality_fluent_text).performClick();
                s.main.pause();
            } finally {
                // Given back in finally, so the held pool threads run even if a click throws.
                pool.release(21);
            }
            // Real time for the pool thread to make the player, then looper time for what it
            // posts. The window must still be in state 5 because it was paused first.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(5, window.getPlayerStatus());
            s.main.resume();
            awaitState(window, 3);
        }
    }

    @Test
    public void aFisheyeViewThePlayerRefusesIsNotOpened() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            InfoCache.getIns().setDeviceDirectlyConnect(true);
            PreviewWindowView window = s.play(0, "Lobby fisheye", "Main building");
            awaitState(window, 3);
            PreviewControlView controls = controls(s);
            controls.findViewById(R.id.player_action_eye_button).performClick();
            // A static flag on the player makes it refuse the fisheye window, and it is reset in
            // finally so later tests open fisheye views normally.
            Player.refuseFecWindows = true;
            try {
                controls.findViewById(R.id.land_fish_eye_ptz_button).performClick();
            } finally {
                Player.refuseFecWindows = false;
            }
            assertFalse(window.isFishEyeModeOn());
        }
    }
}
