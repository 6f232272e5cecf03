package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.game.sdk.core.common.crypto.StringCipher;
import app.login.model.LoginAccount;

/**
 * Reads the legacy saved login that UserPrefsStore writes ("yeah_user"), and keeps the last
 * init answer.
 */
public class LoginCache {

    /**
     * Returns null when no legacy login is saved.
     */
    public static LoginAccount loadAccount(Context context) {
        // Both values are enciphered with StringCipher; a missing or undecipherable name counts as
        // no saved login.
        SharedPreferences pref = context.getSharedPreferences("yeah_user", Context.MODE_PRIVATE);
        String name = new StringCipher().decrypt(pref.getString("name", ""));
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // A password that doesn't decipher comes back as "".
        return new LoginAccount(name, new StringCipher().decrypt(pref.getString("password", "")));
    }

    public static void saveInitInfo(Context context, String initInfo) {
        // Stored as given, without enciphering.
        PrefsUtil.saveString(context, "ald_init_info", initInfo);
    }
}
