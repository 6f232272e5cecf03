/*
 * Runs a three-step password reset inside one layout: enter an email, confirm a code sent to it,
 * then set a new password. Each step lives in a ViewStub that is inflated the first time it is
 * shown and afterwards only made visible or gone, with its fields cleared. The email button, the
 * code confirm and the back arrows of steps two and three move between steps here. The step-one
 * back arrow, the get-code text and the final confirm go to the caller's listener with integer
 * tags. requestResetCode sets codeSent, which the code confirm checks, and submitNewPassword reads
 * fields from all three steps.
 */
package sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sdk.core.SdkContext;
import app.common.DialogHelper;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import c.c.a.a.sdk.ActionDispatcher;
import c.c.a.a.sdk.callback.SdkCallback;
import account.ApiClient;
import c.c.a.a.reward.ResponseListener;
import c.c.a.a.reward.ValueListener;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordView extends LoginViewBase implements View.OnClickListener  {
    /**
     * Set true only after a send reply with code 0; any other reply, or one that is not JSON, sets
     * it false. While it is false, the step-two confirm shows the ald_get_code message instead of
     * verifying.
     */
    private boolean codeSent = false;
    Activity activity;
    /**
     * There is one stub per step. A ViewStub has a parent until inflate() replaces it, so
     * getParent() != null means the step was never shown, and each show method branches on this.
     */
    ViewStub accountStub,verifyStub,newPasswordStub;
    private View.OnClickListener listener;
    /**
     * Each field is null until its step is inflated. accountEdit is read by every server request,
     * so it must keep its text through steps two and three.
     */
    private EditText accountEdit,newFirstPwdEditText,newSecondPwdEditText,codeEdit;
    private TextView getCodeView;
    /**
     * Both start false, meaning the password is masked.
     */
    private boolean isVisible,isVisibleConfirm;
    private ImageView isShowIv,isShowConfirmIv;
    /**
     * The super call inflates ald_forget_main into layoutView, which initViews searches, so it
     * must come first.
     */
    public ForgetPasswordView(Activity activity, View.OnClickListener listener) {
        super(activity, "ald_forget_main");
        this.activity = activity;
        this.listener = listener;
        initViews(activity, listener);
    }

    private void initViews(Activity activity, View.OnClickListener listener) { //要对子view 操作就需要先获取对应视图的ID
        accountStub = layoutView.findViewById( ResourceUtil.getResourceId(activity, "id", "ald_forget_1_account"));
        verifyStub = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_2_verity"));
        newPasswordStub = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_3_updatepwd"));
        // The stubs must be found before this call, since showAccountStep inflates or shows
        // accountStub.
        showAccountStep();
    }
    private void showAccountStep(){
        // First showing: inflate and wire the step. The lookups by id that follow work because
        // inflated content joins layoutView's hierarchy.
        if (accountStub.getParent()!=null) {
            accountStub.inflate();
            accountEdit = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_1_account_edt"));
            ImageView imageView = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_back"));
            imageView.setOnClickListener(listener);
            // The caller's listener receives this back click with tag 11 attached.
            imageView.setTag(11);
            TextView textView = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_fb_customer_service"));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands action 103 to the dispatcher; both callback results are ignored.
                    ActionDispatcher.getInstance().dispatch(activity, 103, new SdkCallback() {
                        @Override
                        public void onSuccess(Object... args) {

                        }

                        @Override
                        public void onFailure(Object... args) {

                        }
                    });
                }
            });
            Button button = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_account_btn"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An address rejected by validateEmail keeps step one on screen, and no
                    // request is made here. Step two is shown before step one is hidden.
                    if (!validateEmail(activity, accountEdit.getText().toString())) return;
                    showVerifyStep();
                    accountStub.setVisibility(View.GONE);
                }
            });
        }else {
            // Later showing: setVisibility on an inflated ViewStub applies to the inflated layout,
            // so step one reappears with the old email cleared.
            accountStub.setVisibility(View.VISIBLE);
            accountEdit.setText("");

        }
    }
    private void showVerifyStep(){
        if (verifyStub.getParent()!=null) {
            verifyStub.inflate();
            LinearLayout ll2 = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_pwd_head2"));
            ImageView imageView = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_back2"));
            // Going back only swaps visibility, so the typed code and codeSent stay as they were.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountStub.setVisibility(View.VISIBLE);
                    verifyStub.setVisibility(View.GONE);

                }
            });
            Button confirmButton = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_2_verity_confirm"));
            getCodeView= layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_2_get_code"));
            codeEdit = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_2_verity_code_edt"));
            // Get-code clicks go to the caller's listener with tag 12. This view is also the
            // countdown target in requestResetCode.
            getCodeView.setOnClickListener(listener);
            getCodeView.setTag(12);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: empty code, then codeSent, then the server. For
                    // example, entering 1234 before any successful send shows the ald_get_code
                    // message and makes no request.
                    if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                       String notNullErro = activity.getResources().getString(ResourceUtil.getResourceId(activity,"string","ald_code_not_null_and_try"));
                        ToastUtil.showToast(activity, notNullErro);
                        return;
                    }
                    if(!codeSent) {
                        String notNullErro1 = activity.getResources().getString(ResourceUtil.getResourceId(activity,"string","ald_get_code"));
                        ToastUtil.showToast(activity,notNullErro1);
                        return ;
                    }
                     verifyCode(activity, new ResponseListener() {
                         @Override
                         public void onResponse(String result) {
                             // An empty reply is ignored. A nonzero code shows the server's msg
                             // and stays on step two, while code 0 shows step three and hides this
                             // one. Unparsable replies are only logged.
                             if (!TextUtils.isEmpty(result)){
                                 try {
                                     JSONObject jsonObject = new JSONObject(result);
                                     if (jsonObject.optInt("code") != 0) {
                                         ToastUtil.showToast(activity,jsonObject.optString("msg"));
                                     } else {
                                          showNewPasswordStep();
                                          verifyStub.setVisibility(View.GONE);
                                     }
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }

                             }

                         }
                     });
                }
            });
        }else{
            verifyStub.setVisibility(View.VISIBLE);
            // Return visit: the previously typed code is cleared.
            codeEdit.setText("");
        }
    }
    private void showNewPasswordStep(){
        // Inflated once. The eye icons go to this class's onClick, and the confirm button goes to
        // the caller's listener with tag 25.
        if (newPasswordStub.getParent()!=null) {
            newPasswordStub.inflate();
            LinearLayout ll3 = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_pwd_head3"));
            ImageView imageView = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_back3"));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyStub.setVisibility(View.VISIBLE);
                    newPasswordStub.setVisibility(View.GONE);
                }
            });
            Button  confirmButton = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_3_confirm_btn"));
            newFirstPwdEditText = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_3_updatepwd_pwd1"));
            newSecondPwdEditText = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_3_updatepwd_pwd2"));
            isShowIv = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_3_updatepwd_pwd1_isshow_iv"));
            isShowConfirmIv = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","ald_forget_3_updatepwd_pwd2_isshow_iv"));
            isShowIv.setOnClickListener(this);
            isShowConfirmIv.setOnClickListener(this);
            confirmButton.setOnClickListener(listener);
            confirmButton.setTag(25);
        }else {
            newPasswordStub.setVisibility(View.VISIBLE);
            // Return visit: both password fields start empty.
            newFirstPwdEditText.setText("");
            newSecondPwdEditText.setText("");
        }
    }
    public void requestResetCode(Activity activity){
        // Shows a loading dialog and asks ApiClient to send a forgot-password email to the address
        // in accountEdit. The reply handler dismisses the dialog first, so it closes on every
        // path, including a parse error.
        final Dialog dialog =DialogHelper.showLoadingDialog(activity, "", false);
                ApiClient.getInstance(activity).sendEmail(accountEdit.getText().toString(),
                        ApiClient.AccountAction.forgot_pwd, "", new ResponseListener() {
                            @Override
                            public void onResponse(String result) {
                                dialog.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // The server's msg is shown whatever the code. Code 0 starts
                                    // the countdown on the get-code text and permits verification.
                                    ToastUtil.showToast(activity, jsonObject. optString("msg")) ;
                                    if (jsonObject.optInt("code") == 0) {
                                        startCodeCountdown(getCodeView);
                                        codeSent = true;
                                    }else {
                                        codeSent = false;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that is not JSON is treated as a network error and
                                    // blocks verification.
                                    ToastUtil.showToast(activity, activity.getString(ResourceUtil.getResourceId(activity, "string", "ald_network_error_try")));
                                    codeSent = false;
                                }
                            }
                        });
    }
    /**
     * Handles the two eye icons; each tap flips one field between masked and plain text.
     */
    @Override
    public void onClick(View v) {
        /**
         * Display Password
         */
        if (v==isShowIv) {
            // Both branches below set their own transformation, so the new
            // PasswordTransformationMethod set here is always replaced.
            newFirstPwdEditText.setTypeface(Typeface.DEFAULT);
            newFirstPwdEditText.setTransformationMethod(new PasswordTransformationMethod());
            // Example: isVisible starts false, so the first tap shows plain text via
            // HideReturnsTransformationMethod, shows lp_register_close_eye and sets isVisible
            // true. The second tap masks the field again and shows lp_open_eye.
            if (isVisible) {
                isShowIv.setImageDrawable(activity.getDrawable(ResourceUtil.getResourceId(activity,"drawable","lp_open_eye")));
                newFirstPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isVisible = false;
            } else {
                isShowIv.setImageDrawable(activity.getDrawable(ResourceUtil.getResourceId(activity,"drawable","lp_register_close_eye")));
                newFirstPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isVisible = true;
            }
        }
        if (v==isShowConfirmIv) {
            newSecondPwdEditText.setTypeface(Typeface.DEFAULT);
            newSecondPwdEditText.setTransformationMethod(new PasswordTransformationMethod());
            // Same toggle for the confirmation field, tracked by isVisibleConfirm.
            if (isVisibleConfirm) {
                isShowConfirmIv.setImageDrawable(activity.getDrawable(ResourceUtil.getResourceId(activity,"drawable","lp_open_eye")));
                newSecondPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isVisibleConfirm = false;
            } else {
                isShowConfirmIv.setImageDrawable(activity.getDrawable(ResourceUtil.getResourceId(activity,"drawable","lp_register_close_eye")));
                newSecondPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isVisibleConfirm = true;
            }
        }
    }
/**
 * Returns to step one, inflating it if needed or else clearing the email. Steps two and three are
 * hidden only if they were ever inflated; an uninflated stub still has a parent and nothing to
 * hide.
 */
public void resetSteps() {
    showAccountStep();
    if (verifyStub.getParent() == null) verifyStub.setVisibility(View.GONE);
    if (newPasswordStub.getParent() == null) newPasswordStub.setVisibility(View.GONE);
}
    /**
     * Reads the email, code and both password fields, so all three steps must already be inflated.
     * Example: validatePassword passes "abc123" but the confirmation reads "abc124"; equals fails,
     * the mismatch message shows and no request is made.
     */
    public void submitNewPassword(Activity activity, ValueListener valueListener) {
        if (!validatePassword(activity, newFirstPwdEditText.getText().toString())) {
            return;
        }

        if (!newFirstPwdEditText.getText().toString().equals(newSecondPwdEditText.getText().toString())) {
            ToastUtil.showToast(activity, SdkContext.getContext().getResources().getString
                    (ResourceUtil.getResourceId(SdkContext.getContext(), "string", "ald_two_passwords_do_not_correspond_please_try_again")));
            return;
        }

        final Dialog dialog = DialogHelper.showLoadingDialog(activity, SdkContext.getContext().getResources().getString
                (ResourceUtil.getResourceId(SdkContext.getContext(), "string", "ald_change_account")), false);

        // Sends the email, both passwords and the code together. The code was already checked by
        // verifyCode in step two.
        ApiClient.getInstance(activity).resetPassword(accountEdit.getText().toString(),
                newFirstPwdEditText.getText().toString(), newSecondPwdEditText.getText().toString(), codeEdit.getText().toString(),
                new ResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        // Dismissed first so the dialog closes even on an empty or unparsable
                        // reply.
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(result)){
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject. optInt("code") != 0) {
                                    ToastUtil.showToast(activity, jsonObject.optString("msg"));
                                } else {
                                    ToastUtil.showToast(activity, jsonObject.optString("msg"));
                                    // On code 0 the listener gets a two-element array {email, new
                                    // password}, read from the fields when the reply arrives.
                                    String username = accountEdit.getText().toString();
                                    String password = newFirstPwdEditText.getText().toString();
                                    valueListener.onResult(new String[]{username, password});
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    public void verifyCode(Activity activity, ResponseListener listener) {

        // Passes the email and code straight through, and the caller's listener gets the raw
        // reply. No dialog is shown.
        ApiClient.getInstance(activity).verifyEmailCode(accountEdit.getText().toString(), codeEdit.getText().toString(),listener);
    }
}
