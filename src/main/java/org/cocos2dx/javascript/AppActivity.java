/*
 * Bridges the JS side to the SDK. Each public method turns a JSON string into SDK objects and
 * calls the GameManager singleton. Answers return through callBack as a JSON object with a numeric
 * "code" and any data. The lifecycle, window, permission and activity-result events are each
 * forwarded to GameManager after the superclass has handled them, and activity results also go to
 * ThirdPartyLogin's callback manager.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.model.OrderInfo;
import app.data.model.RoleInfo;
import app.data.model.UserData;
import c.c.a.a.sdk.ActionDispatcher;
import c.c.a.a.sdk.GameManager;
import c.c.a.a.sdk.callback.SdkCallback;
import c.c.a.a.sdk.model.SdkResult;
import sdk.core.service.content.manager.ThirdPartyLogin;

/**
 * The game's activity: NativeMgr forwards the JS calls here, they go to the SDK through
 * GameManager, and results go back to JS through NativeMgr.OnCallBackToJs. JSON keys follow the
 * model classes' field names.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeMgr.init(this);
    }

    public void Init() {
        // Init reports only "init" to JS, and on success it goes straight on to login2. The
        // listener's callbacks are remapped: onLogoutResult reports "exit", onPayResult carries
        // the login data as "login", and onSdkExit reports "logout".
        GameManager.getInstance().init2(this, new GameManager.InitListener() {
            @Override
            public void onLoginResult(boolean isSuccess) {
                callBack("init", isSuccess ? 0 : 1, null);
                if (isSuccess) {
                    GameManager.getInstance().login2(AppActivity.this);
                }
            }

            @Override
            public void onLogoutResult(boolean isSuccess) {
                callBack("exit", isSuccess ? 0 : 1, null);
            }

            @Override
            public void onPayResult(UserData userData, SdkResult result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("userId", userData.getUserId()).put("sign", userData.getSign())
                            .put("timestamp", userData.getTimestamp()).put("openType", userData.getOpenType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike the other callbacks, this passes the SDK's own result code rather than 0
                // or 1.
                callBack("login", result.getCode(), json);
            }

            @Override
            public void onSdkExit() {
                callBack("logout", 0, null);
            }
        });
    }

    public void Pay(String json) throws JSONException {
        // Malformed JSON throws JSONException to the caller; missing keys become "" through
        // optString, and a missing or non-numeric amount becomes 0.
        JSONObject in = new JSONObject(json);
        OrderInfo order = new OrderInfo();
        order.setUid(in.optString("uid"));
        order.setServerId(in.optString("serverId"));
        order.setServerName(in.optString("serverName"));
        order.setRoleId(in.optString("roleId"));
        order.setRoleName(in.optString("roleName"));
        order.setRoleLevel(in.optString("roleLevel"));
        order.setProductId(in.optString("productId"));
        order.setProductName(in.optString("productName"));
        order.setProductDesc(in.optString("productDesc"));
        order.setCallbackInfo(in.optString("callbackInfo"));
        order.setCallbackUrl(in.optString("callbackUrl"));
        order.setCpOrderId(in.optString("cpOrderId"));
        order.setAmount(in.optDouble("amount", 0));
        // Only success or failure goes back to JS; no order data is returned.
        GameManager.getInstance().pay2(this, order, isSuccess -> callBack("pay", isSuccess ? 0 : 1, null));
    }

    /**
     * The "action" key picks the report: create, levelUp, login or logout.
     */
    public void RoleDataUp(String json) throws JSONException {
        JSONObject in = new JSONObject(json);
        RoleInfo role = new RoleInfo();
        role.setUid(in.optString("uid"));
        role.setAccount(in.optString("account"));
        role.setServerId(in.optString("serverId"));
        role.setServerName(in.optString("serverName"));
        role.setRoleId(in.optString("roleId"));
        role.setRoleName(in.optString("roleName"));
        role.setRoleLevel(in.optString("roleLevel"));
        role.setVipLevel(in.optString("vipLevel"));
        role.setBalance(in.optString("balance"));
        // An unknown or missing action falls to the empty default, so the role is built but
        // nothing is reported and JS gets no callback.
        switch (in.optString("action")) {
            case "create":
                GameManager.getInstance().roleCreate2(this, role);
                break;
            case "levelUp":
                GameManager.getInstance().roleLevelUp2(this, role);
                break;
            case "login":
                GameManager.getInstance().roleLogin2(this, role);
                break;
            case "logout":
                GameManager.getInstance().roleLogout2(this, role);
                break;
            default:
        }
    }

    public void TrackEvent(String json) throws JSONException {
        JSONObject in = new JSONObject(json);
        // A missing eventName or eventData becomes "", and a missing repeat becomes false.
        GameManager.getInstance().trackEvent2(this, in.optString("eventName"), in.optString("eventData"), in.optBoolean("repeat"));
    }

    public void BindAccount() {
        GameManager.getInstance().bindAccount2();
    }

    public void reLogin() {
        GameManager.getInstance().reLogin2(this);
    }

    /**
     * The JSON's "url" is the link to share.
     */
    public void FacebookShare(String json) {
        try {
            // A missing url is passed as ""; only a parse error is turned into a failure here, and
            // other outcomes arrive through the "share" callback.
            ThirdPartyLogin.getInstance().share(this, new JSONObject(json).optString("url"), jsCallback("share"));
        } catch (JSONException e) {
            callBack("share", 1, null);
        }
    }

    public void FacebookFansHome() {
        ActionDispatcher.getInstance().dispatch(this, 103, jsCallback("fansHome"));
    }

    public void ToAppStore() {
        ThirdPartyLogin.getInstance().openMarketPage(this, jsCallback("appStore"));
    }

    public void ReviewFlow() {
        GameManager.getInstance().launchReviewFlow2(this);
    }

    /**
     * Both outcomes reach JS under the given name: success with code 0 and failure with code 1,
     * each with the first argument's text as "msg".
     */
    private SdkCallback jsCallback(final String name) {
        return new SdkCallback() {
            @Override
            public void onSuccess(Object... args) {
                callBack(name, 0, message(args));
            }

            @Override
            public void onFailure(Object... args) {
                callBack(name, 1, message(args));
            }
        };
    }

    private static JSONObject message(Object... args) {
        JSONObject json = new JSONObject();
        try {
            // Only the first argument is kept; with no arguments "msg" is "", and a null first
            // argument gives the text "null" through String.valueOf.
            json.put("msg", args.length > 0 ? String.valueOf(args[0]) : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static void callBack(String name, int code, JSONObject json) {
        try {
            // The code is added into the passed object itself; e.g. onPayResult's object leaves
            // with userId, sign, timestamp, openType and code. A null json gets a new empty object
            // instead.
            NativeMgr.OnCallBackToJs(name, (json == null ? new JSONObject() : json).put("code", code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameManager.getInstance().onStart2(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameManager.getInstance().onResume3(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameManager.getInstance().onPause2(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameManager.getInstance().onStop2(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameManager.getInstance().onDestroy2(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        GameManager.getInstance().onAttachedToWindow2();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GameManager.getInstance().onDetachedFromWindow2();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches both GameManager and the callback manager, with no filtering by
        // request code here.
        GameManager.getInstance().onActivityResult2(requestCode, resultCode, data);
        ThirdPartyLogin.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GameManager.getInstance().onWindowFocusChanged2(hasFocus, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameManager.getInstance().onRequestPermissionsResult2(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key doesn't finish the activity by itself, and exit2
        // decides what happens.
        GameManager.getInstance().exit2(this);
    }
}
