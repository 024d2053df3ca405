package com.hikvision.petrel.video.player.playback;

import static com.hikvision.petrel.video.player.preview.LiveSession.awaitText;
import static com.hikvision.petrel.video.player.preview.LiveSession.click;
import static com.hikvision.petrel.video.player.preview.LiveSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.files.SavedFiles;
import com.hikvision.petrel.playlib.util.CalendarUtils;
import com.hikvision.petrel.playlib.util.FileUtils;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.adapter.PlaybackFragment;
import com.hikvision.petrel.video.data.bean.EzvizVerifyCode;
import com.hikvision.petrel.video.data.record.RecordInfo;
import com.hikvision.petrel.video.player.preview.LiveSession;
import com.hikvision.petrel.video.resource.CameraResourceView;
import com.hikvision.petrel.video.widget.TimeBarView;
import com.hikvision.petrel.video.widget.window.WindowGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The playback tab of the app signed in to the stand-in platform: a camera picked in a playback
 * window plays the current day's records through the gateway's RTSP stand-in or the EZVIZ one.
 * The record plan (stubs/platform/platform.json) records each day 00:00-05:59:59,
 * 07:30-11:59:59 and 13:00-23:59:59, each camera starting (id % 4) * 10 minutes later; nothing
 * two days back.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    /**
     * Root view of the playback fragment, set by playbackTab; until that runs in the current test
     * it may still point at an earlier session's view.
     */
    private static View tab;

    /** Switches the signed-in main screen to the playback tab. */
    private static PlaybackFragment playbackTab(LiveSession s) {
        // Header view 0 of the navigation drawer holds the menu entries, the playback one among
        // them.
        View header = ((NavigationView) s.main.get().findViewById(com.hikvision.petrel_main.R.id.nav_view))
                .getHeaderView(0);
        header.findViewById(com.hikvision.petrel_main.R.id.menu_playback_layout).performClick();
        // Runs the fragment switch the click posted, so the fragment manager lists the playback
        // fragment below.
        idle(0);
        // The first PlaybackFragment found is taken; no match fails the test.
        for (Fragment f : s.main.get().getFragmentManager().getFragments()) {
            if (f instanceof PlaybackFragment) {
                tab = f.getView();
                return (PlaybackFragment) f;
            }
        }
        throw new AssertionError("no playback tab");
    }

    /**
     * Selected window of the tab's own window group, cast to a playback window.
     */
    private static PlaybackWindowView selected() {
        return (PlaybackWindowView) ((WindowGroup) tab.findViewById(R.id.window_group)).getWindowGroupAdapter()
                .getSelectedView();
    }

    /** Picks the camera in the selected window's picker, walking the tree through the areas. */
    private static PlaybackWindowView play(String camera, String... areas) {
        // Status 3 is awaited, so play returns only once the window plays.
        PlaybackWindowView window = pick(camera, areas);
        awaitState(window, 3);
        return window;
    }

    /** Picks the camera as play does, without waiting for the window to play. */
    private static PlaybackWindowView pick(String camera, String... areas) {
        // The window is captured before picking, so the result is the window selected when the
        // pick began.
        PlaybackWindowView window = selected();
        window.findViewById(R.id.player_add_channel_image).performClick();
        idle(0);
        CameraResourceView picker = find(tab, CameraResourceView.class);
        for (String area : areas) {
            click(awaitText(picker, area));
        }
        // Checks the picker is not cut off before the camera is clicked.
        LiveSession.assertWhollyShown(picker);
        click(awaitText(picker, camera));
        // The play button sends the checked camera to the selected window.
        picker.findViewById(R.id.resource_play_view).performClick();
        return window;
    }

    /**
     * Runs the main looper, its clock moving with real time, until the window is in the state and
     * shows it: the player's thread sets the state before it posts the view change.
     */
    private static void awaitState(final PlaybackWindowView window, final int state) {
        final View surface = window.findViewById(R.id.player_play_view);
        final View refresh = window.findViewById(R.id.player_refresh_video_image);
        await("state " + state, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Status 3 needs the surface at MATCH_PARENT width; any other status needs the
                // refresh image visible. Either way the check waits for the posted view change as
                // well as the state.
                return window.getPlayerStatus() == state && (state == 3
                        ? surface.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT
                        : refresh.getVisibility() == View.VISIBLE);
            }
        });
    }

    private static void await(String what, Callable<Boolean> condition) {
        // 15 s deadline, longer than LiveSession.await's 10 s, for playback starts and record
        // queries.
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < deadline) {
                // Each round sleeps 20 ms and then advances the looper clock by the same 20 ms, so
                // posted timers keep pace with the player's threads.
                idle(20);
                if (condition.call()) {
                    return;
                }
            }
        } catch (Exception e) {
            // A throwing condition fails at once, with the description as the message.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    private static void idle(long millis) {
        // With 0, nothing sleeps and the clock stays put; only tasks already due are run.
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Milliseconds since today's midnight of a segment time in the ISO or compact form. */
    private static long clock(String time, boolean compact) {
        // Compact times come from NCG records and ISO times from the others, so callers pass true
        // only on the cascade route.
        long millis = compact ? CalendarUtils.parseCompactToMillis(time) : CalendarUtils.parseIsoToMillis(time);
        // Offset from today's midnight: a segment beginning today at 00:10 gives 600000, matching
        // hm(0, 10).
        return millis - CalendarUtils.dayStartMillis(System.currentTimeMillis());
    }

    private static long hm(int hour, int min) {
        // hm(0, 10) = 10 * 60000 = 600000 ms; hm(0, 30) = 1800000 ms.
        return (hour * 60L + min) * 60000L;
    }

    private static Calendar day(int back) {
        // Midnight back days ago. day(0) is today's midnight and day(-1) tomorrow's, the exclusive
        // upper bound of today.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(CalendarUtils.dayStartMillis(System.currentTimeMillis()));
        c.add(Calendar.DATE, -back);
        return c;
    }

    private static void press(int id) {
        tab.findViewById(id).performClick();
        idle(0);
    }

    /** Opens the record query dialog from the main screen's edit button. */
    private static Dialog recordQuery(LiveSession s) {
        // The edit button is on the main activity, outside the tab, so it is found through s.main.
        s.main.get().findViewById(com.hikvision.petrel_main.R.id.playback_edit_image).performClick();
        idle(0);
        // The dialog the click just showed is taken as the newest one.
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the record query dialog with the day picked in it. */
    private static Dialog recordQuery(LiveSession s, Calendar day) {
        Dialog query = recordQuery(s);
        ((DatePicker) query.findViewById(R.id.date_view)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return query;
    }

    /** Drags the time bar by dx pixels from its middle and lets go. */
    private static void drag(TimeBarView bar, float dx) {
        // Starts from the bar's horizontal middle at y 5.
        float x = bar.getWidth() / 2f;
        // Every event shares one down and event time, so the bar sees an instant gesture.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        // Four moves in quarter steps, from x + dx/4 to x + dx; the up lands at the last move's
        // point.
        for (int i = 1; i <= 4; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx * i / 4, 5, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, 5, 0));
        idle(0);
    }

    /** The time bar's state: "currentTime" under the cursor, "segments" drawn. */
    private static Object bar(String name) throws Exception {
        // TimeBarView keeps these fields private, so they are read by reflection from the tab's
        // bar.
        Field field = TimeBarView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(tab.findViewById(R.id.player_time_bar));
    }

    @Test
    public void gatewayRoutePlaysTheDayFromItsFirstRecording() throws Exception {
        // Closing the session tears down the activity and the server after each test.
        try (LiveSession s = LiveSession.open()) {
            playbackTab(s);
            PlaybackWindowView window = play("Gate east", "Main building");
            RecordInfo records = window.getRecordInfo();
            assertFalse(records.isNcgDevice());
            // Three segments, one per recorded range of today's plan.
            assertEquals(3, records.getSegmentList().size());
            // The query body names cam-101; 101 % 4 = 1 gives the 10-minute offset, so the first
            // segment begins 00:10.
            assertEquals(hm(0, 10), clock(records.getSegmentList().getFirst().getBeginTime(), false));
            assertTrue(s.server.lastBody("mag/queryVrmRecording").contains("cam-101"));
            // The bar draws one segment per record found.
            assertEquals(3, ((List<?>) bar("segments")).size());
        }
    }

    @Test
    public void cascadeRoutePlaysFromItsFirstSegment() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            playbackTab(s);
            PlaybackWindowView window = play("Branch door", "Branch office");
            RecordInfo records = window.getRecordInfo();
            assertTrue(records.isNcgDevice());
            assertEquals(3, records.getSegmentList().size());
            // gb-cam-107: 107 % 4 = 3 gives a 30-minute offset, so NCG records begin 00:30, in
            // compact form.
            assertEquals(hm(0, 30), clock(records.getSegmentList().getFirst().getBeginTime(), true));
            // The cascade window runs from the first segment's begin.
            assertEquals(day(0).getTimeInMillis() + hm(0, 30), window.getRecordQueryParams().getPlayTime());
            assertTrue(s.server.lastBody("mag/queryNcgRecording").contains("gb-cam-107"));
        }
    }

    @Test
    public void ezvizPlaysDeviceThenCloudRecordsAndRefusesSpeed() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            playbackTab(s);
            // The cloud device's verify code, as once entered (PreviewRoutesTest asks for it).
            new EzvizVerifyCode("C10000001", "AB12").save();
            PlaybackWindowView window = play("Parking cloud", "Outdoor");
            assertTrue(window.isEzvizEnabled());
            // The EZVIZ window starts with play position 1.
            assertEquals(1, window.getRecordQueryParams().getPlayPos());
            // Unlike the gateway cameras, the EZVIZ record begins exactly at today's midnight.
            assertEquals(day(0).getTimeInMillis(),
                    CalendarUtils.parseIsoToMillis(window.getRecordInfo().getSegmentList().getFirst().getBeginTime()));
            press(R.id.player_action_speed_fast_button);
            // Speed change is refused with a toast, and the speed stays at 0.
            assertEquals("The device does not support speed change", ShadowToast.getTextOfLatestToast());
            assertEquals(0, window.getCurrentSpeed());

            Dialog query = recordQuery(s);
            // The medium button reveals the media radio group. findViewWithTag matches by equals,
            // so the radio is tagged with the Integer 9.
            query.findViewById(R.id.medium_button).performClick();
            RadioGroup media = query.findViewById(R.id.medium_radio_group);
            media.findViewWithTag(9).performClick();
            query.findViewById(R.id.confirm_button).performClick();
            awaitState(window, 3);
            // The chosen medium becomes the play position.
            assertEquals(9, window.getRecordQueryParams().getPlayPos());

            // The record plan leaves the day before yesterday empty.
            recordQuery(s, day(2)).findViewById(R.id.confirm_button).performClick();
            // Status 4 with the no-recordings hint follows an empty day.
            awaitState(window, 4);
            assertEquals("Parking cloud The camera has no recordings",
                    ((TextView) window.findViewById(R.id.player_hint_text)).getText().toString());
        }
    }

    @Test
    public void recordQueryPlaysTheChosenDayAndMediumOrTellsOfNoRecord() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            playbackTab(s);
            PlaybackWindowView window = play("Gate east", "Main building");
            // Two days back the plan has nothing, so the gateway window goes to status 4.
            recordQuery(s, day(2)).findViewById(R.id.confirm_button).performClick();
            awaitState(window, 4);
            assertEquals("Gate east The camera has no recordings",
                    ((TextView) window.findViewById(R.id.player_hint_text)).getText().toString());

            Calendar yesterday = day(1);
            Dialog query = recordQuery(s, yesterday);
            ((RadioGroup) query.findViewById(R.id.medium_radio_group)).findViewWithTag(2).performClick();
            query.findViewById(R.id.confirm_button).performClick();
            awaitState(window, 3);
            // Yesterday's midnight plus the camera's 10-minute offset.
            assertEquals(yesterday.getTimeInMillis() + hm(0, 10), CalendarUtils.parseIsoToMillis(
                    window.getRecordInfo().getSegmentList().getFirst().getBeginTime()));
            // The guid sent carries the medium's suffix, so each medium queries its own GUID.
            assertTrue(s.server.lastBody("mag/queryVrmRecording").contains("guid-cam-101-2"));
            assertEquals(2, window.getRecordQueryParams().getPlayPos());
        }
    }

    @Test
    public void aMediumFourRecordPlaysFromTheDayItself() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            playbackTab(s);
            // Corridor records on medium 4 (CVM) only.
            PlaybackWindowView window = play("Corridor", "Main building", "Second floor");
            // With medium 4 the only one this camera records on, the window picks play position 4
            // unasked.
            assertEquals(4, window.getRecordQueryParams().getPlayPos());
            // The bar starts at the day's own midnight, not the hour before it.
            long t = (Long) bar("currentTime");
            // Between today's midnight inclusive and tomorrow's exclusive.
            assertTrue(t >= day(0).getTimeInMillis() && t < day(-1).getTimeInMillis());
        }
    }

    @Test
    public void timeBarFollowsTheOsdTimeAndSeeksWithinTheSegments() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            playbackTab(s);
            final PlaybackWindowView window = play("Gate east", "Main building");
            TimeBarView timeBar = tab.findViewById(R.id.player_time_bar);
            // The bar moves to a time of the day's recording (from 00:10 on), never the wall clock.
            await("record time", new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    long t = (Long) bar("currentTime");
                    // More than a minute off the wall clock, so the bar is following the record's
                    // OSD time and not now.
                    return t >= day(0).getTimeInMillis() + hm(0, 10) && t < day(-1).getTimeInMillis()
                            && Math.abs(t - System.currentTimeMillis()) > 60000;
                }
            });
            // Two days (a width is 2 h) to the right: clamped to midnight, moved to the first recording.
            float day = timeBar.getWidth() * 24f;
            drag(timeBar, day);
            awaitState(window, 3);
            assertEquals(day(0).getTimeInMillis() + hm(0, 10), window.getRecordQueryParams().getPlayTime());
            // Past the last recording: no seek.
            drag(timeBar, -day);
            // The backward drag shows the toast, while status and play time stay as the forward
            // drag left them.
            assertEquals("No recordings", ShadowToast.getTextOfLatestToast());
            assertEquals(3, window.getPlayerStatus());
            assertEquals(day(0).getTimeInMillis() + hm(0, 10), window.getRecordQueryParams().getPlayTime());
        }
    }

    @Test
    public void speedStepsPauseAndTheWindowTools() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            playbackTab(s);
            PlaybackWindowView window = play("Gate east", "Main building");
            TextView speed = window.findViewById(R.id.playback_speed_text);
            // Each fast press steps the speed by 1; from 0, two presses give speed 2, shown "4x",
            // and a third is refused.
            press(R.id.player_action_speed_fast_button);
            press(R.id.player_action_speed_fast_button);
            assertEquals("4x", speed.getText().toString());
            press(R.id.player_action_speed_fast_button);
            assertEquals("Already at the fastest speed", ShadowToast.getTextOfLatestToast());
            assertEquals(2, window.getCurrentSpeed());
            // Four slow presses from 2 reach -2, shown "1/4x"; a fifth is refused.
            for (int i = 0; i < 4; i++) {
                press(R.id.player_action_speed_slow_button);
            }
            assertEquals("1/4x", speed.getText().toString());
            press(R.id.player_action_speed_slow_button);
            assertEquals("Already at the slowest speed", ShadowToast.getTextOfLatestToast());
            assertEquals(-2, window.getCurrentSpeed());

            TextView hint = window.findViewById(R.id.player_hint_text);
            // Pausing changes the hint and disables capture; pressing again resumes.
            press(R.id.player_action_pause_button);
            assertTrue(window.isPaused());
            assertEquals("Gate east Paused", hint.getText().toString());
            assertFalse(tab.findViewById(R.id.player_action_capture_button).isEnabled());
            press(R.id.player_action_pause_button);
            assertFalse(window.isPaused());
            assertEquals("Gate east Playing back", hint.getText().toString());

            // A device with free storage, and the shutter sound the capture plays.
            SavedFiles.prepareCapture();
            press(R.id.player_action_sound_button);
            assertTrue(window.isSoundEnabled());
            // The editing button toggles clip recording on and then off.
            press(R.id.player_action_editing_button);
            assertTrue(window.isRecording());
            press(R.id.player_action_editing_button);
            assertFalse(window.isRecording());
            press(R.id.player_action_zoom_button);
            assertTrue(window.isZoomEnabled());
            // The pinch raises the zoom above 1 while the group stays in window mode 1.
            LiveSession.pinch(window);
            assertTrue(LiveSession.zoomOf(window) > 1);
            assertEquals(1, ((WindowGroup) tab.findViewById(R.id.window_group)).getWindowGroupAdapter().getWindowMode());
            press(R.id.player_action_capture_button);
            // The capture creates exactly one entry, a single day folder, in the capture folder.
            String[] days = new File(FileUtils.getCaptureFolder()).list();
            assertTrue(days != null && days.length == 1);
        }
    }

    @Test
    public void endOfTheRecordsShowsTheEndStateAndRefreshPlaysAgain() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            playbackTab(s);
            PlaybackWindowView window = play("Gate west", "Main building");
            // At 4x the stand-in plays the day in 2.5 s (10 s at 1x).
            long start = System.currentTimeMillis();
            press(R.id.player_action_speed_fast_button);
            press(R.id.player_action_speed_fast_button);
            // Status 5 is awaited within LiveSession's time budget.
            awaitState(window, 5);
            // Under 7 s shows the 4x speed took effect, since 1x would need 10 s.
            assertTrue(System.currentTimeMillis() - start < 7000);
            assertEquals("Gate west playback finished",
                    ((TextView) window.findViewById(R.id.player_hint_text)).getText().toString());
            View refresh = window.findViewById(R.id.player_refresh_video_image);
            assertEquals(View.VISIBLE, refresh.getVisibility());
            // Refresh from the end state plays the records again to status 3.
            refresh.performClick();
            awaitState(window, 3);
        }
    }

    @Test
    public void pauseReleasesAndResumeRestartsTheWindows() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            PlaybackFragment fragment = playbackTab(s);
            PlaybackWindowView gateway = play("Gate east", "Main building");
            WindowGroup group = tab.findViewById(R.id.window_group);
            // Selecting window 1, still empty, rebinds the bar away from the gateway window.
            group.getWindowGroupAdapter().getItemViews().get(1).performWindowClick();
            // The empty window selected: the bar keeps none of the gateway window's segments.
            assertEquals(0, ((List<?>) bar("segments")).size());
            new EzvizVerifyCode("C10000001", "AB12").save();
            PlaybackWindowView ezviz = play("Parking cloud", "Outdoor");

            s.main.pause();
            // On pause the gateway window reports status 5 and the EZVIZ one status 1.
            assertEquals(5, gateway.getPlayerStatus());
            assertEquals(1, ezviz.getPlayerStatus());
            s.main.resume();
            // Resuming brings both windows back to status 3.
            awaitState(gateway, 3);
            awaitState(ezviz, 3);

            // Hiding the tab releases what plays.
            SavedFiles.selectTab(s.main.get(), com.hikvision.petrel_main.R.id.menu_preview_layout);
            assertTrue(fragment.isHidden());
            // Once the fragment is hidden, both windows report status 1.
            assertEquals(1, gateway.getPlayerStatus());
            assertEquals(1, ezviz.getPlayerStatus());

            // Shown again, paused and resumed: the windows released by hiding stay closed.
            playbackTab(s);
            s.main.pause();
            s.main.resume();
            idle(0);
            // The "+" image showing means the EZVIZ window stayed empty through the pause and
            // resume.
            assertEquals(View.VISIBLE, ezviz.findViewById(R.id.player_add_channel_image).getVisibility());
        }
    }

    @Test
    public void resumeBindsTheBarToTheSelectedWindowAlone() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            playbackTab(s);
            new EzvizVerifyCode("C10000001", "AB12").save();
            PlaybackWindowView first = play("Parking cloud", "Outdoor");
            ((WindowGroup) tab.findViewById(R.id.window_group)).getWindowGroupAdapter().getItemViews().get(1)
                    .performWindowClick();
            // The second window plays the same cloud camera; the picker's tree is already open at
            // Outdoor, so no area is clicked.
            PlaybackWindowView second = play("Parking cloud");
            // Reselecting the first window makes the bar control it.
            first.performWindowClick();

            s.main.pause();
            s.main.resume();
            awaitState(first, 3);
            awaitState(second, 3);
            // The bar pauses the selected window, and the other one's end leaves the bar as it is.
            press(R.id.player_action_pause_button);
            assertTrue(first.isPaused());
            // The second window reaches its end while the first stays paused, and the pause button
            // keeps its selected state.
            awaitState(second, 5);
            assertTrue(tab.findViewById(R.id.player_action_pause_button).isSelected());
        }
    }

    @Test
    public void refreshAfterAFailedCameraLoadPlaysTheDay() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            playbackTab(s);
            // The picker's camera load has gone out; the window's own load then finds the
            // platform out of reach.
            int closed;
            // Binding to port 0 takes a free port, and the socket closes on leaving the try, so
            // nothing in the test listens there.
            try (ServerSocket socket = new ServerSocket(0)) {
                closed = socket.getLocalPort();
            }
            PlaybackWindowView window = pick("Gate west", "Main building");
            // Switched after pick returns, so only the window's own load goes to the dead port and
            // ends in status 4.
            InfoCache.getIns().setBaseUrl("127.0.0.1", String.valueOf(closed));
            awaitState(window, 4);
            // Restored to the live server before refresh, which then plays to status 3.
            InfoCache.getIns().setBaseUrl("127.0.0.1", String.valueOf(s.server.getPort()));
            window.findViewById(R.id.player_refresh_video_image).performClick();
            awaitState(window, 3);
        }
    }

    @Test
    public void ezvizVerifyCodeAskedForInPlaybackPlaysOnceGiven() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            playbackTab(s);
            // Every stored verify code is deleted, so the cloud camera starts without one.
            for (EzvizVerifyCode code : DataSupport.findAll(EzvizVerifyCode.class)) {
                code.delete();
            }
            PlaybackWindowView window = selected();
            window.findViewById(R.id.player_add_channel_image).performClick();
            idle(0);
            CameraResourceView picker = find(tab, CameraResourceView.class);
            click(awaitText(picker, "Outdoor"));
            click(awaitText(picker, "Parking cloud"));
            picker.findViewById(R.id.resource_play_view).performClick();
            // The failed start stopped the player; the code given starts it again.
            awaitState(window, 4);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edit_text)).setText("ab12");
            dialog.findViewById(R.id.confirm_btn).performClick();
            awaitState(window, 3);
        }
    }
}
