package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In. No Google account is on this device: a sign-in answers
 * "cancelled" (status 12501) unless the host (a test or the example) has handed one in with
 * {@link #setDeviceAccount}.
 */
public class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static GoogleSignInAccount deviceAccount;
    static GoogleSignInAccount signedIn;

    /** For the host: the account the next sign-in picks; null takes it away and signs out. */
    public static void setDeviceAccount(GoogleSignInAccount account) {
        deviceAccount = account;
        if (account == null) {
            signedIn = null;
        }
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (deviceAccount == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(12501));
        }
        signedIn = deviceAccount;
        return new Task<GoogleSignInAccount>(deviceAccount, null);
    }
}
