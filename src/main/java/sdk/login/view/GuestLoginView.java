package sdk.login.view;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import app.common.ResourceUtil;

/**
 * Guest login: once the privacy box is ticked, the submit button (tag 17) logs in as this
 * device's guest through GuestLoginListener. The back link carries tag 105.
 */
public class GuestLoginView extends LoginViewBase {
    private CheckBox privacyCheckBox;
    private View.OnClickListener listener;

    public GuestLoginView(Activity activity, View.OnClickListener listener) {
        super(activity, "ald_login_guest");
        this.listener = listener;
        privacyCheckBox = layoutView.findViewById(ResourceUtil.getResId(activity, "id", "ald_privacy_policy_checkbox"));
        bindTag(activity, "ald_guest_submit", 17, listener);
        bindTag(activity, "ald_guest_back", 105, listener);
    }

    public void login(Activity activity) {
        // A guest login runs the same path as a tap on the layout, with the privacy box passed
        // along so its tick is checked first.
        new GuestLoginListener(this, privacyCheckBox, activity, listener).onClick(layoutView);
    }
}
