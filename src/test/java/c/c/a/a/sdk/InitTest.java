/*
 * Tests GameManager.init2 against the server started in SdkTestBase. A successful init fills
 * GameService's InitResult from the server config. A refused init shows the server's message and
 * is retried until it succeeds. A missing cfg key leaves its flag false, and pay types are read
 * only when cut_pay is on. Each test waits on initResult, which the listener's onLoginResult sets.
 */
package c.c.a.a.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.activation.LocalStore;
import app.login.model.InitResult;
import app.sdk.core.GameService;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestBase {

    @Test
    public void init2FillsTheInitResultFromTheServerAndReportsSuccess() throws Exception {
        // The test waits for a tracker log line starting with start before calling init2.
        await(() -> ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.startsWith("start")));

        GameManager.getInstance().init2(activity, listener);

        await(() -> initResult != null);
        assertTrue(initResult);
        InitResult result = GameService.getInstance().initResult;
        assertTrue(result.showFloatView);
        assertFalse(result.cutPay);
        assertEquals(server.baseUrl() + "share", result.shareUrl);
        assertEquals(server.baseUrl() + "fans", result.fansUrl);
        // The activation flag is stored as the string true and may land after the init callback,
        // so it has its own wait.
        await(() -> LocalStore.getStringPref(activity, "activate").equals("true"));
    }

    @Test
    public void aRefusedInitShowsTheServersMessageAndIsRetried() throws Exception {
        // The debug flag together with app id 999 makes init send an id that the server refuses.
        LocalStore.putBooleanPref(activity, "OPEN_DEBUG", true);
        LocalStore.putStringPref(activity, "ALD_GAME_APPID", "999");

        GameManager.getInstance().init2(activity, listener);

        // The toast shows the server's text, and the listener has not been called.
        await(() -> "unknown app 999".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(initResult);
        // Turning debug off lets the retry send the normal id. The listener then reports success
        // without init2 being called again.
        LocalStore.putBooleanPref(activity, "OPEN_DEBUG", false);
        await(() -> initResult != null);
        assertTrue(initResult);
    }

    @Test
    public void aMissingCfgKeyLeavesItsFlagFalse() throws Exception {
        // The server's config is changed before init, so this init sees no show_float_view key.
        server.config.getJSONObject("cfg").remove("show_float_view");

        GameManager.getInstance().init2(activity, listener);

        await(() -> initResult != null);
        assertFalse(GameService.getInstance().initResult.showFloatView);
    }

    @Test
    public void payTypesAreReadOnlyWhenCutPayIsOn() throws Exception {
        GameManager.getInstance().init2(activity, listener);
        await(() -> initResult != null);
        assertNull(GameService.getInstance().initResult.payTypes);
        assertFalse(GameService.getInstance().initResult.razer);

        // initResult is reset so that the next await waits for the second init and does not pass
        // on the first one's value.
        initResult = null;
        JSONObject cfg = server.config.getJSONObject("cfg").put("cut_pay", 1);
        // With cut_pay set to 1 and my_card removed, razer and chinagEwm come out true while
        // myCard is false, so each flag follows its own key.
        cfg.getJSONObject("pay_types").remove("my_card");
        GameManager.getInstance().init2(activity, listener);
        await(() -> initResult != null);
        InitResult result = GameService.getInstance().initResult;
        assertTrue(result.cutPay);
        assertTrue(result.razer);
        assertTrue(result.chinagEwm);
        assertFalse(result.myCard);
    }
}
