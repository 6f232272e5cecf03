package com.facebook.login;

import com.facebook.CallbackManager;

/** Stand-in for the Facebook SDK's LoginManager under its minified name. */
public class e0 {
    com.facebook.FacebookCallback<LoginResult> callback;

    /** getInstance */
    public static e0 g() {
        return LoginManager.getInstance();
    }

    /** unregisterCallback */
    public void z(CallbackManager callbackManager) {
        callback = null;
    }
}
