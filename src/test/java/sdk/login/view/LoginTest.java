/*
 * Robolectric tests drive the login screen through each sign-in route: account and password, quick
 * registration, guest, SMS code, real-name registration, forgotten password, Google and Facebook.
 * Each result is checked in three places: the strings collected by js(), the sessions in
 * SessionStore, and GameService's user together with SdkConfig's loggedIn flag. Each test opens
 * LoginActivity from the game side, fills and clicks views by id, and polls with await because the
 * replies arrive asynchronously. Failure cases wait for a given toast text and check that nobody
 * is logged in. accountLogin and loginWithAccount build on each other and give the later tests a
 * ready player01 login.
 */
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

    /**
     * Adds to assertLoggedIn the check that the expected name is both the first stored session's
     * userName and GameService's current user.
     */
    private void assertLoggedInAs(String userName, LoginActivity login) throws Exception {
        assertLoggedIn(login);
        // Polled until non-null, since indexing [0] below on a null result would throw instead of
        // failing the assertion.
        await(() -> SessionStore.getInstance(RuntimeEnvironment.getApplication()).loadSessions() != null);
        assertEquals(userName, SessionStore.getInstance(RuntimeEnvironment.getApplication()).loadSessions()[0].userName);
        assertEquals(userName, GameService.getInstance().user.userName);
    }

    /** Third-party sessions are not stored: their sign-in token logs in again. */
    private void assertLoggedIn(LoginActivity login) throws Exception {
        // Waits for a user and for a 'login' call in the JS output whose JSON starts with that
        // user's userId, so a login call for some other user does not satisfy it.
        await(() -> GameService.getInstance().user != null
                && js().contains("'login','{\"userId\":\"" + GameService.getInstance().user.userId));
        // This looks anywhere in the JS output, not only in the call matched above.
        assertTrue(js().contains("\"code\":0}')"));
        assertTrue(SdkConfig.getInstance().loggedIn);
        // The login screen is expected to close itself after a successful login.
        assertTrue(login.isFinishing());
    }

    /** player01 is registered; the account screen is opened and the password entered. */
    private LoginActivity accountLogin(String password) throws Exception {
        LoginActivity login = openLoginFromJs();
        registerOnServer("player01", "secret12");
        click(login, R.id.ald_user_login_layout);
        type(login, R.id.ald_login_account_input, "player01");
        type(login, R.id.ald_login_password_input, password);
        click(login, R.id.ald_login_submit);
        return login;
    }

    @Test
    public void accountAndPasswordLogin() throws Exception {
        // accountLogin registers secret12, so this password matches.
        LoginActivity login = accountLogin("secret12");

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

        // The test does not choose the guest name, so it waits for the user to exist and takes the
        // expected name from it; reading user.userName earlier could throw on null.
        await(() -> GameService.getInstance().user != null);
        assertLoggedInAs(GameService.getInstance().user.userName, login);
        // A guest login is followed by the account-binding screen.
        awaitStarted(AccountBindActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = accountLogin("wrong123");

        await(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused login the SDK stays logged out and the login screen stays open for
        // another try.
        assertTrue(!SdkConfig.getInstance().loggedIn && !login.isFinishing());
    }

    @Test
    public void registeringATakenNameShowsTheServersMessage() throws Exception {
        LoginActivity login = openLoginFromJs();
        // The name is taken on the server before the form is filled, so the registration below
        // must be refused.
        registerOnServer("player01", "secret12");

        click(login, R.id.ald_login_account_fast_register);
        type(login, R.id.ald_register_account_input, "player01");
        type(login, R.id.ald_register_password_input, "other123");
        click(login, R.id.ald_register_submit);

        await(() -> "account player01 already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!SdkConfig.getInstance().loggedIn);
    }

    @Test
    public void guestViewLogsInAsThisDevicesGuest() throws Exception {
        LoginActivity login = openLoginFromJs();

        click(login, R.id.ald_user_login_layout);
        click(login, R.id.ald_login_guest);
        click(login, R.id.ald_privacy_policy_checkbox);
        click(login, R.id.ald_guest_submit);

        // As in the guest test above, the expected name comes from the logged-in user.
        await(() -> GameService.getInstance().user != null);
        assertLoggedInAs(GameService.getInstance().user.userName, login);
    }

    private void openPhoneRegister(LoginActivity login) {
        click(login, R.id.ald_user_login_layout);
        click(login, R.id.ald_login_phone_register);
    }

    /**
     * Waits until the server holds a code for the number and LoginViewBase.codeSign is non-empty;
     * callers read server.codeFor(phone) right after this, so it must not be null then.
     */
    private void requestCode(LoginActivity login, int phoneField, String phone, int getCode) throws Exception {
        type(login, phoneField, phone);
        click(login, getCode);
        await(() -> server.codeFor(phone) != null && LoginViewBase.codeSign != null && !LoginViewBase.codeSign.isEmpty());
    }

    @Test
    public void phoneAndSmsCodeLogin() throws Exception {
        LoginActivity login = openLoginFromJs();
        // The phone-login form is reached through the phone-registration view.
        openPhoneRegister(login);
        click(login, R.id.gowan_register_phone_login);

        requestCode(login, R.id.gowan_login_phone_number, "0912345678", R.id.gowan_login_phone_get_code);
        type(login, R.id.gowan_login_phone_code, server.codeFor("0912345678"));
        click(login, R.id.gowan_login_phone_game_login);

        assertLoggedInAs("0912345678", login);
        // The code login keeps no password, so the next start offers the login screen.
        assertTrue(nextStart().findViewById(R.id.ald_login_account_fast_guest) != null);
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        LoginActivity login = openLoginFromJs();
        openPhoneRegister(login);
        click(login, R.id.gowan_register_phone_login);

        requestCode(login, R.id.gowan_login_phone_number, "0912345678", R.id.gowan_login_phone_get_code);
        // Picks a code that cannot match: 999999, or 111111 when the server's code happens to be
        // 999999.
        type(login, R.id.gowan_login_phone_code, "999999".equals(server.codeFor("0912345678")) ? "111111" : "999999");
        click(login, R.id.gowan_login_phone_game_login);

        await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!SdkConfig.getInstance().loggedIn);
    }

    @Test
    public void phoneRegistration() throws Exception {
        LoginActivity login = openLoginFromJs();
        openPhoneRegister(login);

        requestCode(login, R.id.gowan_register_phone_number, "0922222222", R.id.gowan_register_phone_get_code);
        type(login, R.id.gowan_register_phone_code, server.codeFor("0922222222"));
        click(login, R.id.gowan_register_acceptAgreement);
        click(login, R.id.gowan_register_phone_register);

        assertLoggedInAs("0922222222", login);
    }

    @Test
    public void realNameRegistration() throws Exception {
        LoginActivity login = openLoginFromJs();
        click(login, R.id.ald_user_login_layout);
        click(login, R.id.ald_login_real_name_register);

        requestCode(login, R.id.gowan_register_real_name_phone_number, "0933333333", R.id.gowan_register_real_name_phone_get_code);
        type(login, R.id.gowan_register_real_name_phone_code, server.codeFor("0933333333"));
        type(login, R.id.gowan_register_real_name, "Lin Mei");
        type(login, R.id.gowan_register_real_name_id_number, "11010519491231002X");
        click(login, R.id.gowan_register_acceptAgreement);
        click(login, R.id.gowan_register_real_name_phone_register);

        assertLoggedInAs("0933333333", login);
    }

    @Test
    public void forgotPasswordThenLoginWithTheNewOne() throws Exception {
        LoginActivity login = openLoginFromJs();
        // The test registers player01 and binds an email to it through the API, so the
        // forgotten-password flow has an address to send a code to.
        int userId = registerOnServer("player01", "secret12");
        // A one-slot array lets the callbacks store their reply from inside the lambdas.
        String[] reply = new String[1];
        account.ApiClient.getInstance(login).sendEmail("p@example.com", account.ApiClient.AccountAction.bind_mail, "" + userId, r -> reply[0] = r);
        await(() -> reply[0] != null);
        // Cleared so that the next await waits for bindMail's reply rather than seeing the one
        // from sendEmail.
        reply[0] = null;
        // Binding uses the code the server stored for the address after sendEmail above.
        account.UserApi.getInstance(login).bindMail("p@example.com", userId, "secret12", server.codeFor("p@example.com"), r -> reply[0] = r);
        await(() -> reply[0] != null);

        click(login, R.id.ald_user_login_layout);
        click(login, R.id.ald_login_forget);
        type(login, R.id.ald_forget_1_account_edt, "p@example.com");
        click(login, R.id.ald_forget_account_btn);
        click(login, R.id.ald_forget_2_get_code);
        await(() -> !"secret12".equals(server.codeFor("p@example.com")) && ShadowToast.getTextOfLatestToast() != null);
        String code = server.codeFor("p@example.com");
        type(login, R.id.ald_forget_2_verity_code_edt, code);
        click(login, R.id.ald_forget_2_verity_confirm);
        // The new-password view appears only after the code is accepted, so the test waits for it
        // before typing.
        await(() -> login.findViewById(R.id.ald_forget_3_updatepwd_pwd1) != null);
        type(login, R.id.ald_forget_3_updatepwd_pwd1, "newpass12");
        type(login, R.id.ald_forget_3_updatepwd_pwd2, "newpass12");
        click(login, R.id.ald_forget_3_confirm_btn);
        // Back on the login form, the password field must hold the new password; the submit below
        // uses whatever account the form holds, and the email address is expected as the name.
        await(() -> login.findViewById(R.id.ald_login_password_input) != null
                && "newpass12".equals(((android.widget.EditText) login.findViewById(R.id.ald_login_password_input)).getText().toString()));
        click(login, R.id.ald_login_submit);

        assertLoggedInAs("p@example.com", login);
    }

    @Test
    public void googleLoginWithTheDevicesAccount() throws Exception {
        // Sets the account the Google sign-in returns on this device before the login screen
        // opens.
        com.google.android.gms.auth.api.signin.GoogleSignIn.setDeviceAccount(
                new com.google.android.gms.auth.api.signin.GoogleSignInAccount("g-42", "google-token", "g@example.com", "Player"));
        LoginActivity login = openLoginFromJs();

        click(login, R.id.ald_login_account_fast_google);
        // Clicking Google starts an activity for result; the test takes that request and answers
        // it with RESULT_OK and an empty Intent, as if the user had picked the account.
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = org.robolectric.Shadows.shadowOf(login).getNextStartedActivityForResult();
        org.robolectric.Shadows.shadowOf(login).receiveResult(signIn.intent, android.app.Activity.RESULT_OK, new android.content.Intent());

        assertLoggedIn(login);
        // This route's login payload carries openType 3; the Facebook one below carries 4.
        assertTrue(js().contains("\"openType\":3"));
    }

    @Test
    public void facebookLoginWithTheDevicesAccount() throws Exception {
        // logInWithReadPermissions then answers onSuccess with this account on a main-looper post,
        // so unlike Google no activity result has to be fed back.
        com.facebook.login.LoginManager.setDeviceAccount("fb-7", "facebook-token");
        LoginActivity login = openLoginFromJs();

        click(login, R.id.ald_login_account_fast_facebook);

        assertLoggedIn(login);
        assertTrue(js().contains("\"openType\":4"));
    }

    /**
     * accountLogin plus the full success checks; tests that need an existing player01 session
     * start here.
     */
    private LoginActivity loginWithAccount() throws Exception {
        LoginActivity login = accountLogin("secret12");
        assertLoggedInAs("player01", login);
        return login;
    }

    @Test
    public void nextStartLogsInAutomaticallyAndCanSwitchAccount() throws Exception {
        loginWithAccount();

        // A restart with a saved account logs in with no input on the screen.
        nextStart();

        // Two 'login' calls so far, the first login and this automatic one: two markers, each
        // followed by more text, split into three pieces.
        await(() -> js().split("'login'").length == 3);
        assertTrue(SdkConfig.getInstance().loggedIn);
        assertEquals("player01", GameService.getInstance().user.userName);

        LoginActivity again = nextStart();
        // Changing account from the automatic-login view leads back to the account form.
        click(again, R.id.gowan_login_auto_change_account);
        await(() -> again.findViewById(R.id.ald_login_account_input) != null);
    }

    @Test
    public void savedAccountsAreOfferedAndRemovedAfterConfirmation() throws Exception {
        loginWithAccount();
        // After reLogin2, the test waits for a 'logout' call in the JS output before opening the
        // login screen again.
        c.c.a.a.sdk.GameManager.getInstance().reLogin2(activity);
        await(() -> js().contains("'logout'"));
        LoginActivity login = launch(LoginActivity.class);

        // The saved account is offered prefilled and as the only entry of the account list.
        assertEquals("player01", ((android.widget.EditText) login.findViewById(R.id.ald_login_account_input)).getText().toString());
        android.widget.ListView list = login.findViewById(R.id.ald_login_account_list);
        assertEquals(1, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        // Clearing a row only opens a confirmation dialog; the account is removed when the
        // dialog's action button is clicked, after which AccountManager holds none.
        list.getAdapter().getView(0, null, list).findViewById(R.id.gowan_login_select_account_clear).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.gowan_dialog_action).performClick();
        assertEquals(0, app.common.AccountManager.getInstance(login).getAccounts(login).size());
    }

    @Test
    public void switchAccountFromTheFloatingMenuOpensTheAccountLogin() throws Exception {
        loginWithAccount();
        // The floating-menu activity is built and set up directly, not reached through the UI.
        com.lp.overseas.sdk.view.activity.SwitchAccountActivity menu = org.robolectric.Robolectric
                .buildActivity(com.lp.overseas.sdk.view.activity.SwitchAccountActivity.class).setup().get();

        click(menu, R.id.ald_switch_account_account_login);

        await(() -> js().contains("'logout'"));
        // Account login from the menu logs out and closes the menu.
        assertTrue(menu.isFinishing() && !SdkConfig.getInstance().loggedIn);
        org.cocos2dx.javascript.NativeMgr.OnInit();
        LoginActivity login = launch(LoginActivity.class);
        // The new login screen is prefilled with the last account.
        assertEquals("player01", ((android.widget.EditText) login.findViewById(R.id.ald_login_account_input)).getText().toString());
    }
}
