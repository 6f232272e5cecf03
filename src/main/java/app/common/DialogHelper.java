/*
 * Static helpers for the SDK's dialogs: a loading dialog whose animation runs only while it is
 * shown, a tips dialog used as a payment prompt, and a fullscreen dialog. The loading and pay
 * helpers call show() themselves and return the instance, so the caller can dismiss it later. The
 * fullscreen helper only builds its dialog. Theme styles are looked up by name through
 * ResourceUtil against the SDK-wide context.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.sdk.core.SdkContext;
import app.ui.dialog.TipsDialog;

public class DialogHelper {

    /**
     * Shows a loading dialog with the given message.
     */
    public static Dialog showLoadingDialog(Context context, String message, boolean cancelable) {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        // Stopping the animation on dismiss pairs with the start after show(), so every way of
        // closing the dialog halts the frame animation, including back-press when it is
        // cancelable.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.stopAnimation();
            }
        });
        dialog.show();
        dialog.startAnimation();
        return dialog;
    }

    private static TipsDialog buildPayDialog(Activity activity, boolean cancelable, boolean canceledOnTouchOutside, String title, String message, String actionText, String cancelText) {
        // A missing or finishing activity gets a blank dialog that is never shown, so no window is
        // added for an activity that is going away; callers still receive an object.
        if (activity == null || activity.isFinishing()) {
            return new TipsDialog(activity, cancelable, canceledOnTouchOutside);
        }
        final TipsDialog dialog = new TipsDialog(activity, cancelable, canceledOnTouchOutside);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setActionText(actionText);
        dialog.setCancelText(cancelText);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a pay dialog with title, message, actionText and cancelText.
     */
    public static TipsDialog showPayDialog(Activity activity, String title, String message, String actionText, String cancelText) {
        // Back-press cannot cancel a pay dialog (cancelable false), but a touch outside it does
        // (true).
        return buildPayDialog(activity, false, true, title, message, actionText, cancelText);
    }

    /**
     * Creates a fullscreen dialog window with theme.
     */
    public static Dialog createFullscreenDialog(Activity activity) {
        // Built but not shown; the style id is resolved from the SDK context rather than the
        // activity.
        return new Dialog(activity, ResourceUtil.getResourceId(SdkContext.getContext(), "style",
                "ald_Fullscreen_theme_dialog"));
    }

}
