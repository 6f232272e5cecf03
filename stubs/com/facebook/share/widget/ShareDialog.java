package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/**
 * Stand-in for the Facebook SDK's ShareDialog. It logs the content it is asked
 * to share and reports the post to the registered callback; content without a link or photo is
 * an error.
 */
public class ShareDialog {
    private static int posts;
    private FacebookCallback<com.facebook.share.Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<com.facebook.share.Sharer.Result> callback, int requestCode) {
        this.callback = callback;
    }

    public void show(final Object content) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String text = String.valueOf(content);
            Log.i("ShareDialog", "share " + text);
            if (callback == null) {
                return;
            }
            if (text.startsWith("link null") || content == null) {
                callback.onError(new FacebookException("nothing to share"));
            } else {
                callback.onSuccess(new com.facebook.share.Sharer.Result("post-" + (++posts)));
            }
        });
    }
}
