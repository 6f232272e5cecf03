/*
 * Covers the game-facing extras: Facebook sharing from JS and through ActionDispatcher, the fans
 * page, the store page, the Play review, and the SDK's own review page with its repeat rule. It
 * also covers the floating button after login and the customer service page. Results are read from
 * the JS calls recorded by js(), toasts, the SdkCallback held in callback, the ShareDialog and
 * PlayReview logs, started intents, and the views in the window manager. openServicePage logs in,
 * sends role data and opens customer service from the floating menu.
 */
package app.share.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lp.overseas.sdk.view.activity.AldReview;
import com.lp.overseas.sdk.view.activity.LoginActivity;
import com.lp.overseas.sdk.view.activity.WebviewPageActivity;

import java.util.List;

import org.cocos2dx.javascript.NativeMgr;
import org.cocos2dx.javascript.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.common.PrefsUtil;
import app.sdk.core.GameService;
import app.sdk.core.SdkConfig;
import c.c.a.a.sdk.ActionDispatcher;
import c.c.a.a.sdk.GameManager;
import c.c.a.a.sdk.SdkTestBase;
import c.c.a.a.sdk.callback.SdkCallback;

@RunWith(RobolectricTestRunner.class)
public class ShareReviewFloatTest extends SdkTestBase {

    /**
     * One slot the callback writes and the tests poll: ok plus the first argument, or failed plus
     * the first argument if any.
     */
    private final String[] shared = new String[1];
    private final SdkCallback callback = new SdkCallback() {
        @Override
        public void onSuccess(Object... args) {
            shared[0] = "ok " + args[0];
        }

        @Override
        public void onFailure(Object... args) {
            // Guards a failure with no arguments, which gives failed followed by a space.
            shared[0] = "failed " + (args.length > 0 ? args[0] : "");
        }
    };

    private static boolean sharedOnFacebook(String text) {
        // Shared content is read from the ShareDialog log, matched by prefix.
        return ShadowLog.getLogsForTag("ShareDialog").stream().anyMatch(l -> l.msg.startsWith(text));
    }

    @Test
    public void aLinkFromJsIsSharedAndTheResultReachesJs() throws Exception {
        openLoginFromJs();

        NativeMgr.OnFacebookShare("{\"url\":\"https://game.example/invite\"}");

        // The result reaches JS as a share call with msg onSuccess and code 0.
        await(() -> js().contains("'share','{\"msg\":\"onSuccess\",\"code\":0}'"));
        // The shared text adds the Join me line and the hashtag after the link.
        assertTrue(sharedOnFacebook("share link https://game.example/invite Join me\n#game"));
    }

    @Test
    public void theNoticeLinkIsShared() throws Exception {
        openLoginFromJs();

        // Dispatch code 101 is expected to share the server's share link.
        ActionDispatcher.getInstance().dispatch(game, 101, callback);

        await(() -> "ok onSuccess".equals(shared[0]));
        // The link is followed by a space and its text, so the prefix ends at the space.
        assertTrue(sharedOnFacebook("share link " + server.baseUrl() + "share "));
    }

    @Test
    public void theShareImageIsLoadedFromTheServerAndShared() throws Exception {
        openLoginFromJs();

        // Code 104 loads an image from the server and shares it as a photo.
        ActionDispatcher.getInstance().dispatch(game, 104, callback);

        await(() -> "ok onSuccess".equals(shared[0]));
        assertTrue(sharedOnFacebook("share photo 64x64"));
    }

    @Test
    public void anImageThatCannotBeLoadedShowsItsToastFromTheWorker() throws Exception {
        openLoginFromJs();
        // With the server down, the image cannot load.
        server.stop();

        ActionDispatcher.getInstance().dispatch(game, 104, callback);

        await(() -> "The image could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutContentTheLogInAgainToastShows() throws Exception {
        openLoginFromJs();
        // An empty share URL leaves nothing to share.
        GameService.getInstance().initResult.shareUrl = "";

        ActionDispatcher.getInstance().dispatch(game, 101, callback);

        // Checked without await, so the toast is shown during dispatch.
        assertEquals("Nothing to show, please log in again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAShareTheFansPageAnswersJsUnderItsOwnName() throws Exception {
        openLoginFromJs();
        NativeMgr.OnFacebookShare("{\"url\":\"https://game.example/invite\"}");
        await(() -> js().contains("'share','{\"msg\":\"onSuccess\",\"code\":0}'"));

        NativeMgr.OnFacebookFansHome();

        // The answer goes out under fansHome, not share, even though a share ran just before.
        await(() -> js().contains("'fansHome','{\"msg\":\"onSuccess\",\"code\":0}'"));
        assertTrue(sharedOnFacebook("share link " + server.baseUrl() + "fans "));
    }

    @Test
    public void theStorePageOpensFromJs() throws Exception {
        openLoginFromJs();

        NativeMgr.ToAppStore();

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The store intent opens this package's details page and is aimed at the Play Store app.
        assertEquals("market://details?id=org.cocos2dx.javascript", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // JS is told with an empty msg and code 0.
        await(() -> js().contains("'appStore','{\"msg\":\"\",\"code\":0}'"));
    }

    @Test
    public void reviewTypeZeroRunsThePlayReview() throws Exception {
        openLoginFromJs();

        NativeMgr.OnReviewFlow();

        // With the default config, one review request goes through the Play review flow.
        assertEquals(1, ShadowLog.getLogsForTag("PlayReview").size());
    }

    @Test
    public void otherReviewTypesOpenTheOwnReviewPageAndAHighRatingGoesToTheStore() throws Exception {
        // show_appraise 1 switches the review to the SDK's own page.
        server.config.getJSONObject("cfg").put("show_appraise", 1);
        openLoginFromJs();

        NativeMgr.OnReviewFlow();
        AldReview review = launch(AldReview.class);
        // A five-star rating sends the player to the store and marks the review as submitted in
        // prefs.
        click(review, R.id.ald_review_star5);
        click(review, R.id.ald_review_submit);

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=org.cocos2dx.javascript", store.getDataString());
        assertTrue(PrefsUtil.getBoolean(review, "ald_review_submit"));
    }

    @Test
    public void theOwnReviewPageShowsOncePerVersionAndAgainAfterSevenDays() throws Exception {
        server.config.getJSONObject("cfg").put("show_appraise", 1);
        openLoginFromJs();
        NativeMgr.OnReviewFlow();
        awaitStarted(AldReview.class);

        NativeMgr.OnReviewFlow();
        // A second call in the same version does not open the page again.
        assertFalse(wasStarted(AldReview.class));

        // Moves the last-shown time eight days back, beyond the seven-day wait, so the page opens
        // once more.
        PrefsUtil.putLong(game, "ald_review_TimeKey", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        NativeMgr.OnReviewFlow();
        awaitStarted(AldReview.class);
    }

    /**
     * The views added to the game's window manager, where the floating button lives.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * Returns the window holding the float button, or null once it has been removed.
     */
    private View floatButton() {
        for (View view : windows()) {
            if (view.findViewById(R.id.ald_float_bt) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void theFloatingButtonShowsAfterLoginOnlyWhenTheConfigSaysSo() throws Exception {
        loginNewAccount("sharer01");
        // The button is shown on window focus, so focus is given by hand.
        game.onWindowFocusChanged(true);
        assertEquals(View.VISIBLE, floatButton().getVisibility());

        NativeMgr.reLogin();
        await(() -> js().contains("'logout'"));
        // Logout hides the button but keeps it attached.
        assertEquals(View.GONE, floatButton().getVisibility());

        GameManager.getInstance().onDetachedFromWindow2();
        // Detaching removes it from the window manager.
        assertEquals(null, floatButton());
    }

    @Test
    public void theFloatingButtonStaysHiddenWhenTheConfigTurnsItOff() throws Exception {
        // show_float_view 0 keeps the button hidden after login.
        server.config.getJSONObject("cfg").put("show_float_view", 0);
        loginNewAccount("sharer01");
        game.onWindowFocusChanged(true);

        assertEquals(View.GONE, floatButton().getVisibility());
    }

    /** A logged-in player with a role opens customer service from the floating menu. */
    private WebviewPageActivity openServicePage() throws Exception {
        loginNewAccount("sharer01");
        // Role data with a levelUp action gives the service page a role to show.
        NativeMgr.OnRoleDataUp(new JSONObject().put("uid", "" + GameService.getInstance().user.userId).put("account", "sharer01")
                .put("serverId", "s1").put("roleId", "r1").put("roleName", "Hero").put("roleLevel", "3").put("action", "levelUp").toString());
        game.onWindowFocusChanged(true);

        // Clicks the menu item inside the floating window directly.
        floatButton().findViewById(R.id.ald_float_customer_serices).performClick();
        return launch(WebviewPageActivity.class);
    }

    @Test
    public void customerServiceFromTheMenuGivesThePageTheRoleAndTheUser() throws Exception {
        WebviewPageActivity page = openServicePage();

        // The page loads the server's service address with a query string.
        assertTrue(shadowOf((android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(R.id.gowan_webview_container)).getChildAt(0))
                .getLastLoadedUrl().startsWith(server.baseUrl() + "service?"));
        Object js = shadowOf((android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(R.id.gowan_webview_container)).getChildAt(0))
                .getJavascriptInterface("KKKSDK");
        // The bridge object is called by reflection on its runtime class; getUserInfo returns JSON
        // text.
        JSONObject info = new JSONObject((String) js.getClass().getMethod("getUserInfo").invoke(js));
        assertEquals("Hero", info.getString("roleName"));
        assertEquals(GameService.getInstance().user.userId, info.getInt("userId"));
        assertEquals("sharer01", info.getString("userName"));
        // The page stays open after loading.
        assertFalse(page.isFinishing());
    }

    @Test
    public void theServicePageTakesEveryPickedPhotoAndALinkWithoutAnAddress() throws Exception {
        WebviewPageActivity page = openServicePage();
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(R.id.gowan_webview_container)).getChildAt(0);
        Uri[][] given = new Uri[1][];

        // Opening the chooser starts a picker for result; the callback stores what the page passes
        // on.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> given[0] = uris, null);
        ClipData photos = ClipData.newRawUri("photos", Uri.parse("content://media/picker/1"));
        photos.addItem(new ClipData.Item(Uri.parse("content://media/picker/2")));
        Intent picked = new Intent();
        picked.setClipData(photos);
        // The two picked photos travel in ClipData rather than in the Intent's data.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // Both photos reach the page, not only the first.
        assertEquals(2, given[0].length);

        // A link whose hit test carries no address is loaded by the page.
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        // True means the page handles this link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://game.example/faq"));
        // The page stays open even though it can go back.
        assertFalse(page.isFinishing());
    }
}
