/*
 * Runs checkLevel with user name "admin1234" over groups of passwords sorted by the level each
 * should get.
 */
package com.hikvision.petrel.common.password;

import static org.junit.Assert.assertEquals;

import com.hikvision.petrel.common.password.PasswordLevelView.PasswordLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordCheckerTest {

    private static void assertLevel(PasswordLevel level, String... passwords) {
        for (String password : passwords) {
            // The password is the assertion message, so a failure names the password that got the
            // wrong level.
            assertEquals(password, level, PasswordChecker.getInstance().checkLevel("admin1234", password));
        }
    }

    @Test
    public void shortUserNameOneKindAndPatternPasswordsAreDangerous() {
        // DANGEROUS covers the empty password, the user name and its reverse, repeated characters,
        // digit and letter runs, keyboard rows, dates with and without dashes, and passwords that
        // use only one kind of character.
        assertLevel(PasswordLevel.DANGEROUS, "", "Ab1#xyz", "admin1234", "4321nimda", "aaaaaaaa",
                "12345678", "HGFEDCBA", "qwertyui", "LKJHGFDS", "20170305", "2017-03-05",
                "harbourxy", "HARBOURXY", "80417395", "#@%&*(#@");
    }

    @Test
    public void levelsRiseWithTheKindsOfCharacters() {
        // By these cases, two kinds of characters give LOW or MID, and three kinds, or upper case
        // with lower case and digits, give HIGH.
        assertLevel(PasswordLevel.LOW, "harbour77", "HARBOUR77");
        assertLevel(PasswordLevel.MID, "harbour#@", "1234#5678", "HarbourXy");
        assertLevel(PasswordLevel.HIGH, "Harbour#77", "Harbour77");
    }
}
