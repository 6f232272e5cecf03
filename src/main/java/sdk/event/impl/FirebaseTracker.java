/*
 * Reports a few SDK and game events to Firebase Analytics. SDK_INIT creates the FirebaseAnalytics
 * instance, and until then onEvent and onCustomEvent drop everything. After that, purchases, role
 * creation, role login and level-ups are mapped to Firebase's standard event names.
 */
package sdk.event.impl;

import android.content.Context;
import android.os.Bundle;

import app.common.Logger;
import app.log.AldLog;

import sdk.core.service.event.EventTracker;
import sdk.core.service.event.type.EventType;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Firebase 事件上报
 */

public class FirebaseTracker implements EventTracker {
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Lazily created singleton, registered first by EventDispatcher, so it handles each event
     * before AppsFlyer does.
     */
    private static FirebaseTracker instance;
    /**
     * Null until SDK_INIT; each logging path either checks it or runs only after the early return
     * has ruled out null.
     */
    private FirebaseAnalytics analytics;
    private String tag = "FireBase";
    private Context context;

    private FirebaseTracker() {
    }

    public static FirebaseTracker getInstance() {
        if (instance == null) {
            instance = new FirebaseTracker();
        }
        return instance;
    }

    @Override
    public void onEvent(Context context, EventType event, Object data) {
        this.context = context;
        // Like custom events, events before SDK_INIT are dropped here: analytics is created only
        // by SDK_INIT, and the trackers after this one must still get the event.
        if (this.analytics == null && event != EventType.SDK_INIT) {
            return;
        }
        Bundle item = new Bundle();
        switch (event) {
            case SDK_INIT:
                // A repeated SDK_INIT simply looks up the instance again with the new context.
                this.analytics = FirebaseAnalytics.getInstance(context);
                Logger.log(tag + "\u8bbe\u7f6eSDk\u521d\u59cb\u5316");
                break;
            case SDK_PAY_FINISH:
                // data must be non-null; its string form is the paid amount, sent as the
                // purchase's numeric value, always tagged USD.
                item.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(data.toString()));
                item.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                this.analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, item);
                AldLog.logDebug(tag + " \u4e0a\u62a5\u5145\u503c:" + data.toString());
                break;
            case GAME_CREATE_ROLE:
                // Role creation maps to SIGN_UP and role login to LOGIN, and both are sent with an
                // empty bundle.
                this.analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, item);
                break;
            case GAME_LOGIN_ROLE:
                this.analytics.logEvent(FirebaseAnalytics.Event.LOGIN, item);
                break;
            case GAME_UPDATE_LEVEL:
                this.analytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, item);
                break;
            // Other event types, including all those only AppsFlyer reports, are ignored here.
            default:
                break;
        }
    }

    @Override
    public void onCustomEvent(Context context, String customEvent, String customEventValue) {
        // Carries one string parameter whose key is the event name itself; the event is dropped
        // silently before SDK_INIT.
        Bundle paramas = new Bundle();
        paramas.putString(customEvent, customEventValue);
        if (this.analytics != null) {
            this.analytics.logEvent(customEvent, paramas);
        }
    }
}
