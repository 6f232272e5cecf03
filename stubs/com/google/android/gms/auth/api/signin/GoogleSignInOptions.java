package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Sign-In's GoogleSignInOptions (minified member names). */
public class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions j = new GoogleSignInOptions(null);

    final String serverClientId;

    GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public static class Builder {
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
        }

        /** requestEmail */
        public Builder b() {
            return this;
        }

        /** requestIdToken */
        public Builder d(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** build */
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(serverClientId);
        }
    }
}
