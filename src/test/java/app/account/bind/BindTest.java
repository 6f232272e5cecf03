/*
 * Drives the account bind screen through the SDK test base: a guest logs in on the login screen,
 * the bind activity is launched, and its rows and email form are clicked while await polls for
 * results. Google and Facebook binds use accounts preset on the sign-in classes, and the email
 * bind takes its code from the test server. The checks cover the bound labels, a wrong code's
 * toast, a refused code request, the field lock during the countdown, the guest-mode and privacy
 * links, and that nothing opens without a login.
 */
package app.account.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lp.overseas.sdk.view.activity.AccountBindActivity;
import com.lp.overseas.sdk.view.activity.LoginActivity;
import com.lp.overseas.sdk.view.activity.PrivacyPolicyActivity;

import org.cocos2dx.javascript.NativeMgr;
import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.sdk.core.SdkConfig;
import c.c.a.a.sdk.SdkTestBase;

@RunWith(RobolectricTestRunner.class)
public class BindTest extends SdkTestBase {

    /** A guest logs in; the bind screen opens by itself, as the guest has no binds. */
    private AccountBindActivity guestBindScreen() throws Exception {
        LoginActivity login = openLoginFromJs();
        click(login, R.id.ald_login_account_fast_guest);
        // Guest login finishes asynchronously, so the launch waits until the SDK reports a login.
        await(() -> SdkConfig.getInstance().loggedIn);
        AccountBindActivity bind = launch(AccountBindActivity.class);
        // findViewById gives null until the bind layout is in place; waiting here keeps the tests'
        // clicks from hitting a null view.
        await(() -> bind.findViewById(R.id.ald_user_google_bind_txt) != null);
        return bind;
    }

    /**
     * Casts to TextView, so the id passed must be a text view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void googleAndFacebookBindMarkTheirRowsBound() throws Exception {
        // Set before the screen opens, so each sign-in has an account to return.
        GoogleSignIn.setDeviceAccount(new GoogleSignInAccount("g-42", "google-token", "g@example.com", "Player"));
        LoginManager.setDeviceAccount("fb-7", "facebook-token");
        AccountBindActivity bind = guestBindScreen();

        click(bind, R.id.ald_user_google_bind);
        ShadowActivity.IntentForResult signIn = shadowOf(bind).getNextStartedActivityForResult();
        // The Google row starts sign-in for a result; handing back RESULT_OK with an empty Intent
        // is what lets the bind go on.
        shadowOf(bind).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        await(() -> text(bind, R.id.ald_user_google_bind_txt).endsWith("bound）"));
        // The Facebook bind completes here without any activity result.
        click(bind, R.id.ald_user_facebook_bind);
        await(() -> text(bind, R.id.ald_user_facebook_bind_txt).endsWith("bound）"));

        assertEquals("Google（bound）", text(bind, R.id.ald_user_google_bind_txt));
        // A bound row is also disabled.
        assertFalse(bind.findViewById(R.id.ald_user_facebook_bind).isEnabled());
    }

    private void toEmailBind(AccountBindActivity bind) throws Exception {
        click(bind, R.id.ald_user_email_bind);
        await(() -> bind.findViewById(R.id.ald_email_email) != null);
        type(bind, R.id.ald_email_email, "guest@example.com");
        type(bind, R.id.ald_email_pwd, "mailpw12");
        click(bind, R.id.ald_email_getcode);
        // codeFor stays null until the code request has reached the server, so the callers can
        // read the code afterwards.
        await(() -> server.codeFor("guest@example.com") != null);
    }

    @Test
    public void emailBindThenLoginWithThatEmail() throws Exception {
        AccountBindActivity bind = guestBindScreen();
        toEmailBind(bind);

        type(bind, R.id.ald_email_code, server.codeFor("guest@example.com"));
        click(bind, R.id.ald_email_enter);
        await(() -> bind.findViewById(R.id.ald_user_email_bind_txt) != null
                && text(bind, R.id.ald_user_email_bind_txt).endsWith("bound）"));

        // After logout, the email and password set during the bind must work as a normal login.
        NativeMgr.reLogin();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.ald_login_account_input, "guest@example.com");
        type(login, R.id.ald_login_password_input, "mailpw12");
        click(login, R.id.ald_login_submit);
        await(() -> SdkConfig.getInstance().loggedIn && login.isFinishing());
    }

    @Test
    public void aWrongEmailCodeShowsTheServersMessage() throws Exception {
        AccountBindActivity bind = guestBindScreen();
        toEmailBind(bind);

        // Picks a code that surely differs from the issued one: 000000, or 111111 when the server
        // happened to issue 000000.
        type(bind, R.id.ald_email_code, "000000".equals(server.codeFor("guest@example.com")) ? "111111" : "000000");
        click(bind, R.id.ald_email_enter);

        await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        // The form stays on screen after the error.
        assertTrue(bind.findViewById(R.id.ald_email_enter) != null);
    }

    @Test
    public void aRefusedCodeRequestLeavesTheFormOpen() throws Exception {
        AccountBindActivity bind = guestBindScreen();
        click(bind, R.id.ald_user_email_bind);
        await(() -> bind.findViewById(R.id.ald_email_getcode) != null);

        // The email field is still empty, and the server refuses the request with the toast
        // awaited below.
        click(bind, R.id.ald_email_getcode);
        await(() -> "address required".equals(ShadowToast.getTextOfLatestToast()));

        // Button and field stay usable, so no countdown started.
        assertTrue(bind.findViewById(R.id.ald_email_getcode).isClickable());
        assertTrue(bind.findViewById(R.id.ald_email_email).isFocusable());
    }

    @Test
    public void theFieldsAreEditableAgainWhenTheCountdownEnds() throws Exception {
        AccountBindActivity bind = guestBindScreen();
        toEmailBind(bind);
        // During the countdown the email field is locked.
        await(() -> !bind.findViewById(R.id.ald_email_email).isFocusable());

        // Moves the main looper 61 seconds ahead, past the countdown, so its pending callbacks
        // run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));

        assertTrue(bind.findViewById(R.id.ald_email_email).isFocusableInTouchMode());
        assertTrue(bind.findViewById(R.id.ald_email_pwd).isFocusableInTouchMode());
    }

    @Test
    public void guestModeClosesAndThePrivacyLinkOpensThePolicy() throws Exception {
        AccountBindActivity bind = guestBindScreen();

        click(bind, R.id.ald_user_bind_privacy_policy);
        awaitStarted(PrivacyPolicyActivity.class);
        click(bind, R.id.ald_user_bind_guest_mode);
        // Guest mode closes the bind screen at once, with no await needed.
        assertTrue(bind.isFinishing());
    }

    @Test
    public void withoutLoginTheBindScreenDoesNotOpen() throws Exception {
        // The login screen is opened, but no one logs in.
        openLoginFromJs();

        NativeMgr.OnBindAccount();

        assertEquals("未登入", ShadowToast.getTextOfLatestToast());
        // Only the toast shows; the bind activity is not started.
        assertFalse(wasStarted(AccountBindActivity.class));
    }
}
