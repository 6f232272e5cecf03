/*
 * Routes numeric action codes from the game to screens of the shared GameSdkImpl through one
 * lazily created dispatcher.
 */
package c.c.a.a.sdk;

import android.app.Activity;

import app.sdk.core.GameSdkImpl;
import c.c.a.a.sdk.callback.SdkCallback;

public class ActionDispatcher {
    private static ActionDispatcher instance;

    private ActionDispatcher() {

    }

    public static ActionDispatcher getInstance() {
        if (instance == null) {
            instance = new ActionDispatcher();
        }
        return instance;
    }

    public boolean isSupported(int actionType) {
        // Answers true for any action type, whatever dispatch does with it.
        return true;
    }

    public void dispatch(Activity activity, int actionType, SdkCallback callback, Object... extras) {
        // Codes 101, 103, 104 and 105 each go to one GameSdkImpl method with the activity and
        // callback; any other code does nothing, and the extras are never read.
        if (actionType == 101) {
            GameSdkImpl.getInstance().openNoticeContent(activity, callback);
        }
        if (actionType == 104) {
            GameSdkImpl.getInstance().showImageInfo(activity, callback);
        }
        if (actionType == 103) {
            GameSdkImpl.getInstance().openLoginContent(activity, callback);
        }
        if (actionType == 105) {
            GameSdkImpl.getInstance().openCustomerService(activity, callback);
        }
    }
}
