package org.cocos2dx.javascript;

import android.app.Application;

import c.c.a.a.sdk.GameManager;

/**
 * The game's Application: starts the SDK when the process starts.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        // The base Application is set up before it is handed to the SDK.
        super.onCreate();
        // The SDK starts here, once per process, before any activity of the app is created.
        GameManager.getInstance().onApplicationCreate(this);
    }
}
