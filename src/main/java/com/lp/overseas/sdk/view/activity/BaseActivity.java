package com.lp.overseas.sdk.view.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The SDK's screens: each one takes the orientation that getOrientation gives (the game's, as
 * recorded at init) when it is created.
 */
public class BaseActivity extends Activity {

    /**
     * Subclasses override it; UNSPECIFIED leaves the choice to the system.
     */
    public int getOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including a re-creation after a configuration change.
        setRequestedOrientation(getOrientation());
    }
}
