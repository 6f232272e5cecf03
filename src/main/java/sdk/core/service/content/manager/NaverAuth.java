/*
 * Wraps a login SDK that is reached only through reflection. Login state is read from
 * nidInstance's getState and compared by reference with three stored state objects. logout and
 * refreshToken create NidOAuthLogin by class name and hand it a dynamic proxy of
 * OAuthLoginCallback as the callback. getAccessToken, logout and refreshToken return at once when
 * nidInstance is null.
 */
package sdk.core.service.content.manager;

import android.app.Activity;
import android.content.Context;

import app.common.ReflectUtil;
import app.log.AldLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class NaverAuth {
    private Object nidInstance;
    Object stateNone;
    Object stateDeleted;
    Object stateExpired;

    private NaverAuth() {
    }

    public static NaverAuth getInstance() {
        // The holder class is initialized on the first call, so the single instance is created
        // once, guarded by class initialization.
        return NaverAuthHolder.instance;
    }

    private Object getState() {
        // There is no null check here, so isLoggedIn and isExpired depend on how ReflectUtil
        // handles a null target.
        return ReflectUtil.invokeMethod(nidInstance, "getState");
    }

    public String getAccessToken() {
        if (nidInstance == null) {
            return null;
        }
        // A null token from the SDK stays a null reference.
        return (String) ReflectUtil.invokeMethod(nidInstance, "getAccessToken");
    }

    private static class NaverAuthHolder {
        private static final NaverAuth instance = new NaverAuth();
    }

    public boolean isLoggedIn() {
        Object state=getState();
        // States are compared by identity, not by equals. A null state counts as logged out. Any
        // other state except none and deleted counts as logged in, including expired.
        return state != null && state != stateNone && state != stateDeleted;
    }

    public boolean isExpired(){
        return getState()==stateExpired;
    }

    public void logout(final Activity activity){

        if (nidInstance==null){
            return;
        }

        if (isLoggedIn()){

            // A new NidOAuthLogin is made on each call, and only its token-deletion API is used.
            final Object naverLogin =ReflectUtil.newInstanceByName("com.navercorp.nid.oauth.NidOAuthLogin");

            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String methodName = method.getName();
                    switch (methodName){
                        case "onError":
                            // The first argument is unboxed to int; the second is logged as it is.
                            int errorCode = (int) args[0];
                            Object errorDesc = args[1];
                            AldLog.logDebugWithTag("Naverlogout onError","  i:"+errorCode+"  s:"+errorDesc);
                            break;
                        case "onFailure":
                            int httpStatusCode = (int) args[0];
                            Object message = args[1];
                            AldLog.logDebugWithTag("Naverlogout onFailure", "  i:" +httpStatusCode+"  s:"+ message);
                            break;
                        case "onSuccess":
                            // The local logout runs only after token deletion succeeds. On error
                            // or failure the local session is left as it was.
                            ReflectUtil.invokeMethod(nidInstance,"logout");
                            AldLog.logDebug("Naverlogout  onSuccess "+getInstance().getAccessToken());
                            break;
                        default:
                            break;
                    }
                    return null;
                }
            };

            Object callback = ReflectUtil.newProxyInstance("com.navercorp.nid.oauth.OAuthLoginCallback",handler);
            try {
                // The declared method is looked up with the exact signature (Context,
                // OAuthLoginCallback). A ClassNotFoundException from Class.forName is only
                // printed.
                ReflectUtil.invokeDeclaredMethod(naverLogin, "callDeleteTokenApi",
                        new Class[]{Context.class, Class.forName("com.navercorp.nid.oauth.OAuthLoginCallback")},
                        new Object[]{activity,callback});
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }


        }

    }



    /**
     * The caller's handler becomes the callback proxy, so the caller receives the refresh result
     * directly.
     */
    public void refreshToken(final Activity activity, InvocationHandler handler){

        if (nidInstance==null){
            return;
        }

        if (!isLoggedIn()){
            return;
        }

        // The refresh runs only for a logged-in session whose state is exactly the expired one.
        // Otherwise nothing is sent and the handler is never invoked.
        if (!isExpired()){
            return;
        }


        final Object naverLogin =ReflectUtil.newInstanceByName("com.navercorp.nid.oauth.NidOAuthLogin");

        Object callback = ReflectUtil.newProxyInstance("com.navercorp.nid.oauth.OAuthLoginCallback",handler);
        try {
            ReflectUtil.invokeDeclaredMethod(naverLogin, "callRefreshAccessTokenApi",
                    new Class[]{Context.class, Class.forName("com.navercorp.nid.oauth.OAuthLoginCallback")},
                    new Object[]{activity,callback});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }
}
