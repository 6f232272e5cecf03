/*
 * Builds the main login screen and drives its third-party logins. Guest login is delegated to
 * GuestLoginListener, and the account and register buttons go to the shared click listener.
 * Facebook and Google sign-in each end in loginWithServer, which sends the platform id and token
 * to the backend. Google sign-in results are read only when handleActivityResult is passed them,
 * and that method also forwards every result to Facebook's callback manager. loginWithServer hands
 * a successful reply to the inherited loginWithType and reports the outcome through loginCallback,
 * the LoginResultListener stored by the constructor.
 */
package sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sdk.core.SdkContext;
import app.common.DialogHelper;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import app.log.AldLog;
import c.c.a.a.constant.LoginType;
import c.c.a.a.reward.ResponseListener;
import account.ApiClient;
import sdk.core.service.content.manager.ThirdPartyLogin;
import sdk.core.service.event.EventManager;
import sdk.core.service.event.type.EventType;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.lp.overseas.sdk.view.activity.LoginActivity;
import com.lp.overseas.sdk.view.activity.PrivacyPolicyActivity;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainView extends LoginViewBase {
    /**
     * Obtained from ThirdPartyLogin in the constructor; when it is null, googleLogin cannot start
     * the sign-in screen and returns quietly.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Request code for the Google sign-in activity; handleActivityResult reads a Google account
     * only when the result carries this same value.
     */
    private int requestCode = 9999;
    /**
     * The shared click listener, kept so loginWithServer can pass it to loginWithType.
     */
    private View.OnClickListener loginListener;
    public LoginMainView(Activity activity, View.OnClickListener listener, LoginActivity.LoginResultListener loginResultListener) {
        super(activity, "ald_login_main");
        //埋点
        EventManager.getInstance().track(activity.getApplicationContext(), EventType.SDK_OPEN_LOGIN, null);
        loginListener = listener;
        // loginCallback is inherited; loginWithServer, GuestLoginCallback and ToastRunnable report
        // success and failure through it.
        loginCallback=loginResultListener;
        if(googleSignInClient ==null){
            googleSignInClient = ThirdPartyLogin.getInstance().getGoogleClient();
        }
        bindViews(activity, listener);
    }

    /**
     * Each view is looked up by resource name through ResourceUtil. If findViewById finds no view
     * for an id, the reference is null and the setter calls below throw a NullPointerException.
     */
    private void bindViews(Activity activity, View.OnClickListener listener) {
        LinearLayout fastRegisterButton = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "ald_login_account_fast_register"));
        LinearLayout facebookLogin = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "ald_login_account_fast_facebook"));
        LinearLayout googleLogin = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "ald_login_account_fast_google"));
        LinearLayout visitorLogin = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "ald_login_account_fast_guest"));
        LinearLayout huaweiLogin = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "ald_login_account_huawei"));
        LinearLayout accountLogin = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "ald_user_login_layout"));
        AldLog.logDebug("當前使用的渠道是:google");
        // The Huawei entry is hidden unconditionally in this view.
        huaweiLogin.setVisibility(View.GONE);

        CheckBox checkBox = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "ald_privacy_policy_checkbox"));
        TextView privacyPolicy = layoutView.findViewById(
                ResourceUtil.getResId(activity, "id", "ald_privacy_policy"));

        // Account login opens the account or e-mail login screen (tag 5).
        accountLogin.setTag(5);
        accountLogin.setOnClickListener(listener);
        // The tag is how the shared listener tells this button apart; the wrapper below forwards
        // the same view, so the tag reaches it.
        fastRegisterButton.setTag(6);
        fastRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //埋点
                EventManager.getInstance().track(SdkContext.getContext(), EventType.SDK_SELECT_REGISTER, null);
                // Forwarded after tracking, with the clicked view, so the listener still sees tag
                // 6.
                listener.onClick(v);
            }
        });
        //隐私政策
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
            }
        });
        // The checkbox is handed over so GuestLoginListener applies the same privacy check as the
        // Facebook and Google buttons.
        visitorLogin.setOnClickListener(new GuestLoginListener(this,checkBox,activity,listener));



        // One dialog per bindViews call, shared by the Facebook click handler, which shows it, and
        // by every Facebook callback, which dismisses it if it is showing.
        Dialog progress = DialogHelper.createFullscreenDialog(activity);
        facebookLogin.setOnClickListener(v -> {
            // Tracked before the checkbox check, as with the guest and Google buttons.
            EventManager.getInstance().track(SdkContext.getContext(), EventType.SDK_FACEBOOK_LOGIN, null);
            if (!checkBox.isChecked()) {
                String msg = activity.getResources().getString(ResourceUtil.getResId(activity.getApplicationContext(), "string", "lp_pleas_check"));
                String privacy = activity.getResources().getString(ResourceUtil.getResId(activity.getApplicationContext(), "string", "lp_privacy_policy"));
                ToastUtil.show(activity.getApplicationContext(), msg + privacy);
            } else {
                //弹出登录loading
                if (progress != null) {
                    progress.show();
                }
                // Only the public_profile permission is requested; the outcome arrives in the
                // callback registered below.
                LoginManager.getInstance().logInWithReadPermissions(activity,
                        Arrays.asList("public_profile"));
            }
        });



        // Registered on the LoginManager singleton with ThirdPartyLogin's callback manager, which
        // delivers a result only once handleActivityResult forwards it.
        LoginManager.getInstance().registerCallback(ThirdPartyLogin.getInstance().getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        // The Facebook user id and access token become the id and token sent by
                        // loginWithServer.
                        loginWithServer(activity, LoginType.faceBook, loginResult.getAccessToken().getUserId(),
                                loginResult.getAccessToken().getToken());
                        AldLog.logDebug("facebook登录后参数：id" + loginResult.getAccessToken().getUserId());
                    }

                    @Override
                    public void onCancel() {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        // The toast joins "Facebook " with the ald_cancel and ald_login strings.
                        activity.runOnUiThread(() -> ToastUtil.show(activity, "Facebook " +
                                SdkContext.getContext().getString(ResourceUtil.getResId(activity, "string", "ald_cancel")) +
                                SdkContext.getContext().getString(ResourceUtil.getResId(activity, "string", "ald_login"))));
                        AldLog.logDebug("facebook登录cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        AldLog.logDebug("facebook登录error： Message:" + error.getMessage());
                        // Posted through the Facebook button's view so the toast runs on the UI
                        // thread.
                        facebookLogin.post(() ->
                                ToastUtil.show(activity, "Facebook Login ERROR:" + error.getMessage()));
                    }
                });

        googleLogin.setOnClickListener(v -> {
            googleLogin(checkBox,activity,v);
        });
    }

    /**
     * Tracks the tap, then checks the privacy box. With the box ticked, a Google account already
     * cached on the device goes straight to loginWithServer; otherwise the Google sign-in screen
     * is started and its result is handled in handleActivityResult.
     */
    private void googleLogin(CheckBox checkBox,Activity activity,View v){
        //埋点
        EventManager.getInstance().track(SdkContext.getContext(), EventType.SDK_GOOGLE_LOGIN, null);
        if (!checkBox.isChecked()) {
            String msg = activity.getResources().getString(ResourceUtil.getResId(activity.getApplicationContext(), "string", "lp_pleas_check"));
            String privacy = activity.getResources().getString(ResourceUtil.getResId(activity.getApplicationContext(), "string", "lp_privacy_policy"));
            ToastUtil.show(activity.getApplicationContext(), msg + privacy);
        } else {

            AldLog.logDebug("谷歌登录");
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account != null) {
                // 用户已登录Google
                String personName = account.getDisplayName();
                String personGivenName = account.getGivenName();
                String personFamilyName = account.getFamilyName();
                String personEmail = account.getEmail();
                String personId = account.getId();
                Uri personPhoto = account.getPhotoUrl();
                // Only logged; loginWithServer needs just the account id and id token.
                AldLog.logDebug("谷歌登录personId:" + personId +
                        " personName:" + personName +
                        " personGivenName:" + personGivenName +
                        " personFamilyName:" + personFamilyName +
                        " personEmail:" + personEmail +
                        " personPhoto:" + personPhoto);
                loginWithServer(activity, LoginType.google, account.getId(), account.getIdToken());
            } else {
                // 用户未登录Google
                if (googleSignInClient == null) {
                    // Without a client no sign-in screen can start, so the tap does nothing beyond
                    // the tracked event.
                    return;
                }
                Intent signInIntent = googleSignInClient.getSignInIntent();
                // Started with requestCode 9999 so handleActivityResult can pick this result out.
                activity.startActivityForResult(signInIntent, requestCode);
            }
        }
    }

    /**
     * Every result first goes to the Facebook callback manager, because the Facebook login screen
     * also reports back through activity results. Only results carrying the Google request code
     * are then read as a Google sign-in.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ThirdPartyLogin.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in did not succeed, and its status code
                // then chooses the toast.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    // 用户已登录Google
                    String personName = account.getDisplayName();
                    String personGivenName = account.getGivenName();
                    String personFamilyName = account.getFamilyName();
                    String personEmail = account.getEmail();
                    String personId = account.getId();
                    Uri personPhoto = account.getPhotoUrl();
                    AldLog.logDebug("谷歌登录personId:" + personId +
                            " personName:" + personName +
                            " personGivenName:" + personGivenName +
                            " personFamilyName:" + personFamilyName +
                            " personEmail:" + personEmail +
                            " personPhoto:" + personPhoto);
                    loginWithServer(activity, LoginType.google, account.getId(), account.getIdToken());
                }
            } catch (ApiException e) {
                // Status 12501 gets the same cancel-and-login wording as a Facebook cancel. Any
                // other status shows the status text and its numeric code.
                if (e.getStatusCode() == 12501) {
                    activity.runOnUiThread(() -> {
                        ToastUtil.show(activity, "google " + SdkContext.getContext().getString(ResourceUtil.getResId(activity, "string", "ald_cancel")) +
                                SdkContext.getContext().getString(ResourceUtil.getResId(activity, "string", "ald_login")));
                    });
                } else {
                    activity.runOnUiThread(() -> {
                        ToastUtil.show(activity, "google login ERROR:" + e.getStatus().toString() + ",code:" + e.getStatusCode());
                    });
                }
                // Logged for both kinds of failure.
                AldLog.logWarn("signInResult:failed code=" + e.getStatusCode());
            }
        }
    }

    /**
     * Shows a loading dialog and sends the login type, platform id and token to the backend. The
     * reply is parsed for its code, and a success is passed to loginWithType, with onSuccess fired
     * only when that call returns true.
     */
    public void loginWithServer(Activity activity, LoginType loginType, String id, String token) {
        Dialog loadingDialog = DialogHelper.showLoadingDialog(activity, "", false);
        EventManager.getInstance().track(activity.getApplicationContext(), EventType.SDK_SERVER_TO_LOGIN, null);
        ApiClient.getInstance(activity).loginByType(loginType, id, token, new ResponseListener() {
            @Override
            public void onResponse(String reply) {
                // Dismissed first so the loading dialog closes on every reply.
                loadingDialog.dismiss();
                AldLog.logDebug("第三方登录："+reply);
                try {
                    // The "code" field tells success from failure. A reply that is not JSON
                    // shows the network error and reports failure.
                    JSONObject jsonObject = new JSONObject(reply);
                    if (jsonObject.optInt("code") != 0) {
                        // showError both toasts the server's msg and reports onFailure(0), so the
                        // two run together on the UI thread.
                        activity.runOnUiThread(() -> showError(activity, jsonObject));
                    } else {
                        // The true and the two nulls mirror GuestLoginCallback's call; the raw
                        // reply is passed, not a decrypted copy.
                        boolean loginWithType = loginWithType(loginType, true, null, null, reply,loginListener);
                        // When loginWithType returns false, neither onSuccess nor onFailure is
                        // called here.
                        if (loginWithType) {
                            loginCallback.onSuccess();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(activity, activity.getString(ResourceUtil.getResId(activity, "string", "ald_network_error_try")));
                    // Failure code 0 is used on both failure paths of this method.
                    loginCallback.onFailure(0);
                }
            }

            private void showError(Activity loginActivity, JSONObject jsonObject) {
                ToastUtil.show(loginActivity, jsonObject.optString("msg"));
                loginCallback.onFailure(0);
            }
        });
    }
}
