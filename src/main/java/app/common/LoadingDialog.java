/*
 * Fullscreen loading dialog with no title, a message label and a frame animation taken from the
 * image view of the inflated layout. DialogHelper sets the message, shows the dialog and then
 * calls startAnimation(), and it stops the animation on dismiss. The isRunning guards make
 * repeated start or stop calls harmless.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.sdk.core.SdkContext;

class LoadingDialog extends Dialog {
    private AnimationDrawable animation;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, ResourceUtil.getResourceId(SdkContext.getContext(), "style",
                "ald_Fullscreen_theme_dialog"));
        
        // The window background is transparent, and the content behind the dialog is dimmed
        // heavily (0.8).
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setDimAmount(0.8f);
        // requestWindowFeature has to come before setContentView, which is why it runs before the
        // layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", 
        		"ald_loading"), null);
        this.messageView = (TextView) view
        		.findViewById(ResourceUtil.getResourceId(context, "id", "gowan_loading_message"));
        final ImageView img = view.findViewById(ResourceUtil.getResourceId(context, "id", 
        		"gowan_loading_img"));
        // The cast assumes the drawable of the layout's image is an AnimationDrawable.
        this.animation = (AnimationDrawable) img.getDrawable();
        setContentView(view);
    }



    void setMessage(String message) {
        this.messageView.setText(message);
    }

    void startAnimation() {
        if (animation != null && !animation.isRunning()) {
            animation.start();
        }
    }

    void stopAnimation() {
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }
}
