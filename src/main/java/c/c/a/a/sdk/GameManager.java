/*
 * Gives the game one process-wide facade over the SDK: each public method writes a debug log line
 * and forwards its arguments unchanged to the GameSdkImpl in the sdk field. The static holder
 * class builds the facade once, and getInstance fills sdk on the first call that finds it null, so
 * all use goes through getInstance. Since the other methods log through AldLog, which reads
 * SdkContext on first use, onApplicationCreate belongs before them.
 */
package c.c.a.a.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.sdk.core.GameSdkImpl;
import app.sdk.core.SdkContext;
import app.log.AldLog;
import app.data.model.OrderInfo;
import app.data.model.RoleInfo;
import app.data.model.UserData;
import c.c.a.a.sdk.model.SdkResult;

public class GameManager {
    /**
     * Filled by getInstance rather than the constructor; every forwarding method dereferences it.
     */
    private GameSdkImpl sdk;

    /**
     * 初始化事件
     */
    public interface InitListener {
        /**
         * Passed unchanged to sdk.init by init2; nothing in this class calls these methods itself.
         */
        void onLoginResult(boolean isSuccess);

        void onLogoutResult(boolean isSuccess);

        void onPayResult(UserData userData, SdkResult result);

        void onSdkExit();
    }

    public interface UriCallback {
        /**
         * Passed to sdk.choosePhoto by choosePhoto2; no code here invokes it.
         */
        void onUri(Uri uri);
    }

    public interface ResultCallback {
        /**
         * Passed to sdk.showPay by pay2; DefaultSdkListener implements it as a no-op.
         */
        void onResult(boolean isSuccess);
    }

    /**
     * 单例模式中获取唯一的GameManger实例
     */
    public final static GameManager getInstance() {
        // The holder class creates the instance once, on first access, through JVM class
        // initialisation; sdk is set here on the first call, and later calls skip this because the
        // field is already non-null.
        if (SingletonHolder.instance.sdk == null) {
            SingletonHolder.instance.sdk = GameSdkImpl.getInstance();
        }
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final GameManager instance = new GameManager();
    }

    private GameManager() {

    }

    public void onApplicationCreate(Application application) {
        // The context is set first: AldLog reads it when it is first used.
        SdkContext.setContext(application);
        AldLog.logDebug("AldGameManger applicationOnCreate() ");
        this.sdk.initApplication(application);
    }

    public void bindAccount2() {
        AldLog.logDebug("AldGameManger bindAccount() ");
        this.sdk.openAccountBind();
    }

    public void exit2(Activity activity) {
        AldLog.logDebug("AldGameManger exit() ");
        // exit2 does not finish the activity itself; it only asks the SDK to show its exit dialog.
        this.sdk.showExitDialog(activity);
    }

    /**
     * 初始化sdk参数
     */
    @SuppressLint({"WrongConstant"}) 
    public void init2(Activity iActivity,  final InitListener initListener) {
        AldLog.logDebug("AldGameManger init() ");
        // The listener is not stored in this class; it goes straight to sdk.init.
        this.sdk.init(iActivity, initListener);
    }

    /**
     * 选择图片，结果回调到 callback
     */
    public void choosePhoto2(Activity activity, UriCallback callback) {
        AldLog.logDebug("AldGameManger choosePhoto() ");
        this.sdk.choosePhoto(activity, callback);
    }

    public void launchReviewFlow2(Activity activity) {
        AldLog.logDebug("AldGameManger launchReviewFlow() ");
        this.sdk.launchReviewFlow(activity);
    }

    public void login2(Activity iActivity) {
        AldLog.logDebug("AldGameManger login() ");
        this.sdk.login(iActivity);
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        AldLog.logDebug("AldGameManger onActivityResult() ");
        this.sdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onAttachedToWindow2() {
        AldLog.logDebug("AldGameManger onAttachedToWindow() ");
        this.sdk.onAttachedToWindow();
    }

    public void onDestroy2(Context iActivity) {
        AldLog.logDebug("AldGameManger onDestroy() ");
        this.sdk.onDestroy(iActivity);
    }

    public void onDetachedFromWindow2() {
        AldLog.logDebug("AldGameManger onDetachedFromWindow() ");
        // Window detachment maps to sdk.release() rather than to a detach-named method.
        this.sdk.release();
    }

    public void onPause2(Activity iActivity) {
        AldLog.logDebug("AldGameManger onPause() ");
        // Pausing only hides the SDK's loading UI on this activity; no pause hook is forwarded.
        this.sdk.hideLoadingOnUi(iActivity);

    }

    public void onRequestPermissionsResult2(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike the other methods, this forwards before logging, so the log line appears only
        // after the SDK has handled the result.
        this.sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AldLog.logDebug("AldGameManger onRequestPermissionsResult() ");
    }

    public void onResume3(Activity iActivity) {
        AldLog.logDebug("AldGameManger onResume() ");
        this.sdk.onResume(iActivity);
    }

    public void onStart2(Context iActivity) {
        AldLog.logDebug("AldGameManger onStart() ");
         this.sdk.onStart(iActivity);
    }

    public void onStop2(Context iActivity) {
        AldLog.logDebug("AldGameManger onStop() ");
         this.sdk.onStop(iActivity);
    }

    public void onWindowFocusChanged2(boolean hasFocus,Activity iActivity) {
        AldLog.logDebug("AldGameManger onWindowFocusChanged() "+hasFocus);
        // hasFocus, true or false, goes straight to showFloatView together with the activity.
        this.sdk.showFloatView(hasFocus,iActivity);
    }

    /**
     * 发起支付事件
     */
    public void pay2(final Activity iActivity,  final OrderInfo roleInfo, ResultCallback callback) {
        // roleInfo.toString() runs while the log text is built, so a null order throws
        // NullPointerException here and never reaches showPay.
        AldLog.logDebug("AldGameManger pay() " + roleInfo.toString());
        this.sdk.showPay(iActivity, roleInfo, callback);
    }

    /**
     * 重新登录
     */
    public void reLogin2(Activity iActivity) {
        AldLog.logDebug("AldGameManger reLogin() ");
        // reLogin2 opens the login view directly instead of taking login2's sdk.login path.
        this.sdk.openLoginView(iActivity);
    }

    /**
     * 角色创建
     */
    public void roleCreate2(Activity iActivity,  RoleInfo roleInfo) {
        AldLog.logDebug("AldGameManger roleCreate() ");
         this.sdk.roleCreate(iActivity, roleInfo);
    }

    /**
     * 角色等级提升
     */
    public void roleLevelUp2(Activity iActivity,  RoleInfo roleInfo) {
        AldLog.logDebug("AldGameManger roleLevelUp() ");
         this.sdk.roleLevelUp(iActivity, roleInfo);
    }

    /**
     * 角色登入
     */
    public void roleLogin2(Activity iActivity, RoleInfo roleInfo) {
        AldLog.logDebug("AldGameManger roleLogin() ");
         this.sdk.roleLogin(iActivity, roleInfo);
    }

    /**
     * 角色登出
     */
    public void roleLogout2(Activity iActivity,  RoleInfo roleInfo) {
        AldLog.logDebug("AldGameManger roleLogout() ");
         this.sdk.onRoleLogout(iActivity, roleInfo);
    }

    /**
     * 跟踪事件
     */
    public void trackEvent2(Context context, String eventName, String eventData, boolean repeatReport) {
        AldLog.logDebug("AldGameManger trackEvent() isRepeatReport:" + repeatReport);
         // repeatReport is logged and passed through unchanged; whether a repeated event is sent
         // again is decided inside reportEvent.
         this.sdk.reportEvent(context, eventName, eventData, repeatReport);
    }
}
