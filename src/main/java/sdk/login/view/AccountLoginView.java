/*
 * Registers a new account from the register layout and, when the server's answer is accepted, logs
 * it in. The constructor binds the two inputs and the tagged buttons to the outer click listener.
 * login reads and checks the inputs, shows a loading dialog and sends the registration. The answer
 * goes, with the same name and password, to the inherited loginWithType.
 */
package sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import account.ApiClient;
import app.common.DialogHelper;
import app.common.ResourceUtil;
import c.c.a.a.constant.LoginType;
import c.c.a.a.reward.ResponseListener;
import com.lp.overseas.sdk.view.activity.LoginActivity;

/**
 * Quick registration: a new account name and password are registered, and the new account is
 * logged in. The submit button carries tag 10, the back link tag 105.
 */
public class AccountLoginView extends LoginViewBase {
    private EditText accountInput;
    private EditText passwordInput;
    private View.OnClickListener listener;

    public AccountLoginView(Activity activity, View.OnClickListener listener, LoginActivity.LoginResultListener loginResultListener) {
        super(activity, "ald_login_register");
        this.listener = listener;
        loginCallback = loginResultListener;
        accountInput = layoutView.findViewById(ResourceUtil.getResId(activity, "id", "ald_register_account_input"));
        passwordInput = layoutView.findViewById(ResourceUtil.getResId(activity, "id", "ald_register_password_input"));
        bindTag(activity, "ald_register_submit", 10, listener);
        bindTag(activity, "ald_register_back", 105, listener);
    }

    public void login(Activity activity) {
        // The name is trimmed of surrounding spaces; the password is kept exactly as typed.
        final String account = accountInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        // On a failed check the method returns before any dialog or request, so nothing is sent.
        if (!validateLoginInput(1, activity, account, password)) {
            return;
        }
        Dialog progress = DialogHelper.showLoadingDialog(activity, "", false);
        ApiClient.getInstance(activity).registerAccount(account, password, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // Closed first, so the dialog goes away whether or not the answer is accepted.
                progress.dismiss();
                // A registration is always handled as an account login, and only a true result
                // reports success to the login screen.
                if (loginWithType(LoginType.account, true, account, password, result, listener)) {
                    loginCallback.onSuccess();
                }
            }
        });
    }
}
