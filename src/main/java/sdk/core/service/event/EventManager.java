/*
 * Lazily creates one shared EventManager whose EventDispatcher registers the trackers when it is
 * built; track and trackCustom only forward to that dispatcher, so the trackers are wired up only
 * after the first getInstance call.
 */
package sdk.core.service.event;

import android.content.Context;

import sdk.core.service.event.type.EventType;

/** 事件管理器，外部通过getInstance获取单例，track发送事件到所有注册事件监听器**/

public class EventManager{
    private static EventManager instance;
    private EventDispatcher dispatcher ;
    private EventManager(){
        dispatcher = new EventDispatcher();
    }

    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public void track(Context context, EventType eventId, Object param) {
        dispatcher.dispatch(context, eventId, param);
    }

    public void trackCustom(Context context, String eventName, String eventId) {
        dispatcher.dispatchCustom(context, eventName, eventId);
    }
}
