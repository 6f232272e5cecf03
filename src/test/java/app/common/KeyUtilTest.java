/*
 * Pins deriveKey: it takes positions 0, 7, 14 and onward of the input written four times, up to 16
 * characters.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyUtilTest {

    @Test
    public void samplesEverySeventhCharacterOfTheInputRepeatedFourTimes() {
        // abcdefghij gives 40 characters, so positions 0 to 35 give a, h, e, b, i, f.
        assertEquals("ahebif", KeyUtil.deriveKey("abcdefghij"));
        assertEquals("", KeyUtil.deriveKey(""));
    }

    @Test
    public void stopsAtSixteenCharacters() {
        // 30 characters give 120 and 18 positions, cut to 16.
        String key = KeyUtil.deriveKey("1700000000abcdefghijklmnopqrst");
        assertEquals(16, key.length());
        assertEquals("10els0cjq0aho70f", key);
    }
}
