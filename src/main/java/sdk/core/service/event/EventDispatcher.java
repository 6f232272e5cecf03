/*
 * Fans analytics events out to a list of EventTracker channels. The constructor registers the
 * Firebase tracker and then the AppsFlyer tracker. dispatch and dispatchCustom then call each
 * registered tracker, in that order, on the caller's thread. Every call is synchronous, so an
 * exception from one tracker ends the loop before the later trackers see the event.
 */
package sdk.core.service.event;

import android.content.Context;

import app.log.AldLog;

import sdk.core.service.event.type.EventType;
import sdk.event.impl.AppsFlyerTracker;
import sdk.event.impl.FirebaseTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件分发类，将事件分发给所有注册的监听器（如：firebase、AppsFlyer）。
 */

public class EventDispatcher {
    /**
     * Kept in insertion order; addListener does not reject duplicates, so a tracker added twice
     * receives every event twice.
     */
    private List<EventTracker> listeners;
    private static boolean initialized = false;

    public EventDispatcher(){
        listeners = new ArrayList<>();
        initialized = true;
        addListener(FirebaseTracker.getInstance());
        addListener(AppsFlyerTracker.getInstance());
    }

    /**
     * 触发事件
     * @param context
     * @param event
     * @param param
     */
    public void dispatch(final Context context, final EventType event, final Object param) {
        if (!listeners.isEmpty()) {
            for (EventTracker listener : listeners) {
                listener.onEvent(context, event, param);
            }
        }
    }

    /**
     * 添加事件监听器到分发器
     * @param listener
     */
    public void addListener(EventTracker listener){
        if (listener != null){
            listeners.add(listener);
        }
    }

    public void dispatchCustom(Context context, String eventName, String eventId){
        AldLog.logDebug("\u989d\u5916\u4e0a\u62a5\u4e8b\u4ef6\uff1a" + eventName);
        if (!listeners.isEmpty()) {
            for (EventTracker listener : listeners) {
                listener.onCustomEvent(context, eventName, eventId);
            }
        }
    }
}
