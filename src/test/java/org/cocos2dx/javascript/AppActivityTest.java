/*
 * Checks that OnInit from JS, once the game activity is set up, prints the init success notify and
 * makes the SDK start the login activity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import c.c.a.a.sdk.SdkTestBase;
import com.lp.overseas.sdk.view.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends SdkTestBase {

    @Test
    public void onInitFromJsEndsInTheInitCallbackAndTheLoginScreen() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();

        NativeMgr.OnInit();

        await(() -> js().contains("JS <- NativeNotify.OnNativeNotify('init','{\"code\":0}')"));
        // peek waits without taking the intent, and getNextStartedActivity then takes that same
        // intent to check its class.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
