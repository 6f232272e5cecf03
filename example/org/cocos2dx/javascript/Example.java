package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.server.PlatformServer;

/**
 * The host's part of the start, run under Robolectric: the platform server stand-in, the game's
 * AppActivity, and the JS side's call to NativeMgr.OnInit(). Each JS callback is printed by the
 * engine stand-in ("JS <- ..."), each screen that opens as "screen -> ...".
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start();
        server.pointSdkHere();
        Robolectric.buildActivity(AppActivity.class).setup();

        NativeMgr.OnInit();

        Intent screen = null;
        // Polls for up to 1000 rounds of about 10 ms each, roughly ten seconds, and stops at the
        // first activity that has been started.
        for (int i = 0; i < 1000 && screen == null; i++) {
            // idleFor runs the main-looper tasks due within the next 10 ms; the real sleep gives
            // background threads time to finish their work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("screen -> " + (screen == null ? "none" : screen.getComponent().getShortClassName()));
        server.stop();
    }
}
