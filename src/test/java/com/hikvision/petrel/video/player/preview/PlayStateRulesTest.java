/*
 * Walks one preview window through its play states by calling its presenter's callbacks directly.
 * After each step it checks that the control bar refuses every action until the first frame
 * arrives. The window group and control bar sit in a bare Robolectric activity. The private
 * presenter of the first window is reached by reflection in setUp. Callbacks that post to the main
 * thread are followed by idling the main looper, so the assertions see their effect.
 */
package com.hikvision.petrel.video.player.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.widget.window.WindowGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Play states: 1 not playing, 2 switching stream, 3 playing, 4 failed, 5 stopped. Only a playing
 * window takes the controls.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayStateRulesTest {

    /**
     * The seven action buttons that assertControlsRefused clicks; none of them may end up selected
     * while the window is not playing.
     */
    private static final int[] CONTROLS = {R.id.player_action_capture_button, R.id.player_action_record_button,
            R.id.player_action_sound_button, R.id.player_action_zoom_button, R.id.player_action_talk_button,
            R.id.player_action_eye_button, R.id.player_action_ptz_button};

    /**
     * Rebuilt before each test, so no window or control state carries over from one test to the
     * next.
     */
    private WindowGroup group;
    private PreviewControlView controls;
    private PreviewWindowView window;
    private PreviewPresenter presenter;

    @Before
    public void setUp() throws Exception {
        // setup() runs the activity through its start-up lifecycle, so views added later are
        // attached to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        group = new WindowGroup(activity);
        controls = new PreviewControlView(activity);
        // A fixed 400 by 400 size gives the group and its windows a real layout size in the test.
        root.addView(group, 400, 400);
        root.addView(controls);
        activity.setContentView(root);
        // initWindows must run before the adapter's item views are read, and the control bar must
        // know the group before it is pointed at a window.
        group.initWindows();
        controls.setWindowGroupHelper(group);
        window = (PreviewWindowView) group.getWindowGroupAdapter().getItemViews().get(0);
        controls.setCurrentItemView(window);
        // The presenter is a private field, so reflection is the only way to fire its callbacks by
        // hand.
        Field field = PreviewWindowView.class.getDeclaredField("presenter");
        field.setAccessible(true);
        presenter = (PreviewPresenter) field.get(window);
        // Drains any work posted during start-up so the first assertion sees a settled window.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the state first, so a failure names the wrong state instead of a refused button. The
     * button id is the assertion message, so the failing control can be looked up.
     */
    private void assertControlsRefused(int state) {
        assertEquals(state, window.getPlayerStatus());
        for (int id : CONTROLS) {
            controls.findViewById(id).performClick();
            assertFalse(String.valueOf(id), controls.findViewById(id).isSelected());
        }
        // A click could also switch a mode on without selecting its button, so the window's own
        // flags are checked as well.
        assertFalse(window.isRecording() || window.isAudioOn() || window.isZoomOn() || window.isVoiceTalking()
                || window.isPtzVisible() || window.isFishEyeVisible());
        assertEquals(View.GONE, controls.findViewById(R.id.ptz_navigation).getVisibility());
    }

    @Test
    public void onlyTheFirstFrameMakesAWindowPlayingAndOpensItsControls() {
        // A fresh window is in state 1.
        assertControlsRefused(1);
        // Pausing a window that never played still moves it to state 5, and no refresh button is
        // shown.
        presenter.pause();
        assertControlsRefused(5);
        assertEquals(View.GONE, window.findViewById(R.id.player_refresh_video_image).getVisibility());
        // Moves the window to state 4, the only state here that shows the refresh button.
        presenter.onError(0, R.string.player_device_connect_fail);
        shadowOf(Looper.getMainLooper()).idle();
        assertControlsRefused(4);
        assertEquals(View.VISIBLE, window.findViewById(R.id.player_refresh_video_image).getVisibility());

        // The talk listener's answers change the talk state only.
        presenter.onRecordStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(window.isVoiceTalking());
        presenter.onRecordStop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isVoiceTalking());
        // Starting and stopping a talk left the failed state at 4.
        assertEquals(4, window.getPlayerStatus());

        // Only this callback reaches state 3; it also hides the refresh button, and after it the
        // zoom button is accepted.
        presenter.onFirstFrame();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, window.getPlayerStatus());
        assertEquals(View.GONE, window.findViewById(R.id.player_refresh_video_image).getVisibility());
        View zoom = controls.findViewById(R.id.player_action_zoom_button);
        zoom.performClick();
        assertTrue(zoom.isSelected() && window.isZoomOn());
        // Zooming leaves the group in window mode 1.
        assertEquals(1, group.getWindowGroupAdapter().getWindowMode());
    }
}
