/*
 * Keeps the SDK's process-wide state in a lazily created singleton: the current session, the init
 * flag, the server config and the listener the game passed to initSdk. initSdk waits for the
 * network, then requests the config and retries every second until a reply with code 0 parses. On
 * success it sets initialized, queries orders, fills InitResult and reports through the listener.
 * init restores a cached session, either from SessionStore or from the older LoginCache account.
 * ActivityBridge reads these fields to choose its login path.
 */
package app.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import account.ApiClient;
import app.common.LoginCache;
import app.common.Logger;
import app.common.ToastUtil;
import app.log.AldLog;
import app.login.model.InitResult;
import app.login.model.LoginAccount;
import app.login.model.LoginState;
import app.login.model.Session;
import c.c.a.a.database.SessionStore;
import c.c.a.a.reward.ResponseListener;
import c.c.a.a.sdk.GameManager;
import orderstore.OrderManager;
import sdk.core.service.event.EventManager;
import sdk.core.service.event.type.EventType;

import org.json.JSONException;
import org.json.JSONObject;

public class GameService {
    /**
     * Null until init restores a session or a login sets one; ActivityBridge resets it to null on
     * logout and destroy.
     */
    public Session user = null;
    /**
     * Set only after a config reply parses; ActivityBridge.login keeps polling until it turns
     * true.
     */
    public boolean initialized =false;
    public LoginState loginState;
    private MainHandler handler;
    /**
     * Stored only once the network is available; ActivityBridge calls it for login results and SDK
     * exit.
     */
    public GameManager.InitListener initCallback;
    /**
     * Created on the first successful init and then reused, so fields missing from a later reply
     * keep their earlier values.
     */
    public InitResult initResult;
    /**
     * Static, so the value written through getInstance() is shared process-wide.
     */
    public static String baseUrl;

      public void init(Context context) {
        SessionStore dbUtil = SessionStore.getInstance(context);
        // Loads from storage only when no session is held; an existing session is kept.
        if (user == null)
        {
            Session[] users = dbUtil.loadSessions();
            if(users != null && users.length > 0) {
                // When several sessions are stored, the first one returned by loadSessions is
                // used.
                user = users[0];
            }
            else {
                // 调整原始缓存数据到新的账号缓存至
                LoginAccount account = LoginCache.loadAccount(context);
                if (account != null)
                {
                    user = new Session();
                    user.userName = account.getUserName();
                    user.password = account.getUserPassword();
                }

                // Saved whether or not a legacy account was found.
                dbUtil.saveSession(user);
            }
        }else{
            Logger.log("init no user");
        }
    }


    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, and the JVM guarantees
         * this happens only once.
         */
        private static final GameService INSTANCE = new GameService();
    }

    public static GameService getInstance() {
       return InstanceHolder.INSTANCE;
   }

    private GameService() {
    }

    /**
     * 尝试继续初始化
     */
    private void retryInit(Activity activity, final GameManager.InitListener callback) {
        initSdk(activity, callback);
    }

    /**
     * 初始化SDK
     */
    public void initSdk(final Activity activity, final GameManager.InitListener callback) {
        // The handler is bound to the main looper and created once, so every retry runs on the
        // main thread.
        if (handler == null)
        {
            handler = new MainHandler(Looper.getMainLooper());
        }

        // Without a network the call retries after 1 s and returns before storing the callback.
        if (!ApiClient.getInstance(activity).isNetworkAvailable(activity))
        {
            handler.postDelayed(( () -> retryInit(activity,callback) ),1000);
            return;
        }
        initCallback =callback;
        ApiClient.getInstance(activity).initSdk(activity, new ResponseListener() {

            @Override
            public void onResponse(final String s) {

                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    final int code = jsonObject.optInt("code");
                    // Any non-null msg other than "success" is shown as a toast, even when code is
                    // 0.
                    if (!jsonObject.isNull("msg") && !jsonObject.optString("msg").equals("success")) {
                        activity.runOnUiThread(() -> ToastUtil.showToast(activity, jsonObject.optString("msg")));
                    }
                    // A non-zero code retries after 1 s with no limit.
                    if( code != 0 ) {
                        handler.postDelayed(() -> {
                            initSdk(activity, callback);
                        }, 1000);
                        return;
                    }

                    JSONObject json = new JSONObject(ApiClient.getInstance(activity).decryptResult(s));
                    // Set after parsing the payload, so a parse failure leaves initialized false
                    // and queries no orders while the retry runs.
                    initialized = true;
                    OrderManager.queryOrders(activity);
                    if (initResult == null) {
                        initResult = new InitResult();
                    }

                    JSONObject share = json.optJSONObject("share");
                    if (share != null) {
                        initResult.shareUrl = share.optString("share_url");
                        initResult.shareTitle = share.optString("share_title");
                        initResult.shareImage = share.optString("share_image");
                        initResult.invitation = share.optString("invitation");
                        initResult.fansUrl = share.optString("fans_url");
                    }



                    JSONObject cfg = json.optJSONObject("cfg");
                    if (cfg != null) {
                        // Update info is kept only when update_level, update_way and update_msg
                        // are all present and the level is not 0; update_url is read only when
                        // update_way is 1.
                        if (!cfg.isNull("update_level") && !cfg.isNull("update_way") && !cfg.isNull("update_msg") && cfg.optInt("update_level") != 0) {
                            initResult.updateLevel = cfg.optInt("update_level");
                            initResult.updateWay = cfg.optInt("update_way");
                            if (initResult.updateWay == 1) {
                                initResult.updateUrl = cfg.optString("update_url");
                            }
                            initResult.updateMsg = cfg.optString("update_msg");
                        }
                        if (!cfg.isNull("show_appraise")) {
                            initResult.showAppraise = cfg.optInt("show_appraise");
                        }
                        // These flags are true only for the value 1; a missing key reads as 0
                        // through optInt, giving false.
                        initResult.floatPayStatus = cfg.optInt("float_pay_status") == 1;
                        initResult.showFloatView = cfg.optInt("show_float_view") == 1;
                        initResult.logDebug = cfg.optInt("log_debug") == 1;

                        initResult.sandBoxMode = cfg.optInt("sand_box_mode") == 1;//是否是沙盒模式
                        initResult.cutPay=cfg.optInt("cut_pay")==1;//是否使用切量充值

                        initResult.reportType = cfg.optString("report_type");
                        // Pay types are kept only when cut pay is on. Each present key sets its
                        // flag, and nothing here resets a flag to false.
                        if (!cfg.isNull("pay_types") && cfg.optJSONObject("pay_types") != null && initResult.cutPay) {
                            initResult.payTypes = cfg.optJSONObject("pay_types");
                            if (!initResult.payTypes.isNull("my_card")) {
                                initResult.myCard = true;
                            }
                            if (!initResult.payTypes.isNull("chinag_on")) {
                                initResult.chinagOn = true;
                            }
                            if (!initResult.payTypes.isNull("razer")) {
                                initResult.razer = true;
                            }
                            if (!initResult.payTypes.isNull("chinag_ewm")) {
                                initResult.chinagEwm = true;
                            }
                            if (!initResult.payTypes.isNull("go_game")) {
                                initResult.goGame = true;
                            }
                        }
                    }
                    if (!json.isNull("switch_cipher")) {
                        initResult.switchCipher = json.optString("switch_cipher");
                    }
                    // Init success is reported through onLoginResult(true).
                    callback.onLoginResult(true);
                    EventManager.getInstance().track(activity.getApplicationContext(), EventType.SDK_INITIALIZATION_COMPLETE, null);
                    AldLog.logDebug("initResultInfo.showFloatView " + initResult.showFloatView);
                    boolean showFloatView = initResult.showFloatView;

                    // Logging is on when the server's log_debug flag or the local debug mode is
                    // set.
                    AldLog.setEnabled(initResult.logDebug || SdkConfig.getInstance().debugMode ? true : false);

                    AldLog.logDebug("初始化信息：" + json.toString());
                    // The raw, still-encrypted reply is cached.
                    LoginCache.saveInitInfo(activity, s);
                } catch (JSONException e) {
                    // A parse failure retries after 1 s, just as a non-zero code does.
                    handler.postDelayed(() -> retryInit(activity, callback), 1000);

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Exists only to bind a Handler to a given looper; messages fall through to the default
     * handling.
     */
    static class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
        }
    }

}
