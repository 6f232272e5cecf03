/*
 * Stores the whole list as one JSON object with a "list" array under a single key, enciphered with
 * StringCipher. Each change reads the full list, edits it in memory through remove and writes it
 * all back through store, and the list methods are synchronized on the one shared instance.
 */
package app.common;

import android.content.Context;

import app.game.sdk.core.common.crypto.StringCipher;
import app.login.model.AccountList;
import app.login.model.LoginAccount;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The saved-account list: the accounts that logged in on this device, newest first, stored
 * enciphered in the SDK's preferences.
 */
public class AccountManager {

    private static final String KEY = "ald_account_list";
    private static AccountManager instance;

    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * A missing or undecipherable value decrypts to "" and gives an empty list; if the JSON breaks
     * partway, the entries parsed before the error are still returned.
     */
    public synchronized ArrayList<LoginAccount> getAccounts(Context context) {
        ArrayList<LoginAccount> accounts = new ArrayList<>();
        String json = new StringCipher().decrypt(PrefsUtil.getString(context, KEY));
        if (json.isEmpty()) {
            return accounts;
        }
        try {
            JSONArray list = new JSONObject(json).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                LoginAccount account = new LoginAccount(item.optString("userName"), item.optString("userPassword"));
                account.setTimes(item.optLong("times"));
                accounts.add(account);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * Puts the account first; an earlier entry with the same name is replaced.
     */
    public synchronized void saveAccount(LoginAccount account, Context context) {
        // Nameless accounts are skipped, since entries are matched by name.
        if (account == null || account.getUserName() == null || account.getUserName().isEmpty()) {
            return;
        }
        ArrayList<LoginAccount> accounts = getAccounts(context);
        remove(accounts, account);
        // Each save stamps a fresh time, so a re-saved account moves to the front.
        account.setTimes(System.currentTimeMillis());
        accounts.add(0, account);
        store(context, accounts);
    }

    public synchronized void removeAccount(LoginAccount account, Context context) {
        ArrayList<LoginAccount> accounts = getAccounts(context);
        remove(accounts, account);
        store(context, accounts);
    }

    private static void remove(ArrayList<LoginAccount> accounts, LoginAccount account) {
        // Walks from the end so that a removal doesn't shift entries still to be checked; every
        // entry with the same name goes, not just the first.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).getUserName().equals(account.getUserName())) {
                accounts.remove(i);
            }
        }
    }

    private static void store(Context context, ArrayList<LoginAccount> accounts) {
        AccountList list = new AccountList();
        list.setAccounts(accounts);
        String json = list.toJson();
        // A null JSON is stored as an empty string, which getAccounts reads back as an empty list.
        PrefsUtil.saveString(context, KEY, json == null ? "" : new StringCipher().encrypt(json));
    }
}
