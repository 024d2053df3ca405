/*
 * Checks which route a camera's preview takes and that its PTZ, talk and verify-code steps reach
 * the matching side. Gateway requests are read back from the session's server, direct-device SDK
 * calls from the Robolectric log, and cloud verify codes from the database. Each test opens a
 * LiveSession, plays a camera by name and area, and waits for a play state. It then checks request
 * bodies, log lines, dialogs, or private fields read by reflection. controls and awaitBody are
 * also used by PreviewControlsTest.
 */
package com.hikvision.petrel.video.player.preview;

import static com.hikvision.petrel.video.player.preview.LiveSession.await;
import static com.hikvision.petrel.video.player.preview.LiveSession.awaitState;
import static com.hikvision.petrel.video.player.preview.LiveSession.find;
import static com.hikvision.petrel.video.player.preview.LiveSession.idle;
import static com.hikvision.petrel.video.player.preview.LiveSession.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.playlib.player.PlayController2;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.DeviceInfo;
import com.hikvision.petrel.video.data.bean.EzvizVerifyCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PreviewRoutesTest {

    /** Drags the PTZ disc's knob from its centre towards the angle (clockwise from right) and lets it go. */
    static void pushDisc(View controls, int degrees) {
        View disc = controls.findViewById(R.id.ptz_navigation);
        assertEquals(View.VISIBLE, disc.getVisibility());
        // The knob goes 30% of the disc's width from the centre. Screen y grows downward, so a
        // positive sine points down and angles run clockwise: 90 degrees gives x = c and y = c +
        // 0.3 width, straight down.
        float c = disc.getWidth() / 2f;
        float x = c + (float) Math.cos(Math.toRadians(degrees)) * disc.getWidth() * 0.3f;
        float y = c + (float) Math.sin(Math.toRadians(degrees)) * disc.getWidth() * 0.3f;
        touch(disc, MotionEvent.ACTION_DOWN, c, c);
        touch(disc, MotionEvent.ACTION_MOVE, x, y);
        touch(disc, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    static void awaitLog(final String text) {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every captured log item is scanned on each poll, so a line logged at any time in
                // the test counts.
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.msg != null && item.msg.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    static void awaitBody(final LiveSession s, final String path, final String part) {
        await(path + " " + part, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the last body the server got on the path, parses it as a JSON object and
                // looks inside its "param" string. No body yet counts as not found, so the poll
                // keeps waiting.
                String body = s.server.lastBody(path);
                return body != null && JsonParser.parseString(body).getAsJsonObject().get("param").getAsString()
                        .contains(part);
            }
        });
    }

    static PreviewControlView controls(LiveSession s) {
        // The control bar is searched for in the whole decor view by type.
        return find(s.main.get().getWindow().getDecorView(), PreviewControlView.class);
    }

    /** A platform version shorter than the V2.9.0 form still logs in and plays. */
    @Test
    public void cameraPlaysOnAPlatformWithAShortVersion() throws Exception {
        // Writes the platform data with a changed version to a temporary file and points the
        // platform property at it. The finally clears the property and deletes the file so later
        // tests use the default data.
        JsonObject data = PlatformServer.readData();
        data.addProperty("version", "V3");
        File file = File.createTempFile("platform", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("platform.data", file.getPath());
        try (LiveSession s = LiveSession.open()) {
            awaitState(s.play(0, "Gate east", "Main building"), 3);
        } finally {
            System.clearProperty("platform.data");
            file.delete();
        }
    }

    @Test
    public void gatewayCameraWithStreamTokenPlaysAndItsPtzGoesToTheGateway() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            PreviewWindowView window = s.play(0, "Gate east", "Main building");
            awaitState(window, 3);
            PreviewControlView controls = controls(s);
            controls.findViewById(R.id.player_action_ptz_button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each of the disc's eight directions goes out as its PTZ command (start, then stop on
            // release) in MagMessage XML on mag/ptz: right, right-down, down, ... clockwise.
            int[] commands = {24, 28, 22, 27, 23, 25, 21, 26};
            for (int i = 0; i < commands.length; i++) {
                // Start and stop go out on separate calls; both are in before the last body is
                // read, so no late call of one push can stand last in the next.
                final int sent = s.server.getRequestCount() + 2;
                pushDisc(controls, i * 45);
                await("both calls of the push", new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return s.server.getRequestCount() >= sent;
                    }
                });
                awaitBody(s, "mag/ptz", "<IPtzCommand>" + commands[i] + "</IPtzCommand><IAction>");
            }

            controls.findViewById(R.id.land_ptz_preset_point_button).performClick();
            idle();
            find(controls, PtzControlView.class).findViewById(R.id.ptz_pop_preset_set).performClick();
            // Setting preset 1 sends command 8 with an empty action and index 1.
            awaitBody(s, "mag/ptz", "<IPtzCommand>8</IPtzCommand><IAction></IAction><IIndex>1</IIndex>");

            // A lens button held, then its touch cancelled, stops the lens as a release does.
            controls.findViewById(R.id.land_ptz_focal_distance_button).performClick();
            idle();
            View zoomIn = find(controls, PtzControlView.class).findViewById(R.id.ptz_pop_focal_length_add);
            touch(zoomIn, MotionEvent.ACTION_DOWN, 1, 1);
            awaitBody(s, "mag/ptz", "<IPtzCommand>11</IPtzCommand><IAction>0</IAction>");
            touch(zoomIn, MotionEvent.ACTION_CANCEL, 1, 1);
            awaitBody(s, "mag/ptz", "<IPtzCommand>11</IPtzCommand><IAction>1</IAction>");

            // A swipe down on the window starts tilting down; lifting the finger stops it.
            View group = s.main.get().findViewById(R.id.window_group);
            float x = window.getLeft() + window.getWidth() / 2f;
            float y = window.getTop() + window.getHeight() / 3f;
            touch(group, MotionEvent.ACTION_DOWN, x, y);
            touch(group, MotionEvent.ACTION_MOVE, x, y + 60);
            awaitBody(s, "mag/ptz", "<IPtzCommand>22</IPtzCommand><IAction>0</IAction>");
            touch(group, MotionEvent.ACTION_UP, x, y + 60);
            awaitBody(s, "mag/ptz", "<IPtzCommand>22</IPtzCommand><IAction>1</IAction>");
        }
    }

    @Test
    public void gatewayTalkOffersTheVoiceChannelsAndOpensOnThePickedOne() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            PreviewWindowView window = s.play(0, "Gate west", "Main building");
            awaitState(window, 3);
            final View talk = controls(s).findViewById(R.id.player_action_talk_button);
            Callable<Boolean> talking = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return talk.isSelected();
                }
            };
            // The window's device info is private; reflection reads the channel the talk opened
            // on.
            Field field = PreviewWindowView.class.getDeclaredField("deviceInfo");
            field.setAccessible(true);
            // Confirmed as it first opens, the choice talks on channel 1.
            talk.performClick();
            idle();
            ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.confirm_button).performClick();
            await("talk", talking);
            assertEquals(1, ((DeviceInfo) field.get(window)).getChannelNum());
            talk.performClick();
            assertFalse(window.isVoiceTalking());

            talk.performClick();
            idle();
            // The gateway encoder has three analog voice channels.
            Window dialog = ShadowDialog.getLatestDialog().getWindow();
            RadioGroup channels = (RadioGroup) dialog.findViewById(R.id.channels_group);
            assertEquals(3, channels.getChildCount());
            // Picking the second of the three choices (index 1) makes the talk open on channel 2.
            channels.getChildAt(1).performClick();
            dialog.findViewById(R.id.confirm_button).performClick();
            await("talk", talking);
            assertTrue(window.isVoiceTalking());
            assertEquals(2, ((DeviceInfo) field.get(window)).getChannelNum());
        }
    }

    @Test
    public void deviceDirectCameraPlaysThroughHcNetSdkWithLensAndTalk() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            InfoCache.getIns().setDeviceDirectlyConnect(true);
            PreviewWindowView window = s.play(0, "Lobby fisheye", "Main building");
            awaitState(window, 3);
            // The success line from the direct-device SDK shows this window did not play through
            // the gateway.
            awaitLog("startRealPlayDE success!");
            PreviewControlView controls = controls(s);
            controls.findViewById(R.id.player_action_ptz_button).performClick();
            controls.findViewById(R.id.land_ptz_focal_distance_button).performClick();
            idle();
            View zoomIn = find(controls, PtzControlView.class).findViewById(R.id.ptz_pop_focal_length_add);
            touch(zoomIn, MotionEvent.ACTION_DOWN, 1, 1);
            touch(zoomIn, MotionEvent.ACTION_UP, 1, 1);
            awaitLog("ptzControlDE success! command is 11");

            // One voice channel: the talk opens on it straight away.
            controls.findViewById(R.id.player_action_talk_button).performClick();
            final View talk = controls.findViewById(R.id.player_action_talk_button);
            await("talk", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return talk.isSelected();
                }
            });
            assertTrue(window.isVoiceTalking());
        }
    }

    @Test
    public void ezvizCameraPlaysAndAVerifyCodeAskedForIsSavedAndUsed() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            // The device is encrypted and no code is saved yet (the database outlives a test): the
            // cloud player fails with 400035 and the window asks for the code.
            for (EzvizVerifyCode code : DataSupport.findAll(EzvizVerifyCode.class)) {
                code.delete();
            }
            final PreviewWindowView window = s.play(0, "Parking cloud", "Outdoor");
            awaitState(window, 4);
            final Dialog wrong = ShadowDialog.getLatestDialog();
            // A wrong code is saved, fails with 400036 and the code is asked for again.
            ((EditText) wrong.findViewById(R.id.edit_text)).setText("zz99");
            wrong.findViewById(R.id.confirm_btn).performClick();
            await("code asked again", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != wrong && window.getPlayerStatus() == 4;
                }
            });
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edit_text)).setText(" ab12 ");
            dialog.findViewById(R.id.confirm_btn).performClick();
            List<EzvizVerifyCode> codes = DataSupport.where("deviceSerial = ?", "C10000001").find(EzvizVerifyCode.class);
            assertEquals(1, codes.size());
            assertEquals("AB12", codes.get(0).getVerifyCode());
            awaitState(window, 3);
        }
    }

    @Test
    public void routeFollowsTheCameraAndTheSettings() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            // Cloud camera with cloud preview off, device camera with direct connect off, and a
            // gateway camera (its device has no address) with direct connect on: all through the
            // gateway.
            InfoCache.getIns().setEzvizDirectPreview(false);
            // Each call uses its own window serial, so earlier windows keep playing while the next
            // route is checked.
            assertRoute(s, 0, "开始预览普通设备", "Parking cloud", "Outdoor");
            assertRoute(s, 1, "开始预览普通设备", "Lobby fisheye", "Main building");
            InfoCache.getIns().setDeviceDirectlyConnect(true);
            assertRoute(s, 2, "开始预览普通设备", "Gate west");
            assertRoute(s, 3, "开始使用设备直连预览监控点", "Corridor", "Second floor");
        }
    }

    private static void assertRoute(LiveSession s, int serial, String routeLog, String camera, String... areas) {
        // The log is cleared first so lines from an earlier play cannot match.
        ShadowLog.clear();
        awaitState(s.play(serial, camera, areas), 3);
        String found = null;
        // The last matching line wins, since the loop keeps overwriting; the failure message shows
        // the line found, or null.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains("预览") && item.msg.contains("--->>>")) {
                found = item.msg;
            }
        }
        assertTrue(String.valueOf(found), found != null && found.contains(routeLog));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void deviceDirectRefusedPreviewLogsOutAndDeviceExceptionsAreTaken() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            InfoCache.getIns().setDeviceDirectlyConnect(true);
            // The SDK's set of logged-in users is copied before play. If every login after the
            // refused preview was already there, the login made for that preview was logged out
            // again.
            Set<?> logins = (Set<?>) field(HCNetSDK.getInstance(), "users");
            Set<Object> before = new HashSet<Object>(logins);
            PreviewWindowView window;
            // The refusal flag is reset in finally so the refresh below and later tests can play.
            HCNetSDK.refusePreviews = true;
            try {
                window = s.play(0, "Corridor", "Main building", "Second floor");
                awaitState(window, 4);
            } finally {
                HCNetSDK.refusePreviews = false;
            }
            assertTrue(before.containsAll(logins));

            window.findViewById(R.id.player_refresh_video_image).performClick();
            awaitState(window, 3);
            // The device SDK reports exceptions by type: one with a hex letter is only logged, a
            // preview exception (0x8003) fails the window.
            PlayController2 player = (PlayController2) field(field(window, "presenter"), "devicePlayer");
            // The player's own user id and handle are passed, so the callbacks are for this
            // player's live preview.
            int user = (Integer) field(player, "userId");
            int handle = (Integer) field(player, "realHandle");
            player.fExceptionCallBack(0x800a, user, handle);
            assertEquals(3, window.getPlayerStatus());
            player.fExceptionCallBack(0x8003, user, handle);
            assertEquals(4, window.getPlayerStatus());
        }
    }
}
