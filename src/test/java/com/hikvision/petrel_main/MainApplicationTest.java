/*
 * Checks that a reported exception produces a crash log under the external storage folder
 * "crashLog" and a mail intent. The second test blocks that folder and checks that the mail still
 * goes out. awaitMail polls because the report is built off the main thread: each round idles the
 * main looper and takes the next started activity.
 */
package com.hikvision.petrel_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Crashes go through ACRA's own error reporter, as set up by the application's onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void crashIsSavedAsFieldLinesThenMailedByTheOneSender() throws Exception {
        // The exception is reported without ending the process, and the report is built on ACRA's
        // own threads.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));

        Intent mail = awaitMail();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The recipient is the scheme-specific part of the mailto URI.
        assertEquals("crash.reports@mailbox.example", mail.getData().getSchemeSpecificPart());
        File[] logs = new File(Environment.getExternalStorageDirectory(), "crashLog").listFiles();
        assertEquals(1, logs.length);
        // Exactly one log is written, named by digits followed by ".txt".
        assertTrue(logs[0].getName().matches("\\d+\\.txt"));
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        List<String> fields = new ArrayList<>();
        for (String line : text.split("\n")) {
            // Only lines shaped KEY=value count, so the continuation lines of multi-line values
            // such as the stack trace are skipped. The order of the keys is checked as well as the
            // set.
            if (line.matches("[A-Z_]+=.*")) {
                fields.add(line.substring(0, line.indexOf('=')));
            }
        }
        assertEquals(Arrays.asList("APP_VERSION_NAME", "ANDROID_VERSION", "PHONE_MODEL", "CUSTOM_DATA",
                "BRAND", "STACK_TRACE", "LOGCAT", "USER_COMMENT"), fields);
        assertTrue(text.contains("CUSTOM_DATA=PLATFORM = ANDROID\n"));
        assertTrue(text.contains("STACK_TRACE=java.lang.IllegalStateException: boom\n"));
        // ACRA's default e-mail sender was removed: only the custom one mails.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // awaitMail already took the first mail intent off the queue, so null here means no second
        // one was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void reportIsMailedWhenTheLogCannotBeWritten() throws Exception {
        // A plain file where the folder should be.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "crashLog").createNewFile());

        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));

        assertEquals(Intent.ACTION_SENDTO, awaitMail().getAction());
    }

    private static Intent awaitMail() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent mail = null;
        // At most 1000 rounds of 10 ms, about 10 s in all, before the assertion below fails.
        for (int i = 0; i < 1000 && mail == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            mail = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(mail);
        return mail;
    }
}
