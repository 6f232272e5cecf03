/*
 * Drives registration with a phone code plus a real name and an identity number. bindViews wires
 * the buttons to the shared listener by tag, and sendCode requests an SMS code and starts the
 * countdown. register sends all four fields with the inherited codeSign and codeTimeout. Three
 * checks guard register in order (phone and code, then name and identity number, then agreement),
 * and the reply is handed to the inherited finishCodeLogin.
 */
package sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.sdk.core.SdkContext;
import app.common.DialogHelper;
import app.common.ResourceUtil;
import c.c.a.a.reward.ResponseListener;
import account.ApiClient;

public class RealNameRegisterView extends LoginViewBase {
    private EditText phoneNumberInput;
    private EditText codeInput;
    /**
     * Holds the name field itself, not a string; register reads its text when sending.
     */
    private EditText realName;
    private EditText idNumberInput;
    private CheckBox agreementCheckBox;
    /**
     * A field so sendCode's reply can start the countdown on it.
     */
    private TextView getCodeButton;
    private View.OnClickListener listener;

    public RealNameRegisterView(Activity activity, View.OnClickListener listener) {
        super(activity, "gowan_register_real_name_phone");
        this.listener = listener;
        bindViews(activity, listener);
    }

    private void bindViews(Activity activity, View.OnClickListener listener) {
        phoneNumberInput = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_real_name_phone_number"));
        codeInput = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_real_name_phone_code"));
        realName = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_real_name"));
        idNumberInput = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_real_name_id_number"));
        agreementCheckBox = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_acceptAgreement"));

        // The login entry is read as a TextView in portrait and as a Button in landscape. The
        // assignment casts to the declared type, so in landscape the view must be a Button or the
        // cast throws ClassCastException. It gets tag 2 either way, the same as the login button
        // in PhoneRegisterView.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            TextView loginButton2 = layoutView.findViewById(ResourceUtil.getResId(activity, "id", "gowan_register_real_name_phone_login"));
            loginButton2.setTag(2);
            loginButton2.setOnClickListener(listener);
        } else {
            Button loginButton2 = layoutView.findViewById(ResourceUtil.getResId(activity, "id", "gowan_register_real_name_phone_login"));
            loginButton2.setTag(2);
            loginButton2.setOnClickListener(listener);
        }

        TextView helpButton = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_real_name_help"));
        TextView readXy = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_real_name_agreement"));
        getCodeButton = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_real_name_phone_get_code"));
        Button registerButton2 = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "gowan_register_real_name_phone_register"));

        // Help, agreement and get-code reuse tags 7, 9 and 12 from PhoneRegisterView; only the
        // register button's tag, 18, differs.
        helpButton.setTag(7);
        helpButton.setOnClickListener(listener);
        readXy.setTag(9);
        readXy.setOnClickListener(listener);
        getCodeButton.setTag(12);
        getCodeButton.setOnClickListener(listener);
        registerButton2.setTag(18);
        registerButton2.setOnClickListener(listener);
    }

    public void register(Activity activity) {
        // The first failed check returns, so later fields are not validated and no dialog appears.
        if (!validatePhone(activity, phoneNumberInput.getText().toString(), codeInput.getText().toString())) {
            return;
        }
        if (!validateRealName(activity, realName.getText().toString(), idNumberInput.getText().toString())) {
            return;
        }
        if (!checkAgreement(activity, agreementCheckBox)) {
            return;
        }
        // The dialog uses the same ald_account_registration string as PhoneRegisterView.
        Dialog progress = DialogHelper.showLoadingDialog(activity, SdkContext.getContext().getResources().getString(
                ResourceUtil.getResId(SdkContext.getContext(), "string", "ald_account_registration")), false);
        // The reply completes the login of the new account.
        ApiClient.getInstance(activity).registerWithRealName(phoneNumberInput.getText().toString(), codeInput.getText().toString(), codeSign, codeTimeout, realName.getText().toString(),
                idNumberInput.getText().toString(), new ResponseListener() {
                    @Override
                    public void onResponse(String reply) {
                        progress.dismiss();
                        // As in the other phone views, the number is read from its field again
                        // when the reply arrives.
                        finishCodeLogin(phoneNumberInput.getText().toString(), reply, listener);

                    }
                });
    }

    public void sendCode(Activity activity) {
        if (!validatePhoneNumber(activity, phoneNumberInput.getText().toString())) {
            return;
        }
        Dialog progress = DialogHelper.showLoadingDialog(activity, "", false);
        // Passes 2, the same first argument as PhoneRegisterView.
        ApiClient.getInstance(activity).sendSmsCode(2, phoneNumberInput.getText().toString(), new ResponseListener() {
            @Override
            public void onResponse(String reply) {
                progress.dismiss();
                // keepCodeSign receives the reply before startCodeCountdown runs on the stored
                // get-code button.
                keepCodeSign(activity, reply);
                startCodeCountdown(getCodeButton);
            }
        });
    }
}
