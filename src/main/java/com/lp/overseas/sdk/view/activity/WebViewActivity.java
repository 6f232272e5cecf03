/*
 * Full-screen web page under a black top bar that holds a back button. It shows either the URL
 * passed in the url extra or, without one, a charge page whose URL ApiClient builds from the
 * current user name and an optional cp_product_id. Page JavaScript can call onPaySuccess through
 * the AldWebJsBridge object, which reports a successful payment to the SDK only when the launching
 * intent set ald_pay. A loading dialog covers the page until a load finishes. onDestroy resets the
 * static pending fields and destroys the WebView.
 */
package com.lp.overseas.sdk.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.sdk.core.GameService;
import app.sdk.core.GameSdkImpl;
import app.sdk.core.SdkContext;
import app.common.DialogHelper;
import app.common.ResourceUtil;
import app.common.ResourceUtil;
import app.log.AldLog;
import app.web.view.ProgressWebView;
import account.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WebViewActivity extends Activity {

    private ProgressWebView webView;
    private LinearLayout rootLayout;
    private Activity activity;
    private String loadUrl;
    /**
     * These fields are static, so their values outlive any single instance; onDestroy resets both
     * to empty strings.
     */
    static String pendingUrl = "";
    static String pendingPayData = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        activity = this;
        // The WebView is created in code before initUi adds it to the layout and before the bridge
        // is registered, so both steps find a non-null view.
        webView = new ProgressWebView(activity);
        initUi();
        // Exposes this activity to page scripts under the name AldWebJsBridge. Only methods
        // annotated with @JavascriptInterface, here onPaySuccess, can be called from JavaScript.
        webView.addJavascriptInterface(this, "AldWebJsBridge");

        final Dialog loadingProgressDialog = DialogHelper.showLoadingDialog(activity, SdkContext.getContext().getResources().getString(ResourceUtil.getResId(SdkContext.getContext(), "string", "ald_loading")), false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page, so later loads call dismiss again on the already
                // closed dialog.
                loadingProgressDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AldLog.logDebug(" web 准备加载:" + url);
                // Returning false lets the WebView load every navigation itself, so links stay
                // inside this screen; the URL is only logged.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        WebSettings webSetting = webView.getSettings();
        webSetting.setDatabaseEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);//加载模式采用no cache
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setDisplayZoomControls(false);// 隐藏缩放按钮
        webSetting.setAllowFileAccess(true);// 设置允许访问文件数据
        //开启WebView 放大缩小功能
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        webSetting.setLoadWithOverviewMode(true);// 缩小至屏幕大小
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setAllowFileAccess(true);

        // An explicit url extra takes priority. Otherwise the charge URL is built from a JSON
        // object holding user_name and, only if the extra is present, cp_product_id.
        if (getIntent().getStringExtra("url") != null) {
            loadUrl = getIntent().getStringExtra("url");
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_name", GameService.getInstance().user.userName);
                if (getIntent().getStringExtra("cp_product_id") != null) {
                    jsonObject.put("cp_product_id", getIntent().getStringExtra("cp_product_id"));
                }
                loadUrl = ApiClient.getInstance(this).getChargeUrl(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        webView.loadUrl(loadUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static fields here ties their lifetime to this screen, so the next instance
        // starts with both empty.
        pendingUrl = "";
        pendingPayData = "";
        if (webView != null) {
            webView.removeAllViews();
            try {
                // Any throwable from destroy is ignored, and the field is still set to null
                // afterwards.
                webView.destroy();
            } catch (Throwable ex) {
            }
            webView = null;
        }
    }

    @JavascriptInterface
    public void onPaySuccess(String param) {
        AldLog.logDebug("WebPayActivity onPaySuccess()");
        // Called from page JavaScript on the WebView's bridge thread, not the UI thread. The param
        // string is ignored, and success is reported only when the intent carried ald_pay set to
        // true.
        if (getIntent().getBooleanExtra("ald_pay", false)) {
            GameSdkImpl.getInstance().onPayResult(true);
        }

    }

    private void initUi() {
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView btnBack = new ImageView(WebViewActivity.this);
        // The back button is 30 dp square, with an 8 dp left margin and 10 dp top and bottom
        // margins, all converted by dpToPx. RelativeLayout params are used because its parent is a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParamBtn = new RelativeLayout.LayoutParams(dpToPx(30), dpToPx(30));
        layoutParamBtn.setMargins(dpToPx(8), dpToPx(10), 0, dpToPx(10));
        btnBack.setLayoutParams(layoutParamBtn);
        Bitmap bitmapleft = BitmapFactory.decodeResource(getResources(), ResourceUtil.getResourceId(this, "drawable", "ald_base_btn_back_white"));
        btnBack.setImageBitmap(bitmapleft);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout relativeLayout = new RelativeLayout(WebViewActivity.this);
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        relativeLayout.addView(btnBack);

        relativeLayout.setBackgroundColor(Color.BLACK);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // In the vertical root layout, MATCH_PARENT height gives the WebView the space left below
        // the wrap-content top bar.
        LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setBackgroundColor(Color.WHITE);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.addView(relativeLayout);
        rootLayout.addView(webView, line);
        setContentView(rootLayout);
    }

    /**
     * Integer dp-to-pixel conversion: dp times densityDpi divided by DENSITY_DEFAULT (160),
     * truncated. For example, 30 dp at 480 dpi gives 30*480/160 = 90 px, and at 420 dpi gives
     * 12600/160 = 78.75, which truncates to 78 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (dp * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
