/*
 * Screen that lets a player switch to another login. The account-login, guest and back buttons
 * only close it. The Facebook and Google buttons, both gated on the privacy checkbox, get a
 * platform id and token and pass them to loginWithPlatform. Google uses a cached signed-in account
 * when one exists; otherwise it starts a sign-in intent whose result comes back through
 * onActivityResult under requestCode. Facebook results also arrive through onActivityResult, which
 * first forwards every result to the shared callback manager. loginWithPlatform sends the id and
 * token to the server and, when the reply code is zero, logs out the current account, closes the
 * screen and saves the decrypted login result.
 */
package com.lp.overseas.sdk.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import c.c.a.a.constant.LoginType;
import c.c.a.a.reward.ResponseListener;
import sdk.core.service.content.manager.ThirdPartyLogin;
import account.ApiClient;
import app.sdk.core.GameSdkImpl;
import app.sdk.core.SdkConfig;
import app.sdk.core.SdkContext;
import app.common.DialogHelper;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import app.log.AldLog;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchAccountActivity extends BaseActivity{
    /**
     * Request code for the Google sign-in intent started in the Google click handler.
     * onActivityResult treats only results carrying this value as Google sign-in results.
     */
    private int requestCode = 9999;
    private ImageView backButton;
    private CheckBox privacyCheckBox;
    private TextView privacyPolicyText;
    private LinearLayout accountLoginButton, facebookButton, googleButton, huaweiButton, guestModeButton;

    /**
     * Returns the orientation held on the SDK singleton in requestedOrientation rather than a
     * fixed value.
     */
    @Override
    public int getOrientation() {
        return GameSdkImpl.getInstance().requestedOrientation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs before the request-code check so the Facebook flow, which shares this callback
        // manager, receives its result. Without it the FacebookCallback registered in
        // loginWithFacebook would never fire.
        ThirdPartyLogin.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            // handle google signin result
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, so only a
                // successful sign-in reaches the server login below.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if(account!=null){
                    String personName = account.getDisplayName();
                    String personGivenName = account.getGivenName();
                    String personFamilyName = account.getFamilyName();
                    String personEmail = account.getEmail();
                    String personId = account.getId();
                    Uri personPhoto = account.getPhotoUrl();
                    AldLog.logDebug("谷歌登录personId:" + personId + " personName:" + personName + " personGivenName:" + personGivenName +
                            " personFamilyName:" + personFamilyName + " personEmail:" + personEmail + " personPhoto:" + personPhoto);
                    // The Google account id and ID token become the id/token pair sent to the
                    // server. getIdToken is null unless the sign-in client was configured to
                    // request an ID token.
                    loginWithPlatform(this,LoginType.google,account.getId(),account.getIdToken());
                }
            } catch (ApiException e) {
                // 12501: the user cancelled the sign-in
                if (e.getStatusCode() == 12501) {
                    // Toasts are posted through runOnUiThread. The cancel status gets a localized
                    // message; every other status code shows the raw status and code.
                    runOnUiThread(() -> {
                        showGoogleCancelToast();
                    });
                } else {
                    runOnUiThread(() -> {
                        showGoogleLoginError(e);
                    });
                }
                AldLog.logWarn("signInResult:failed code=" + e.getStatusCode());
            }
        }
    }

    /**
     * Shows a loading dialog, sends loginType with the platform id and token through ApiClient,
     * and parses the reply as JSON with a code field where 0 means success. The dialog is
     * dismissed first on every reply that reaches onResponse.
     */
    public void loginWithPlatform(Activity activity, LoginType loginType, String id, String token) {
        final Dialog loadingProgressDialog = DialogHelper.showLoadingDialog(activity, "", false);
        ApiClient.getInstance(activity).loginByType(loginType, id, token, new ResponseListener() {
            @Override
            public void onResponse(String data) {
                loadingProgressDialog.dismiss();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    // optInt returns 0 when code is absent, so a reply without a code field is
                    // handled as success. Any other value shows the server's msg string as a toast
                    // on the UI thread.
                    if (jsonObject.optInt("code") != 0) {
                        final String finalTmpMsg = jsonObject.optString("msg");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(activity, finalTmpMsg);
                            }
                        });
                    }else {
                        // The old session's logout is issued before the screen closes and before
                        // the new login result is saved. The logout callback is not awaited.
                        logoutAccount();
                        finish();
                        // Marks SDK initialisation finished, then saves. saveLoginResult receives
                        // the decrypted response body rather than the raw JSON, with its two
                        // middle arguments passed as null.
                        SdkConfig.getInstance().initFinished = true;
                        ApiClient.getInstance(SdkContext.getContext()).saveLoginResult(loginType,null,null, ApiClient.getInstance(SdkContext.getContext()).decryptResult(data));
                    }
                }catch (JSONException e) {
                    // Reached when data is not valid JSON; the user sees a generic network-error
                    // string instead of a server message.
                    e.printStackTrace();
                    ToastUtil.showToast(activity, activity.getString(ResourceUtil.getResId(activity, "string", "ald_network_error_try")));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before bindListeners, because the listeners are attached to the
        // fields that initViews assigns.
        setContentView(ResourceUtil.getResId(this,"layout","ald_switch_account"));
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        accountLoginButton = findViewById(ResourceUtil.getResId(SwitchAccountActivity.this,"id","ald_switch_account_account_login"));
        backButton = findViewById(ResourceUtil.getResId(SwitchAccountActivity.this,"id","ald_switch_account_back"));
        facebookButton = findViewById(ResourceUtil.getResId(SwitchAccountActivity.this,"id","ald_switch_account_facebook"));
        googleButton = findViewById(ResourceUtil.getResId(SwitchAccountActivity.this,"id","ald_switch_account_google"));
        huaweiButton = findViewById(ResourceUtil.getResId(SwitchAccountActivity.this,"id","ald_switch_account_huawei"));
        guestModeButton = findViewById(ResourceUtil.getResId(SwitchAccountActivity.this,"id","ald_switch_account_guest_mode"));
        TextView textView = findViewById(ResourceUtil.getResId(SwitchAccountActivity.this,"id","ald_switch_account_guest_mode_txt"));
        // The guest-mode label is replaced at runtime with the lp_play string instead of keeping
        // the layout's text.
        textView.setText(getString(ResourceUtil.getResId(this, "string", "lp_play")));
        privacyCheckBox = findViewById(ResourceUtil.getResId(SwitchAccountActivity.this,"id","ald_switch_account_check"));
        privacyPolicyText = findViewById(ResourceUtil.getResId(SwitchAccountActivity.this,"id","ald_switch_account_privacy_policy"));
        AldLog.logDebug("当前使用的渠道是:google");
        // The Huawei entry is always hidden here, and bindListeners gives it no click listener.
        huaweiButton.setVisibility(View.GONE);
    }

    private void showGoogleCancelToast() {
        // The message is "google " followed by the localized cancel word and then the localized
        // login word, with no separator between the two resources.
        String toastMsg = "google "
                + SdkContext.getContext().getString(ResourceUtil.getResId(this, "string", "ald_cancel"))
                + SdkContext.getContext().getString(ResourceUtil.getResId(this, "string", "ald_login"));
        ToastUtil.showToast(this, toastMsg);
    }

    private void showGoogleLoginError(ApiException e) {
        String toastMsg = "google login ERROR:" + e.getStatus() + ",code:" + e.getStatusCode();
        ToastUtil.showToast(this, toastMsg);
    }

    /**
     * The Facebook and Google handlers start no login until the privacy checkbox is ticked; until
     * then they toast the please-check text joined to the privacy-policy name. The account-login,
     * guest, back and privacy-policy views are not gated.
     */
    private void bindListeners() {
        accountLoginButton.setOnClickListener(v -> onAccountLoginClick(v));
        backButton.setOnClickListener(v-> onBackClick(v));
        privacyPolicyText.setOnClickListener(v-> onPrivacyPolicyClick(v));
        guestModeButton.setOnClickListener(v-> onGuestModeClick(v));
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!privacyCheckBox.isChecked()){
                    String str = getResources().getString(ResourceUtil.getResId(getApplicationContext(), "string", "lp_pleas_check")) + getResources().getString(ResourceUtil.getResId(getApplicationContext(), "string", "lp_privacy_policy"));
                    ToastUtil.showToast(getApplicationContext(),str);
                }else {
                    // A fullscreen dialog stays up while the Facebook flow runs. Each of the three
                    // callbacks in loginWithFacebook dismisses it if it is still showing.
                    final Dialog loadingProgressDialog = DialogHelper.createFullscreenDialog(SwitchAccountActivity.this);
                    loadingProgressDialog.show();
                    loginWithFacebook(SwitchAccountActivity.this,loadingProgressDialog);
                }
            }
        });
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!privacyCheckBox.isChecked()){
                    String str = getResources().getString(ResourceUtil.getResId(getApplicationContext(), "string", "lp_pleas_check")) + getResources().getString(ResourceUtil.getResId(getApplicationContext(), "string", "lp_privacy_policy"));
                    ToastUtil.showToast(getApplicationContext(),str);
                }else {
                    // A previously signed-in Google account skips the sign-in UI and goes straight
                    // to the server login. The sign-in intent is launched only when no account is
                    // cached and a Google client exists. If neither holds, the tap does nothing.
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(SwitchAccountActivity.this);
                    if(account!=null){
                        String personName = account.getDisplayName();
                        String personGivenName = account.getGivenName();
                        String personFamilyName = account.getFamilyName();
                        String personEmail = account.getEmail();
                        String personId = account.getId();
                        Uri personPhoto = account.getPhotoUrl();
                        AldLog.logDebug("谷歌登录personId:" + personId + " personName:" + personName + " personGivenName:" + personGivenName +
                                " personFamilyName:" + personFamilyName + " personEmail:" + personEmail + " personPhoto:" + personPhoto);
                        loginWithPlatform(SwitchAccountActivity.this,LoginType.google,account.getId(),account.getIdToken());
                    }else if (ThirdPartyLogin.getInstance().getGoogleClient() != null) {
                        Intent signInIntent = ThirdPartyLogin.getInstance().getGoogleClient().getSignInIntent();
                        startActivityForResult(signInIntent, requestCode);
                    }
                }
            }
        });
    }

    /**
     * Logs out the current account and sets paymentReady before closing, whereas the guest and
     * back buttons only call finish.
     */
    private void onAccountLoginClick(View v) {
        logoutAccount();
        SdkConfig.getInstance().paymentReady = true;
        finish();
    }

    /**
     * Starts the Facebook login with only public_profile, then registers a callback on the shared
     * callback manager that onActivityResult feeds. On success, the access token's user id and
     * token go to loginWithPlatform. Cancel and error only dismiss the dialog and show a toast.
     */
    private void loginWithFacebook(Activity activity, Dialog loadingProgressDialog) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        LoginManager.getInstance().registerCallback(ThirdPartyLogin.getInstance().getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if(loadingProgressDialog!=null&&loadingProgressDialog.isShowing()){
                    loadingProgressDialog.dismiss();
                }
                loginWithPlatform(SwitchAccountActivity.this,LoginType.faceBook, loginResult.getAccessToken().getUserId(),loginResult.getAccessToken().getToken());
                AldLog.logDebug("facebook登录后参数：id" +loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                if(loadingProgressDialog!=null&&loadingProgressDialog.isShowing()){
                    loadingProgressDialog.dismiss();
                }
                activity.runOnUiThread(() -> {
                    String toastMsg = "Facebook "
                            + SdkContext.getContext().getString(ResourceUtil.getResId(activity, "string", "ald_cancel"))
                            + SdkContext.getContext().getString(ResourceUtil.getResId(activity, "string", "ald_login"));
                    ToastUtil.showToast(activity, toastMsg);
                });
                AldLog.logDebug("facebook登录cancel");
            }

            @Override
            public void onError(FacebookException error) {
                if(loadingProgressDialog!=null&&loadingProgressDialog.isShowing()){
                    loadingProgressDialog.dismiss();
                }
                AldLog.logDebug("facebook登录error：" + " Message:" + error.getMessage());
                activity.runOnUiThread(() -> {
                    ToastUtil.showToast(activity,"Facebook Login ERROR:"+error.getMessage());
                });
            }
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onPrivacyPolicyClick(View v) {
        startActivity(new Intent(SwitchAccountActivity.this, PrivacyPolicyActivity.class));
    }

    private void onGuestModeClick(View v) {
        finish();
    }

    /**
     * 注销
     */
    private void logoutAccount(){
        // The callback only logs the result, so callers continue to finish or save without waiting
        // for the logout to complete.
        GameSdkImpl.getInstance().logoutWithCallback(this, new ThirdPartyLogin.LoginCallback() {
            @Override
            public void onResult(boolean result) {
                AldLog.logDebug("切换账号 登出:"+result);

            }
        });
    }
}
