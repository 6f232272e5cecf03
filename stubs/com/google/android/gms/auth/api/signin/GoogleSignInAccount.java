package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** Stand-in for Google Sign-In's GoogleSignInAccount. */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return displayName;
    }

    public String getFamilyName() {
        return "";
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
