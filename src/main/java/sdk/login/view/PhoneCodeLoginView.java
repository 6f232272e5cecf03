/*
 * Drives the phone-and-code login screen. bindViews tags its buttons and routes them to the shared
 * click listener, and sendCode requests an SMS code and starts the countdown on the get-code
 * button. login sends the number and code with the inherited codeSign and codeTimeout. Both
 * requests show a loading dialog that their reply dismisses, and a login reply is handed to the
 * inherited finishCodeLogin.
 */
package sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.sdk.core.GameService;
import app.sdk.core.SdkContext;
import app.common.DialogHelper;
import app.common.ResourceUtil;
import app.log.AldLog;
import app.login.model.LoginState;
import c.c.a.a.reward.ResponseListener;
import account.ApiClient;

public class PhoneCodeLoginView extends LoginViewBase {
    private EditText phoneNumberInput;
    private EditText codeInput;
    /**
     * Kept as a field because sendCode's reply starts the countdown on it.
     */
    private TextView getCodeButton;
    /**
     * The shared click listener; login passes it on to finishCodeLogin.
     */
    private View.OnClickListener listener;

    public PhoneCodeLoginView(Activity activity, View.OnClickListener listener) {
        super(activity, "gowan_login_phone");
        this.listener = listener;
        bindViews(activity, listener);
    }

    private void bindViews(Context context, View.OnClickListener listener) {
        phoneNumberInput = layoutView.findViewById(ResourceUtil.getResId(context, "id", "gowan_login_phone_number"));
        codeInput = layoutView.findViewById(ResourceUtil.getResId(context, "id", "gowan_login_phone_code"));
        TextView registerButton = layoutView.findViewById(ResourceUtil.getResId(context, "id", "gowan_login_phone_phone_register"));
        if (GameService.getInstance().loginState != null) {
            LoginState loginState = GameService.getInstance().loginState;
            throw null;
        }
        TextView helpButton = layoutView.findViewById(ResourceUtil.getResId(context, "id", "gowan_login_phone_help"));
        getCodeButton = layoutView.findViewById(ResourceUtil.getResId(context, "id", "gowan_login_phone_get_code"));
        Button gameLoginButton = layoutView.findViewById(ResourceUtil.getResId(context, "id", "gowan_login_phone_game_login"));
        Button accountLoginButton = layoutView.findViewById(ResourceUtil.getResId(context, "id", "gowan_login_phone_account_login"));
        if (GameService.getInstance().loginState != null) {
            LoginState loginState = GameService.getInstance().loginState;
            throw null;
        }

        // Every button shares one listener, which tells them apart by tag; the help and get-code
        // tags, 7 and 12, are the same as in both register views.
        registerButton.setTag(8);
        registerButton.setOnClickListener(listener);
        helpButton.setTag(7);
        helpButton.setOnClickListener(listener);
        getCodeButton.setTag(12);
        getCodeButton.setOnClickListener(listener);
        gameLoginButton.setTag(13);
        gameLoginButton.setOnClickListener(listener);
        accountLoginButton.setTag(11);
        accountLoginButton.setOnClickListener(listener);
    }

    public void login(Activity activity) {
        // Number and code are checked together before any dialog appears, so rejected input sends
        // no request.
        if (!validatePhone(activity, phoneNumberInput.getText().toString(), codeInput.getText().toString())) {
            return;
        }
        Dialog progress = DialogHelper.showLoadingDialog(activity, SdkContext.getContext().getResources().getString(
                ResourceUtil.getResId(SdkContext.getContext(), "string", "ald_account_into")), false);
        AldLog.logDebug("timeout:" + codeTimeout + " timeout_new:" + latestCodeTimeout);
        // The code's sign and timeout go back with it; the reply completes the login.
        ApiClient.getInstance(activity).loginByCode(phoneNumberInput.getText().toString(), codeInput.getText().toString(), codeSign, codeTimeout, new ResponseListener() {
            @Override
            public void onResponse(String reply) {
                progress.dismiss();
                // The number is read from the field again when the reply arrives, rather than when
                // the request was sent.
                finishCodeLogin(phoneNumberInput.getText().toString(), reply, listener);

            }
        });
    }

    public void sendCode(Activity activity) {
        // Only the number is checked here, since no code exists yet.
        if (!validatePhoneNumber(activity, phoneNumberInput.getText().toString())) {
            return;
        }
        Dialog progress = DialogHelper.showLoadingDialog(activity, "", false);
        // The first argument is 1 here and 2 in both register views.
        ApiClient.getInstance(activity).sendSmsCode(1, phoneNumberInput.getText().toString(), new ResponseListener() {
            @Override
            public void onResponse(String reply) {
                progress.dismiss();
                // The reply goes to keepCodeSign before the countdown starts; the codeSign and
                // codeTimeout that login sends are inherited state.
                keepCodeSign(activity, reply);
                startCodeCountdown(getCodeButton);
            }
        });
    }

}
