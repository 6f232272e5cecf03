/*
 * Tests how ApiClient handles server answers under Robolectric. An encrypted success answer is
 * opened to its plain JSON, an error answer yields its message, and a login reply without user_id
 * leaves no user set. Before each test the SDK is given the application context.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.KeyUtil;
import app.game.sdk.core.common.crypto.DecryptUtil;
import app.game.sdk.core.common.crypto.ParamUtil;
import app.sdk.core.GameService;
import app.sdk.core.SdkContext;
import c.c.a.a.constant.LoginType;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Before
    public void setContext() {
        SdkContext.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void decryptResultOpensASuccessAnswerWithTheKeyOfItsTimestamp() throws Exception {
        String ts = "1700000000";
        // The key comes from the answer's own timestamp, encoded and written twice, so
        // decryptResult must derive the same key from data.ts to read data.d.
        String key = KeyUtil.getKey(ParamUtil.encode(ts) + ParamUtil.encode(ts));
        String answer = new JSONObject().put("code", 0).put("msg", "success")
                .put("data", new JSONObject().put("ts", ts).put("d", DecryptUtil.encrypt("{\"user_id\":7}", key))).toString();

        assertEquals("{\"user_id\":7}", ApiClient.getInstance(RuntimeEnvironment.getApplication()).decryptResult(answer));
    }

    @Test
    public void aLoginReplyWithoutUserIdLogsNobodyIn() {
        // Cleared first, so the null below comes from this call and not from an earlier test.
        GameService.getInstance().user = null;
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).saveLoginResult(LoginType.account, "player01", "secret12", "{\"user_name\":\"player01\"}");

        assertNull(GameService.getInstance().user);
    }

    @Test
    public void decryptResultGivesTheMessageOfAnErrorAnswer() throws Exception {
        // A non-zero code gives back the msg text instead of decrypted data.
        assertEquals("wrong code", ApiClient.getInstance(RuntimeEnvironment.getApplication()).decryptResult("{\"code\":1,\"msg\":\"wrong code\"}"));
    }
}
