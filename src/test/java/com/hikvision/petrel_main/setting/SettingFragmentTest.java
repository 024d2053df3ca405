/*
 * Robolectric tests of the settings screen, run against a local platform server and a logged-in
 * session. setUp starts the server, logs in, builds MainActivity, clicks the settings entry in the
 * navigation drawer header and idles the main looper so the settings views exist; tearDown closes
 * the server. One test toggles every switch once, checks the values written to InfoCache and
 * checks that the password entry starts PasswordChangeActivity. The other checks that logout sends
 * the session id to the server, clears the stored credentials and returns to login.
 */
package com.hikvision.petrel_main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel_main.MainActivity;
import com.hikvision.petrel_main.R;
import com.hikvision.petrel_main.TestPlatform;
import com.hikvision.petrel_main.login.LoginActivity;
import com.hikvision.petrel_main.password.PasswordChangeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestPlatform.start();
        // Logging in here gives each test a session in InfoCache, which the logout test reads and
        // expects to see sent.
        TestPlatform.login("admin", "Petrel2024");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.menu_setting_layout).performClick();
        // Runs the work posted by the click so the settings views can be found by id below.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each one is closed here.
        server.close();
    }

    @Test
    public void switchesWriteTheSettingsAndPasswordEntryOpensVoluntaryChange() {
        // Each entry is clicked exactly once, so every assertion below is the value left after a
        // single toggle.
        int[] ids = {R.id.setting_decode, R.id.setting_video_flow, R.id.setting_intelligent_detection,
                R.id.setting_device_direct, R.id.setting_ezviz_preview, R.id.setting_ezviz_playback,
                R.id.setting_stream_hd};
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        InfoCache cache = InfoCache.getIns();
        assertTrue(cache.isDecode());
        assertFalse(cache.isVideoFlow());
        assertFalse(cache.isIntelligentDetection());
        assertTrue(cache.isDeviceDirectlyConnect());
        assertFalse(cache.isEzvizDirectPreview());
        assertFalse(cache.isEzvizDirectPlayback());
        // After one click on the HD entry, the stream type reads 2.
        assertEquals(2, cache.getStreamType());
        activity.findViewById(R.id.setting_change_password).performClick();
        Intent next = TestPlatform.nextStarted();
        assertEquals(PasswordChangeActivity.class.getName(), next.getComponent().getClassName());
        // Opened from settings, the change intent carries no username extra.
        assertFalse(next.hasExtra("username"));
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        // Read before the click, because logout resets the session id to "".
        String session = InfoCache.getIns().getSessionId();
        activity.findViewById(R.id.setting_logout).performClick();
        assertEquals(LoginActivity.class.getName(), TestPlatform.nextStarted().getComponent().getClassName());
        // The body of the last request the server got for logout must contain the old session id.
        assertTrue(server.lastBody("logout").contains(session));
        assertEquals("", InfoCache.getIns().getSessionId());
        assertEquals("", InfoCache.getIns().getUserPassword());
        assertFalse(InfoCache.getIns().isAutoLogin());
        // MainActivity is finishing, so only the login screen remains.
        assertTrue(activity.isFinishing());
    }
}
