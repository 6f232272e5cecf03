/*
 * Tracks Google, Facebook and NaverAuth sign-in state, shares to Facebook and opens the app's Play
 * Store page. initGoogleSignIn must run before logout, because it stores the activity and builds
 * the Google client that logout uses. isThirdPartyLogining checks the three providers in turn, and
 * the static loggingOut flag set by logout makes it report no login. logout clears the Facebook
 * token at once. It then starts the Google sign-out and the NaverAuth token deletion without
 * waiting for either to finish.
 */
package sdk.core.service.content.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;

import app.sdk.core.GameSdkImpl;
import app.common.Logger;
import app.log.AldLog;
import device.info.AppUtil;
import c.c.a.a.sdk.callback.SdkCallback;
import app.share.facebook.FacebookShare;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class ThirdPartyLogin {

    private CallbackManager callbackManager;

    /**
     * logout sets this to true, and nothing in this class sets it back.
     */
    public static boolean loggingOut=false;
    /**
     * Set by initGoogleSignIn. logout passes it to the Google listener and to NaverAuth, so it is
     * null if init never ran.
     */
    private Activity activity;


    private ThirdPartyLogin() {
    }

    private boolean hasGooglePlay(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        boolean hasGooglePlay;
        try {
            // Only whether the Play Store package exists matters; a missing package means there is
            // no Google Play.
            pm.getPackageInfo("com.android.vending", PackageManager.GET_SIGNATURES | PackageManager.GET_UNINSTALLED_PACKAGES);
            hasGooglePlay = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasGooglePlay = false;
        }
        if (!hasGooglePlay) {
            Logger.log("没有Google商店框架");
        }

        return hasGooglePlay;
    }

    public static final ThirdPartyLogin getInstance() {
        return ThirdPartyLoginHolder.instance;
    }

    private static class ThirdPartyLoginHolder {
        private static final ThirdPartyLogin instance = new ThirdPartyLogin();
    }

    /**
     * 检查是否有第三方谷歌 fb 登陆
     *
     * @param activity
     */
    public boolean isThirdPartyLogining(Activity activity) {

        AldLog.logDebug("checkThirdLogining ");

        // While loggingOut is true this reports no login, even if a provider still holds a
        // session.
        if (loggingOut) {
            return false;
        }

        //谷歌登陆账号
        Object signInAccount = GoogleSignIn.getLastSignedInAccount(activity);

        // Any cached Google account counts here, with no expiry check, unlike the Facebook token
        // below.
        if (signInAccount != null) {
            AldLog.logDebug("checkThirdLogining GoogleSignInAccount==null");
            return true;
        }

        //fb 登陆账号
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // A Facebook token counts only if it exists and has not expired.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            return true;
        }

        // NaverAuth treats an expired session as logged in, so an expired session also returns
        // true here.
        if (NaverAuth.getInstance().isLoggedIn()){
            return true;
        }


        return false;
    }

    /**
     * fb分享
     *
     * @param activity
     * @param link_url
     * @param sdkCallback
     */
    public void shareContent(Activity activity, String link_url, SdkCallback sdkCallback) {

        FacebookShare.shareLink(activity,
                link_url, sdkCallback);
    }


    /**
     * 获得facebook Callback
     *
     * @return
     */
    public CallbackManager getCallbackManager() {
        // Created lazily here, but initGoogleSignIn replaces it with a new manager, so a reference
        // fetched earlier can go stale.
        if (null == callbackManager) {
            callbackManager = CallbackManager.Factory.create();
        }

        return callbackManager;
    }

    /**
     * 谷歌
     */
    private GoogleSignInClient googleClient;

    public GoogleSignInClient getGoogleClient() {
        return googleClient;
    }


    public void initGoogleSignIn(Activity activity) {

        this.activity = activity;

        String google_signin_id = AppUtil.getMetaData(activity, "google-signin-client_id");

        AldLog.logDebug("谷歌id是"+google_signin_id);

        // Reset before the Play Store check, so a Facebook manager exists even on devices without
        // Google Play.
        callbackManager = CallbackManager.Factory.create();

        // Without the Play Store package, googleClient is not built and keeps its old value, which
        // is null on the first run.
        if (!hasGooglePlay(activity)) {
            return;
        }

        //谷歌登陆module
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(google_signin_id)
                .build();
        googleClient = GoogleSignIn
                .getClient(activity, gso);

    }

    public boolean isGooglePlayAvailable(Context context) {

        // 0 is ConnectionResult.SUCCESS, so any other status, such as missing, outdated or
        // disabled, counts as unavailable.
        return
                GoogleApiAvailability
                        .getInstance()
                        .isGooglePlayServicesAvailable(context)
                        ==
                        0;
    }


    /**
     * The Facebook token is cleared at once. The callback reports the Google sign-out result, or
     * true when Play services are unavailable or there is no Google client to sign out.
     */
    public void logout(final LoginCallback callback){
        // Set first, so isThirdPartyLogining reports false while the asynchronous sign-outs run.
        loggingOut=true;
        AccessToken.setCurrentAccessToken(null);

        // Play services are checked against GameSdkImpl's activity, while the listener below is
        // bound to the activity saved by initGoogleSignIn.
        if (isGooglePlayAvailable(GameSdkImpl.getInstance().activity) && googleClient != null) {
            if (googleClient!=null){
                // A listener bound to an activity is removed when that activity stops, so the
                // callback may never fire if the sign-out finishes after that.
                googleClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        AldLog.logDebug("谷歌帐号登出:"+task.isSuccessful());
                        if (callback!=null){
                            callback.onResult(task.isSuccessful());
                        }
                    }
                });
            }
        }else {
            if (callback!=null){
                callback.onResult(true);
            }
        }

        // Runs right after the Google sign-out starts, not inside its listener, so callback can
        // report before the NaverAuth token deletion ends.
        NaverAuth.getInstance().logout(activity);

    }



    public void share(final Activity activity, Object data, SdkCallback callback) {
        // A String is shared as a link and a Bitmap as an image. Any other type, or null, does
        // nothing, and the callback is never called.
        if (data instanceof String) {
            FacebookShare.shareLink(activity, (String) data, callback);
        }
        if (data instanceof Bitmap) {
            FacebookShare.shareImage(activity, (Bitmap) data, callback);
        }

    }

    public interface LoginCallback{
        void onResult(boolean success);
    };



    public void openMarketPage(Context context, SdkCallback callback) {
        try {
            final String  appPackageName = AppUtil.getPackageName(context);
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Limits the intent to the Play Store app. If that app is missing, startActivity
            // throws, and onFailure is reported instead.
            marketIntent.setPackage("com.android.vending");
            // NEW_TASK lets the start succeed when context is not an Activity.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
            callback.onSuccess();
        }catch (Exception e){
            callback.onFailure();
        }
    }

}
