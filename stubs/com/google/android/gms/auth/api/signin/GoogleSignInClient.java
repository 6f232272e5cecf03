package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import c.b.a.d.g.i;

/** Stand-in for Google Sign-In's GoogleSignInClient (plain and minified names). */
public class GoogleSignInClient {

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /** getSignInIntent */
    public Intent p() {
        return getSignInIntent();
    }

    /** signOut */
    public i<Void> r() {
        GoogleSignIn.signedIn = null;
        return new i<Void>(null, true);
    }
}
