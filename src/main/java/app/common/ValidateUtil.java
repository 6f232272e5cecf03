package app.common;

import android.content.Context;

/**
 * The input rules that the login and registration error messages name.
 */
public class ValidateUtil {

    /** A user name begins with a letter. */
    public static boolean isValidStartChar(String firstChar) {
        // The whole string must match, so only a single character can pass; "ab" fails.
        return firstChar != null && firstChar.matches("[A-Za-z]");
    }

    /** A user name is 6 to 18 letters or digits. */
    public static boolean isValidUserName(String userName) {
        // ASCII letters and digits only, so "abc_123" or a name with a space fails.
        return userName != null && userName.matches("[A-Za-z0-9]{6,18}");
    }

    /** A password is 6 to 18 letters or digits. */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,18}");
    }

    /** A phone number, without its area code, is 6 to 15 digits. */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("[0-9]{6,15}");
    }

    /** An identity card number is 15 digits, or 17 digits and a digit or X. */
    public static boolean isValidIdCard(String idCard) {
        // Either case of x is accepted in the last place of the 18-character form.
        return idCard != null && idCard.matches("[0-9]{15}|[0-9]{17}[0-9Xx]");
    }

    /** The game's version name, or "" when it can't be read. */
    public static String getGameVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
