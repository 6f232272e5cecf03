/*
 * Builds a modal tips dialog with a title, up to three content texts, an action button, and
 * optional close and cancel buttons chosen at construction. The constructor inflates the layout
 * and, when asked, hides the close icon or the cancel button and its divider; initEvent then wires
 * the buttons. Close and cancel dismiss the dialog before calling their listener, while the action
 * calls its listener first. Outside touches and the back key do not dismiss it, so among user
 * actions only these buttons close it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.ResourceUtil;

public class TipsDialog extends Dialog {
    private TextView titleView;
    private TextView contentView;
    private TextView content1View;
    private TextView content2View;
    private TextView actionView;
    private ImageView closeView;
    private TextView cancelView;

    private ConfirmListener confirmListener;
    private CancelListener cancelListener;
    private CloseListener closeListener;

    /**
     * isClose and isCancel are unboxed, so passing null throws; false hides the matching control.
     */
    public TipsDialog(Context context, Boolean isClose, Boolean isCancel) {
        super(context, ResourceUtil.getResId(context, "style", "aldDialog"));
        setCanceledOnTouchOutside(false);
        // Requested before setContentView, because the platform requires window features to be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getResId(context, "layout",
                "ald_dialog_tips"), null);
        setContentView(view);
        closeView = findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_close"));
        titleView = findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_title"));
        contentView = findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_content"));
        content1View = findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_content1"));
        content2View = findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_content2"));
        actionView = findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_action"));
        ImageView actionLineView =
                findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_action_line"));
        cancelView = findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_cancel"));

        if (!isClose) {
            closeView.setVisibility(View.GONE);
        }
        if (!isCancel) {
            cancelView.setVisibility(View.GONE);
            actionLineView.setVisibility(View.GONE);
        }
        initEvent();
    }

    /**
     * Empty or null text is ignored and the layout's default label stays; the other text setters
     * below follow the same rule.
     */
    public void setActionText(String message) {
        if (!TextUtils.isEmpty(message)) {
            actionView.setText(message);
        }
    }

    public void setCancelText(String message) {
        if (!TextUtils.isEmpty(message)) {
            cancelView.setText(message);
        }
    }

    /**
     * This view is made visible only when content is given; otherwise it keeps its layout
     * visibility. The text is parsed as HTML, so tags such as <b> are rendered rather than shown.
     */
    public void setContent1Text(String content) {
        if (!TextUtils.isEmpty(content)) {
            content1View.setVisibility(View.VISIBLE);
            content1View.setText(Html.fromHtml(content));
        }
    }

    public void setContentText(String content) {
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(Html.fromHtml(content));
        }
    }

    /**
     * Replaces the handler installed by initEvent, so after this call the action no longer runs
     * confirmListener or dismisses the dialog unless the new listener does.
     */
    public void setActionClickListener(View.OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setTitleText(String content) {
        if (!TextUtils.isEmpty(content)) {
            titleView.setText(Html.fromHtml(content));
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface CloseListener {
        void onClose();
    }

    private void initEvent() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    cancel();
                }
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still showing, and the dialog is cancelled
                // afterwards; the isShowing check lets the listener dismiss it itself without a
                // second cancel.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                if (isShowing()) {
                    cancel();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    cancel();
                }
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the dialog open; other keys go through the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
