/*
 * Keeps purchase orders on the device until the server accepts them. saveOrder stores an order's
 * payload, timestamp and pay type under the user id. queryOrders resends every stored entry with
 * notifyPay, and startGooglePay reports a Google purchase with createGoogleOrder on a background
 * task. Both paths end in handleOrderResult, which reports the outcome to the SDK and removes the
 * entry under the given id. A non-zero server code is the exception: the entry is kept and is
 * retried on the next queryOrders run.
 */
package orderstore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.sdk.core.GameSdkImpl;
import app.sdk.core.SdkContext;
import app.common.Logger;
import app.common.PrefsUtil;
import app.common.ToastUtil;
import app.log.AldLog;
import app.executor.TaskExecutor;
import device.info.AppUtil;
import c.c.a.a.reward.ResponseListener;
import account.ApiClient;
import sdk.core.service.event.EventManager;
import sdk.core.service.event.type.EventType;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager {

    /**
     * 谷歌支付
     */
    public static void startGooglePay(final String token, final String productId, final String key, final String payload) {

        // The order text comes from general preferences under key, not from OrderStore. An empty
        // or missing value, or an empty token, ends the call before anything is tracked or sent.
        String orderStr = PrefsUtil.getString(SdkContext.getContext(), key);

        if (TextUtils.isEmpty(token) || token.equals("") || TextUtils.isEmpty(orderStr) || orderStr.equals("")) {
            return;
        }


        Logger.log("apiCurrentGoogleNotify()");

        final String orderInfo=orderStr;

        // The pay-finish event is tracked on the background task, just before the order request
        // goes out.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Activity activity=GameSdkImpl.getInstance().activity;
                EventManager.getInstance().track(SdkContext.getContext(),EventType.SDK_PAY_FINISH,orderInfo);

                // The value stored in the app's google-signin-client_id metadata is sent with the
                // order.
                ApiClient.getInstance(activity).createGoogleOrder(token, productId, key, payload, AppUtil.getMetaData(activity,"google-signin-client_id"),orderInfo,new ResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        // The purchase token serves as the order id, so the OrderStore entry
                        // removed is the one keyed by this token.
                        handleOrderResult(result,token);
                    }
                });
            }
        });


    }


    public static void removeOrder(Context context, String token) {
        OrderStore.deleteOrder(context, token);
    }




    public static void handleOrderResult(String result, String orderId){
        AldLog.logDebug("orderNotifyResult:"+ result);
        Activity activity = GameSdkImpl.getInstance().activity;
        boolean isSuccess;
        try {
            JSONObject jsonObject=new JSONObject(result);
            // optInt returns 0 when code is missing, so a reply such as {"msg":"ok"} counts as
            // success.
            int code=jsonObject.optInt("code");
            if (code!=0){
                ToastUtil.show(activity,jsonObject.optString("msg"));

                // On a non-zero code only the server message is shown. onPayResult is not called
                // and the order stays stored.
                return;
            }else {
                isSuccess=true;
            }

        }catch (JSONException e){
            // A reply that is not JSON, such as an empty string, reports failure but still falls
            // through and removes the order.
            isSuccess=false;
            AldLog.logDebug("orderNotifyResult JSONException:"+e.getMessage());
            e.printStackTrace();
        }
        GameSdkImpl.getInstance().onPayResult(isSuccess);
        removeOrder(activity, orderId);
    }

    /**
     * 查询订单
     *
     * @param activity
     */
    public static void queryOrders(Activity activity) {
        final Map orderMap = OrderStore.getAllOrders(activity);
        if (orderMap != null && orderMap.size() > 0) {

            Set<String> keys = orderMap.keySet();

            // Each request is sent without waiting for the previous one, so replies can arrive in
            // any order; each reply removes only its own key.
            for (final String orderId : keys) {

                // The value is read again by key. A missing entry gives "", which throws
                // JSONException, so that order is skipped.
                String orderStr = OrderStore.getOrder(activity, orderId);

                try {
                    JSONObject orderJsonObject = new JSONObject(orderStr);

                    String p = orderJsonObject.optString("p");
                    String ts = orderJsonObject.optString("ts");
                    String payType = orderJsonObject.optString("payType");

                    AldLog.logDebug("IapManager queryOrder() pay_type " + payType);
                    ApiClient.getInstance(activity).notifyPay(p, ts, payType, new ResponseListener() {
                        @Override
                        public void onResponse(String result) {
                            handleOrderResult(result,orderId);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    public static void saveOrder(Context context, String user_id, String p, String ts, String payType) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("p", p);
            jsonObject.put("ts", ts);
            jsonObject.put("payType", payType);

            AldLog.logDebug("IapManager saveOrder() pay_type " + payType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The entry is keyed by user_id, so a second order saved for the same user replaces the
        // first. After a JSON error, whatever was already put is still stored.
        OrderStore.putOrder(context, user_id, jsonObject.toString());
    }
}
