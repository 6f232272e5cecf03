/*
 * Shows a web page in a full-screen WebView and connects it to the SDK; the page URL comes from
 * the launching intent. onCreate resolves the URL and wires the header buttons, then calls
 * setupWebView. setupWebView configures the WebView, exposes UserInfoJsInterface to page scripts,
 * and loads either the page or an offline message. Link taps go through the WebViewClient. File
 * requests go through onShowFileChooser, which keeps the page's callback in
 * filePathCallbackLollipop and starts a picker; onActivityResult later returns the picked URIs and
 * clears the field. The back button and the back key step through WebView history before closing.
 */
package com.lp.overseas.sdk.view.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.sdk.core.GameService;
import app.sdk.core.SdkConfig;
import account.ApiClient;
import app.common.Logger;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import app.web.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebviewPageActivity extends Activity{

    private String url;
    private TextView titleView;
    private ProgressWebView webView;

    public ValueCallback<Uri> filePathCallback;
    /**
     * Pending callback from onShowFileChooser. It must be answered once through onReceiveValue and
     * then cleared, which onActivityResult does for request codes 2 and 6.
     */
    public ValueCallback<Uri[]> filePathCallbackLollipop;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);

        url = getIntent().getStringExtra("webview_url");

        // Only whether the CUSTOMER_SERVICE_URL extra is present matters. Its value is ignored and
        // the URL comes from ApiClient instead.
        if(getIntent().getStringExtra("CUSTOMER_SERVICE_URL")!=null){
            url = ApiClient.getInstance(this).getWebPayUrl(this);
        }

        // A missing or empty URL closes the activity before any layout is set, so webView stays
        // null and onActivityResult and onDestroy skip it.
        if(TextUtils.isEmpty(url)){
            ToastUtil.show(this, "url为空");
            finish();
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }catch(Exception e) {e.printStackTrace();}

        // This must come before setContentView, because requesting a window feature after content
        // has been added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout and view IDs are looked up by resource name at runtime through ResourceUtil.
        setContentView(ResourceUtil.getId(this, "layout", "ald_webview_page"));

        Button backBtn = findViewById(ResourceUtil.getId(this, "id", "gowan_webview_back"));
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });

        titleView = findViewById(ResourceUtil.getId(this, "id", "gowan_webview_title"));
        ImageView close = findViewById(ResourceUtil.getId(this, "id", "gowan_close"));
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupWebView(this);
    }

    /**
     * Shared by the header back button and the system back key: it returns to the previous page
     * while there is history and closes the activity only when there is none.
     */
    private void goBackOrFinish() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void setupWebView(Context context) {
        // The WebView is created in code and added to the layout's container view, not inflated
        // from the layout.
        webView = new ProgressWebView(this);
        webView.setProgressBarVisible(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        //注册给js调用的接口
        webView.addJavascriptInterface(new UserInfoJsInterface(), "KKKSDK");

        FrameLayout flWebviewContainer = findViewById(ResourceUtil.getId(this,"id","gowan_webview_container"));
        flWebviewContainer.addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Both storage paths are app-private directories from getDir, which creates them if
        // absent; mode 0 is MODE_PRIVATE.
        webSettings.setDatabasePath(this.getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0)
                .getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // createInstance must run before getInstance, which throws if no instance exists; sync
        // then pushes cookies to persistent storage.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        // When offline, a bundled HTML string resource is shown instead of the URL, and
        // onReceivedTitle also shows the network-error title.
        if(ApiClient.isNetworkAvailable(this)){
            Log.d("sdkweb", "134:   "+url);
            webView.loadUrl(url);
        }else{
            webView.loadData(getResources().getString(ResourceUtil.getId(this,"string","ald_network_error_try")), "text/html; charset=UTF-8", null);
        }


        //WebViewClient：处理各种通知，请求
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.log("onPageFinished");
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.log("onPageStarted");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                Logger.log("hitTestResult = "+hitTestResult);
                Logger.log("url = "+url);
                // tel: links open the dialer through ACTION_VIEW. A missing handler is only
                // logged, and the final true stops the WebView from trying to load the scheme.
                if(url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else if(url.startsWith("http:")||url.startsWith("https:")){
                    // With no back history yet, or no hit result, the WebView loads the link
                    // itself.
                    if(view.canGoBack()&&hitTestResult!=null){
                        // Type 0 is HitTestResult.UNKNOWN_TYPE, meaning navigation that is not
                        // tied to a tapped element; such navigation loads normally.
                        if (hitTestResult.getType() != 0) {
                            // A tapped element whose extra contains gm.example loads normally. Any
                            // other tapped link is loaded here through loadUrl, and the method
                            // returns true so the WebView does not load it a second time.
                            if (hitTestResult.getExtra() != null && hitTestResult.getExtra().contains("gm.example")){
                                return false;
                            }else {
                                view.loadUrl(url);
                            }
                        }else {
                            return false;
                        }
                    }else{
                        Logger.log("!view.canGoBack()");
                        return false;
                    }
                }
                // Schemes other than tel, http and https also reach this line and are not loaded.
                return true;
            }
        });

        //WebChromeClient：辅助WebView处理Javascript的对话框、网站图标、网站标题、加载进度等
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(final WebView view,
                                          int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            public void onReceivedTitle(final WebView view,
                                        String receivedTitle) {
                super.onReceivedTitle(view, receivedTitle);
                Logger.log("webview title:"+view.getTitle());
                // Offline, the header shows a fixed network-error text whatever the page title is.
                if (!ApiClient.isNetworkAvailable(view.getContext())) {
                    titleView.setText("网络异常");
                    return;
                }
                if (titleView != null
                        && !TextUtils.isEmpty(view.getTitle())) {
                    String title = view.getTitle();

                    // Titles over 10 characters are cut to 10 plus an ellipsis; for example, a
                    // 15-character title becomes 13 characters.
                    if(title.length() > 10){
                        title = title.substring(0, 10) + "...";
                    }
                    titleView.setText(title);
                }

            }

            //重写WebChromeClient选取文件的方法
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true below makes this activity responsible for answering the callback,
                // so the callback is kept until onActivityResult.
                filePathCallbackLollipop = filePathCallback;
                // Android 13 and later use the system photo picker under request code 6; older
                // versions use a generic chooser under request code 2.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    openPhotoPicker(filePathCallback);
                } else {
                    WebviewPageActivity.this.openFileChooser(filePathCallback);
                }
                return true;
            }
        });
    }


    /**
     * Lets the user pick up to 3 images. The result arrives in onActivityResult under request code
     * 6 as clip data.
     */
    private void openPhotoPicker(ValueCallback<Uri[]> callback) {
        Logger.log("open FileChooser For Android13");
        final int maxItems = 3;
        Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxItems);
        this.startActivityForResult(intent, 6);
    }

    /**
     * Wraps a GET_CONTENT intent for any openable file in a system chooser. When the
     * customer-service extra is present, the choice is narrowed to images and videos.
     */
    private void openFileChooser(ValueCallback<Uri[]> callback) {
        Logger.log("open FileChooser For Android5");
        // 内部掉起一个intent，选择 数据来源
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // 开启只限文件类型的接口，如果不开启了的话就可以启动所有的乱七八糟的了。
        if (getIntent().getStringExtra("CUSTOMER_SERVICE_URL") != null) {
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*","video/*"});
        }
        Intent choser = new Intent(Intent.ACTION_CHOOSER);
        choser.putExtra(Intent.EXTRA_INTENT, i);

        choser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        // Request code 2 sends the result to the single-URI branch of onActivityResult.
        startActivityForResult(choser, 2);
    }


    /**
     * Dispatches picker results by request code. Each branch answers its pending callback once,
     * with an empty result on cancel, then sets it to null so a later result cannot call it again.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("webview onActivityResult");
        if(webView == null){
            return;
        }
        if (requestCode == 1) {
            Logger.log("onActivityResult FILECHOOSER_RESULTCODE");
            if(null == filePathCallback) return;
            Uri results = null;
            if(data != null && resultCode == RESULT_OK){
                results = data.getData();
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else if(requestCode == 2) {
            Logger.log("onActivityResult FILECHOOSER_RESULTCODE_FOR_ANDROID_5");
            if(null == filePathCallbackLollipop) return;
            Uri results = null;
            if(data != null && resultCode == RESULT_OK){
                results = data.getData();
            }
            // A cancel or missing data still gets an empty array, so the page can open the chooser
            // again.
            if(results != null){
                filePathCallbackLollipop.onReceiveValue(new Uri[]{results});
            }else{
                filePathCallbackLollipop.onReceiveValue(new Uri[0]);
            }
            filePathCallbackLollipop = null;
        }else if (requestCode == 6){
            if(null == filePathCallbackLollipop) return;
            Uri[] resultsUri = new Uri[0];
            // 取消选择时也要回调，否则网页无法再次打开选择器
            if(data != null && resultCode == RESULT_OK && data.getClipData() != null){
                int itemCount = data.getClipData().getItemCount();
                resultsUri = new Uri[itemCount];
                for (int i=0;i<itemCount;i++){
                    resultsUri[i] = data.getClipData().getItemAt(i).getUri();
                }
            }
            // 得到的全部文件，得不到文件时为空数组
            filePathCallbackLollipop.onReceiveValue(resultsUri);
            filePathCallbackLollipop = null;
        }
    }


    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView releases its resources. This is skipped when onCreate returned
        // early without creating one.
        if (webView != null) {
            webView.destroy();
        }
    }

    //供js调用获取数据的对象
    public class UserInfoJsInterface{

        /**
         * Called from page scripts as KKKSDK.getUserInfo() on a WebView background thread, not the
         * UI thread. It returns the game's user info re-parsed from its string form, adding or
         * overwriting userId and userName when an SDK user is set. It returns an empty string when
         * there is no user info or the info does not parse as JSON.
         */
        @JavascriptInterface
        public String getUserInfo(){
            String userInfo = "";
            //游戏发送的json字符串
            if(SdkConfig.getInstance().userInfo != null){
                try {
                    //游戏方参数
                    JSONObject jsonObject = new JSONObject(SdkConfig.getInstance().userInfo.toString());

                    //SDK对接参数
                    if(GameService.getInstance().user != null){
                        jsonObject.put("userId", GameService.getInstance().user.userId);//SDK userId
                        jsonObject.put("userName", GameService.getInstance().user.userName);//SDK userName
                    }
                    userInfo = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Logger.log("android to js value :"+userInfo);
            return userInfo;
        }
    }
}
