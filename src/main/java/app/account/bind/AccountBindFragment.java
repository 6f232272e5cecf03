/*
 * Shows the account-bind screen, where the current game user links a Facebook, Google or email
 * login, and reports which of these are already bound. onAttach stores the host
 * AccountBindActivity. onCreateView inflates the layout, then initViews looks up the rows and
 * requests the bind status, and setListeners wires the clicks. Facebook and Google clicks obtain a
 * third-party id and token, with sign-in results arriving through onActivityResult, and both paths
 * end in submitBinding. A successful bind runs loadBindStatus again, which disables each bound
 * row. All three bind clicks first require the agreement checkbox to be ticked.
 */
package app.account.bind;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sdk.core.GameService;
import app.sdk.core.SdkContext;
import app.common.DialogHelper;
import app.common.Logger;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import app.log.AldLog;
import c.c.a.a.constant.LoginType;
import c.c.a.a.reward.ResponseListener;
import account.ApiClient;
import sdk.core.service.content.manager.ThirdPartyLogin;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.lp.overseas.sdk.view.activity.AccountBindActivity;
import com.lp.overseas.sdk.view.activity.PrivacyPolicyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindFragment extends Fragment {

    /**
     * Host activity, set in onAttach and used as the context for dialogs, toasts and API calls,
     * and to swap in the email bind fragment.
     */
    private AccountBindActivity bindActivity;

    private TextView privacyPolicyText;
    private CheckBox agreeCheckBox;
    private TextView emailBindText;
    private TextView facebookBindText;
    private TextView googleBindText;
    private TextView huaweiBindText;
    private LinearLayout emailBindLayout;
    private LinearLayout facebookBindLayout;
    private LinearLayout googleBindLayout;
    private LinearLayout huaweiBindLayout;

    /**
     * Guest-mode row; clicking it closes the host activity without binding anything.
     */
    private LinearLayout guestModeLayout;
    /**
     * Request code tag for the Google sign-in intent, matched in onActivityResult to tell its
     * result apart from the Facebook login result.
     */
    private int googleSignInRequestCode = 9995349;

    /**
     * Sends the third-party id and token to be bound to the current user. Code 0 in the reply
     * means success, which triggers a refresh of the bind status.
     */
    private void submitBinding(LoginType type, String thirdId, String token) {
        final Dialog loadingDialog = DialogHelper.showLoadingDialog(bindActivity, "", false);
        ApiClient.getInstance(bindActivity).bindAccount("" + GameService.getInstance().user.userId
                , type.getCode(), thirdId
                , token
                , new ResponseListener() {

                    private void showMessage(JSONObject resJson) {
                        ToastUtil.show(bindActivity, resJson.optString("msg"));
                    }

                    @Override
                    public void onResponse(String msg) {
                        // Dismissed before parsing, so the dialog also closes when the reply is
                        // not valid JSON.
                        loadingDialog.dismiss();
                        try {
                            JSONObject resJson = new JSONObject(msg);
                            int code = resJson.optInt("code");
                            // The server's msg is shown for every parsed reply, so the user sees
                            // the server text on failure as well as on success.
                            bindActivity.runOnUiThread(() -> showMessage(resJson));
                            if (code == 0) {
                                // On success the whole bind status is fetched again, which marks
                                // the newly bound row and disables it.
                                loadBindStatus(bindActivity, "" + GameService.getInstance().user.userId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON ends in a generic network-error toast
                            // instead of the server's message.
                            ToastUtil.show(bindActivity, getString(ResourceUtil.getResourceId(bindActivity, "string", "ald_network_error_try")));
                        }
                    }
                });

    }

    /**
     * Starts a Facebook login from this fragment asking only for public_profile, and turns the
     * outcome into a bind request or a toast. Each of the three callbacks dismisses the given
     * loading dialog if it is still showing, and a null dialog is allowed.
     */
    private void loginWithFacebook(final Activity activity, final Dialog loadingDialog) {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        // The callback is registered after the login starts and still receives the result, because
        // onActivityResult forwards the result to this same callback manager.
        LoginManager.getInstance().registerCallback(ThirdPartyLogin.getInstance().getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The Facebook user id is sent as the third-party id and the access token string
                // as the token.
                submitBinding(LoginType.faceBook, loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());
                AldLog.logDebug("facebook登录后参数：id" + loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The toast text is "Facebook " followed by the cancel and login strings joined
                // with no separator.
                activity.runOnUiThread(() -> ToastUtil.show(activity, "Facebook " + SdkContext.getContext().getString(ResourceUtil.getResourceId(activity,
                        "string", "ald_cancel")) + SdkContext.getContext().getString(ResourceUtil.getResourceId(activity, "string", "ald_login"))));
                AldLog.logDebug("facebook登录cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                AldLog.logDebug("facebook登录error： Message:" + exception.getMessage());
                activity.runOnUiThread(() -> ToastUtil.show(activity, "Facebook Login ERROR:" + exception.getMessage()));
            }
        });
    }

    /**
     * Fetches the providers bound to userId and marks each bound row by adding a suffix to its
     * label and disabling it, so its click listener no longer fires. A non-zero code shows the
     * server's msg, and JSON errors are only printed.
     */
    private void loadBindStatus(final Activity context, String userId) {
        final Dialog loadingDialog = DialogHelper.showLoadingDialog(context, "", false);
        ApiClient.getInstance(context).getBinds(userId, new ResponseListener() {
            @Override
            public void onResponse(String msg) {
                loadingDialog.dismiss();
                try {
                    JSONObject responseObj = new JSONObject(msg);
                    int code = responseObj.optInt("code");
                    if (code == 0) {
                        // The plain reply is read only for its code. The bind list comes from
                        // decryptResult applied to the same reply text, which is parsed as a
                        // second JSON object.
                        JSONObject result = new JSONObject(ApiClient.getInstance(context).decryptResult(msg));
                        Logger.log("test---bind:" + result);
                        // Membership is tested on whole ids, so 13 does not count as 3. Ids 3, 4
                        // and 2 stand for Google, Facebook and email.
                        JSONArray binds = result.getJSONArray("bind_arr");
                        List<String> boundIds = new ArrayList<>();
                        for (int i = 0; i < binds.length(); i++) {
                            // optString turns a numeric 3 and a string "3" into the same "3", so
                            // either form in bind_arr matches the checks below.
                            boundIds.add(binds.optString(i));
                        }
                        // google
                        // A row already marked bound (disabled) keeps its label on a refresh.
                        if (boundIds.contains(String.valueOf(3)) && googleBindLayout.isEnabled()) {
                            // A label L becomes L（B）, where B is the lp_bind string and the
                            // brackets are full-width.
                            googleBindText.setText(googleBindText.getText() + "（" + getString(ResourceUtil.getResourceId(context,
                                    "string", "lp_bind")) + "）");
                            googleBindLayout.setEnabled(false);
                        }
                        // facebook
                        if (boundIds.contains(String.valueOf(4)) && facebookBindLayout.isEnabled()) {
                            facebookBindLayout.setEnabled(false);
                            facebookBindText.setText(facebookBindText.getText() + "（" + getString(ResourceUtil.getResourceId(context,
                                    "string", "lp_bind")) + "）");
                        }
                        // email
                        if (boundIds.contains(String.valueOf(2)) && emailBindLayout.isEnabled()) {
                            emailBindLayout.setEnabled(false);
                            emailBindText.setText(emailBindText.getText() + "（" + getString(ResourceUtil.getResourceId(context,
                                    "string", "lp_bind")) + "）");

                        }
                    } else {
                        context.runOnUiThread(() -> ToastUtil.show(context, responseObj.optString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up each view by its resource name through ResourceUtil. loadBindStatus is started only
     * after the rows are found, because its reply writes to them.
     */
    private void initViews(View view, Context context) {
        privacyPolicyText = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_bind_privacy_policy"));
        agreeCheckBox = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_bind_check"));

        googleBindText = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_google_bind_txt"));
        emailBindText = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_email_bind_txt"));
        facebookBindText = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_facebook_bind_txt"));
        huaweiBindText = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_huawei_bind_txt"));

        emailBindLayout = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_email_bind"));
        facebookBindLayout = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_facebook_bind"));
        googleBindLayout = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_google_bind"));
        guestModeLayout = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_bind_guest_mode"));
        huaweiBindLayout = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_huawei_bind"));
        loadBindStatus(bindActivity, "" + GameService.getInstance().user.userId);
        AldLog.logDebug("當前使用的渠道是:google");
        // The Huawei row is hidden, and setListeners gives it no click listener.
        huaweiBindLayout.setVisibility(View.GONE);
    }

    private void showGoogleCancelToast() {
        // Toast text is "google " followed by the cancel and login strings with no separator.
        ToastUtil.show(bindActivity, "google " + SdkContext.getContext().getString(ResourceUtil.getResourceId(bindActivity, "string", "ald_cancel")) + SdkContext.getContext().getString(ResourceUtil.getResourceId(bindActivity, "string", "ald_login")));
    }

    private void showGoogleLoginError(ApiException exception) {
        // Shows both the Status object and its numeric status code.
        ToastUtil.show(bindActivity, "google login ERROR:" + exception.getStatus() + "," + "code:" + exception.getStatusCode());
    }

    private void closeActivity(View view) {
        bindActivity.finish();
    }

    private void openPrivacyPolicy(Activity activity, View v) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    /**
     * Creates the fragment with an empty arguments Bundle.
     */
    public static AccountBindFragment newInstance() {
        AccountBindFragment fragment = new AccountBindFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run after initViews, because it reads the row and checkbox fields that initViews fills.
     */
    private void setListeners(final Activity activity) {
        facebookBindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fullscreen dialog is created on each click but shown only when the
                // checkbox is ticked; loginWithFacebook later dismisses it.
                final Dialog loadingDialog = DialogHelper.createFullscreenDialog(activity);
                if (agreeCheckBox.isChecked()) {
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                    loginWithFacebook(activity, loadingDialog);
                } else {
                    // The toast joins lp_pleas_check and lp_privacy_policy with no separator; the
                    // same text is built in each bind listener.
                    String privacyPolicy = activity.getResources().getString(
                            ResourceUtil.getResourceId(activity.getApplicationContext(), "string", "lp_pleas_check"))
                            + activity.getResources().getString(ResourceUtil.getResourceId(activity.getApplicationContext(), "string", "lp_privacy_policy"));
                    ToastUtil.show(activity.getApplicationContext(), privacyPolicy);
                }
            }
        });

        googleBindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeCheckBox.isChecked()) {
                    // A Google account already signed in on this device is reused without showing
                    // any sign-in screen, and its id and id token go straight to submitBinding.
                    GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(activity);
                    if (acct != null) {
                        String personName = acct.getDisplayName();
                        String personGivenName = acct.getGivenName();
                        String personFamilyName = acct.getFamilyName();
                        String personEmail = acct.getEmail();
                        String personId = acct.getId();
                        Uri personPhoto = acct.getPhotoUrl();
                        AldLog.logDebug("谷歌登录personId:" + personId + " personName:" + personName + " personGivenName:" + personGivenName + " personFamilyName:"
                                + personFamilyName + " personEmail:" + personEmail + " personPhoto:" + personPhoto);
                        submitBinding(LoginType.google, acct.getId(), acct.getIdToken());
                    } else if (ThirdPartyLogin.getInstance().getGoogleClient() != null) {
                        Intent signInIntent = ThirdPartyLogin.getInstance().getGoogleClient().getSignInIntent();
                        startActivityForResult(signInIntent, googleSignInRequestCode);
                    }
                } else {
                    String privacyPolicy = activity.getResources().getString(
                            ResourceUtil.getResourceId(activity.getApplicationContext(), "string", "lp_pleas_check"))
                            + activity.getResources().getString(ResourceUtil.getResourceId(activity.getApplicationContext(), "string", "lp_privacy_policy"));
                    ToastUtil.show(activity.getApplicationContext(), privacyPolicy);
                }
            }
        });

        emailBindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeCheckBox.isChecked()) {
                    // Email binding continues in EmailBindFragment, which the host activity swaps
                    // in place of this fragment.
                    bindActivity.replaceFragment(EmailBindFragment.newInstance());
                } else {
                    String privacyPolicy = activity.getResources().getString(
                            ResourceUtil.getResourceId(activity.getApplicationContext(), "string", "lp_pleas_check"))
                            + activity.getResources().getString(ResourceUtil.getResourceId(activity.getApplicationContext(), "string", "lp_privacy_policy"));
                    ToastUtil.show(activity.getApplicationContext(), privacyPolicy);
                }
            }
        });

        guestModeLayout.setOnClickListener(this::closeActivity);
        privacyPolicyText.setOnClickListener(v -> openPrivacyPolicy(activity, v));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first forwarded to the Facebook callback manager, whatever its request
        // code; this is how the callbacks registered in loginWithFacebook receive the login
        // outcome.
        ThirdPartyLogin.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        if (requestCode == googleSignInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, so both
                // cases land in the catch block below.
                GoogleSignInAccount acct = task.getResult(ApiException.class);
                if (acct != null) {
                    String personName = acct.getDisplayName();
                    String personGivenName = acct.getGivenName();
                    String personFamilyName = acct.getFamilyName();
                    String personEmail = acct.getEmail();
                    String personId = acct.getId();
                    Uri personPhoto = acct.getPhotoUrl();
                    AldLog.logDebug("谷歌登录personId:" + personId + " personName:" + personName + " personGivenName:" + personGivenName + " personFamilyName:"
                            + personFamilyName + " personEmail:" + personEmail + " personPhoto:" + personPhoto);
                    submitBinding(LoginType.google, acct.getId(), acct.getIdToken());
                }
            } catch (ApiException e) {
                // 12501: the user cancelled the Google sign-in
                if (e.getStatusCode() == 12501) {
                    bindActivity.runOnUiThread(() -> showGoogleCancelToast());
                } else {
                    bindActivity.runOnUiThread(() -> showGoogleLoginError(e));
                }
                // The status code is logged as a warning for both the cancel case and the error
                // case.
                AldLog.logWarn("signInResult:failed code=" + e.getStatusCode());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AccountBindActivity, or this cast throws. Setting the field here
        // ensures it is ready before onCreateView, which uses it.
        bindActivity = (AccountBindActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and not attached, so the container attaches the view, and the
        // root's layout attributes from XML are not applied.
        View view = inflater.inflate(ResourceUtil.getResourceId(bindActivity, "layout", "ald_bind_account"), null, false);
        // initViews has to run before setListeners, since the listeners use the fields it sets.
        initViews(view, bindActivity);
        setListeners(bindActivity);
        return view;
    }

}
