package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager. No Facebook account is on this device: a login
 * answers onCancel unless the host (a test or the example) has handed in an account with
 * {@link #setDeviceAccount}; then it answers onSuccess with that user id and token.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    private static AccessToken deviceAccount;

    /** For the host: the account the next login returns; null takes it away. */
    public static void setDeviceAccount(String userId, String token) {
        deviceAccount = userId == null ? null : new AccessToken(token, userId);
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callback = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (deviceAccount == null) {
                callback.onCancel();
            } else {
                AccessToken.setCurrentAccessToken(deviceAccount);
                callback.onSuccess(new LoginResult(deviceAccount));
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logInWithReadPermissions(fragment.getActivity(), permissions);
    }
}
