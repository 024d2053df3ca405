/*
 * Robolectric tests of where the splash screen sends the user. With nothing saved it opens login.
 * With a saved auto-login it logs in against the local platform server and opens main, or it opens
 * login with the error toast when the server refuses the password. Launch extras from another app
 * log in with the given address and port and store that host. setUp clears InfoCache so nothing
 * saved by an earlier test decides the route.
 */
package com.hikvision.petrel_main.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.StringUtils;
import com.hikvision.petrel_main.MainActivity;
import com.hikvision.petrel_main.R;
import com.hikvision.petrel_main.TestPlatform;
import com.hikvision.petrel_main.data.bean.HostBean;
import com.hikvision.petrel_main.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Without this, a login saved by a test that ran before would change which screen opens.
        TestPlatform.clearInfoCache();
    }

    @Test
    public void withNoSavedServerOpensLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs posted main-looper work, so the navigation has happened before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedLoginLogsInStraightToMain() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (PlatformServer server = TestPlatform.start()) {
            // The saved password is the MD5 of the plain one, as these tests store it.
            saveLogin(StringUtils.md5("Petrel2024"));
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertEquals(MainActivity.class.getName(), TestPlatform.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void savedLoginThatFailsOpensLoginWithTheMessage() throws Exception {
        try (PlatformServer server = TestPlatform.start()) {
            // The hash of a different password, so the server refuses the saved login.
            saveLogin(StringUtils.md5("changed elsewhere"));
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertEquals(LoginActivity.class.getName(), TestPlatform.nextStarted().getComponent().getClassName());
            // The toast must be exactly the username_or_passwd_error string resource.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.username_or_passwd_error),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    /** As another app launches it: the plain password is hashed once and the given port kept. */
    @Test
    public void launchExtrasLogInWithThem() throws Exception {
        // The activity learns this server's address and port only from the launch extras below.
        try (PlatformServer server = new PlatformServer(0)) {
            Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                    .putExtra("username", "admin").putExtra("password", "Petrel2024")
                    .putExtra("address", "127.0.0.1").putExtra("port", server.getPort());
            Robolectric.buildActivity(SplashActivity.class, launch).setup();
            assertEquals(MainActivity.class.getName(), TestPlatform.nextStarted().getComponent().getClassName());
            // The host record stores its port as a String, so the number is compared through
            // String.valueOf; get(0) takes the first row with the loopback ip.
            assertEquals(String.valueOf(server.getPort()), DataSupport.where("ip = ?", "127.0.0.1")
                    .find(HostBean.class).get(0).getPort());
        }
    }

    /**
     * Username, hashed password, password level 2 and auto-login on make up a saved login in these
     * tests.
     */
    private static void saveLogin(String passwordMd5) {
        InfoCache.getIns().setUserName("admin");
        InfoCache.getIns().setUserPassword(passwordMd5);
        InfoCache.getIns().setPasswordLevel(2);
        InfoCache.getIns().setAutoLogin(true);
    }
}
