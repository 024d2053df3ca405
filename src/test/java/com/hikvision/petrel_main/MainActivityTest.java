/*
 * Runs MainActivity under Robolectric and checks its four tabs, the floating traffic view, the
 * release of every surface callback on destroy, and the two-press back exit. The helpers read
 * state straight from the view tree and the fragment manager. tabs keeps only fragments placed in
 * the main content container, and shown asserts that at most one of them is visible. InfoCache is
 * a process-wide singleton, so a test that changes its video-flow flag sets it back to true before
 * it ends.
 */
package com.hikvision.petrel_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.files.SavedFiles;
import com.hikvision.petrel.video.widget.DragTrafficView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerSwitchesTheFourTabsKeepingEachFragment() {
        // The flag is set before setup so that the activity reads it when it builds the traffic
        // float.
        InfoCache.getIns().setVideoFlow(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.title_text);
        View playbackEdit = activity.findViewById(R.id.playback_edit_image);
        TextView fileEdit = activity.findViewById(R.id.file_edit_image);
        View traffic = traffic(activity);
        assertEquals("Live view", title.getText().toString());
        assertEquals(View.VISIBLE, traffic.getVisibility());
        // The preview fragment is kept so that the final check can show that returning to this tab
        // reuses the same instance.
        Fragment preview = shown(activity);

        SavedFiles.selectTab(activity, R.id.menu_playback_layout);
        assertEquals("Playback", title.getText().toString());
        assertEquals(View.VISIBLE, playbackEdit.getVisibility());
        assertEquals(View.GONE, traffic.getVisibility());
        // The playback edit icon opens a bottom-sheet query dialog. It is dismissed so that it
        // does not cover the later tabs.
        playbackEdit.performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertTrue(query instanceof BottomSheetDialog && query.isShowing());
        query.dismiss();

        SavedFiles.selectTab(activity, R.id.menu_image_layout);
        assertEquals("Pictures", title.getText().toString());
        assertEquals(View.GONE, playbackEdit.getVisibility());
        assertEquals(View.VISIBLE, fileEdit.getVisibility());
        View filesDelete = activity.findViewById(com.hikvision.petrel.files.R.id.del_layout);
        // Each click toggles edit mode: the label becomes "Cancel" and the delete bar becomes
        // visible, and a second click reverses both.
        fileEdit.performClick();
        assertEquals("Cancel", fileEdit.getText().toString());
        assertEquals(View.VISIBLE, filesDelete.getVisibility());
        fileEdit.performClick();
        assertEquals("Edit", fileEdit.getText().toString());
        assertEquals(View.INVISIBLE, filesDelete.getVisibility());
        // Edit mode is entered a third time, so the broadcast below must be what resets the label
        // to "Edit".
        fileEdit.performClick();
        activity.sendBroadcast(new Intent("refresh_edit_state"));
        // The broadcast is delivered through the main looper, so the label only changes after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Edit", fileEdit.getText().toString());

        SavedFiles.selectTab(activity, R.id.menu_setting_layout);
        assertEquals("Settings", title.getText().toString());
        assertEquals(View.GONE, fileEdit.getVisibility());

        SavedFiles.selectTab(activity, R.id.menu_preview_layout);
        assertEquals("Live view", title.getText().toString());
        assertEquals(View.VISIBLE, traffic.getVisibility());
        // If the same instance is shown again, tabs are hidden and shown rather than replaced.
        assertSame(preview, shown(activity));
        // Preview, playback, files and settings: each added once.
        assertEquals(4, tabs(activity).size());
    }

    @Test
    public void trafficFloatStaysHiddenWhenVideoFlowIsOff() {
        InfoCache.getIns().setVideoFlow(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag is restored afterwards because InfoCache outlives this test.
        assertEquals(View.GONE, traffic(activity).getVisibility());
        InfoCache.getIns().setVideoFlow(true);
    }

    @Test
    public void closedScreenLeavesNoSurfaceCallback() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        List<SurfaceView> surfaces = new ArrayList<>();
        // Surfaces are gathered while the window is still attached, so the same objects can be
        // checked after destroy.
        collect(controller.get().getWindow().getDecorView(), surfaces);
        // This is the number of SurfaceViews the test expects in the activity's layout.
        assertEquals(16, surfaces.size());

        controller.pause().stop().destroy();

        for (SurfaceView surface : surfaces) {
            ShadowSurfaceView shadow = Shadow.extract(surface);
            // Every fake holder must be left with no callbacks, so no surface is still hooked to
            // the destroyed screen.
            assertTrue(shadow.getFakeSurfaceHolder().getCallbacks().isEmpty());
        }
    }

    /**
     * The activity reads the wall clock, so the test waits for real.
     */
    @Test
    public void secondBackPressWithinTwoSecondsExits() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        back(activity);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // 2100 ms is past the two-second window, so the next press counts as a first press again.
        Thread.sleep(2100);
        // The toast record is cleared so the check below sees a fresh toast, not the one from the
        // first press.
        ShadowToast.reset();
        back(activity);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // This press falls within two seconds of the previous one, so the activity finishes.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    private static void back(MainActivity activity) {
        // Only a key-down is sent, straight to the activity's handler, with no key-up.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static View traffic(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the direct children of the content frame are searched, because the float sits
        // beside the inflated layout rather than inside it.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof DragTrafficView) {
                return child;
            }
        }
        throw new AssertionError("no traffic float");
    }

    private static void collect(View view, List<SurfaceView> surfaces) {
        // Depth-first: each SurfaceView is collected and the walk goes down only through
        // ViewGroups.
        if (view instanceof SurfaceView) {
            surfaces.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), surfaces);
            }
        }
    }

    private static List<Fragment> tabs(MainActivity activity) {
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // Fragments in any other container are left out, so the count covers only the main
            // tabs.
            if (fragment.getId() == R.id.main_content_layout) {
                tabs.add(fragment);
            }
        }
        return tabs;
    }

    private static Fragment shown(MainActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : tabs(activity)) {
            if (!fragment.isHidden()) {
                // A second visible tab fails here. If no tab is visible, null is returned.
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }
}
