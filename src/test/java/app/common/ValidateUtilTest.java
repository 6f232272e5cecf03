/*
 * Pins ValidateUtil's formats for passwords, user names, phone numbers and ID card numbers, with
 * examples at or just past each limit.
 */
package app.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidateUtilTest {

    @Test
    public void passwordIsSixToEighteenLettersOrDigits() {
        assertTrue(ValidateUtil.isValidPassword("abc123"));
        // 18 characters pass and 19 fail, as does a space or a hyphen.
        assertTrue(ValidateUtil.isValidPassword("abcdefghij12345678"));
        assertFalse(ValidateUtil.isValidPassword("abc12"));
        assertFalse(ValidateUtil.isValidPassword("abcdefghij123456789"));
        assertFalse(ValidateUtil.isValidPassword("abc 123"));
        assertFalse(ValidateUtil.isValidPassword("abc-123"));
    }

    @Test
    public void userNameBeginsWithALetterAndIsSixToEighteenLettersOrDigits() {
        assertTrue(ValidateUtil.isValidStartChar("p"));
        assertFalse(ValidateUtil.isValidStartChar("1"));
        // A name must start with a letter; 4 characters or an underscore fail.
        assertTrue(ValidateUtil.isValidUserName("player1"));
        assertFalse(ValidateUtil.isValidUserName("play"));
        assertFalse(ValidateUtil.isValidUserName("player_1"));
    }

    @Test
    public void phoneAndIdCardFormats() {
        assertTrue(ValidateUtil.isValidPhone("0912345678"));
        // A hyphen makes a phone number fail.
        assertFalse(ValidateUtil.isValidPhone("09123-5678"));
        // 18 characters ending in X and 15 digits pass; 16 fail.
        assertTrue(ValidateUtil.isValidIdCard("11010519491231002X"));
        assertTrue(ValidateUtil.isValidIdCard("110105491231002"));
        assertFalse(ValidateUtil.isValidIdCard("1101051949123100"));
    }
}
