/*
 * Logs in with an account name or e-mail address and a password, offering the accounts saved by
 * earlier logins. The constructor wires the layout: tagged links go to the outer listener, submit
 * calls login directly, the newest saved account is filled in, and picking an entry in the
 * drop-down fills both fields. login checks the inputs, sends them, and passes the answer to the
 * inherited loginWithType, choosing the e-mail type when the name holds an @. Activity results are
 * forwarded to the third-party login callback manager.
 */
package sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import account.ApiClient;
import app.common.AccountManager;
import app.common.DialogHelper;
import app.common.ResourceUtil;
import app.login.model.LoginAccount;
import c.c.a.a.constant.LoginType;
import c.c.a.a.reward.ResponseListener;
import com.lp.overseas.sdk.view.activity.LoginActivity;
import sdk.core.account.AccountListAdapter;
import sdk.core.service.content.manager.ThirdPartyLogin;

/**
 * Account or e-mail + password login. The saved accounts of earlier logins are offered in a
 * drop-down; its links are routed by tag: 4 forgot password, 8 phone register, 16 real-name
 * register, 15 guest, 105 back to the main screen.
 */
public class PhoneLoginView extends LoginViewBase {
    public EditText accountInput;
    public EditText passwordInput;
    /**
     * Shown and hidden by the more button; picking an entry hides it again.
     */
    private ListView accountList;
    private View.OnClickListener listener;

    public PhoneLoginView(Activity activity, View.OnClickListener listener, LoginActivity.LoginResultListener loginResultListener) {
        super(activity, "ald_login_account");
        this.listener = listener;
        loginCallback = loginResultListener;
        bindViews(activity, listener);
    }

    private void bindViews(Activity activity, View.OnClickListener listener) {
        accountInput = layoutView.findViewById(ResourceUtil.getResId(activity, "id", "ald_login_account_input"));
        passwordInput = layoutView.findViewById(ResourceUtil.getResId(activity, "id", "ald_login_password_input"));
        accountList = layoutView.findViewById(ResourceUtil.getResId(activity, "id", "ald_login_account_list"));
        bindTag(activity, "ald_login_forget", 4, listener);
        bindTag(activity, "ald_login_phone_register", 8, listener);
        bindTag(activity, "ald_login_real_name_register", 16, listener);
        bindTag(activity, "ald_login_guest", 15, listener);
        bindTag(activity, "ald_login_back", 105, listener);
        // Submit is wired here rather than by tag, so it calls this view's login without passing
        // through the outer listener.
        layoutView.findViewById(ResourceUtil.getResId(activity, "id", "ald_login_submit")).setOnClickListener(v -> login(activity));

        // The latest saved account is filled in; the others are one tap away in the drop-down.
        List<LoginAccount> accounts = AccountManager.getInstance(activity).getAccounts(activity);
        // With no saved accounts both fields stay empty, and the list still gets an adapter over
        // the empty list.
        if (!accounts.isEmpty()) {
            fill(accounts.get(0));
        }
        accountList.setAdapter(new AccountListAdapter(activity, accounts));
        accountList.setOnItemClickListener((parent, view, position, id) -> {
            // The item is cast to LoginAccount, so the adapter must hold the LoginAccount list
            // built above.
            fill((LoginAccount) parent.getItemAtPosition(position));
            accountList.setVisibility(View.GONE);
        });
        layoutView.findViewById(ResourceUtil.getResId(activity, "id", "ald_login_account_more")).setOnClickListener(v ->
                accountList.setVisibility(accountList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
    }

    /**
     * Copies the saved name and saved password into the inputs, replacing whatever was typed.
     */
    private void fill(LoginAccount account) {
        accountInput.setText(account.getUserName());
        passwordInput.setText(account.getUserPassword());
    }

    public void login(Activity activity) {
        final String account = accountInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        // On a failed check the method returns before the loading dialog, so no request is sent.
        if (!validateLoginInput(2, activity, account, password)) {
            return;
        }
        Dialog progress = DialogHelper.showLoadingDialog(activity, "", false);
        ApiClient.getInstance(activity).loginByAccountOrEmail(account, password, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // Closed before the answer is judged, so it goes away on failure too.
                progress.dismiss();
                LoginType type = account.contains("@") ? LoginType.email : LoginType.account;
                if (loginWithType(type, true, account, password, result, listener)) {
                    loginCallback.onSuccess();
                }
            }
        });
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The request code is not checked here; every result reaching this view is handed on.
        ThirdPartyLogin.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }
}
