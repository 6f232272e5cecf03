/*
 * Extends WebView with a thin horizontal progress bar at the top of the visible area and an
 * optional title label. The constructor adds the bar as a child and installs a chrome client that
 * feeds load progress to setProgressBarProgress and page titles to setTitle. It also installs a
 * view client that routes link loads through handleUrlLoading. onScrollChanged keeps the bar
 * pinned while content scrolls, and setTitle(TextView) must be called before titles can appear.
 */
package app.web.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.DensityUtil;
import app.common.Logger;

public class ProgressWebView extends WebView {

    public ProgressBar progressBar;

    public ProgressWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // AbsoluteLayout params give the bar full width, a 6 dp height converted to pixels, and an
        // x,y position that onScrollChanged updates.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 6), 0, 0));
        addView(progressBar);
        setWebViewClient(new ProgressViewClient());
        setWebChromeClient(new ProgressChromeClient());
        // Hands each download to whatever app handles ACTION_VIEW for the URL. If no such app
        // exists, the download is dropped.
        setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 仅当可以后退且有点击结果时在本视图中加载链接并返回true；否则返回false，由WebView自行加载
     *
     * @param view
     * @param url
     */
    public boolean handleUrlLoading(WebView view, String url) {
        try {
            WebView.HitTestResult hit = view.getHitTestResult();
            if (view.canGoBack() && hit != null) {
                Logger.logWithTag("ProgressWebView", "shouldOverrideUrlLoading url=" + url);
                // With no back history (the first page), the URL is not loaded explicitly.
                // Returning false then lets the WebView load it itself; true here keeps it from
                // loading the URL a second time.
                view.loadUrl(url);
                return true;
            } else {
                Logger.log("!view.canGoBack()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Children of a WebView scroll with its content, so the bar is moved to the new scroll
        // offsets. For example, after scrolling down 300 px, y becomes 300 and the bar stays at
        // the top of the viewport.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setProgressBarProgress(int newProgress) {
        Logger.log(" onProgressChanged  + newProgress" + newProgress);

        // At 100 the bar is hidden without recording the value, so it keeps the last partial value
        // until the next load sets a new one. For example, 35 makes the bar visible at 35.
        if (newProgress == 100) {
            progressBar.setVisibility(GONE);
        } else {
            if (progressBar.getVisibility() == GONE) {
                progressBar.setVisibility(VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }

    }

    public void setProgressBarVisible(boolean isShow) {
        if (progressBar != null) {
            progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setProgressBarProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Reads the title back from the view rather than using the parameter, then passes it
            // to the label.
            setTitle(view.getTitle());
        }
    }

    private class ProgressViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            Logger.logWithTag("ProgressWebView", "doUpdateVisitedHistory url=" + url);
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A true result means this view has already loaded the URL itself; false lets the
            // WebView load it normally.
            return handleUrlLoading(view, url);
        }
    }

    private TextView titleView;

    /**
     * Sets the label that page titles are written to; until it is set, titles are only logged.
     */
    public void setTitle(TextView titleView) {
        this.titleView = titleView;
    }

    public void setTitle(String title) {
        Logger.log("webview title:" + title);
        if (titleView == null || TextUtils.isEmpty(title)) {
            return;
        }

        String t = title;
        // Titles longer than 10 characters are cut to the first 10 plus "..."; for example,
        // "Account Settings Page" becomes "Account Se...", while a 10-character title is kept
        // whole.
        if (title.length() > 10) {
            t = title.substring(0, 10) + "...";
        }
        titleView.setText(t);
    }

}
