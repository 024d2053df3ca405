package com.hikvision.petrel_main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.StringUtils;
import com.hikvision.petrel_main.MainActivity;
import com.hikvision.petrel_main.R;
import com.hikvision.petrel_main.TestPlatform;
import com.hikvision.petrel_main.data.bean.HostBean;
import com.hikvision.petrel_main.login.verifycode.VerifyCodeUtils;
import com.hikvision.petrel_main.login.verifycode.VerifyCodeView;
import com.hikvision.petrel_main.password.PasswordChangeActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server is started first, so the cache already points at its loopback port when the
        // activity is created.
        server = TestPlatform.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Closing the server frees its port for the next test.
        server.close();
    }

    private void login(String user, String password) {
        ((EditText) activity.findViewById(R.id.user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // The tap returns before the reply arrives. Callers must wait for the outcome.
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void loginOpensMainAndStoresSessionAndModules() {
        login("admin", "Petrel2024");
        assertEquals(MainActivity.class.getName(), TestPlatform.nextStarted().getComponent().getClassName());
        InfoCache cache = InfoCache.getIns();
        assertFalse(cache.getSessionId().isEmpty());
        assertEquals(1, cache.getUserId());
        assertEquals("2.90", cache.getBaseVersion());
        // The saved host keeps its port as a string. get(0) throws if no host row was stored for
        // the address.
        assertEquals(String.valueOf(server.getPort()), DataSupport.where("ip = ?", "127.0.0.1")
                .find(HostBean.class).get(0).getPort());
    }

    @Test
    public void captchaAfterWrongTriesIsShownRefreshedAndSent() {
        // After three refused attempts the captcha appears. Each attempt waits until the latest
        // dialog has closed before the next one starts.
        for (int i = 0; i < 3; i++) {
            login("admin", "wrong-password");
            TestPlatform.waitFor(new TestPlatform.Condition() {
                @Override
                public boolean holds() {
                    return !ShadowDialog.getLatestDialog().isShowing();
                }
            });
        }
        assertTrue(TestPlatform.shows(activity, activity.getString(R.string.username_or_passwd_error)));
        // Any visible code other than "0000" is accepted as the first code.
        String first = newCode("0000");
        EditText codeEdit = (EditText) activity.findViewById(R.id.verify_code_edit);
        // a wrong captcha is refused (110205) and a new one is drawn
        codeEdit.setText(first.equals("2222") ? "3333" : "2222");
        login("admin", "Petrel2024");
        // The second code must differ from the first, which shows a new captcha was drawn after
        // the refusal.
        String second = newCode(first);
        assertTrue(TestPlatform.shows(activity, activity.getString(R.string.verify_code_error)));
        // a tap draws another
        activity.findViewById(R.id.verify_code_view).performClick();
        // The code drawn by the tap is typed in correctly, so this login must reach the main
        // screen.
        codeEdit.setText(newCode(second));
        login("admin", "Petrel2024");
        assertEquals(MainActivity.class.getName(), TestPlatform.nextStarted().getComponent().getClassName());
    }

    /** The captcha's lines are drawn in each of the configured colours. */
    @Test
    public void captchaLinesTakeEveryConfiguredColour() {
        Set<Integer> configured = new HashSet<>();
        for (int colour : activity.getResources().getIntArray(R.array.verify_code_line_color_arr)) {
            configured.add(colour);
        }
        Set<Integer> drawn = new HashSet<>();
        // With 200 draws, the union must equal the configured set: each configured colour appears,
        // and no other colour does.
        for (int i = 0; i < 200; i++) {
            drawn.add(VerifyCodeUtils.randomLineColor());
        }
        assertEquals(configured, drawn);
    }

    /** A user of source 1 sends the password RSA-encrypted under beforeLogin's key, not as MD5. */
    @Test
    public void rsaUserLogsIn() {
        login("operator", "Operator#2024");
        assertEquals(MainActivity.class.getName(), TestPlatform.nextStarted().getComponent().getClassName());
        // The body of the last login request must not contain the MD5 hex of the password.
        assertFalse(server.lastBody("login").contains(StringUtils.md5("Operator#2024")));
        assertEquals(1, InfoCache.getIns().getUserSource());
    }

    @Test
    public void initialPasswordLeadsToPasswordChangeWithUserName() {
        login("newuser", "Welcome2024");
        TestPlatform.waitFor(new TestPlatform.Condition() {
            @Override
            public boolean holds() {
                // The dialog found here is the one that offers the confirm button leading to the
                // password change.
                return ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_btn).performClick();
        Intent next = TestPlatform.nextStarted();
        assertEquals(PasswordChangeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("newuser", next.getStringExtra("username"));
        // The user id from the login reply is stored before the password change.
        assertEquals(4, InfoCache.getIns().getUserId());
    }

    /** Waits until the captcha view shows a code other than the old one, and returns it. */
    private String newCode(final String old) {
        TestPlatform.waitFor(new TestPlatform.Condition() {
            @Override
            public boolean holds() {
                View view = activity.findViewById(R.id.verify_code_view);
                // The view is checked for null and visibility because the captcha may not have
                // appeared yet.
                return view != null && view.getVisibility() == View.VISIBLE
                        && !((VerifyCodeView) view).getVerifyCode().equals(old);
            }
        });
        return ((VerifyCodeView) activity.findViewById(R.id.verify_code_view)).getVerifyCode();
    }
}
