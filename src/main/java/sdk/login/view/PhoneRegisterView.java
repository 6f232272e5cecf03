/*
 * Drives the phone registration screen. bindViews tags its buttons and routes them to the shared
 * click listener, and sendCode requests an SMS code and starts the countdown on the get-code
 * button. register sends the number, the code and the inherited codeSign and codeTimeout once the
 * agreement box is ticked. Each request shows a loading dialog that its reply dismisses, and the
 * registration reply is handed to the inherited finishCodeLogin with the phone number.
 */
package sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.sdk.core.SdkContext;
import app.common.DialogHelper;
import app.common.ResourceUtil;
import app.log.AldLog;
import c.c.a.a.reward.ResponseListener;
import account.ApiClient;

public class PhoneRegisterView extends LoginViewBase {
    private EditText phoneNumberInput;
    private EditText codeInput;
    /**
     * Kept as a field so sendCode's reply can start its countdown.
     */
    private TextView getCodeButton;
    /**
     * Read by register through checkAgreement before anything is sent.
     */
    private CheckBox agreementCheckBox;
    private View.OnClickListener listener;

    public PhoneRegisterView(Activity activity, View.OnClickListener listener) {
        super(activity, "gowan_register_phone");
        this.listener = listener;
        bindViews(activity, listener);
    }

    private void bindViews(Activity activity, View.OnClickListener listener) {
        phoneNumberInput = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_phone_number"));
        codeInput = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_phone_code"));
        agreementCheckBox = layoutView.findViewById(ResourceUtil.getResId(activity, "id", "gowan_register_acceptAgreement"));

        TextView loginButton =
                layoutView.findViewById(ResourceUtil.getResId(activity, "id", "gowan_register_phone_login"));
        TextView helpButton = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_phone_help"));
        TextView readXy = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_phone_agreement"));
        getCodeButton = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_phone_get_code"));
        Button registerButton = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_phone_register"));

        // Tags let the shared listener tell the buttons apart; 7 and 12 repeat the help and
        // get-code tags of the other phone views.
        loginButton.setTag(2);
        loginButton.setOnClickListener(listener);
        helpButton.setTag(7);
        helpButton.setOnClickListener(listener);
        readXy.setTag(9);
        readXy.setOnClickListener(listener);
        getCodeButton.setTag(12);
        getCodeButton.setOnClickListener(listener);
        registerButton.setTag(14);
        registerButton.setOnClickListener(listener);
    }

    public void register(Activity activity) {
        // Checks run in order, number and code first, then the agreement; the first to fail
        // returns before a dialog is shown.
        if (!validatePhone(activity, phoneNumberInput.getText().toString(), codeInput.getText().toString())) {
            return;
        }
        if (!checkAgreement(activity, agreementCheckBox)) {
            return;
        }
        Dialog progress = DialogHelper.showLoadingDialog(activity, SdkContext.getContext().getResources().getString(
                ResourceUtil.getResId(SdkContext.getContext(), "string", "ald_account_registration")), false);
        AldLog.logDebug("timeout:" + codeTimeout + " timeout_new:" + latestCodeTimeout);
        // The reply completes the login of the new account.
        ApiClient.getInstance(activity).registerByPhone(phoneNumberInput.getText().toString(), codeInput.getText().toString(), codeSign, codeTimeout,
                new ResponseListener() {
                    @Override
                    public void onResponse(String reply) {
                        progress.dismiss();
                        // The number is read from the field again at reply time.
                        finishCodeLogin(phoneNumberInput.getText().toString(), reply, listener);
                    }
                });
    }

    public void sendCode(Activity activity) {
        // Only the number is needed to request a code.
        if (!validatePhoneNumber(activity, phoneNumberInput.getText().toString())) {
            return;
        }
        Dialog progress = DialogHelper.showLoadingDialog(activity, "", false);
        // The argument is 2, as in RealNameRegisterView, where PhoneCodeLoginView passes 1.
        ApiClient.getInstance(activity).sendSmsCode(2, phoneNumberInput.getText().toString(), new ResponseListener() {
            @Override
            public void onResponse(String reply) {
                progress.dismiss();
                // keepCodeSign gets the reply before the countdown starts on the get-code button.
                keepCodeSign(activity, reply);
                startCodeCountdown(getCodeButton);
            }
        });
    }

}
