/*
 * Reports SDK and game events to AppsFlyer. onEvent first asks shouldReport whether the event may
 * go out, which it decides from persisted PrefsUtil flags and the server's report type. It then
 * maps the EventType to an AppsFlyer event name and sends it through logEvent, which drops
 * everything while SdkConfig debug mode is on. APPLICATION_INIT initialises the AppsFlyer library,
 * then fetches the customer id and starts the session in a background task. The context field is
 * shared by onEvent, shouldReport and that background task.
 */
package sdk.event.impl;

import android.content.Context;

import app.common.Logger;
import app.common.PrefsUtil;
import app.executor.TaskExecutor;
import device.info.AppInitHelper;
import device.info.AppUtil;
import app.log.AldLog;
import app.sdk.core.GameService;
import app.sdk.core.SdkConfig;
import app.sdk.core.SdkContext;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import sdk.core.service.event.EventTracker;
import sdk.core.service.event.type.EventType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AppsFlyer 事件上报
 */

public class AppsFlyerTracker implements EventTracker {
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Lazily created singleton; EventDispatcher registers it when the dispatcher is constructed.
     */
    private static AppsFlyerTracker instance;
    /**
     * Set by each onEvent call that passes shouldReport, and read by shouldReport's once-only
     * branch and by the APPLICATION_INIT background task.
     */
    private Context context;
    private String tag = "aldAppFlyer";
    /**
     * Customer user id fetched during APPLICATION_INIT and handed to AppsFlyer to release the
     * launch held back by waitForCustomerUserId.
     */
    private String customerId = "";

    private AppsFlyerTracker() {
    }

    public static AppsFlyerTracker getInstance() {
        if (instance == null) {
            instance = new AppsFlyerTracker();
        }
        return instance;
    }

    @Override
    public void onEvent(Context context, EventType event, Object data) {

        // A rejected event leaves the context field untouched, so shouldReport keeps seeing the
        // context of the last event that passed.
        if(!shouldReport(event)){
            return;
        }

        this.context = context;

        // Raw map that starts empty; only the purchase case fills it, so the other named events go
        // out with no parameters.
        Map eventValue = new HashMap();
        switch (event) {
            //SDK_PAY_FINISH : 支付
            case SDK_PAY_FINISH:
                // The amount is sent as the string form of data, so data must be non-null; revenue
                // is always tagged USD.
                eventValue.put("af_revenue", "" + data.toString());
                eventValue.put("af_currency", "USD");
                eventValue.put("af_pay", "ald");
                // Purchases are logged against the application context rather than the context
                // that was passed in.
                logEvent(context.getApplicationContext(), "af_purchase", eventValue);
                Logger.log("af\u4e0a\u62a5\u5145\u503c"+eventValue.toString());
                break;
            case SDK_CREATE_ORDER:
                logEvent(context, "initiated_checkout", eventValue);
                break;

            case GAME_CREATE_ROLE:
                logEvent(context, "createdRole", eventValue);
                break;
            case GAME_LOGIN_ROLE:
                logEvent(context, "loginRole", eventValue);
                break;
            case GAME_LOGOUT_ROLE:
                logEvent(context, "logoutRole", eventValue);
                break;

            case SDK_LOGIN:
                // regTime is in seconds, and appending "000" as text turns it into milliseconds;
                // e.g. regTime 86400 becomes 86400000, and a login at 172800000 ms gives
                // (172800000 - 86400000) / 86400000 + 1 = 2.
                int retented = daysBetween(System.currentTimeMillis(), Long.valueOf(GameService.getInstance().user.regTime+"000"));
                Logger.log("AppsFlyer SDK_LOGIN:retented user " + retented + "nd day");
                // A value of 2 is reported as next-day login, once per user; see daysBetween for
                // how the value is obtained.
                String nextDayKey = "next_day_login" + GameService.getInstance().user.userId;
                // The flag key includes the user id, so each account on the device gets its own
                // once-only next-day flag.
                if(retented == 2 && !PrefsUtil.getBoolean(context, nextDayKey)){
                    // The flag is written before the send, so a send that debug mode drops or that
                    // fails still counts as done.
                    PrefsUtil.putBoolean(context, nextDayKey, true);
                    logEvent(context, "next_day_login", eventValue);
                }
                break;
            case SDK_REGISTER:
                logEvent(context, "registration", eventValue);
                Logger.log("AppsFlyer\u8bbe\u7f6eSDk\u6ce8\u518c");
                break;
            case SDK_INITIALIZATION_START:
                logEvent(context, "sdk initialization start", eventValue);
                break;
            case SDK_INITIALIZATION_COMPLETE:
                logEvent(context, "sdk initialization complete", eventValue);
                break;
            case SDK_POPUP_LOGIN:
                logEvent(context, "sdk popup login", eventValue);
                break;
            case SDK_OPEN_LOGIN:
                logEvent(context, "sdk open login", eventValue);
                break;
            case SDK_SERVER_TO_LOGIN:
                logEvent(context, "sdk server to login", eventValue);
                break;
            case SDK_SUCCESSFUL_LOGIN:
                logEvent(context, "sdk successful login", eventValue);
                break;
            case SDK_LOGIN_PAGE:
                logEvent(context, "sdk login page", eventValue);
                break;
            case SDK_SUCCESSFUL_REGISTER:
                logEvent(context, "sdk successful register", eventValue);
                break;
            case SDK_CLICK_LOGIN_BUTTON:
                logEvent(context, "sdk click login button", eventValue);
                break;
            case SDK_SEND_LOGIN_DATA:
                // Setting this flag closes the login-flow gate in shouldReport; from then on every
                // login-flow event, this one included, is rejected.
                PrefsUtil.putBoolean(SdkContext.getContext(), EventType.SDK_SEND_LOGIN_DATA.name(), true);
                logEvent(context, "sdk send login data", eventValue);
                break;
            case SDK_SELECT_REGISTER:
                logEvent(context, "im register", eventValue);
                break;
            case SDK_FACEBOOK_LOGIN:
                logEvent(context, "sdk fb", eventValue);
                break;
            case SDK_GOOGLE_LOGIN:
                logEvent(context, "sdk google", eventValue);
                break;
            case SDK_Guest_LOGIN:
                logEvent(context, "sdk tourist", eventValue);
                break;
            case SDK_CLICK_REGISTER_BUTTON:
                logEvent(context, "sdk confirm register", eventValue);
                break;

            // 初始化并启动 AppsFlyer
            case APPLICATION_INIT:
                // AppsFlyer calls these back after init; only onConversionDataSuccess acts, and
                // the other callbacks just log.
                AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        Object af_status =conversionData.get("af_status");
                        // A result without af_status throws a NullPointerException here, before
                        // any attribute is logged.
                        Objects.requireNonNull(af_status);
                        AldLog.logDebug( af_status.toString().equals("Organic") ? "AppsFlyerConversionListener Organic" : "AppsFlyerConversionListener Non-Organic");
                        for (String attrName : conversionData.keySet()) {
                            AldLog.logDebug( "AppsFlyerConversionListener Success attribute: " + attrName + " = " + conversionData.get(attrName));
                            // The is_first_launch value must be a Boolean; when it is true,
                            // first_open is logged with the empty map captured from this onEvent
                            // call.
                            if (attrName.equals("is_first_launch") && (boolean)conversionData.get(attrName)){
                                logEvent(context, "first_open",eventValue);
                                Logger.log("AF first_open");
                            }
                        }
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        AldLog.logDebug( "AppsFlyerConversionListener error getting conversion data: " + errorMessage);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {
                        for (String attrName : attributionData.keySet())
                            AldLog.logDebug( "AppsFlyerConversionListener attribute: " + attrName + " = " + attributionData.get(attrName));
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        AldLog.logDebug( "AppsFlyerConversionListener Failure onAttributionFailure : " + errorMessage);
                    }
                };
                // Holds back AppsFlyer's launch reporting until setCustomerIdAndLogSession
                // supplies the id in the background task below.
                AppsFlyerLib.getInstance().waitForCustomerUserId(true);
                // The dev key is read through AppUtil.getMetaData under the name appflyer-key,
                // using the context saved at the top of onEvent.
                AppsFlyerLib.getInstance().init(AppUtil.getMetaData(this.context, "appflyer-key"), conversionListener, context);
                // Debug logging is on only when GameService and its initResult both exist and
                // initResult.logDebug is true; in every other case it is off.
                boolean n = (GameService.getInstance() != null && GameService.getInstance().initResult != null) ? GameService.getInstance().initResult.logDebug : false;
                AppsFlyerLib.getInstance().setDebugLog(n);

                // Runs off the calling thread and reads the context field only when it executes,
                // so a later onEvent may already have replaced that context.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        customerId = AppInitHelper.getCustomerId(AppsFlyerTracker.this.context.getApplicationContext());
                        AldLog.logDebug("AF reportAdvertEvent active customerId = " + customerId);
                        AppsFlyerLib.getInstance().start(AppsFlyerTracker.this.context, AppUtil.getMetaData(AppsFlyerTracker.this.context, "appflyer-key"), new AppsFlyerRequestListener() {
                            @Override
                            public void onSuccess() {
                                AldLog.logDebug( "AppsFlyer:start --> onSuccess");
                            }

                            @Override
                            public void onError(int i, String s) {
                                AldLog.logDebug( "AppsFlyer:start --> onError:code:" + i + "  msg:" + s);
                            }
                        });
                        // Called after start, so that the customer id reaches AppsFlyer and the
                        // session held back by waitForCustomerUserId is logged.
                        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(customerId, AppsFlyerTracker.this.context);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Sorts events into three groups: core events that always pass, login-flow events gated by a
     * first-open counter and a sent flag, and all others, which depend on the server's reportType.
     * SDK_INIT passes here but has no case in onEvent, so nothing is sent for it.
     */
    private boolean shouldReport(EventType event){
        switch (event){
            case APPLICATION_INIT:
            case SDK_INIT:
            case SDK_CREATE_ORDER:
            case SDK_PAY_FINISH:
            case GAME_LOGIN_ROLE:
            case GAME_LOGOUT_ROLE:
            case SDK_LOGIN:
                return true;
            // 登录流程事件：仅在首次打开且尚未上报登录数据时上报
            case SDK_CLICK_REGISTER_BUTTON:
            case SDK_GOOGLE_LOGIN:
            case SDK_Guest_LOGIN:
            case SDK_FACEBOOK_LOGIN:
            case SDK_SELECT_REGISTER:
            case SDK_INITIALIZATION_START:
            case SDK_INITIALIZATION_COMPLETE:
            case SDK_POPUP_LOGIN:
            case SDK_OPEN_LOGIN:
            case SDK_SERVER_TO_LOGIN:
            case SDK_SUCCESSFUL_LOGIN:
            case SDK_LOGIN_PAGE:
            case SDK_SUCCESSFUL_REGISTER:
            case SDK_CLICK_LOGIN_BUTTON:
            case SDK_SEND_LOGIN_DATA:
                // Both reads go through SdkContext's context, the same one the SDK_SEND_LOGIN_DATA
                // case writes with, so the gate and the flag stay in step.
                if (PrefsUtil.getInt(SdkContext.getContext(), "ald_sdk_first_open") == 0 &&
                        !PrefsUtil.getBoolean(SdkContext.getContext(),EventType.SDK_SEND_LOGIN_DATA.name())){
                    return true;
                }
                return false;
            default:
                // 其它事件：配置为 "0" 时每次上报，否则只上报一次
                GameService gameService = GameService.getInstance();
                if (gameService.initResult == null) {
                    return true;
                }else {
                    if(gameService.initResult.reportType.equals("0")){
                        return true;
                    }
                }
                // Once-only bookkeeping is keyed by the enum name, e.g. SDK_REGISTER, and uses the
                // context field from the last event that passed; an event with no case in onEvent
                // still uses up its flag.
                if (PrefsUtil.getBoolean(context, event.name())) {
                    return false;
                } else {
                    PrefsUtil.putBoolean(context, event.name(), true);
                    return true;
                }
        }
    }


    /**
     * Gives 1 + whole days elapsed, in any time zone and without wrapping; e.g. a 1.5-day gap
     * gives 2.
     */
    private int daysBetween(long l1, long l2){
        // Integer division truncates toward zero, so a timestamp less than a day in the future
        // also gives 1.
        return (int) ((l1 - l2) / (24 * 60 * 60 * 1000L)) + 1;
    }

    @Override
    public void onCustomEvent(Context context, String customEvent, String customEventValue) {
        // Custom events skip shouldReport; the map holds the single name-to-value pair, and the
        // name is also used as the event name.
        Map eventValue = new HashMap();
        eventValue.put(customEvent, customEventValue);
        logEvent(context, customEvent, eventValue);
    }

    /**
     * Every event this class sends goes through here; the outcome is only written to the debug
     * log, and a failed send is not retried.
     */
    private void logEvent(Context context, final String eventName, Map eventValue){
        // In debug mode the event is dropped completely; it is not queued for later.
        if (SdkConfig.getInstance().debugMode){
            AldLog.logDebug("AppsFlyerRequestListener:" + eventName + " --> Error\uff1adebug\u72b6\u6001\u4e0d\u4e0a\u62a5\u4e8b\u4ef6");
            return;
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                AldLog.logDebug("AppsFlyerRequestListener:" + eventName + " --> onSuccess");
            }

            @Override
            public void onError(int i, String s) {
                AldLog.logDebug( "AppsFlyerRequestListener:" + eventName + " --> onError:code:" + i + "  msg:" + s);
            }
        });
    }

}
