package com.facebook;

import android.content.Intent;

/** Stand-in for the Facebook SDK's CallbackManager; the stand-in delivers results itself, so no activity result is its own. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
