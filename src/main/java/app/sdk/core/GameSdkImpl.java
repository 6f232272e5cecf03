/*
 * Acts as the singleton entry point a game calls into: it extends ActivityBridge, forwards
 * lifecycle, login, role and payment calls to it, and adds service setup, event tracking and
 * checks around them. initApplication takes the Application and sets up shared context and
 * analytics, while init takes an Activity and connects billing, sign-in, review and the game
 * service. Role and payment calls reach the base class only when the uid in RoleInfo or OrderInfo
 * matches the logged-in user id held by GameService; a mismatch shows a toast and clears the
 * session. Sharing and review helpers read URLs and the appraise flag from GameService's
 * initResult.
 */
package app.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import c.c.a.a.reward.ValueListener;
import c.c.a.a.sdk.GameManager;
import c.c.a.a.sdk.callback.SdkCallback;
import sdk.core.service.content.manager.ThirdPartyLogin;
import app.billing.google.GoogleBilling;
import app.common.Logger;
import app.common.PrefsUtil;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import device.info.AppInitHelper;
import app.log.AldLog;
import app.activation.ActivationManager;
import sdk.core.service.event.EventManager;
import sdk.core.service.event.type.EventType;
import account.ApiClient;
import app.review.google.ReviewManager;
import app.data.model.OrderInfo;
import app.data.model.RoleInfo;
import app.billing.google.OneStoreLifecycle;
import app.executor.TaskExecutor;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lp.overseas.sdk.view.activity.AldReview;

public class GameSdkImpl extends ActivityBridge {

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Holder idiom: INSTANCE is built on the first call to getInstance, and JVM class
     * initialization makes that happen once even across threads.
     */
    private static class SingletonHolder {
        private static final GameSdkImpl INSTANCE = new GameSdkImpl();
    }

    public static GameSdkImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * SdkContext is set before anything else, so code that reads it afterwards sees the
     * Application; config and info collection go to TaskExecutor as a Runnable, while the Facebook
     * setup and the APPLICATION_INIT event run directly in this call.
     */
    public void initApplication(final Application application) {
        SdkContext.setContext(application);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppInitHelper.initConfig(application);
                AppInitHelper.collectInfo(application);
            }
        });
        FacebookSdk.sdkInitialize(application);
        AppEventsLogger.activateApp(application);
        EventManager.getInstance().track(application, EventType.APPLICATION_INIT, null);
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        // Here onDestroy also shuts down the billing and OneStore lifecycles after the base
        // call, so they must be brought back through init or onResume before a purchase.
        GoogleBilling.getInstance().disconnect();
        OneStoreLifecycle.notifyDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the base init first, then tracks SDK_INITIALIZATION_START, sets up each service in the
     * order written, and tracks SDK_INIT only after all of those calls have returned.
     */
    @Override
    public void init(Activity activity, final GameManager.InitListener initListener) {
        super.init(activity, initListener);
        EventManager.getInstance().track(activity, EventType.SDK_INITIALIZATION_START, null);
        // Crash collection is turned off only when debugMode is true; with it false, the
        // Crashlytics setting is left as it was.
        if (SdkConfig.getInstance().debugMode){
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        }
        // The returned client is not kept; only the call itself matters here.
        ApiClient.getInstance(activity);
        ReviewManager.getInstance().init(activity);
        GoogleBilling.getInstance().startConnection();
        ThirdPartyLogin.getInstance().initGoogleSignIn(activity);
        GameService.getInstance().initSdk(activity, initListener);
        ActivationManager.getInstance(activity).ensureActivated();
        EventManager.getInstance().track(activity, EventType.SDK_INIT, null);
    }

    @Override
    public void onStart(Context context) {
        super.onStart(context);
    }

    /**
     * Purchases are refreshed and OneStore notified before the base onResume, the opposite order
     * to onDestroy, where the base call comes first.
     */
    @Override
    public void onResume(Activity activity) {
        GoogleBilling.getInstance().refreshPurchases();
        OneStoreLifecycle.notifyResume();
        super.onResume(activity);
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);
    }

    @Override
    public void login(Activity activity) {
        super.login(activity);
    }


    @Override
    public void showFloatView(boolean isShow,Activity activity) {
        super.showFloatView(isShow,activity);
    }

    /**
     * Forwards only when the role uid string equals the user's numeric userId as text, e.g. uid
     * "1024" with userId 1024. A different or null uid shows the login-failed toast and clears the
     * session. With a null roleInfo or no user, nothing happens, not even a toast.
     */
    @Override
    public void roleLevelUp(Activity activity, RoleInfo roleInfo) {
        Logger.log("****角色升級统计**");
        if (roleInfo != null && GameService.getInstance().user !=null) {
            if (roleInfo.getUid() != null && roleInfo.getUid().equals(String.valueOf(GameService.getInstance().user.userId))) {
                Logger.log(roleInfo.toString());
                EventManager.getInstance().track(activity, EventType.GAME_UPDATE_LEVEL, null);
                super.roleLevelUp(activity, roleInfo);
            } else {
                ToastUtil.show(activity, activity.getResources().getString(ResourceUtil.getId(activity, "string", "ald_account_login_failed")));
                clearSession(activity);
            }
        }
    }

    @Override
    public void roleCreate(Activity activity, RoleInfo roleInfo) {
        Logger.log("****角色创建统计**");
        // Uses the same uid check as roleLevelUp, but tracks a role creation event before
        // forwarding.
        if (roleInfo != null && GameService.getInstance().user !=null){
            if (roleInfo.getUid() != null && roleInfo.getUid().equals(String.valueOf(GameService.getInstance().user.userId))){
                Logger.log(roleInfo.toString());
                EventManager.getInstance().track(activity, EventType.GAME_CREATE_ROLE, null);
                super.roleCreate(activity, roleInfo);
            }else {
                ToastUtil.show(activity,activity.getResources().getString(ResourceUtil.getId(activity,"string","ald_account_login_failed")));
                clearSession(activity);
            }
        }
    }

    @Override
    public void openAccountBind() {
        super.openAccountBind();
    }


    @Override
    public void showExitDialog(Activity activity) {
        super.showExitDialog(activity);
    }

    @Override
    public void openLoginView(Activity activity) {
        super.openLoginView(activity);
    }




    /**
     * Loads shareImage from initResult through ApiClient and shares whatever comes back. A null
     * response only shows an error toast, and the callback is never called. It uses the inherited
     * activity field, not a parameter.
     */
    private void fetchImageInfo(final SdkCallback callback) {
        ApiClient.getInstance(activity).loadImage(GameService.getInstance().initResult.shareImage, new ValueListener() {
            @Override
            public void onResult(Object response) {
                if (response == null) {
                    String serviceInfo = activity.getResources().getString(ResourceUtil.getId(activity, "string", "ald_image_info_error"));
                    ToastUtil.show(activity, serviceInfo);
                    return;
                }
                ThirdPartyLogin.getInstance().share(activity, response, callback);
            }
        });
    }

    /**
     * An empty or null shareUrl shows a "log in again" message and returns without calling the
     * callback. The message text is read through the inherited activity, while the toast goes to
     * the passed one.
     */
    public void openNoticeContent(final Activity activity, final SdkCallback callback) {
        if (TextUtils.isEmpty(GameService.getInstance().initResult.shareUrl)) {
            String serviceInfo = this.activity.getResources().getString(ResourceUtil.getId(this.activity, "string", "ald_content_null_again_login"));
            ToastUtil.show(activity, serviceInfo);
            return;
        }
        ThirdPartyLogin.getInstance().share(activity, GameService.getInstance().initResult.shareUrl, callback);
    }

    /**
     * The empty check runs on the calling thread. The load itself is queued on TaskExecutor, so
     * any callback comes later.
     */
    public void showImageInfo(final Activity activity, final SdkCallback callback) {
        if (TextUtils.isEmpty(GameService.getInstance().initResult.shareImage)) {
            String serviceInfo = this.activity.getResources().getString(ResourceUtil.getId(this.activity, "string", "ald_content_null_again_login"));
            ToastUtil.show(activity, serviceInfo);
            return;
        }
        TaskExecutor.getInstance().execute(() -> {
            fetchImageInfo(callback);
        });
    }

    /**
     * Same check as openNoticeContent, but on fansUrl, which goes to shareContent instead of
     * share.
     */
    public void openLoginContent(final Activity activity, final SdkCallback callback) {
        if (TextUtils.isEmpty(GameService.getInstance().initResult.fansUrl)) {
            String serviceInfo = this.activity.getResources().getString(ResourceUtil.getId(this.activity, "string", "ald_content_null_again_login"));
            ToastUtil.show(activity, serviceInfo);
            return;
        }
        ThirdPartyLogin.getInstance().shareContent(activity, GameService.getInstance().initResult.fansUrl, callback);
    }

    /**
     * A showAppraise of 0 starts ReviewManager's flow directly. A null initResult or any other
     * value falls through to the AldReview screen, limited by three stored prefs.
     */
    public void launchReviewFlow(Activity activity) {
        if (null != GameService.getInstance().initResult && GameService.getInstance().initResult.showAppraise == 0) {
            ReviewManager.getInstance().launchReviewFlow(activity);
        } else {
            boolean isAppSubmitted = PrefsUtil.getBoolean(this.activity, "ald_review_submit");
            int lastVerCode = PrefsUtil.getInt(this.activity, "ald_review_version");
            try {
                int currentHourCode = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionCode;
                // Counts whole days by integer division, e.g. 10 days and 5 hours since the stored
                // time gives 10.
                long daysPast = (System.currentTimeMillis() - PrefsUtil.getLong(this.activity, "ald_review_TimeKey")) / (1000 * 60 * 60 * 24);
                AldLog.logDebugWithTag("launchReviewFlow", "isReview=" + isAppSubmitted + " LastVersion=" + lastVerCode + " versionCode=" + currentHourCode + " daysDifference=" + daysPast);
                // Show the review page for a new, unreviewed version or once 7 days have passed
                if ((!isAppSubmitted && lastVerCode != currentHourCode) || daysPast >= 7) {
                    // Storing the time and versionCode before the screen starts makes the next
                    // call skip it: the version now matches and daysPast is 0, so it shows again
                    // only after 7 days or a new versionCode.
                    long timeStamp = System.currentTimeMillis();
                    PrefsUtil.putLong(this.activity, "ald_review_TimeKey", timeStamp);
                    PrefsUtil.putInt(this.activity, "ald_review_version", currentHourCode);
                    Intent intent = new Intent(this.activity, AldReview.class);
                    this.activity.startActivity(intent);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Same uid check as roleLevelUp, but the GAME_LOGIN_ROLE event carries
     * roleInfo.getEventParams() instead of null.
     */
    @Override
    public void roleLogin(Activity activity, RoleInfo roleInfo) {
        Logger.log("****角色登录统计**");
        if (roleInfo != null && GameService.getInstance().user != null){
            if (roleInfo.getUid() != null && roleInfo.getUid().equals(String.valueOf(GameService.getInstance().user.userId))) {
                Logger.log(roleInfo.toString());
                EventManager.getInstance().track(activity, EventType.GAME_LOGIN_ROLE, roleInfo.getEventParams());
                super.roleLogin(activity, roleInfo);
            } else {
                ToastUtil.show(activity, activity.getResources().getString(ResourceUtil.getId(activity, "string", "ald_account_login_failed")));
                clearSession(activity);
            }
        }
    }

    /**
     * Unlike the other role calls, it has no uid check and no base call; it only tracks
     * GAME_LOGOUT_ROLE.
     */
    public void onRoleLogout(Activity activity, RoleInfo roleInfo) {
        Logger.log("****角色登出统计**");
        EventManager.getInstance().track(activity, EventType.GAME_LOGOUT_ROLE, null);
    }


    /**
     * Needs a non-null order uid, an initResult, a user with a non-zero userId, and
     * SdkConfig.loggedIn. If any of these fails, it only logs, and the listener is not called. A
     * uid mismatch shows a payment-failed toast, logs and clears the session; only a match reaches
     * the base showPay.
     */
    @Override
    public void showPay(Activity activity, OrderInfo orderInfo, GameManager.ResultCallback listener) {
        if (orderInfo.getUid() != null && null != GameService.getInstance().initResult && GameService.getInstance().user !=null && GameService.getInstance().user.userId != 0 && SdkConfig.getInstance().loggedIn) {
            if(!orderInfo.getUid().equals(String.valueOf(GameService.getInstance().user.userId))){
                ToastUtil.show(this.activity,this.activity.getResources().getString(ResourceUtil.getId(this.activity,"string","ald_google_error_pay_fail")));
                AldLog.logDebug("AldGameSdkImpl showChargeView()  uid不匹配");
                clearSession(this.activity);
                return;
            }
            super.showPay(activity,orderInfo,listener);
        } else {
            AldLog.logDebug("AldGameSdkImpl showChargeView() 初始化失败、未登录、下单uid为空");
            return;
        }
    }

    @Override
    public void clearSession(Activity activity) {
        super.clearSession(activity);
    }


    /**
     * With callNow false, the pref key is the event name itself, set to true after the first send,
     * so later calls with that name send nothing while the flag stays set. With callNow true, the
     * event is always sent and the flag is neither read nor written. So a call with true and then
     * one with false sends twice.
     */
    public void reportEvent(Context context, String eventName, String eventData, boolean callNow) {
        if(!callNow){
            if (!PrefsUtil.getBoolean(context,eventName)){
                EventManager.getInstance().trackCustom(context, eventName, eventData);
                PrefsUtil.putBoolean(context,eventName,true);
            }
        } else {
            EventManager.getInstance().trackCustom(context, eventName, eventData);
        }
    }

    /**
     * The callback is handed straight to openMarketPage.
     */
    public void openCustomerService(Activity activity, SdkCallback callback) {
        ThirdPartyLogin.getInstance().openMarketPage(activity, callback);
    }

}
