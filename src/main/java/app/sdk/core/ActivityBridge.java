/*
 * Connects the game's activity to the SDK. It holds the host activity and the listeners passed to
 * init, opens the login, bind, pay-type and photo screens, creates orders and hands them to Google
 * billing, and ends sessions. State is shared through the SdkConfig and GameService singletons.
 * The flags initFinished, paymentReady and initialized decide which screen login opens, and each
 * is cleared in the branch that uses it. init must run before showPay, showExitDialog or
 * openAccountBind, because they read the activity field it stores. login retries every second
 * until GameService reports initialized.
 */
package app.sdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import account.ApiClient;
import app.billing.google.GoogleBilling;
import app.common.DialogHelper;
import app.common.Logger;
import app.common.PrefsUtil;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import app.game.sdk.core.common.crypto.StringCipher;
import app.data.model.UserData;
import app.data.model.OrderInfo;
import app.data.model.RoleInfo;
import app.log.AldLog;
import c.c.a.a.constant.LoginType;
import c.c.a.a.reward.ResponseListener;
import c.c.a.a.sdk.GameManager;
import c.c.a.a.sdk.model.SdkResult;
import app.ui.dialog.TipsDialog;
import floatingbutton.FloatingButtonManager;
import sdk.core.service.content.manager.ThirdPartyLogin;
import sdk.core.service.event.EventManager;
import sdk.core.service.event.type.EventType;
import sdk.event.impl.AppsFlyerTracker;

import com.lp.overseas.sdk.view.activity.AccountBindActivity;
import com.lp.overseas.sdk.view.activity.CameraAndPhotoSelector;
import com.lp.overseas.sdk.view.activity.LoginActivity;
import com.lp.overseas.sdk.view.activity.PayTypeDialogActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBridge{

    /**
     * Host activity stored by init. showPay, showExitDialog and openAccountBind use it, and
     * showFloatView falls back to it when given null.
     */
    public Activity activity;
    /**
     * Orientation the host activity had requested when init ran; stays -1 until then.
     */
    public int requestedOrientation = -1;

    // 初始化时传入的回调
    protected GameManager.InitListener loginListener;
    /**
     * Set by choosePhoto and read by onActivityResult when request code 143 comes back.
     */
    protected GameManager.UriCallback uploadCallback;
    /**
     * showPay replaces this only with a non-null callback, so passing null keeps the previous
     * listener for onPayResult.
     */
    protected GameManager.ResultCallback payListener;
    /**
     * Loading dialog used while login waits for GameService initialization. It is created at most
     * once per wait and is dismissed and cleared when login finally goes ahead.
     */
    private Dialog loadingDialog;
    private void setLoadingVisible(Activity activity, boolean paramBoolean) {
    }

    private void hideLoading(Activity activity) {
        setLoadingVisible(activity, false);
    }

    private void hideLoadingLater(Activity activity) {
        setLoadingVisible(activity, false);
    }

    private void showLoading(Activity activity) {
        setLoadingVisible(activity, true);
    }



    /**
     * 隐藏加载窗口
     */
    public void hideLoadingOnUi(final Activity activity) {
        // Posts the work to the UI thread, so callers on any thread can hide the loader.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                hideLoading(activity);
            }
        });
    }



    /**
     * Depending on the shared loggedIn flag, the loader is hidden (logged out) or shown (logged
     * in), always on the UI thread.
     */
    public void onResume(final Activity activity) {
        AldLog.logDebug("onResume() AldGameService.getInstance().isLogin=" + SdkConfig.getInstance().loggedIn);
        if (!SdkConfig.getInstance().loggedIn) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    hideLoadingLater(activity);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    showLoading(activity);
                }
            });
        }
    }


    /**
     * 无需处理事件,直接返回true
     */
    private void notifyLoginTrue() {
        loginListener.onLogoutResult(true);
    }

    /**
     * 无需处理事件,直接返回false
     */
    private void notifyLoginFalse() {
        loginListener.onLogoutResult(false);
    }

    /**
     *  登录成功后回调当前账号信息
     */
    private void reportLogin(Context context) {
        // With no cached session the method returns without calling back, so the game gets no
        // login result in that case.
        if ( GameService.getInstance().user == null) {
            return;
        }
        // Each field is concatenated onto "" so numeric fields become strings; a null field
        // becomes the text "null" rather than null.
        UserData data = new UserData();
        data.setSign("" + GameService.getInstance().user.sign);
        data.setTimestamp("" + GameService.getInstance().user.timestamp);
        data.setUserId("" + GameService.getInstance().user.userId);
        data.setUserName("" + GameService.getInstance().user.userName);
        data.setCpUserId("" + GameService.getInstance().user.cpUserId);
        // The session's autoLogin value is reported as the open type only when LoginType classes
        // it as third-party; every other login reports 0.
        if (LoginType.isThirdParty(GameService.getInstance().user.autoLogin)) {
            data.setOpenType(GameService.getInstance().user.autoLogin);
        } else {
            data.setOpenType(0);
        }
        SdkResult result = new SdkResult();
        result.setCode(0);
        result.setMessage("登入成功");
        // loggedIn is set before the result is delivered, so showFloatView and openAccountBind
        // already treat the user as logged in.
        SdkConfig.getInstance().loggedIn = true;


        // Delivered through GameService.initCallback, the listener stored by initSdk, not through
        // the loginListener field of this class.
        GameService.getInstance().initCallback.onPayResult( data, result);



    }


    public void onStart(Context context) {
    }

    public void onStop(Context context) {
    }

    /**
     *  显示悬浮按钮
     */
    public void showFloatView(boolean isShow, Activity paramActivity) {
        if (paramActivity == null) {
            paramActivity = activity;
        }
        if (isShow) {
            // Attaches only when isShow is true; passing false does nothing here, and the button
            // is hidden by clearSession or logoutWithCallback.
            FloatingButtonManager.getInstance().attach(paramActivity, new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {

                }
            });
            // The button becomes visible only when the user is logged in and the server config has
            // showFloatView on; otherwise it stays attached but hidden.
            if (SdkConfig.getInstance().loggedIn && GameService.getInstance().initResult != null && GameService.getInstance().initResult.showFloatView) {
                FloatingButtonManager.getInstance().show();
            }
        }
    }


    public void roleLevelUp(Activity activity, RoleInfo userData) {
        // Both role methods store the role in SdkConfig and then report it under user.userId, so
        // they need a logged-in session.
        SdkConfig.getInstance().userInfo = userData;
        ApiClient.getInstance(activity).roleLevel(GameService.getInstance().user.userId + "", userData);
    }

    public void roleCreate(Activity activity, RoleInfo userData) {
        SdkConfig.getInstance().userInfo = userData;
        ApiClient.getInstance(activity).roleCreate(GameService.getInstance().user.userId + "", userData);
    }

    /**
     * 显示退出提示框
     */
    public void showExitDialog(Activity paramActivity) {
        // Titles and button labels are looked up by resource name through the stored activity,
        // while the dialog itself is shown on paramActivity.
        TipsDialog d = DialogHelper.showPayDialog(paramActivity,
                activity.getResources().getString(ResourceUtil.getResId(activity, "string", "ald_exit_game_prompt")),
                activity.getResources().getString(ResourceUtil.getResId(activity, "string", "ald_you_sure_quit_game_now")),
                activity.getResources().getString(ResourceUtil.getResId(activity, "string", "ald_get_out_immediately")),
                activity.getResources().getString(ResourceUtil.getResId(activity, "string", "ald_for_the_time_being")));
        // Confirm reports true through onLogoutResult; close and cancel both report false, so
        // dismissing the dialog either way counts as declining.
        d.setConfirmListener(() -> notifyLoginTrue());
        d.setCloseListener(() ->notifyLoginFalse() );
        d.setCancelListener(() -> notifyLoginFalse());
    }

    /**
     * 支付
     */
    public void showPay(Activity activity, OrderInfo orderInfo, GameManager.ResultCallback resultCalln) {
        if (resultCalln != null) {
            payListener = resultCalln;
        }
        Logger.log("test---showPayView");
        // With cut pay on, the player picks the pay method on the pay-type screen.
        if (GameService.getInstance().initResult.cutPay) {
            // Uses the stored activity, not the parameter, and passes the order as the "OrderInfo"
            // extra; the pay-type screen then takes over and no order is created here.
            this.activity.startActivity(new Intent(this.activity, PayTypeDialogActivity.class).putExtra("OrderInfo", orderInfo));
            return;
        }
        createOrder(this.activity, orderInfo, this.activity);
    }



    /**
     * 创建订单
     */
    private void createOrder(final Activity paramActivity, final OrderInfo orderInfo, final Activity paramActivity2) {
        // The loading dialog is dismissed as the first step of the reply handler, whatever the
        // reply contains.
        final Dialog localDialog = DialogHelper.showLoadingDialog(paramActivity,
                paramActivity2.getResources().getString(ResourceUtil.getResId(paramActivity2, "string", "ald_request")), false);
        ApiClient.getInstance(paramActivity).makeOrder("" + GameService.getInstance().user.userId, orderInfo,"goole", new ResponseListener() {
            public void onResponse(String reply) {
                localDialog.dismiss();
                // An empty reply is treated as a network failure and only shows a toast.
                if (reply.equals("")) {
                    ToastUtil.showToast(paramActivity, paramActivity.getResources().getString(ResourceUtil.getResId(paramActivity, "string", "ald_network_error_try")));
                    return;
                }
                AldLog.logDebug("下单返回：" + reply);
                try {
                    JSONObject jsonObject = new JSONObject(reply);
                    int code = jsonObject.optInt("code");
                    // A reply with code 1 is a refusal: its msg is shown and billing never starts.
                    // Any other code falls through to decryption.
                    if (code == 1) {
                        ToastUtil.showToast(paramActivity, jsonObject.optString("msg"));
                        return;
                    }
                    // The event is tracked with the raw reply before it is decrypted.
                    EventManager.getInstance().track(paramActivity, EventType.SDK_CREATE_ORDER, jsonObject);
                    // The decrypted payload supplies order_id, amount_pay and channel_product_id,
                    // and any missing key becomes an empty string via optString.
                    JSONObject json = new JSONObject(ApiClient.getInstance(paramActivity).decryptResult(reply));
                    String orderId = json.optString("order_id");
                    String amountpays = json.optString("amount_pay");
                    String channel_product_id = json.optString("channel_product_id");
                    // The amount is stored under the product id as key, so a later order for the
                    // same product overwrites it.
                    PrefsUtil.saveString(SdkContext.getContext(), channel_product_id, amountpays);
                    // The purchase flow is started on the paying activity's UI thread.
                    paramActivity.runOnUiThread(() -> GoogleBilling.getInstance().startPurchase(orderId, amountpays, channel_product_id));
                } catch (JSONException e) {
                    // A malformed reply is only printed: no toast appears and no purchase starts.
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     *  打开登录主页之前需要先切换账号
     */
    public void openLoginView(Activity activity) {
        // clearSession nulls the user and schedules the exit callback 500 ms later.
        // GameService.init then finds no user and reloads the first stored session before the
        // account login view opens.
        clearSession(activity);
        GameService.getInstance().init(activity);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("type",  LoginActivity.LoginViewType.ACCOUNT_LOGIN_VIEW.toString());
        activity.startActivity(intent);

    }

    public void roleLogin(Activity activity, RoleInfo roleInfo) {
        SdkConfig.getInstance().userInfo = roleInfo;
        ApiClient.getInstance(activity).roleLoginDelayed(GameService.getInstance().user.userId + "", roleInfo);
    }

    public void onPayResult(boolean successful) {
        // 支付回调
        if (payListener != null) {
            // Forwards to the last listener set by showPay; with none set, the result is dropped.
            payListener.onResult(successful);
        }
    }

    protected void openAccountBind() {
        // Needs both the loggedIn flag and a cached session; either one missing shows a toast
        // instead of the bind screen.
        if (!SdkConfig.getInstance().loggedIn || GameService.getInstance().user == null) {
            ToastUtil.showToast(activity, "未登入");
        } else {
            activity.startActivity(new Intent(activity, AccountBindActivity.class));
        }

    }

    /**
     * 初始化
     */
    public void init(Activity activity, GameManager.InitListener listener) {
        // Stores the context, activity, listener and current orientation, which later calls depend
        // on.
        SdkContext.setContext(activity);
        this.activity = activity;
        this.loginListener = listener;
        requestedOrientation = activity.getRequestedOrientation();

        StringCipher cipher = new StringCipher();
        // The base URL is decrypted from a constant and written to GameService's static field,
        // which every instance shares.
        GameService.getInstance().baseUrl = cipher.decrypt(c.c.a.a.constant.SdkConfig.payloadE);
        Logger.log("当前链接地址：" + GameService.getInstance().baseUrl);

    }



    /**
     * 待提交任务
     */
    public void login(final Activity context) {

        Logger.log("test---FLAVOR_channel:google");
        // The branches are checked in order and each clears its own flag. initFinished reports the
        // login directly, paymentReady opens the account login view, and initialized (set by
        // clearSession) reloads the session and opens the main login view.
        if (SdkConfig.getInstance().initFinished) {
            reportLogin(activity);
            FloatingButtonManager.getInstance().show();
            SdkConfig.getInstance().initFinished =false;
            return;
        }

        if (SdkConfig.getInstance().paymentReady) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("type",  LoginActivity.LoginViewType.ACCOUNT_LOGIN_VIEW.toString());
            context.startActivity(intent);
            SdkConfig.getInstance().paymentReady = false;
            return;
        }

        if (SdkConfig.getInstance().initialized) {
            GameService.getInstance().init(context);
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("type",  LoginActivity.LoginViewType.MAIN_LOGIN_VIEW.toString());
            context.startActivity(intent);
            SdkConfig.getInstance().initialized = false;
            return;
        }

        // Until GameService is initialized, the call re-posts itself every 1000 ms. The first
        // retry creates the loading dialog, and later retries reuse it.
        if (!GameService.getInstance().initialized) {
            context.getWindow().getDecorView().postDelayed(new Runnable() {
                public void run() {
                    if(loadingDialog == null)
                    {
                        loadingDialog = new DialogHelper().showLoadingDialog(context, "", false);
                        loadingDialog.show();
                    }

                    login(context);
                }
            }, 1000);
            return;
        }
        // Marks the session logged out before the login screen opens.
        SdkConfig.getInstance().loggedIn = false;
        if(loadingDialog!=null  && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Tracks the login popup and then opens LoginActivity with no type extra, unlike the
        // earlier branches.
        EventManager.getInstance().track(SdkContext.getContext(), EventType.SDK_POPUP_LOGIN, null);
        context.startActivity(new Intent(context, LoginActivity.class));

    }

    public void clearSession(final Activity activity) {
        SdkConfig.getInstance().loggedIn = false;
        GameService.getInstance().user = null;
        // Setting initialized makes the next login open the main login view.
        SdkConfig.getInstance().initialized = true;
        // After 500 ms the button and loader are hidden, third-party logout is started with no
        // callback, and onSdkExit fires right away without waiting for that logout to finish.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            public void run() {
                FloatingButtonManager.getInstance().hide();
                setLoadingVisible(activity, false);
                // 注销三方登录信息
                ThirdPartyLogin.getInstance().logout(null);
                GameService.getInstance().initCallback.onSdkExit();
            }
        }, 500);
    }

    /**
     * 注销登录
     */
    public void logoutWithCallback(final Activity activity, final ThirdPartyLogin.LoginCallback callback) {
        // Same reset as clearSession, but here onSdkExit and the optional callback run only after
        // third-party logout reports its result.
        SdkConfig.getInstance().loggedIn = false;
        GameService.getInstance().user = null;
        SdkConfig.getInstance().initialized = true;

        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            public void run() {
                FloatingButtonManager.getInstance().hide();
                setLoadingVisible(activity, false);
                // 注销三方登录信息
                ThirdPartyLogin.getInstance().logout(new ThirdPartyLogin.LoginCallback() {
                    @Override
                    public void onResult(boolean success) {
                        AldLog.logDebug("登出:" + success);
                        if(callback != null) {
                            callback.onResult(success);
                        }
                        GameService.getInstance().initCallback.onSdkExit();
                    }
                });
            }
        }, 500);

    }

    /**
     * 选择图片：打开相册/相机选择页，结果经 onActivityResult（143）交给 callback
     */
    public void choosePhoto(Activity activity, GameManager.UriCallback callback) {
        uploadCallback = callback;
        // Request code 143 ties the selector's result to onActivityResult, which passes the
        // returned Uri to uploadCallback.
        activity.startActivityForResult(new Intent(activity, CameraAndPhotoSelector.class), 143);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 143 with an ALD_Uri extra is forwarded to the callback that
        // choosePhoto set.
        if (requestCode == 143 && data != null && data.getExtras() != null && data.getExtras().getParcelable("ALD_Uri") != null) {
            Uri uri = data.getExtras().getParcelable("ALD_Uri");
            uploadCallback.onUri(uri);
        }
    }


    public void onAttachedToWindow() {
    }

    public void onDestroy(Context paramContext) {
        // 清理当前缓存
        SdkConfig.getInstance().loggedIn = false;
        GameService.getInstance().user = null;
        FloatingButtonManager.getInstance().release();
        // The counter stored under "ald_sdk_first_open" goes up by one on each onDestroy.
        int sdkFirstOpen = PrefsUtil.getInt(SdkContext.getContext(), "ald_sdk_first_open");
        PrefsUtil.saveInt(SdkContext.getContext(), "ald_sdk_first_open", sdkFirstOpen + 1);
    }

    /**
     * Releases only the floating button; the session and login flag stay as they are.
     */
    public void release() {
        // 释放悬浮按钮
        FloatingButtonManager.getInstance().release();
    }
}
