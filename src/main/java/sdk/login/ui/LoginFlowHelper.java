/*
 * Checks login, phone, e-mail, agreement, real-name and password input, and shows a localized
 * toast for the first failed rule. It also runs the send-code countdown on a TextView, decrypts
 * server login payloads and finishes a login. handleLoginResponse drives the main path: it parses
 * the server reply, decrypts and saves the data, and fires register and login events. It then
 * calls finishLogin, which reaches onLoginSuccess; onLoginSuccess copies the shared GameService
 * user into a UserData and delivers it through the init callback. Every toast text is looked up by
 * resource name through ResourceUtil against SdkContext's context.
 */
package sdk.login.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.sdk.core.GameService;
import app.sdk.core.SdkConfig;
import app.sdk.core.SdkContext;
import app.common.KeyUtil;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import app.common.ValidateUtil;
import app.game.sdk.core.common.crypto.DecryptUtil;
import app.game.sdk.core.common.crypto.ParamUtil;
import app.log.AldLog;
import device.info.AppUtil;
import c.c.a.a.constant.LoginType;
import c.c.a.a.constant.ProductId;
import c.c.a.a.sdk.model.SdkResult;
import app.data.model.UserData;
import account.ApiClient;
import sdk.core.service.content.manager.ThirdPartyLogin;
import sdk.core.service.event.EventManager;
import sdk.core.service.event.type.EventType;
import app.login.model.LoginState;
import app.base.ReservedStub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validation and completion helpers used by the login flow.
 */
public class LoginFlowHelper extends ReservedStub {

        /**
         * Static, so one counter is shared by every helper instance and every TextView passed to
         * startCountdown. It holds the seconds still to show and is set back to 60 only when a
         * countdown reaches zero.
         */
        private static int countdown = 60;

        /**
         * Checks run in a fixed order, and the first failure picks the toast message: both fields
         * non-empty, then a product-specific branch, then the username rules, then the password.
         * Every false result goes through the single toast at the end, so a false return always
         * shows exactly one message. The context is used for the app id and for the toast, while
         * message texts come from SdkContext's context.
         */
        public boolean validateLoginInput(int type, Context context, String userNm, String passWord) {
                String toastString;

                if (TextUtils.isEmpty(userNm) || TextUtils.isEmpty(passWord)) {
                        toastString = SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_user_and_pwd_cant_be_empty"));
                } else {
                        // The app id must parse as an integer, because it is compared with the
                        // numeric product code below.
                        String appId = AppUtil.getAppId(context);
                        if (Integer.valueOf(appId).intValue() == ProductId.ddgatxm.getCode()) {
                                // For this product only a username length of at least 5 is
                                // required, and the start-character and password checks are
                                // skipped entirely. For example, "abcde" with any non-empty
                                // password passes.
                                if (userNm.length() >= 5) return true;
                                toastString = SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_user_error"));
                        } else {
                                // Only the first character is checked here. This is safe because
                                // an empty userNm was rejected above.
                                String firstChar = String.valueOf(userNm.charAt(0));
                                if (!ValidateUtil.isValidStartChar(firstChar)) {
                                        toastString = SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_user_begin_error"));
                                } else {
                                        boolean isMail = userNm.contains("@");
                                        boolean isOverseas = type == 2;
                                        boolean userValid;

                                        if (isMail && isOverseas) {
                                                userValid = userNm.length() >= 6;
                                        } else {
                                                userValid = ValidateUtil.isValidUserName(userNm);
                                        }

                                        if (userValid) {
                                                if (ValidateUtil.isValidPassword(passWord)) return true;
                                                toastString = SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_login_password_should_be_6_18_bit_letters_or_numbers"));
                                        } else {
                                                toastString = SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_user_error"));
                                        }
                                }
                        }
                }
                ToastUtil.show(context, toastString);
                return false;
        }

        public void finishLogin(LoginType loginType, Context context, View.OnClickListener onClickListener) {
                loginType.getCode(); // result unused
                onLoginSuccess(context, loginType, onClickListener);
        }

        // 启动发送验证码倒数
        public void startCountdown(TextView tvSendCode) {
                String later = SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_later"));
                String repeat = SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_repeat"));


                tvSendCode.setTextColor(Color.parseColor("#a9aba9"));
                tvSendCode.setBackgroundResource(ResourceUtil.getId(tvSendCode.getContext(), "drawable", "ald_gray_shape"));
                tvSendCode.setClickable(false);
                final TextView view = tvSendCode;
                tvSendCode.setText(later + " " + countdown + "s " + repeat);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countdown--;

                        // The counter is reset before the view is restored, so the next call
                        // starts again from 60. Returning without reposting ends the chain.
                        if (countdown <= 0) {
                            countdown = 60;
                                view.setText(SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_get_code")));
                            view.setClickable(true);
                            view.setTextColor(view.getResources().getColorStateList(ResourceUtil.getId(view.getContext(), "drawable", "ald_text_color_5_selector")));
                            view.setBackgroundResource(ResourceUtil.getId(view.getContext(), "drawable", "gowan_org_gray_shape"));
                            return;
                        }

                        view.setText(later + " " + countdown + "s " + repeat);
                        // The same Runnable reposts itself, so there is only ever one pending tick
                        // per started countdown.
                        view.postDelayed(this, 1000);
                    }
                }, 1000);
        }

        /**
         * An empty number and a badly formatted number each get their own message. The format rule
         * is wholly ValidateUtil.isValidPhone's.
         */
        public boolean validatePhoneNumber(Activity activity, String phoneNumber) {
                if (TextUtils.isEmpty(phoneNumber)) {
                        ToastUtil.show(activity ,SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_phone_num_cant_empty")));
                        return false;
                } else {
                        if (ValidateUtil.isValidPhone(phoneNumber)) {
                                return true;
                        }

                        ToastUtil.show(activity ,SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_phone_num_format_error")));
                        return false;
                }
        }

        /**
         * The SMS code is only checked for being non-empty; the phone format is checked the same
         * way as in validatePhoneNumber.
         */
        public boolean validatePhone(Activity activity, String phone, String code) {
                // Because of the check order, an empty code is reported before a bad phone format.
                // For example, a malformed phone with an empty code shows only the empty-code
                // toast.
                if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show(activity ,SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_phone_num_cant_empty")));
                        return false;
                } else if (TextUtils.isEmpty(code)) {
                        ToastUtil.show(activity ,SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_phone_code_cant_empty")));
                        return false;
                } else {
                        if (ValidateUtil.isValidPhone(phone)) {
                                return true;
                        }

                        ToastUtil.show(activity ,SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_phone_num_format_error")));
                        return false;
                }
        }

        /**
         * The only format rule is that the address contains "@", so even "@" on its own passes.
         */
        public boolean validateEmail(Context context, String email) {
                if (!TextUtils.isEmpty(email)) {
                        if (email.contains("@")) return true;
                        ToastUtil.show(context ,SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_email_format_error")));


                } else {
                        ToastUtil.show(context ,SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_email_cant_be_empty")));

                }

                return false;
        }

        /**
         * Returns the checkbox state, and shows the agreement reminder only when the box is
         * unchecked.
         */
        public boolean validateAgreement(Activity activity, CheckBox cbAgreement) {
                if (!cbAgreement.isChecked()) {
                        ToastUtil.show(activity , SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_please_check_the_game_web_service_agreement")));
                        return false;
                }

                return true;
        }

        /**
         * Does nothing for the user part when GameService has no user. The pending loginState
         * check after it runs whether or not a user exists.
         */
        public void onLoginSuccess(Context context, LoginType loginType, View.OnClickListener onClickListener) {
                // 登入成功,登入資訊紀錄
                if (GameService.getInstance().user != null) {
                        UserData userData = new UserData();
                        // Each field is joined with "" so it becomes a String, and a null field
                        // becomes the text "null".
                        userData.setSign(GameService.getInstance().user.sign + "");
                        userData.setTimestamp(GameService.getInstance().user.timestamp + "");
                        userData.setUserId(GameService.getInstance().user.userId + "");
                        userData.setUserName(GameService.getInstance().user.userName + "");
                        userData.setCpUserId(GameService.getInstance().user.cpUserId + "");

                        // The six listed third-party and guest types send their own code as the
                        // open type. Account, phone, email, auto-login and every other type send
                        // 0.
                        switch (loginType) {
                                case google:
                                case faceBook:
                                case line:
                                case naver:
                                case huawei:
                                case guest:
                                        userData.setOpenType(loginType.getCode());
                                        break;
                                default:
                                        userData.setOpenType(0);
                                        break;
                        }

                        SdkResult sdkResult = new SdkResult();
                        sdkResult.setCode(0);
                        sdkResult.setMessage("登入成功");
                        // The logged-in flag is set before the callback runs, so code reached from
                        // the callback already sees the session as logged in.
                        SdkConfig.getInstance().loggedIn = true;
                        // The login result, with code 0, is handed to the game through
                        // initCallback.onPayResult together with the user data. The data-sent
                        // event is tracked only after this returns.
                        GameService.getInstance().initCallback.onPayResult(userData, sdkResult);
                        EventManager.getInstance().track(context.getApplicationContext(), EventType.SDK_SEND_LOGIN_DATA, null);
                }

                if (GameService.getInstance().loginState != null) {
                        LoginState loginState = GameService.getInstance().loginState;
                        // always fails: a pending login state is not supported
                        throw null;
                }
        }

        /**
         * Builds the toast as the network-error text (only for an empty response), then the
         * login-type text, then ", " and the server "msg". For example, an account login with
         * {"msg":"bad"} shows the account-login-failed text followed by ", bad".
         */
        public void showLoginError(LoginType loginType, Context context, String response) {
                String errString = "";

                StringBuilder errStringBuilder = new StringBuilder();


                if (TextUtils.isEmpty(response)) {
                        String error = SdkContext.getContext().getResources().getString(ResourceUtil.getId(
                                SdkContext.getContext(), "string",
                                "ald_network_error_try"));

                        errStringBuilder.append(error);
                }
                try {
                        // An empty or non-JSON response, or one without "msg", throws here and is
                        // only logged. errString then stays "", and the toast holds only the
                        // prefix texts.
                        JSONObject reponseObj = new JSONObject(response);
                        String sRtn = reponseObj.getString("msg");
                        errString = ", " + sRtn;
                } catch (JSONException e) {
                        e.printStackTrace();
                }

                // Account and e-mail logins add the login-failed text and automatic logins their
                // own; other types add no type text, so the toast may hold only the server message.
                switch (loginType == LoginType.autoLogin ? 6 : loginType == LoginType.account || loginType == LoginType.email ? 0 : -1) {
                        case 0: {
                                errStringBuilder.append(SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_account_login_failed")));
                                break;
                        }
                        case 1: {
                                errStringBuilder.append(SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_account_register_failed")));
                                break;
                        }
                        case 2: {
                                errStringBuilder.append(SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_phone_num_login_failed")));
                                break;
                        }
                        case 3: {
                                errStringBuilder.append(SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_phone_num_register_failed")));
                                break;
                        }
                        case 4: {
                                errStringBuilder.append(SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_account_real_name_failed")));
                                break;
                        }
                        case 5: {
                                errStringBuilder.append(SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_phone_num_real_name_failed")));
                                break;
                        }
                        case 6: {
                                errStringBuilder.append(SdkContext.getContext().getResources().getString(
                                        ResourceUtil.getId(SdkContext.getContext(), "string", "ald_auto_login_failed")));
                                break;
                        }
                }
                // The server message always comes last, after the network and login-type texts.
                errStringBuilder.append(errString);
                ToastUtil.show(context, errStringBuilder.toString());
        }

        /**
         * Returns normally only when no loginState is pending, and has no other effect.
         */
        public void checkPendingAction(Activity activity) {
                if (GameService.getInstance().loginState != null) {
                        LoginState loginState = GameService.getInstance().loginState;
                        // always fails: a pending login state is not supported
                        throw null;
                }


        }

        /**
         * Checks run in order: name empty, then id card empty, then id card format. Only the first
         * failure is toasted, and only a valid id card returns true.
         */
        public boolean validateRealName(Activity activity, String name, String idCard) {

                if (TextUtils.isEmpty(name)) {
                        ToastUtil.show(activity , SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_name_cant_empty")));
                } else if (TextUtils.isEmpty(idCard)) {
                        ToastUtil.show(activity , SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_id_card_cant_empty")));
                } else {
                        if (ValidateUtil.isValidIdCard(idCard)) return true;

                        ToastUtil.show(activity , SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_id_card_format_error")));
                }

                return false;
        }

        /**
         * Uses the same password rule and message as the login form, so both screens accept the
         * same passwords.
         */
        public boolean validatePassword(Activity activity, String password) {
                if (TextUtils.isEmpty(password)) {
                        ToastUtil.show(activity , SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_pwd_cant_be_empty")));
                        return false;
                }

                if (ValidateUtil.isValidPassword(password)) {
                        return true;
                }

                ToastUtil.show(activity , SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_login_password_should_be_6_18_bit_letters_or_numbers")));
                return false;
        }

        /**
         * Re-parses the whole response and takes data.d as the ciphertext. The key comes from
         * data.ts: it is passed through ParamUtil.encode, doubled by concatenation, and then run
         * through KeyUtil.deriveKey. A missing "data" object throws JSONException to the caller. A
         * missing d or ts is read as "".
         */
        public String decryptData(String response) throws JSONException {

                JSONObject responseObj = new JSONObject(response);
                JSONObject dataObj = responseObj.getJSONObject("data");
                String d = dataObj.optString("d");
                String ag = ParamUtil.encode(dataObj.optString("ts"));
                // The encoded timestamp is repeated, ag + ag, before key derivation. The server
                // must build the key the same way for the result to match.
                String secret_key = KeyUtil.deriveKey(ag + ag);
                String result = DecryptUtil.decrypt(d, secret_key);

                return result;
        }


        /**
         * Same behavior as startCountdown, including the shared counter.
         */
        public void startCodeCountdown(TextView textView) {
            startCountdown(textView);
        }

        /**
         * Returns true only when the server code is 0, the data parses, and a GameService user
         * exists. In that case login is completed through finishLogin. A non-zero code toasts the
         * raw server message. An empty response or any JSON parse failure falls through to
         * showLoginError.
         */
        public boolean handleLoginResponse(LoginType loginType, boolean loginHadSMS, String loginName, String password, String response, View.OnClickListener callback) {
                // Cleared on every response, success or failure, before anything is parsed.
                ThirdPartyLogin.loggingOut = false;
                if (!TextUtils.isEmpty(response)) {
                        String data;
                        JSONObject reponseObj;
                        try {
                                reponseObj = new JSONObject(response);
                                // optInt returns 0 when "code" is missing or not a number, so such
                                // a reply takes the success branch.
                                int code = reponseObj.optInt("code");

                                if (code == 0) {
                                        data = reponseObj.optString("data");
                                        // The data string must itself be a JSON object. If it is
                                        // not, the JSONException skips to showLoginError.
                                        JSONObject jObject = new JSONObject(data);
                                        String d = jObject.optString("d");
                                        if (!TextUtils.isEmpty(d)) {
                                                // A non-empty "d" marks the data as encrypted. The
                                                // decrypted text replaces data, and it is this text
                                                // that gets saved and parsed below.
                                                data = decryptData(response);
                                        }
                                        // The password is stored with the login result only for
                                        // SMS logins; otherwise an empty string is saved.
                                        String additional = loginHadSMS ? password : "";
                                        // The login result is saved before the user check, so it
                                        // is stored even when the method then returns false.
                                        ApiClient.getInstance(SdkContext.getContext()).saveLoginResult(loginType, loginName, additional, data);
                                        if (GameService.getInstance().user != null) {
                                                JSONObject paramObj = new JSONObject(data);
                                                if (paramObj.has("uuid")) {
                                                        GameService.getInstance().user.uuid = "" + paramObj.opt("uuid");
                                                }
                                                if (paramObj.has("is_register")) {
                                                        // optInt falls back to 1 when the value is not a
                                                        // number, so an unparseable flag also fires both
                                                        // register events. Register events are always
                                                        // tracked before the login events.
                                                        int register_flag = paramObj.optInt("is_register", 1);
                                                        if (register_flag == 1) {
                                                                EventManager.getInstance().track(SdkContext.getContext(), EventType.SDK_SUCCESSFUL_REGISTER, null);
                                                                EventManager.getInstance().track(SdkContext.getContext(), EventType.SDK_REGISTER, null);
                                                        }

                                                }

                                                EventManager.getInstance().track(SdkContext.getContext(), EventType.SDK_SUCCESSFUL_LOGIN, null);
                                                EventManager.getInstance().track(SdkContext.getContext(), EventType.SDK_LOGIN, null);
                                                finishLogin(loginType, SdkContext.getContext(), callback);
                                                return true;
                                        }
                                        // With no GameService user, the method returns false
                                        // without a toast or any login events, even though the
                                        // result was already saved.
                                        return false;

                                } else {
                                        String errorMsg = reponseObj.optString("msg");
                                        ToastUtil.show(SdkContext.getContext(), errorMsg);
                                        return false;
                                }
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }
                }
                // Reached for an empty response and after any caught JSONException, with the
                // original response text as the message source.
                showLoginError(loginType, SdkContext.getContext(), response);
                return false;
        }
}
