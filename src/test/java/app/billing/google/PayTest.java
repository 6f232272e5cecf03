/*
 * Exercises payment from the game's NativeMgr.OnPay call through order creation on the test
 * server, Google billing, the paid notification and the answer sent to JS. It also covers the
 * cut-pay chooser with its web, QR and card options. order builds the JSON a game passes in, and
 * lastOrder waits until the server holds an order. Most tests log in a new account first. The
 * checks read the server's order, the JS calls recorded by js(), toasts, the orders kept in
 * OrderStore and the analytics log.
 */
package app.billing.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.lp.overseas.sdk.view.activity.LoginActivity;
import com.lp.overseas.sdk.view.activity.PayTypeDialogActivity;
import com.lp.overseas.sdk.view.activity.WebViewActivity;

import org.cocos2dx.javascript.NativeMgr;
import org.cocos2dx.javascript.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.QrCodeDialog;
import app.sdk.core.GameService;
import app.sdk.core.SdkConfig;
import c.c.a.a.sdk.GameManager;
import c.c.a.a.sdk.SdkTestBase;
import orderstore.OrderStore;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestBase {

    private static String order(int uid, String product) throws Exception {
        // uid is sent as a string and amount as a number; only uid and productId vary between
        // tests.
        return new JSONObject().put("uid", "" + uid).put("serverId", "s1").put("serverName", "Server 1")
                .put("roleId", "r1").put("roleName", "Hero").put("roleLevel", "3").put("productId", product)
                .put("productName", "60 gems").put("cpOrderId", "cp-1").put("amount", 0.99).toString();
    }

    private JSONObject lastOrder() throws Exception {
        // A one-slot array lets the await lambda store the id it found.
        String[] id = new String[1];
        await(() -> (id[0] = server.lastOrderId()) != null);
        return server.order(id[0]);
    }

    @Test
    public void anUnpaidPurchaseCreatesTheOrderButTellsTheGameNothing() throws Exception {
        int uid = loginNewAccount("payer001");

        NativeMgr.OnPay(order(uid, "gem_60"));

        JSONObject order = lastOrder();
        // The amount 0.99 is recorded by the server as the string 0.99.
        assertEquals("0.99", order.getString("amount_pay"));
        // Lets pending work finish, so the unpaid state is not read too early.
        settle();
        assertFalse(order.getBoolean("paid"));
        assertFalse(js().contains("'pay'"));
    }

    @Test
    public void aPaidPurchaseIsNotifiedAndTheGameIsTold() throws Exception {
        int uid = loginNewAccount("payer001");
        // Only the next purchase comes back paid.
        BillingClient.setNextPurchasePaid(true);

        NativeMgr.OnPay(order(uid, "gem_60"));

        await(() -> js().contains("'pay','{\"code\":0}'"));
        assertTrue(lastOrder().getBoolean("paid"));
        // A notified order is removed from the kept orders.
        assertTrue(OrderStore.getAllOrders(activity).isEmpty());
        // The purchase event is logged with the order amount as its value.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.startsWith("logEvent purchase") && l.msg.contains("value=0.99 ")));
    }

    @Test
    public void anOrderForAnotherUserFailsAndEndsTheSession() throws Exception {
        int uid = loginNewAccount("payer001");

        // With uid 10001 the order is for 10002; the failure is immediate, ends the session, and
        // no order reaches the server.
        NativeMgr.OnPay(order(uid + 1, "gem_60"));

        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertFalse(SdkConfig.getInstance().loggedIn);
        await(() -> js().contains("'logout'"));
        assertNull(server.lastOrderId());
    }

    @Test
    public void withoutLoginNothingIsOrdered() throws Exception {
        openLoginFromJs();

        NativeMgr.OnPay(order(10001, "gem_60"));

        // Settled first, so a late order would still show up.
        settle();
        assertNull(server.lastOrderId());
    }

    @Test
    public void anOrderTheServerRefusesShowsItsMessage() throws Exception {
        int uid = loginNewAccount("payer001");

        NativeMgr.OnPay(order(uid, "gem_unknown"));

        // The server's refusal text is shown as it came.
        await(() -> "unknown product gem_unknown".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aKeptNotifyIsSentAgainAtTheNextInit() throws Exception {
        int uid = loginNewAccount("payer001");
        NativeMgr.OnPay(order(uid, "gem_60"));
        JSONObject order = lastOrder();
        // Waits until a value has been saved under the product id.
        await(() -> !app.common.PrefsUtil.getString(activity, "gem_60").isEmpty());
        // With maintenance set, the server refuses the notify.
        server.config.put("maintenance", "down for maintenance");

        orderstore.OrderManager.startGooglePay(order.getString("order_id"), "org.cocos2dx.javascript", "gem_60", "purchase-token");

        await(() -> "down for maintenance".equals(ShadowToast.getTextOfLatestToast()));
        // The refused notify is kept in OrderStore.
        assertEquals(1, OrderStore.getAllOrders(activity).size());
        server.config.remove("maintenance");
        // A new init, with maintenance lifted, sends the kept notify; the await ends when the
        // order is paid and the store is empty.
        GameManager.getInstance().init2(activity, listener);
        await(() -> order.getBoolean("paid") && OrderStore.getAllOrders(activity).isEmpty());
    }

    @Test
    public void cutPayShowsThePayTypesTheServerAllows() throws Exception {
        // cut_pay 1 brings up the chooser; removing razer from pay_types hides that row.
        server.config.getJSONObject("cfg").put("cut_pay", 1).getJSONObject("pay_types").remove("razer");
        int uid = loginNewAccount("payer001");

        NativeMgr.OnPay(order(uid, "gem_60"));
        PayTypeDialogActivity pay = launch(PayTypeDialogActivity.class);

        assertEquals(View.GONE, pay.findViewById(R.id.ald_union_pay_razer).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ald_union_pay_online).getVisibility());
        // The amount text is filled in after the screen opens, so it is polled.
        await(() -> ((android.widget.TextView) pay.findViewById(R.id.ald_pay_money)).getText().toString().contains("29.70"));

        click(pay, R.id.ald_union_pay_online);
        WebViewActivity web = launch(WebViewActivity.class);
        assertTrue(web.getIntent().getStringExtra("url").contains("pay/unified_order"));

        // A download on the page that no installed app can open leaves the page as it is.
        shadowOf(web.getApplication()).checkActivities(true);
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // With activity checks on, starting an activity nobody can handle would throw; the APK
        // download is fired on the WebView, the second child of the content root.
        shadowOf((android.webkit.WebView) root.getChildAt(1)).getDownloadListener()
                .onDownloadStart("https://game.example/app.apk", "", "", "application/vnd.android.package-archive", 10);
        assertFalse(web.isFinishing());
    }

    @Test
    public void onlinePayPageReportsSuccessToTheGame() throws Exception {
        server.config.getJSONObject("cfg").put("cut_pay", 1);
        int uid = loginNewAccount("payer001");
        NativeMgr.OnPay(order(uid, "gem_60"));
        PayTypeDialogActivity pay = launch(PayTypeDialogActivity.class);

        click(pay, R.id.ald_union_pay_razer);
        WebViewActivity web = launch(WebViewActivity.class);
        assertTrue(web.getIntent().getStringExtra("url").contains("pay/razer"));
        // Called as the page would call it, to report a paid order.
        web.onPaySuccess("{}");

        await(() -> js().contains("'pay','{\"code\":0}'"));
    }

    @Test
    public void qrPayShowsTheQrCodeAndMyCardWithoutItsModuleFails() throws Exception {
        server.config.getJSONObject("cfg").put("cut_pay", 1);
        int uid = loginNewAccount("payer001");
        NativeMgr.OnPay(order(uid, "gem_60"));
        PayTypeDialogActivity pay = launch(PayTypeDialogActivity.class);

        click(pay, R.id.ald_union_pay_qrcode);
        await(() -> ShadowDialog.getLatestDialog() instanceof QrCodeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(pay, R.id.ald_mycard_pay);
        // Choosing the card option fails with this toast.
        await(() -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()));
    }
}
