/*
 * Accepts WebView download requests and does nothing with them, so downloads are ignored.
 */
package app.web.view;

import android.webkit.DownloadListener;

class DownloadListenerStub implements DownloadListener {
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {

    }
}
