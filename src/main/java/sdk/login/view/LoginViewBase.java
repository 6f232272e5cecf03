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

/**
 * Base for the login screens. It inflates a named layout into layoutView and forwards validation
 * and response handling to LoginFlowHelper.
 */
public class LoginViewBase {
    public static String loginTitle;
    public static String loginSubtitle;
    public static String loginFooter;
    public View layoutView;
    public LoginActivity.LoginResultListener loginCallback;
    LoginFlowHelper loginHelper;

    /**
     * layoutView is ready before subclass constructors run, so they can look up views straight
     * away.
     */
    public LoginViewBase(Activity activity, String layoutName) {
        inflateLayout(activity, layoutName);
        loginHelper = new LoginFlowHelper();
    }

    /**
     * This constructor leaves layoutView and loginHelper null, so any helper-backed method would
     * throw a NullPointerException.
     */
    public LoginViewBase(Context context) {
    }

    private void inflateLayout(Activity ctx, String layoutName) {    //布局实例转化为View类型对象
        LayoutInflater inflater = LayoutInflater.from(ctx);                     //根据layout文件的ID
        // getIdentifier returns 0 for an unknown layout name, and inflating id 0 fails.
        int layoutId = ctx.getResources().getIdentifier(layoutName, "layout", ctx.getPackageName());
        // No parent is given, so the root layout parameters are not applied until the view is
        // attached.
        layoutView = inflater.inflate(layoutId, null, false);
    }
    protected boolean checkAgreement(Activity activity, CheckBox checkBox) {
        return loginHelper.validateAgreement(activity, checkBox);
    }

    /**
     * Returns whether the server result was accepted as a login. Callers go back to account
     * switching when it returns false.
     */
    protected boolean loginWithType(LoginType loginType, boolean isAutomaticLogin, String username, String password, String result, View.OnClickListener changeAccountListener) {
        return loginHelper.handleLoginResponse(loginType, isAutomaticLogin, username, password, result, changeAccountListener);
    }

    public void applyTextStyle(TextView textView) {
        loginHelper.startCodeCountdown(textView);
    }

    protected boolean validateInput(Context context, String input) {
        return loginHelper.validateEmail(context, input);
    }

    protected boolean validateAccount(Activity activity, String input) {
        return loginHelper.validatePassword(activity, input);
    }

    protected boolean validateCredentials(Activity activity, String username, String password) {
        return loginHelper.validatePhone(activity, username, password);
    }

    protected boolean validateCode(Activity activity, String input) {
        return loginHelper.validatePhoneNumber(activity, input);
    }

    protected boolean validatePair(Activity activity, String username, String input) {
        return loginHelper.validateRealName(activity, username, input);
    }

    public void dismissLoading(Activity activity) {
        loginHelper.checkPendingAction(activity);
    }

    protected boolean sendRequest(int authActivityType, Context activity, String username, String input) {
        return loginHelper.validateLoginInput(authActivityType, activity, username, input);
    }

    /**
     * Routes a click on the named view to the shared listener under the given tag.
     */
    protected void bindTag(Activity activity, String idName, int tag, View.OnClickListener listener) {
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
            if (answer.optInt("code") != 0) {
                ToastUtil.show(activity, answer.optString("msg"));
                return;
            }
            JSONObject data = new JSONObject(ApiClient.getInstance(activity).decryptResult(reply));
            loginTitle = data.optString("code_sign");
            loginSubtitle = data.optString("code_timeout");
            loginFooter = loginSubtitle;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes a login by phone and SMS code (code login or phone registration) from the
     * server's reply, as the other login screens do.
     */
    protected void finishCodeLogin(String phone, String reply, View.OnClickListener listener) {
        if (loginWithType(LoginType.account, true, phone, "", reply, listener)) {
            loginCallback.onSuccess();
        }
    }
}
