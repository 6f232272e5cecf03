/*
 * Shares a bitmap or a link to Facebook through ShareDialog and reports the outcome to an
 * SdkCallback. Both share methods build their content with a hashtag made of the share title and
 * the invitation text from the game's init result. They then show that content on a dialog that
 * getShareDialog creates and wires to the callback manager held by ThirdPartyLogin.
 */
package app.share.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import c.c.a.a.sdk.callback.SdkCallback;
import app.sdk.core.GameService;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import sdk.core.service.content.manager.ThirdPartyLogin;

public class FacebookShare {
    /**
     * Holds only the most recent dialog; each share call overwrites it.
     */
    static ShareDialog shareDialog;

    private static ShareDialog getShareDialog(Activity activity, SdkCallback callback){

        // A new dialog for each share, so its result goes to the callback given with it.
        shareDialog = new ShareDialog(activity);
        // Share results reach this callback only when the login code's callback manager receives
        // the activity result.
        shareDialog.registerCallback(ThirdPartyLogin.getInstance().getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Success reports the fixed string onSuccess. Cancel and error both go to
                // onFailure, with the error message appended for errors.
                callback.onSuccess("onSuccess");
            }

            @Override
            public void onCancel() {
                callback.onFailure("onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure("onError " + error.getMessage());
            }
        }, 8002);

        return shareDialog;
    }

    public static void shareImage(Activity activity, Bitmap bitmap, SdkCallback callback){

        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        // The hashtag field carries the title and the invitation joined by a newline. shareLink
        // builds the same value.
        SharePhotoContent shareContent = new SharePhotoContent.Builder().addPhoto(photo)
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag(GameService.getInstance().initResult.shareTitle
                                + "\n"
                                + GameService.getInstance().initResult.invitation)
                        .build())
                .build();
        getShareDialog(activity, callback).show(shareContent);

    }

    public static void shareLink(Activity activity, String url, SdkCallback callback){

        // The link is wrapped with Uri.parse and shown with the same hashtag and callback wiring
        // as an image share.
        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag(GameService.getInstance().initResult.shareTitle
                        + "\n"
                        + GameService.getInstance().initResult.invitation )
                        .build()).build();

        getShareDialog(activity, callback).show(shareContent);

    }

}
