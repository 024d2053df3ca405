/*
 * Sends real ApiRequests to a PlatformServer started for each test and checks which Dispatcher
 * method each reply reaches. Data goes to dispatch, error codes and HTTP errors go to
 * dispatchCode, and a request that gets no reply goes to dispatchMessage. send() returns only once
 * one of these has run, so every assertion sees a finished request.
 */
package com.hikvision.petrel.common.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hikvision.petrel.common.R;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel_main.TestPlatform;
import com.hikvision.petrel_main.data.bean.LoginData;
import com.hikvision.petrel_main.data.bean.PlatformPasswordLevel;
import com.hikvision.petrel_main.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /**
     * A fresh server for every test: setUp starts it and tearDown closes it.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestPlatform.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Sends one request and returns what reached the dispatcher, e.g. "code 206: ...". */
    private static String send(String baseUrl, String path, Class<?> resultClass, String... params) {
        ApiRequest.Builder builder = new ApiRequest.Builder().baseUrl(baseUrl).path(path);
        // params are read as name, value pairs, so ("username", "nobody") adds one parameter.
        for (int i = 0; i < params.length; i += 2) {
            builder.param(params[i], params[i + 1]);
        }
        if (resultClass != null) {
            builder.resultType(ApiRequest.RESULT_OBJECT, resultClass);
        }
        // A one-element array, because the anonymous Dispatcher can only capture final locals; it
        // stays null until any callback sets it.
        final String[] outcome = new String[1];
        builder.build().execute(new Dispatcher<Object>() {
            @Override
            public void dispatch(Object result) {
                // A PlatformPasswordLevel is reduced to its level so it can be compared as text;
                // any other result is printed through string concatenation.
                outcome[0] = "data " + (result instanceof PlatformPasswordLevel
                        ? ((PlatformPasswordLevel) result).getPlatformPasswordLevel() : result);
            }

            @Override
            public void dispatchCode(int code, String msg) {
                outcome[0] = "code " + code + ": " + msg;
            }

            @Override
            public void dispatchMessage(String msg) {
                outcome[0] = "message";
            }
        });
        // Blocks until one of the three callbacks has filled outcome[0].
        TestPlatform.waitFor(new TestPlatform.Condition() {
            @Override
            public boolean holds() {
                return outcome[0] != null;
            }
        });
        return outcome[0];
    }

    @Test
    public void replyRoutesByCodeAndResultType() {
        String base = InfoCache.getIns().getBaseUrl();
        assertEquals("data 1", send(base, "msp/petrel/fetchPasswordLevel", PlatformPasswordLevel.class));
        // With a result type set, a reply carrying an error code goes to dispatchCode together
        // with its message instead of dispatch.
        assertEquals("code 110201: wrong user name or password",
                send(base, "msp/petrel/login", LoginData.class, "username", "nobody"));
        // without a result type the whole reply goes to dispatch, whatever its code
        assertTrue(send(base, "msp/petrel/login", null, "username", "nobody").startsWith("data {\"code\":110201"));
        // An HTTP error status also arrives through dispatchCode, with the status reason as its
        // message.
        assertEquals("code 404: Not Found", send(base, "msp/petrel/noSuchPath", null));
    }

    @Test
    public void noServerOrNoAddressGoesToDispatchMessage() {
        // With the server closed, the connection fails and no reply exists; an empty base URL ends
        // the same way.
        server.close();
        assertEquals("message", send(InfoCache.getIns().getBaseUrl(), "msp/petrel/login", null));
        assertEquals("message", send("", "msp/petrel/login", null));
    }

    /** A session the platform no longer knows (206) clears the login and opens the login screen. */
    @Test
    public void sessionTimeoutClearsTheLoginAndOpensLogin() {
        TestPlatform.login("admin", "Petrel2024");
        String stale = InfoCache.getIns().getSessionId();
        // Logging out with this session ends it on the server, so the next request that uses it
        // gets code 206.
        send(InfoCache.getIns().getBaseUrl(), "msp/petrel/logout", null, "sessionId", stale);
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.result_session_timeout);
        assertEquals("code 206: " + prompt, send(InfoCache.getIns().getBaseUrl(),
                "msp/petrel/getServerInfo", Object.class, "sessionId", stale));
        // A 206 reply also starts LoginActivity, and it must be the next activity started.
        assertEquals(LoginActivity.class.getName(), TestPlatform.nextStarted().getComponent().getClassName());
        assertEquals("", InfoCache.getIns().getSessionId());
        assertFalse(InfoCache.getIns().isAutoLogin());
    }
}
