package app.share.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import c.c.a.a.sdk.callback.SdkCallback;
import app.sdk.core.GameService;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.c.e_2;
import com.facebook.share.c.f;
import com.facebook.share.c.i;
import com.facebook.share.c.j;
import sdk.core.service.content.manager.ThirdPartyLogin;

public class FacebookShare {
    static com.facebook.share.d.a_2 shareDialog;

    private static com.facebook.share.d.a_2 getShareDialog(Activity activity, SdkCallback callback){

        // A new dialog for each share, so its result goes to the callback given with it.
        shareDialog = new com.facebook.share.d.a_2(activity);
        shareDialog.registerCallback(ThirdPartyLogin.getInstance().getCallbackManager(), new FacebookCallback<com.facebook.share.a_2>() {
            @Override
            public void onSuccess(com.facebook.share.a_2 result) {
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

        // Image share: the bitmap is wrapped as a photo, and the hashtag text is built from the
        // init result's share title and text joined by a newline.
        i photo = new i.a_2().k(bitmap).d();
        j shareContent = new j.a_2().n(photo)
                .m(new e_2.a_2()
                        .e(GameService.getInstance().initResult.shareTitle
                                + "\n"
                                + GameService.getInstance().initResult.invitation)
                        .a())
                .p();
        getShareDialog(activity, callback).show(shareContent);

    }

    /**
     * Link share: the url is parsed as given, so a null url reaches Uri.parse unchecked; the
     * hashtag text is built the same way as for images.
     */
    public static void shareLink(Activity activity, String url, SdkCallback callback){

        f shareContent = new f.a_2()
                .h(Uri.parse(url))
                .m(new e_2.a_2()
                        .e(GameService.getInstance().initResult.shareTitle
                        + "\n"
                        + GameService.getInstance().initResult.invitation )
                        .a()).n();

        getShareDialog(activity, callback).show(shareContent);

    }

}
