package com.hikvision.petrel_main.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel_main.MainActivity;
import com.hikvision.petrel_main.R;
import com.hikvision.petrel_main.TestPlatform;
import com.hikvision.petrel_main.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeActivityTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestPlatform.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Opens the screen and waits for the platform's minimum level (1, "mid") to be shown. */
    private Activity open(Intent intent) {
        // The required level is fetched from the server after setup, so the screen is only usable
        // once the text below matches.
        final Activity activity = Robolectric.buildActivity(PasswordChangeActivity.class, intent).setup().get();
        TestPlatform.waitFor(new TestPlatform.Condition() {
            @Override
            public boolean holds() {
                return activity.getString(R.string.change_pswd_info_mid).equals(
                        ((TextView) activity.findViewById(R.id.txt_pswd_level_info)).getText().toString());
            }
        });
        return activity;
    }

    /**
     * The new password is typed twice, identically, so only the level and server checks are under
     * test.
     */
    private static void submit(Activity activity, String old, String password) {
        ((EditText) activity.findViewById(R.id.edt_pswd_origin)).setText(old);
        ((EditText) activity.findViewById(R.id.edt_pswd_new)).setText(password);
        ((EditText) activity.findViewById(R.id.edt_pswd_new_repeat)).setText(password);
        // The change is started from the options menu item, not from a button.
        shadowOf(activity).clickMenuItem(R.id.action_change_password);
    }

    /** From the login's must-change codes: changes and logs in at once. */
    @Test
    public void forcedChangeLogsIn() {
        // Sets the user id that the login of this user would have stored.
        InfoCache.getIns().setUserId(4);
        Activity activity = open(new Intent(RuntimeEnvironment.getApplication(), PasswordChangeActivity.class)
                .putExtra("username", "newuser"));
        submit(activity, "Welcome2024", "Harbour#77");
        assertEquals(MainActivity.class.getName(), TestPlatform.nextStarted().getComponent().getClassName());
        assertFalse(InfoCache.getIns().getSessionId().isEmpty());
        // After the automatic login, the new password's level is stored as 2.
        assertEquals(2, InfoCache.getIns().getPasswordLevel());
    }

    /** From the settings tab: changes, logs out and returns to the login screen. */
    @Test
    public void voluntaryChangeLogsOutToLogin() {
        // A real session is needed so that the change and the logout go to the server as a
        // logged-in user.
        TestPlatform.login("admin", "Petrel2024");
        Activity activity = open(new Intent(RuntimeEnvironment.getApplication(), PasswordChangeActivity.class));
        submit(activity, "Petrel2024", "Harbour#77");
        assertEquals(LoginActivity.class.getName(), TestPlatform.nextStarted().getComponent().getClassName());
        assertEquals("", InfoCache.getIns().getSessionId());
        assertTrue(server.lastBody("logout") != null);
        // This login only succeeds if the server now holds the new password, since
        // TestPlatform.login fails on any refusal.
        TestPlatform.login("admin", "Harbour#77");
    }

    /** A password below the platform's minimum level is refused before anything is sent. */
    @Test
    public void passwordBelowPlatformLevelIsNotSent() {
        TestPlatform.login("admin", "Petrel2024");
        Activity activity = open(new Intent(RuntimeEnvironment.getApplication(), PasswordChangeActivity.class));
        submit(activity, "Petrel2024", "harbour77");
        // The typed password is rated low, which is under the platform's minimum of mid.
        assertEquals(activity.getString(R.string.password_level_low),
                ((TextView) activity.findViewById(R.id.txt_level_pswd_name)).getText().toString());
        String refusal = activity.getString(R.string.change_pswd_level_toast, activity.getString(R.string.password_level_mid));
        assertTrue(TestPlatform.shows(activity, refusal));
        assertNull(ShadowDialog.getLatestDialog());
        // No dialog was opened and the server saw no modifyPassword request, so the refusal came
        // before anything was sent.
        assertNull(server.lastBody("modifyPassword"));
    }
}
