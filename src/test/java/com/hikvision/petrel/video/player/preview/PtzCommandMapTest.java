/*
 * Checks two lookup tables that turn touch input into PTZ command codes: the gesture view maps an
 * arrow index to a pan/tilt code, and the preview window maps a button id to a lens or preset
 * code. Both views are built on the Robolectric application context, with no activity.
 */
package com.hikvision.petrel.video.player.preview;

import static org.junit.Assert.assertEquals;

import com.hikvision.petrel.playlib.widget.PTZGestureCommandView;
import com.hikvision.petrel.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PTZ command codes as the device SDK numbers them: 11/12 zoom, 13/14 focus, 15/16 iris, 21-24 up,
 * down, left, right, 25-28 up-left, up-right, down-left, down-right, 8/9/39 set, clear, go to preset.
 */
@RunWith(RobolectricTestRunner.class)
public class PtzCommandMapTest {

    @Test
    public void gestureDirectionsMapToPanTiltCommands() {
        PTZGestureCommandView view = new PTZGestureCommandView(RuntimeEnvironment.getApplication());
        // Eighths of a turn clockwise from right.
        int[] codes = {24, 28, 22, 27, 23, 25, 21, 26};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], view.getArrowCode(i));
        }
        // Indexes past either end of 0..7 give -1 rather than throwing.
        assertEquals(-1, view.getArrowCode(8));
        assertEquals(-1, view.getArrowCode(-1));
    }

    @Test
    public void lensAndPresetButtonsMapToTheirCommands() {
        PreviewWindowView window = new PreviewWindowView(RuntimeEnvironment.getApplication());
        int[] ids = {R.id.ptz_pop_focal_length_add, R.id.ptz_pop_focal_length_subtract, R.id.ptz_pop_focus_add,
                R.id.ptz_pop_focus_subtract, R.id.ptz_pop_aperture_add, R.id.ptz_pop_aperture_subtract,
                R.id.ptz_pop_preset_set, R.id.ptz_pop_preset_del, R.id.ptz_pop_preset_get, R.id.ptz_navigation};
        // Each button id maps to its code by position in the arrays, with 0 as the second argument
        // every time; the navigation button has no command and gives 0.
        int[] codes = {11, 12, 13, 14, 15, 16, 8, 9, 39, 0};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(codes[i], window.getPtzCommand(ids[i], 0));
        }
    }
}
