/*
 * Serves as the base of the login screens: it inflates a named layout into layoutView and owns a
 * LoginFlowHelper. The validation, countdown and login-reply methods delegate to that helper
 * unchanged. The static SMS code fields are shared by every screen, and bindTag, keepCodeSign and
 * finishCodeLogin are common steps for subclasses.
 */
package sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import account.ApiClient;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import c.c.a.a.constant.LoginType;
import com.lp.overseas.sdk.view.activity.LoginActivity;
import sdk.login.ui.LoginFlowHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginViewBase {
    /**
     * These fields are static, so a code reply kept by one screen is seen by all.
     * latestCodeTimeout is always set together with codeTimeout.
     */
    public static String codeSign;
    public static String codeTimeout;
    public static String latestCodeTimeout;
    public View layoutView;
    /**
     * finishCodeLogin calls this without a null check, so a subclass must set it first.
     */
    public LoginActivity.LoginResultListener loginCallback;
    LoginFlowHelper loginHelper;

    public LoginViewBase(Activity activity, String layoutName) {
        inflateLayout(activity, layoutName);
        loginHelper = new LoginFlowHelper();
    }

    /**
     * Sets nothing: layoutView and loginHelper stay null, so the delegating methods need the other
     * constructor.
     */
    public LoginViewBase(Context context) {
    }

    private void inflateLayout(Activity ctx, String layoutName) {    //布局实例转化为View类型对象
        LayoutInflater inflater = LayoutInflater.from(ctx);                     //根据layout文件的ID
        // getIdentifier returns 0 for an unknown name, and inflating id 0 throws. With a null root
        // and no attach, layoutView has no parent until a caller adds it.
        int layoutId = ctx.getResources().getIdentifier(layoutName, "layout", ctx.getPackageName());
        layoutView = inflater.inflate(layoutId, null, false);
    }
    protected boolean checkAgreement(Activity activity, CheckBox checkBox) {
        return loginHelper.validateAgreement(activity, checkBox);
    }

    protected boolean loginWithType(LoginType loginType, boolean isAutomaticLogin, String username, String password, String result, View.OnClickListener changeAccountListener) {
        // Returns the helper's verdict; subclasses treat false as a failed login.
        return loginHelper.handleLoginResponse(loginType, isAutomaticLogin, username, password, result, changeAccountListener);
    }

    public void startCodeCountdown(TextView textView) {
        loginHelper.startCodeCountdown(textView);
    }

    protected boolean validateEmail(Context context, String email) {
        return loginHelper.validateEmail(context, email);
    }

    protected boolean validatePassword(Activity activity, String password) {
        return loginHelper.validatePassword(activity, password);
    }

    protected boolean validatePhone(Activity activity, String phone, String code) {
        return loginHelper.validatePhone(activity, phone, code);
    }

    protected boolean validatePhoneNumber(Activity activity, String phoneNumber) {
        return loginHelper.validatePhoneNumber(activity, phoneNumber);
    }

    protected boolean validateRealName(Activity activity, String name, String idCard) {
        return loginHelper.validateRealName(activity, name, idCard);
    }

    public void checkPendingAction(Activity activity) {
        loginHelper.checkPendingAction(activity);
    }

    protected boolean validateLoginInput(int type, Context context, String username, String password) {
        return loginHelper.validateLoginInput(type, context, username, password);
    }

    /**
     * Routes a click on the named view to the shared listener under the given tag.
     */
    protected void bindTag(Activity activity, String idName, int tag, View.OnClickListener listener) {
        // The id must exist in layoutView; otherwise findViewById gives null and setTag throws.
        View view = layoutView.findViewById(ResourceUtil.getResId(activity, "id", idName));
        view.setTag(tag);
        view.setOnClickListener(listener);
    }

    /**
     * Keeps the sign and timeout of an SMS code reply: the code login and the phone registrations
     * send them back with the code. A refused request shows the server's message.
     */
    protected void keepCodeSign(Activity activity, String reply) {
        try {
            JSONObject answer = new JSONObject(reply);
            // A refused request shows msg and keeps the previous sign and timeout.
            if (answer.optInt("code") != 0) {
                ToastUtil.show(activity, answer.optString("msg"));
                return;
            }
            // The decrypted payload supplies both values; a missing key yields an empty string
            // from optString.
            JSONObject data = new JSONObject(ApiClient.getInstance(activity).decryptResult(reply));
            codeSign = data.optString("code_sign");
            codeTimeout = data.optString("code_timeout");
            latestCodeTimeout = codeTimeout;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes a login by phone and SMS code (code login or phone registration) from the
     * server's reply, as the other login screens do.
     */
    protected void finishCodeLogin(String phone, String reply, View.OnClickListener listener) {
        // The password goes in as an empty string. A true result reports success at once; false
        // makes no callback here.
        if (loginWithType(LoginType.account, true, phone, "", reply, listener)) {
            loginCallback.onSuccess();
        }
    }
}
