package sdk.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.sdk.core.GameService;
import app.sdk.core.SdkConfig;
import c.c.a.a.database.SessionStore;
import c.c.a.a.sdk.SdkTestBase;
import com.lp.overseas.sdk.view.activity.AccountBindActivity;
import com.lp.overseas.sdk.view.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestBase {

    private void assertLoggedInAs(String userName, LoginActivity login) throws Exception {
        await(() -> GameService.getInstance().user != null
                && js().contains("'login','{\"userId\":\"" + GameService.getInstance().user.sessionId));
        assertTrue(js().contains("\"code\":0}')"));
        assertTrue(SdkConfig.getInstance().loggedIn);
        assertEquals(userName, GameService.getInstance().user.userName);
        await(() -> SessionStore.getInstance(RuntimeEnvironment.getApplication()).loadSessions() != null);
        assertEquals(userName, SessionStore.getInstance(RuntimeEnvironment.getApplication()).loadSessions()[0].userName);
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountAndPasswordLogin() throws Exception {
        LoginActivity login = openLoginFromJs();
        registerOnServer("player01", "secret12");

        click(login, R.id.ald_user_login_layout);
        type(login, R.id.ald_login_account_input, "player01");
        type(login, R.id.ald_login_password_input, "secret12");
        click(login, R.id.ald_login_submit);

        assertLoggedInAs("player01", login);
    }

    @Test
    public void quickRegistrationLogsTheNewAccountIn() throws Exception {
        LoginActivity login = openLoginFromJs();

        click(login, R.id.ald_login_account_fast_register);
        type(login, R.id.ald_register_account_input, "newbie01");
        type(login, R.id.ald_register_password_input, "secret12");
        click(login, R.id.ald_register_submit);

        assertLoggedInAs("newbie01", login);
    }

    @Test
    public void guestLoginThenTheBindScreenOpens() throws Exception {
        LoginActivity login = openLoginFromJs();

        click(login, R.id.ald_login_account_fast_guest);

        await(() -> GameService.getInstance().user != null);
        assertLoggedInAs(GameService.getInstance().user.userName, login);
        awaitStarted(AccountBindActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = openLoginFromJs();
        registerOnServer("player01", "secret12");

        click(login, R.id.ald_user_login_layout);
        type(login, R.id.ald_login_account_input, "player01");
        type(login, R.id.ald_login_password_input, "wrong123");
        click(login, R.id.ald_login_submit);

        await(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!SdkConfig.getInstance().loggedIn && !login.isFinishing());
    }
}
