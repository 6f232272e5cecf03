/*
 * Shows a welcome-back screen and, two seconds later, signs the previous user in without input.
 * The delayed task stops if loginCancelled is set, then tries third-party sessions in the order
 * Google, Facebook, Naver. Only when none exists does it use the saved GameService user, by guest
 * login or by stored username and password. Successful server replies pass through loginWithType,
 * and a true result reports success one second later. Most failures call switchAccount, which
 * stops the attempt, clears the session and fakes a tag-11 click on the change-account listener.
 */
package sdk.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sdk.core.GameSdkImpl;
import app.sdk.core.GameService;
import app.sdk.core.SdkConfig;
import app.common.Logger;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import app.log.AldLog;
import c.c.a.a.constant.LoginType;
import account.ApiClient;
import sdk.core.service.content.manager.NaverAuth;
import sdk.core.service.content.manager.ThirdPartyLogin;
import c.c.a.a.reward.ResponseListener;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lp.overseas.sdk.view.activity.LoginActivity;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAutoView extends LoginViewBase {
    private AsyncTask<Integer, Void, String> loginTask;
    /**
     * Set by cancelAutoLogin and switchAccount, and read once when the two-second task starts. A
     * request already sent is not stopped by it.
     */
    private boolean loginCancelled;
    private Activity activity;
    private LinearLayout titleLayout;
    private View.OnClickListener changeAccountListener;
    /**
     * This private field hides the base class's public loginCallback; every use in this class
     * refers to this one.
     */
    private LoginActivity.LoginResultListener loginCallback;
    public LoginAutoView(Activity activity, View.OnClickListener listener, LoginActivity.LoginResultListener loginResultListener) {
        super(activity, "ald_login_auto");
        changeAccountListener = listener;
        loginCallback = loginResultListener;

        // Must be set before initViews, which reads this.activity for the greeting strings.
        this.activity = activity;
        initViews(activity, listener);

        // 延时 1.5s 隐藏标题布局
        layoutView.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleLayout.setVisibility(View.GONE);
            }
        }, 1500);

        layoutView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs half a second after the title hides. A true from tryTokenLogin means a
                // provider session was found, so the saved-user fallback is skipped. A null user
                // means nothing is stored, and the screen stays as it is.
                if (loginCancelled) {
                    return;
                }
                if(tryTokenLogin(activity)) {
                    return;
                }
                if (GameService.getInstance().user == null){
                    return;
                }
                //游客登录
                if (GameService.getInstance().user.autoLogin == LoginType.guest.getCode()) {
                    guestLogin(activity);
                } else {
                    //账号登录
                    autoLogin();
                }
            }
        }, 2000);

    }
    /**
     * Fetches the Naver profile for the token and passes the reply, with the same token, to
     * handleNaverResponse.
     */
    private void requestNaverUser(Activity activity,String accessToken) {
        ApiClient.getInstance(activity).fetchNaverProfile(accessToken, response -> handleNaverResponse(activity, accessToken, response));
    }

    private void guestLogin(Activity activity) {
        // All three arguments are empty strings. The toast and the failure callback are posted
        // with runOnUiThread.
        ApiClient.getInstance(activity).guestLogin("", "", "", new ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") != 0) {
                        String message = jsonObject.optString("msg");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(activity, message);
                                loginCallback.onFailure(0);
                            }
                        });
                    } else {
                        // On success, the success callback is delayed one second. The user_id from
                        // the decrypted reply is then used to ask for the account's binds.
                        if (loginWithType(LoginType.guest, true, null, null, result, changeAccountListener)) {
                            layoutView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loginCallback.onSuccess();
                                }
                            }, 1000);
                            // 请求一次 getbinds， 判断是否全部绑定
                            JSONObject resultResponse = new JSONObject(ApiClient.getInstance(activity).decryptResult(result));
                            String userId = resultResponse.optString("user_id");
                            ApiClient.getInstance(activity).getBinds(userId, new ResponseListener() {
                                @Override
                                public void onResponse(String s) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        if (jsonObject.optInt("code") != 0) {
                                            // A refused binds request only shows its msg;
                                            // openAccountBind is not reached.
                                            activity.runOnUiThread(() -> ToastUtil.showToast(activity, jsonObject.optString("msg")));
                                            return;
                                        }

                                        JSONObject bind = new JSONObject(ApiClient.getInstance(activity).decryptResult(s));
                                        String string = bind.getJSONArray("bind_arr").toString();
                                        // The test is on the array's JSON text. Example: bind_arr
                                        // [2,3] gives "[2,3]", which lacks "4", so openAccountBind
                                        // runs; [2,3,4] contains all three and nothing opens.
                                        if (!string.contains(String.valueOf(3)) || !string.contains(String.valueOf(4)) || !string.contains(String.valueOf(2))) {
                                            GameSdkImpl.getInstance().openAccountBind();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            // loginWithType refused the reply, so the view returns to account
                            // choice and reports failure.
                            switchAccount(LoginAutoView.this.activity);
                            loginCallback.onFailure(0);
                        }
                    }
                } catch (JSONException e) {
                    switchAccount(LoginAutoView.this.activity);
                    e.printStackTrace();
                }
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * The greeting text is the two resource strings joined by four spaces. titleLayout must be
     * found here because the 1.5-second task hides it. The loading image's drawable must be an
     * AnimationDrawable, or the cast throws.
     */
    private void initViews(Activity activity, View.OnClickListener listener) {

        titleLayout =  layoutView.findViewById(ResourceUtil.getResourceId(activity,"id", "ald_auto_title_layout"));
        TextView textView = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","gowan_login_auto_username"));
        ImageView imageView = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id", "gowan_login_auto_usericon"));
        String greeting = this.activity.getResources().getString(ResourceUtil.getResourceId(activity,"string","ald_hello"));
        String auto_welcome = this.activity.getResources().getString(ResourceUtil.getResourceId(activity, "string", "ald_welcome_back"));
        greeting = greeting+"  ";
        auto_welcome = "  "+ auto_welcome;
        textView.setText(greeting + auto_welcome);

        ImageView loadingImg = layoutView.findViewById(ResourceUtil.getResourceId(activity, "id", "gowan_loading_img"));

        ((AnimationDrawable) loadingImg.getDrawable()).start();


        TextView autoClick = layoutView.findViewById(ResourceUtil.getResourceId(activity,"id","gowan_login_auto_change_account"));
        // The change-account text reaches the listener with tag 1.
        autoClick.setTag(1);
        autoClick.setOnClickListener(listener);
    }
    /**
     * Requires code 0 and a message of exactly "success"; "response" holds a nested JSON string.
     * Only the id goes to thirdPartyLogin, together with the access token. Any other reply shows
     * its message.
     */
    private void handleNaverResponse(Activity activity,String accessToken,String result){
            try {
                AldLog.logDebug("Naver获取userid："+ result);
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");
                if (code ==0 && message.equals("success")){
                    JSONObject response = new JSONObject(jsonObject.optString("response"));
                    String id = response. optString("id") ;
                    String nickname = response. optString("nickname");
                    String profileImage = response. optString("profile_image") ;
                    String age = response. optString("age");
                    String gender = response. optString("gender");
                    String email = response. optString("email") ;
                    String mobile = response. optString("mobile");
                    String mobileE164 = response. optString("mobile_e164") ;
                    String name = response. optString("name");
                    String birthday = response. optString("birthday") ;
                    int birthyear = response. optInt("birthyear");
                    // 登录接口
                    thirdPartyLogin(activity, LoginType.naver, id, accessToken);
                }else {
                   activity.runOnUiThread(()-> ToastUtil.showToast(activity, message));
                }
            } catch (Throwable tx) {
                // Any Throwable, including JSONException, is rethrown unchanged instead of being
                // wrapped.
                throw sneakyThrow(tx);
            }
    }

    // 原样重新抛出异常，无需声明受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts the call.
        // The cast is erased at run time, so the original throwable is thrown as it is. The return
        // type lets callers write throw sneakyThrow(tx).
        throw (T) thrown;
    }

    public void switchAccount(Activity activity) {
        AldLog.logDebug("切换帐号");

        // Order: stop the pending attempt, log out third-party sessions, clear the logged-in flag
        // and the user, re-init GameService, then hand control to the change-account listener.
        loginCancelled = true;
        ThirdPartyLogin.getInstance().logout(null);

        if (loginTask != null) {
            loginTask.cancel(true);
        }

        SdkConfig.getInstance().loggedIn = false;
        GameService.getInstance().user = null;
        GameService.getInstance().init(activity);

        // A detached View tagged 11 is clicked so the listener takes the same branch as a real
        // tagged click.
        View btn = new View(activity);
        btn.setTag(11);

        btn.setOnClickListener(changeAccountListener);
        btn.performClick();
          }
    public void thirdPartyLogin(Activity activity, LoginType loginType, String identityToken, String accessToken) {
        ApiClient.getInstance(activity).loginByType(loginType, identityToken, accessToken, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // An empty reply shows a fixed network-error text and reports failure.
                if(TextUtils.isEmpty(result)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(activity,"網絡異常，請檢查");
                            loginCallback.onFailure(0);

                        }
                    });
                    return;
                }
                AldLog.logDebug( "第三方登录：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 0) {
                        // A false result from loginWithType gets no callback here.
                        if (loginWithType(loginType, true, null, null, result, changeAccountListener)) {
                            layoutView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loginCallback.onSuccess();
                                }
                            }, 1000);
                        }
                    } else {
                        // Any nonzero code switches account. Code 302 skips the toast and the
                        // failure callback.
                        switchAccount(activity);
                        if(jsonObject.optInt("code") != 302) {
                            activity.runOnUiThread(() -> ToastUtil.showToast(activity, jsonObject.optString("msg")));
                            loginCallback.onFailure(0);
                        }
                    }
                } catch (JSONException e) {
                    switchAccount(activity);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing without a saved user. The stored username and password are reread from
     * GameService in the callback for loginWithType. A false result switches account and reports
     * failure; true reports success one second later.
     */
    public void autoLogin() {
        if (GameService.getInstance().user == null) {
            return;
        }
        AldLog.logDebug("自动登录");

        ApiClient.getInstance(activity).loginByAccountOrEmail(GameService.getInstance().user.userName, GameService.getInstance().user.password, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                if (!loginWithType(LoginType.account, true, GameService.getInstance().user.userName,
                        GameService.getInstance().user.password, result, changeAccountListener)) {
                    Logger.log("onPostExecute");
                    switchAccount(LoginAutoView.this.activity);
                    loginCallback.onFailure(0);
                }else {
                    layoutView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loginCallback.onSuccess();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Takes effect only before the two-second task starts, which reads the flag once.
     */
    public void cancelAutoLogin() {
        loginCancelled = true;
        if (loginTask != null) {
            loginTask.cancel(true);
        }
    }
    /**
     * Returns true as soon as any provider has a session, whatever the login outcome. The Google
     * check returns true even while ThirdPartyLogin.loggingOut is set, in which case no login is
     * started.
     */
    public boolean tryTokenLogin(Activity activity) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        //如果已有谷歌登录账号
        if (account != null){
            if(!ThirdPartyLogin.loggingOut) {
                AldLog.logDebug("谷歌令牌未过期 直接登录");
                thirdPartyLogin(this.activity, LoginType.google, account.getId(), account.getIdToken());
            }

            return true;

        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Facebook counts only with a token that has not expired.
        boolean isLogin = accessToken != null && !accessToken.isExpired();
        if (isLogin){
            AldLog.logDebug("facebook已经登录了，无需重复登录："+"id"+accessToken.getUserId());
            thirdPartyLogin(this.activity,LoginType.faceBook,accessToken.getUserId(),accessToken.getToken());
            return true;
        }

        //naver
        if (NaverAuth.getInstance().isLoggedIn()) {
            if (NaverAuth.getInstance().isExpired()) {
                // An expired Naver token is refreshed first. The handler dispatches on the called
                // method's name: onSuccess fetches the profile, while onFailure and onError only
                // log and expect args[0] to be an Integer.
                NaverAuth.getInstance().refreshToken(this.activity, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "onSuccess":
                                AldLog.logDebug("NaverAutoLogin onSuccess");
                                requestNaverUser(activity, NaverAuth.getInstance().getAccessToken());
                                break;
                            case "onFailure":
                                AldLog.logDebugWithTag("NaverAutoLogin onFailure", "  i:" + (Integer) args[0] + "  s:" + args[1]);
                                break;
                            case "onError":
                                AldLog.logDebugWithTag("NaverAutoLogin onError", "  i:" + (Integer) args[0] + "  s:" + args[1]);
                                break;
                            default:
                                break;
                        }
                        return null;
                    }
                });
            }else {
                requestNaverUser(activity, NaverAuth.getInstance().getAccessToken());
            }
            return true;
        }

        return false;
    }
}
