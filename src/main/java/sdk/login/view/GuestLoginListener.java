/*
 * Starts a guest login when its view is clicked. The click is tracked, and a privacy checkbox that
 * is not ticked stops it with a toast. Otherwise a loading dialog is shown and the guest login
 * request goes out with a GuestLoginCallback. Its package-private fields are read later by
 * GuestLoginCallback, BindQueryCallback and ToastRunnable.
 */
package sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import app.sdk.core.SdkContext;
import app.common.DialogHelper;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import account.ApiClient;
import sdk.core.service.event.EventManager;
import sdk.core.service.event.type.EventType;

class GuestLoginListener implements View.OnClickListener{
    final Activity activity;
    final CheckBox privacyCheckBox;
    final LoginViewBase mainView;
    final View.OnClickListener loginListener;

    GuestLoginListener(LoginViewBase mainView,CheckBox checkBox, Activity activity, View.OnClickListener loginListener){
        this.mainView=mainView;
        privacyCheckBox=checkBox;
        this.activity=activity;
        this.loginListener=loginListener;
    }

    @Override
    public void onClick(View v) {
        //埋点
        EventManager.getInstance().track(SdkContext.getContext(), EventType.SDK_Guest_LOGIN, null);
        // Tracking comes first, so a click blocked by the checkbox is still counted.
        if (!privacyCheckBox.isChecked()) {
            String msg = activity.getResources().getString(ResourceUtil.getResId(activity.getApplicationContext(), "string", "lp_pleas_check"));
            String privacy = activity.getResources().getString(ResourceUtil.getResId(activity.getApplicationContext(), "string", "lp_privacy_policy"));
            ToastUtil.show(activity.getApplicationContext(), msg + privacy);
            return;
        }
        Dialog dialog = DialogHelper.showLoadingDialog(activity, "", false);
        dialog.show();
        // The dialog travels with the callback, which dismisses it when the reply arrives.
        ApiClient.getInstance(activity).guestLogin("", "", "", new GuestLoginCallback(this,dialog));
    }
}
