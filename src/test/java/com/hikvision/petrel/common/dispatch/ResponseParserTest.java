/*
 * Checks ResponseParser in two ways: for a known result code it returns the prompt and shows it as
 * a toast, and for malformed replies it falls back to code 0 and null data instead of throwing.
 */
package com.hikvision.petrel.common.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.hikvision.petrel.common.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /** A known code gives its prompt as a toast; only 206-208 also log out (see ApiRequestTest). */
    @Test
    public void knownCodesGivePromptsAndOthersNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // getResultMessage both returns the prompt and posts a toast; the looper is idled so the
        // toast is shown before it is checked.
        assertEquals(app.getString(R.string.result_param_error), ResponseParser.getResultMessage(203));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.result_param_error), ShadowToast.getTextOfLatestToast());
        // Code 203 only shows a prompt; unlike 206, it starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // An unknown code gives an empty string and no toast, so the toast count stays at 1.
        assertEquals("", ResponseParser.getResultMessage(110201));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void codeAndDataOfMalformedRepliesAreZeroAndNull() throws Exception {
        // A reply that is not JSON and a JSON reply without "code" both give 0.
        assertEquals(0, ResponseParser.parseCode("<html>"));
        assertEquals(0, ResponseParser.parseCode("{\"msg\":\"no code\"}"));
        assertEquals(110401, ResponseParser.parseCode("{\"code\":110401}"));
        // Only an object under "data" counts as data, even an empty one; a string, or no "data" at
        // all, gives null.
        assertNull(ResponseParser.getData(new JSONObject("{\"code\":200,\"data\":\"text\"}")));
        assertNull(ResponseParser.getData(new JSONObject("{\"code\":200}")));
        assertNotNull(ResponseParser.getData(new JSONObject("{\"code\":200,\"data\":{}}")));
    }
}
