/*
 * Shows a bottom-anchored picker of payment methods for the order passed in the launching Intent,
 * then creates that order on the server and hands it to the chosen channel. onCreate reads the
 * OrderInfo extra, hides entries whose init switch is off, requests the converted price for
 * moneyText and wires the click handlers. A click runs createOrder, which shows loadingDialog and,
 * on a good makeOrder response, decrypts it and calls startPay with the server's order id, amount
 * and channel product id. startPay opens a web page, a QR code dialog on the SDK's host activity,
 * or a MyCard screen found by class name.
 */
package com.lp.overseas.sdk.view.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sdk.core.GameService;
import app.sdk.core.GameSdkImpl;
import app.data.model.OrderInfo;
import account.ApiClient;
import app.common.DialogHelper;
import app.common.QrCodeDialog;
import app.common.ReflectUtil;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import app.log.AldLog;
import c.c.a.a.reward.ResponseListener;
import sdk.core.service.event.EventManager;
import sdk.core.service.event.type.EventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式选择界面
 */
public class PayTypeDialogActivity extends BaseActivity {

    /**
     * Entries for the payment channels, found by resource name in initViews; bindListeners sends
     * each one to createOrder with its own channel string.
     */
    private LinearLayout qrCodeLayout;
    private LinearLayout payOnlineLayout;
    private LinearLayout myCardLayout;
    private LinearLayout myCardPointsLayout;// 点卡类型
    private LinearLayout razerLayout;
    private ImageButton backButton;

    /**
     * Set by queryConvertedAmount to convert_amount and currency_code joined by one space; it
     * keeps the layout's text until that response arrives, and also when the request fails.
     */
    private TextView moneyText;// 金额

    /**
     * Replaced by a new dialog on each createOrder call and dismissed by whichever callback ends
     * the request; startPay and the response listeners dereference it, so they must only run after
     * createOrder has set it.
     */
    private Dialog loadingDialog;

    /**
     * Taken from the "OrderInfo" serializable extra in onCreate and passed as is to every
     * createOrder call; onCreate reads its product id at once, so a launch without the extra fails
     * there.
     */
    private OrderInfo orderInfo;

    // 从点卡入口进入时为 true，my_card 走点数下单
    private boolean myCardMode;

    /**
     * Runs after the server has created the order, with the decrypted order id, amount and channel
     * product id; channel is one of the four strings set in bindListeners, and any other value
     * falls to default and does nothing. Each branch that moves on to another screen calls finish
     * so the picker closes; failure branches show a toast and keep it open for another try.
     */
    private void startPay(String uid, String oid, String channel, String productId, String amount) {
        Intent intent;
        switch (channel) {
            case "my_card":
                // The points entry places a second order request through unifiedOrder and opens
                // the returned TransactionUrl in WebViewActivity; the plain MyCard entry skips
                // that request and hands the order to the MyCard activity.
                if (myCardMode) {
                    ApiClient.getInstance(PayTypeDialogActivity.this).unifiedOrder(uid, oid, channel, productId, amount,
                            new ResponseListener() {
                                @Override
                                public void onResponse(final String response) {
                                    // Dismissed before parsing so the spinner goes away on every
                                    // outcome; a JSONException only prints the stack trace and
                                    // leaves the picker open.
                                    loadingDialog.dismiss();
                                    try {
                                        JSONObject json = new JSONObject(ApiClient.getInstance(PayTypeDialogActivity.this).decryptResult(response));
                                        // Success needs both the code "1" and the exact message
                                        // text "成功"; anything else toasts ReturnMsg and logs the
                                        // raw response.
                                        if (json.optString("ReturnCode").equals("1") && json.optString("ReturnMsg").equals("成功")) {
                                            String transactionUrl = json.optString("TransactionUrl");
                                            Intent intent = new Intent(PayTypeDialogActivity.this, WebViewActivity.class);
                                            intent.putExtra("url", transactionUrl);
                                            // The "ald_pay" extra is set to true here and in the
                                            // razer branch, but not in the chinag_on branch.
                                            intent.putExtra("ald_pay", true);
                                            startActivity(intent);
                                            finish();
                                            String returnCode = json.optString("ReturnCode");
                                            String returnMsg = json.optString("ReturnMsg");
                                            String authCode = json.optString("AuthCode");
                                            String inGameSaveType = json.optString("InGameSaveType");
                                            String tradeSeq = json.optString("TradeSeq");
                                        } else {
                                            ToastUtil.showToast(PayTypeDialogActivity.this, json.optString("ReturnMsg"));
                                            AldLog.logDebug("my_card点数下单失败：" + response);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    String payOnMyCardActivity = "com.lp.overseas.sdk.module.pay.PayMyCardPayActivity";
                    // The class is resolved by name at runtime; without the MyCard module the
                    // payment fails with a message. o.getClass() gives the Intent its target.
                    Object o = ReflectUtil.newInstanceByName(payOnMyCardActivity);
                    if (o == null) {
                        loadingDialog.dismiss();
                        // break leaves the switch before any Intent is built, so the failure toast
                        // is the only result.
                        ToastUtil.showToast(this, getString(ResourceUtil.getResId(this, "string", "ald_google_error_pay_fail")));
                        break;
                    }
                    intent = new Intent(this, o.getClass());
                    // These extras carry the server's values from createOrder, not the ones in
                    // orderInfo.
                    intent.putExtra("orderId", oid);
                    intent.putExtra("amount", amount);
                    intent.putExtra("productId", productId);
                    startActivity(intent);
                    loadingDialog.dismiss();
                    finish();
                }
                break;

            // Takes the pay URL from the return value of unifiedOrderWithCallback, called with a
            // null listener, and opens it in WebViewActivity.
            case "chinag_on":
                String payUrl = ApiClient.getInstance(this).unifiedOrderWithCallback(uid, oid, channel, productId, amount, null);
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", payUrl);
                startActivity(intent);
                loadingDialog.dismiss();
                finish();
                break;

            // Scan-to-pay: a decrypted response with resultCode "00" and resultMessage "Success"
            // is turned into a QR code dialog instead of a web page.
            case "chinag_ewm":
                ApiClient.getInstance(this).unifiedOrderWithCallback(uid, oid, channel, productId, amount, new ResponseListener() {
                    @Override
                    public void onResponse(final String response) {
                        AldLog.logDebug("银联扫码下单返回：" + response);
                        loadingDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(ApiClient.getInstance(PayTypeDialogActivity.this).decryptResult(response));
                            if (json.optString("resultCode").equals("00") && json.optString("resultMessage").equals("Success")) {
                                final String merchantId = json.optString("merchantId");
                                final String orderId = json.optString("orderId");
                                final String orderTime = json.optString("orderTime");
                                final String transNo = json.optString("transNo");
                                final String currency = json.optString("currency");
                                // An empty or non-numeric amount gives NaN instead of throwing.
                                final Double amount_pay = json.optDouble("amount");
                                final String qrCode = json.optString("qrCode");
                                final String algorithm = json.optString("algorithm");
                                final String signature = json.optString("signature");
                                // The dialog is shown on GameSdkImpl's host activity, on that
                                // activity's UI thread, so it stays up after this picker finishes
                                // just below.
                                GameSdkImpl.getInstance().activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        QrCodeDialog qrCodeDialog = new QrCodeDialog(GameSdkImpl.getInstance().activity, qrCode, "3", "");
                                        // Back presses and outside taps cannot close the QR
                                        // dialog, so it stays until a dismiss call closes it.
                                        qrCodeDialog.setCancelable(false);
                                        qrCodeDialog.setCanceledOnTouchOutside(false);
                                        qrCodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                            @Override
                                            public void onShow(DialogInterface dialog) {

                                            }
                                        });
                                        qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        qrCodeDialog.show();
                                    }
                                });
                                finish();
                            } else {
                                // The failure toast reads "msg", not resultMessage, from the
                                // decrypted JSON.
                                ToastUtil.showToast(PayTypeDialogActivity.this, json.optString("msg"));
                                AldLog.logDebug("银联扫码下单失败：" + response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            // Razer reads the raw response first and decrypts it only when code is 0, to get
            // payment_url.
            case "razer":
                ApiClient.getInstance(this).unifiedOrderWithCallback(uid, oid, channel, productId, amount, new ResponseListener() {
                    @Override
                    public void onResponse(final String response) {
                        AldLog.logDebug("雷蛇下单返回：" + response);
                        loadingDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            // optInt gives 0 when "code" is absent, so such a response takes the
                            // success branch.
                            int code = json.optInt("code");
                            String msg = "pay error";
                            if (code != 0) {
                                // msg keeps its "pay error" fallback when the field is missing or
                                // JSON null.
                                if (!json.isNull("msg"))
                                    msg = json.optString("msg");
                                ToastUtil.showToast(PayTypeDialogActivity.this, msg);
                                AldLog.logDebug("雷蛇下单失败：" + response);
                            } else {
                                json = new JSONObject(ApiClient.getInstance(PayTypeDialogActivity.this).decryptResult(response));
                                String paymentUrl = json.optString("payment_url");
                                Double amount_pay = json.optDouble("amount");
                                Intent intent = new Intent(PayTypeDialogActivity.this, WebViewActivity.class);
                                intent.putExtra("url", paymentUrl);
                                intent.putExtra("ald_pay", true);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Views are looked up by resource name through ResourceUtil, so this must run after
     * setContentView, as onCreate does.
     */
    private void initViews() {
        moneyText = findViewById(ResourceUtil.getResId(this, "id", "ald_pay_money"));
        backButton = findViewById(ResourceUtil.getResId(this, "id", "ald_pay_back"));
        qrCodeLayout = findViewById(ResourceUtil.getResId(this, "id", "ald_union_pay_qrcode"));
        payOnlineLayout = findViewById(ResourceUtil.getResId(this, "id", "ald_union_pay_online"));
        myCardLayout = findViewById(ResourceUtil.getResId(this, "id", "ald_mycard_pay"));
        myCardPointsLayout = findViewById(ResourceUtil.getResId(this, "id", "ald_mycard_pay2"));
        razerLayout = findViewById(ResourceUtil.getResId(this, "id", "ald_union_pay_razer"));
        // Each entry is hidden when its init switch is off. myCardPointsLayout has no switch and is
        // always shown.
        if (!GameService.getInstance().initResult.myCard) {
            myCardLayout.setVisibility(View.GONE);
        }
        if (!GameService.getInstance().initResult.chinagEwm) {
            qrCodeLayout.setVisibility(View.GONE);
        }
        if (!GameService.getInstance().initResult.chinagOn) {
            payOnlineLayout.setVisibility(View.GONE);
        }
        if (!GameService.getInstance().initResult.razer) {
            razerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Closes without creating an order; the bottom slide animation comes from the finish override.
     */
    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Follows the requestedOrientation value stored in GameSdkImpl instead of a fixed orientation.
     */
    @Override
    public int getOrientation() {
        return GameSdkImpl.getInstance().requestedOrientation;
    }

    /**
     * Creates the order for payType and, from the response callback, goes straight into startPay.
     * The response is read twice: first as plain JSON to check code, then through decryptResult to
     * get order_id, amount_pay and channel_product_id, which startPay receives as oid, amount and
     * productId.
     */
    private void createOrder(String uid, OrderInfo order, final String payType) {
        // 请求中提示
        loadingDialog = DialogHelper.showLoadingDialog(this, getResources().getString(ResourceUtil.getResId(this, "string", "ald_request")), false);
        ApiClient.getInstance(this).makeOrder(uid, order, payType, new ResponseListener() {
            @Override
            public void onResponse(final String response) {
                AldLog.logDebug("订单创建返回：" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    // Only code 1 counts as failure here; any other value, including a missing
                    // code read as 0, goes on to decrypt and pay.
                    if (code == 1) {
                        String msg = json.optString("msg");
                        ToastUtil.showToast(PayTypeDialogActivity.this, msg);
                        loadingDialog.dismiss();
                    } else {
                        // 事件回调
                        EventManager.getInstance().track(PayTypeDialogActivity.this, EventType.SDK_CREATE_ORDER, json);

                        // The tracked event gets the undecrypted JSON; the decrypted object
                        // replaces json only for reading the order fields.
                        json = new JSONObject(ApiClient.getInstance(PayTypeDialogActivity.this).decryptResult(response));

                        String orderId = json.optString("order_id");
                        String amount = json.optString("amount_pay");
                        String channelProductId = json.optString("channel_product_id");

                        // payType passes through unchanged as startPay's channel, so it must be
                        // one of the strings startPay handles.
                        startPay(GameService.getInstance().user.userId + "", orderId, payType, channelProductId, amount);
                    }
                } catch (JSONException e) {
                    // A parse failure dismisses the spinner but shows no message.
                    loadingDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the product price converted for a pay type and shows it in moneyText. onCreate
     * always asks with "my_card" and nothing asks again, so the shown amount stays the MyCard
     * price whichever entry is picked.
     */
    private void queryConvertedAmount(String productId, final String payType) {
        //获取转换后的金额
        ApiClient.getInstance(PayTypeDialogActivity.this).getPayCurrency(productId, payType, new ResponseListener() {
            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    // Here code 0 means success, unlike makeOrder where only 1 means failure; on
                    // any error the price text stays as it was.
                    if (code == 0) {
                        json = new JSONObject(ApiClient.getInstance(PayTypeDialogActivity.this).decryptResult(response));
                        String convertAmount = json.optString("convert_amount");
                        String currencyCode = json.optString("currency_code");
                        moneyText.setText(convertAmount + " " + currencyCode);
                    } else {
                        // A toast appears only when the server sent a non-empty msg.
                        if (!json.optString("msg").equals("") && !TextUtils.isEmpty(json.optString("msg"))) {
                            ToastUtil.showToast(PayTypeDialogActivity.this, json.optString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both MyCard entries send "my_card" and differ only in myCardMode, so that flag must hold the
     * right value by the time the order response reaches startPay.
     */
    private void bindListeners() {
        payOnlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder(GameService.getInstance().user.userId + "", orderInfo, "chinag_on");
            }
        });
        qrCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder(GameService.getInstance().user.userId + "", orderInfo, "chinag_ewm");
            }
        });
        myCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so a value left by an earlier points click does not send this order down
                // the points path.
                myCardMode = false;
                createOrder(GameService.getInstance().user.userId + "", orderInfo, "my_card");
            }
        });
        myCardPointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder(GameService.getInstance().user.userId + "", orderInfo, "my_card");
                // The flag is read in startPay, which runs from the createOrder callback. The first
                // MyCard entry clears it again.
                myCardMode = true;
            }
        });
        razerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder(GameService.getInstance().user.userId + "", orderInfo, "razer");
            }
        });
        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    /**
     * Any result returned to this activity is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is set up before super.onCreate: full-screen flags, anchored to the bottom,
        // full width, only as tall as its content, with the bottom slide-in and slide-out
        // animations.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        overridePendingTransition(ResourceUtil.getResId(this, "anim", "ald_bottom_in"),
                ResourceUtil.getResId(this, "anim", "ald_bottom_out"));
        super.onCreate(savedInstanceState);
        AldLog.logDebug("show PayTypeDialogActivity");
        setContentView(ResourceUtil.getResId(this, "layout", "ald_pay_dialog"));
        if (getIntent() != null) {
            this.orderInfo = (OrderInfo) getIntent().getSerializableExtra("OrderInfo");
        }
        initViews();
        // 查询转换后的金额和货币类型
        queryConvertedAmount(orderInfo.getProductId(), "my_card");
        bindListeners();
    }

    /**
     * Applies the bottom slide animations on every close, including those from the payment
     * callbacks.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ResourceUtil.getResId(this, "anim", "ald_bottom_in"),
                ResourceUtil.getResId(this, "anim", "ald_bottom_out"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
