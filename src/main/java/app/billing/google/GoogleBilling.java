/*
 * Wraps the Play Billing client for one-time in-app products. A singleton shares one
 * BillingClient: it opens the connection, launches a purchase for a product id and order number,
 * and consumes each purchase in the purchased state. Purchases reach consumePurchase by two paths:
 * the purchase listener after a billing flow, and queryPurchases, which picks up items that were
 * paid for but never consumed. When a purchase or a purchase query finds the client not connected,
 * restartConnection reconnects and posts a main-thread message so handleMessage repeats the
 * original call. querySkuDetails uses billingClient without a null check, and the other public
 * methods return early while it is null, so startConnection must run first.
 */
package app.billing.google;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.common.ResourceUtil;
import app.common.ToastUtil;
import app.log.AldLog;
import app.sdk.core.GameSdkImpl;
import app.sdk.core.GameService;
import app.sdk.core.SdkContext;
import orderstore.OrderManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 谷歌内购管理
 */
public class GoogleBilling {

    /**
     * Static and shared by the singleton. startConnection replaces it with a new client whenever
     * it runs while not connected. disconnect ends its connection but keeps the object.
     */
    private static BillingClient billingClient;

    /**
     * Bound to the main looper, so the connection callbacks in restartConnection hand their
     * follow-up work to the main thread through handleMessage. Returning false also lets the
     * Handler's own handleMessage run.
     */
    Handler handler = new Handler(Looper.getMainLooper(), message -> {
        handleMessage(message);
        return false;
    });


    /**
     * 启动购买  检测是否已经连接上谷歌play 服务器， 是直接启动购买
     *
     * @param out_trade_no 订单号
     * @param callbackInfo 透传订单
     */
    public void startPurchase(String out_trade_no, String callbackInfo, String productId) {

        // Without a client from startConnection there is nothing to buy with, so the call is
        // dropped silently.
        if (billingClient == null) {
            return;
        }

        // 2 = 已连接
        if (billingClient.getConnectionState() == 2) {
            launchPurchaseFlow(out_trade_no, callbackInfo, productId);
        } else {

            // Type 1 makes handleMessage call startPurchase again with these three values, in this
            // order, once setup succeeds. startPurchase then checks the connection state again
            // before launching.
            restartConnection(1, out_trade_no, callbackInfo, productId);
        }
    }

    /**
     * Private, so getInstance is the only way to reach the object and the handler it owns.
     */
    private GoogleBilling() {
    }

    /**
     * 静态内部类单例。延时绑定
     */
    public static GoogleBilling getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 断开谷歌连接并清空主线程消息
     */
    public void disconnect() {
        if (billingClient != null) {
            // The client object is kept, so later calls see a non-null client in a non-connected
            // state and reconnect through restartConnection or startConnection.
            billingClient.endConnection();
        }

        // The handler stays for the next connection; only its pending messages are dropped.
        if (handler != null) {
            // Passing null removes every queued message and callback. A reconnect that finished
            // just before the disconnect therefore no longer replays its purchase or query.
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * 单例类
     */
    private static class InstanceHolder {

        /**
         * Built when InstanceHolder is first initialized, which the JVM does once, and
         * thread-safely, on the first getInstance call.
         */
        private static final GoogleBilling instance = new GoogleBilling();
    }


    /**
     * 启动货币补单查询
     */
    public void refreshPurchases() {
        if (billingClient == null) return;

        // 1 = 连接中
        if (billingClient.getConnectionState() == 1) return;

        // Any state other than connecting or connected, such as disconnected or closed, triggers a
        // reconnect of type 2. That reconnect queries purchases once setup succeeds.
        if (billingClient.getConnectionState() != 2) {
            restartConnection(2);
        } else {
            queryPurchases();
        }

    }

    /**
     * 重连 google， 成功之后处理后续启动购买或补单查询
     */
    private void restartConnection(int type, String... args) {
        AldLog.logDebug("reStartConnectionGoogle() " + type);
        if (billingClient.getConnectionState() != 2) {
            // The listener captures type and args. It posts a message to the main-looper handler
            // instead of calling the follow-up method directly.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    AldLog.logDebug("google billingClient.onBillingServiceDisconnected");
                }

                /**
                 * 启动成功后
                 */
                @Override
                public void onBillingSetupFinished(@androidx.annotation.NonNull BillingResult billingResult) {
                    AldLog.logDebug("google billingClient.startConnection google startConnection：" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    // Response code 0 is BillingResponseCode.OK. On any other code the user sees a
                    // localized tips string with the code and debug message appended, and the
                    // pending purchase or query is abandoned.
                    if (billingResult.getResponseCode() != 0) {
                        ToastUtil.show(SdkContext.getContext(), SdkContext.getContext().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_check_google_play_tips")) + "\ncode:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
                        return;
                    }

                    //通知主线程 处理 启动购买 还是 补单查询
                    Message message = new Message();
                    // what carries the type: 1 for a purchase and 2 for a purchase query, matched
                    // by the cases in handleMessage.
                    message.what = type;
                    if (type == 1) {
                        // For a purchase, the varargs are copied into a list in caller order:
                        // order number, callback info, product id. handleMessage reads them back
                        // by index 0, 1 and 2.
                        List<String> list = new ArrayList<String>();
                        for (String arg : args) {
                            list.add(arg);
                        }
                        message.obj = list;
                    }

                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * 处理主线程的通知
     */
    private boolean handleMessage(Message message) {
        // Runs on the main looper. Any what value other than 1 or 2 matches no case and is
        // ignored.
        switch (message.what) {
            case 1:
                List<String> list = (List<String>) message.obj;
                // Goes back through startPurchase rather than launchPurchaseFlow, so the
                // connection state is checked again before the flow starts.
                startPurchase(list.get(0), list.get(1), list.get(2));
                break;
            case 2:
                queryPurchases();
                break;
        }
        return false;
    }


    /**
     * 启动google
     */
    public void startConnection() {

        AldLog.logDebug("startGoogle()");

        // An already connected client is kept. In any other state, including connecting, a new
        // client replaces the old one.
        if (billingClient != null && billingClient.getConnectionState() == 2) {
            return;
        }

        // Every result of a launched billing flow arrives through this listener and is forwarded
        // to onPurchasesUpdated.
        final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {

            onPurchasesUpdated(billingResult, purchases);
        };

        // enablePendingPurchases allows purchases whose payment completes later. Those come back
        // in the pending state, and consumePurchase skips them while they stay in that state.
        billingClient = BillingClient.newBuilder(SdkContext.getContext())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                AldLog.logDebug("google billingClient.onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(@androidx.annotation.NonNull BillingResult billingResult) {
                AldLog.logDebug("google billingClient.startConnection google startConnection：" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() != 0) {
                    return;
                }

                // A successful first connection immediately looks for purchases that were paid for
                // but not consumed, so orders left from an earlier session get reported.
                queryPurchases();
            }
        });
    }


    /**
     * 购买回调
     */
    private void onPurchasesUpdated(BillingResult billingResult, @androidx.annotation.Nullable List<Purchase> list) {
        AldLog.logDebug("billingResult.getResponseCode():" + billingResult.getResponseCode() + " billingResult .getDebugMessage():" + billingResult.getDebugMessage());

        // Failures and user cancellations carry non-OK codes and are only logged.
        if (billingResult.getResponseCode() != 0) {
            return;
        }

        // Each purchase in the update is passed on. The state check inside consumePurchase filters
        // out pending ones.
        for (Purchase purchase : list) {
            consumePurchase(purchase);
        }
    }


    /**
     * 查询购买
     */
    private void queryPurchases() {

        AldLog.logDebug("queryPurchases()");

        // Only in-app product purchases are queried. The result holds purchases the user still
        // owns, which for consumable products means those not yet consumed.
        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@androidx.annotation.NonNull BillingResult billingResult, @androidx.annotation.NonNull List<Purchase> list) {

                AldLog.logDebug("queryPurchases()-->onQueryPurchasesResponse:Message=" + billingResult.getDebugMessage() + " code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() != 0) {
                    return;
                }

                AldLog.logDebug("queryPurchases()-->onQueryPurchasesResponse-->谷歌查询到需要补单单号数量:" + String.valueOf(list.size()));
                // Each returned purchase goes through the same consume-and-report path as a fresh
                // purchase, which is how missed orders are completed.
                for (Purchase purchase : list) {
                    consumePurchase(purchase);
                }
            }
        });
    }


    /**
     * 启动购买
     *
     * @param out_trade_no 订单号
     * @param callbackInfo 透传订单
     */
    private void launchPurchaseFlow(String out_trade_no, String callbackInfo, String productId) {

        AldLog.logDebug("querySkuPurchaseAndLaunchBillingFlow()");

        // The details query covers only this one product, so list.get(0) below is that product's
        // SkuDetails.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);

        querySkuDetails(skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@androidx.annotation.NonNull BillingResult billingResult, @androidx.annotation.Nullable List<SkuDetails> list) {
                AldLog.logDebug("querySkuPurchase() " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() != 0) {
                    // A failed details query shows a localized payment-failure string with the
                    // debug message appended, and no billing flow starts.
                    ToastUtil.show(SdkContext.getContext(), SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_google_error_pay_fail")) + billingResult.getDebugMessage());
                    return;
                }

                for (SkuDetails skuDetails : list) {
                    AldLog.logDebug("购买时的商品：" + skuDetails.toString());
                }

                // The user id is set as the account identifier and the order number as the profile
                // identifier. Play returns both on the Purchase, and consumePurchase reads the
                // profile identifier back as the order number it sends to OrderManager.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(list.get(0))
                        .setObfuscatedAccountId(String.valueOf(GameService.getInstance().user.userId))
                        .setObfuscatedProfileId(out_trade_no)
                        .build();

                // The flow opens only when both the order number and the callback info are
                // non-empty. Otherwise the details are fetched and nothing more happens.
                if (!TextUtils.isEmpty(callbackInfo) && !TextUtils.isEmpty(out_trade_no)) {
                    // Launched on the SDK's stored activity. The returned code only reports
                    // whether the dialog started; the purchase outcome arrives later in
                    // onPurchasesUpdated.
                    int code = billingClient.launchBillingFlow(GameSdkImpl.getInstance().activity, flowParams).getResponseCode();
                    AldLog.logDebug("谷歌弹窗启动：" + code + "  透传订单：" + out_trade_no);
                }
            }
        });


    }

    /**
     * 消耗商品
     * 成功后回调到掉单接口
     */
    private void consumePurchase(Purchase purchase) {
        AldLog.logDebug("consumeProduct()");
        // State 1 is Purchase.PurchaseState.PURCHASED.
        if (purchase.getPurchaseState() != 1) {
            return;// 如果商品详细状态，不对，返回。例如未付款，待付款，已退款
        }

        // Consuming by token settles the purchase and lets the same product be bought again.
        ConsumeParams consumeParams = ConsumeParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = (billingResult, outToken) -> {
            AldLog.logDebug("谷歌消耗商品 结果回调 " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage() + " 线程：" + Looper.myLooper());

            // If the consume fails, the purchase stays owned. A later queryPurchases returns it
            // again and the consume is retried.
            if (billingResult.getResponseCode() != 0) {
                return;
            }
            AldLog.logDebug("谷歌消耗商品成功" + outToken + " purchase.getSkus().toString():" + purchase.getSkus().get(0).toString());

            // Only the first product id of the purchase is reported. It goes with the order number
            // read back from the profile identifier set at launch and with the token returned by
            // the consume call.
            OrderManager.startGooglePay(purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getPackageName(), purchase.getSkus().get(0), outToken);
        };
        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * 查询商品详情
     */
    public void querySkuDetails(List<String> productId, SkuDetailsResponseListener listener) {
        // When not connected, the details query waits for a new connection and runs only if setup
        // returns OK. On a failed setup the listener is not called.
        if (billingClient.getConnectionState() != 2) {
            AldLog.logDebug("ald sdk querySkuDetails error:" + billingClient.getConnectionState());

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    AldLog.logDebug("google billingClient.onBillingServiceDisconnected");
                }

                /**
                 * 启动成功后
                 */
                @Override
                public void onBillingSetupFinished(@androidx.annotation.NonNull BillingResult billingResult) {
                    AldLog.logDebug("google billingClient.startConnection google startConnection：" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() != 0) {
                        return;
                    }

                    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();

                    // Product type inapp matches the type used by queryPurchases.
                    builder.setSkusList(productId).setType("inapp");

                    billingClient.querySkuDetailsAsync(builder.build(), listener);
                }
            });
        } else {

            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();

            builder.setSkusList(productId).setType("inapp");

            billingClient.querySkuDetailsAsync(builder.build(), listener);
        }
    }
}
