/*
 * Contract for each reporting channel: onEvent receives typed SDK events, and onCustomEvent
 * receives name and value strings.
 */
package sdk.core.service.event;

import android.content.Context;

import sdk.core.service.event.type.EventType;

/**
 * 事件上报渠道实现的接口。
 **/
public interface EventTracker {

    void onEvent(Context context, EventType event, Object data);

    void onCustomEvent(Context context, String name, String params);

}
