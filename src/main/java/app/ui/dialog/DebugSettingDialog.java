/*
 * Shows a debug settings dialog that stores a debug flag and optional channel, app and game id
 * overrides in LocalStore, then restarts the app. onCreate inflates the layout at a fixed width
 * and lets initViews find the widgets and wire the close and apply buttons. It then fills the
 * checkbox from the stored flag and shows each current id from AppUtil as a hint. The apply
 * handler writes the values, schedules the launch intent through AlarmManager and kills the
 * process.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.common.ResourceUtil;
import device.info.AppUtil;
import app.log.AldLog;
import app.activation.LocalStore;

public class DebugSettingDialog extends AlertDialog {

    CheckBox envCheckBox;
    /**
     * The activity passed to the constructor, used for resources, preferences and the restart
     * intent.
     */
    Activity activity;
    EditText channelIdEdit;
    EditText appIdEdit;
    EditText gameIdEdit;
    Button applyButton;

    public DebugSettingDialog(Activity context) {
        super(context);
        activity = context;
    }

    /**
     * Resolves a resource id by type and name against the activity; for example, ("id",
     * "ald_application") gives the apply button.
     */
    private int getResId(String type, String name) {
        return ResourceUtil.getResId(activity, type, name);
    }

    private void initViews(View contentView) {
        channelIdEdit = contentView.findViewById(getResId("id", "edit_text_channel_Id"));
        appIdEdit = contentView.findViewById(getResId("id", "edit_text_app_id"));
        gameIdEdit = contentView.findViewById(getResId("id", "edit_text_game_id"));
        envCheckBox = contentView.findViewById(getResId("id", "checkBoxEnvironmentSetting"));
        applyButton = contentView.findViewById(getResId("id", "ald_application"));

        contentView.findViewById(getResId("id", "ald_debug_dialog_close")).setOnClickListener((view) -> onCloseClicked(view));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is always rewritten to the checkbox state. Each id below is stored only
                // when its field is non-empty, so a blank field keeps the earlier override.
                LocalStore.putBooleanPref(activity, "OPEN_DEBUG", envCheckBox.isChecked() ? true : false);

                if (!TextUtils.isEmpty(channelIdEdit.getText().toString())) {
                    LocalStore.putStringPref(activity, "ALD_GAME_CHANNELID", channelIdEdit.getText().toString());
                }
                if (!TextUtils.isEmpty(appIdEdit.getText().toString())) {
                    LocalStore.putStringPref(activity, "ALD_GAME_APPID", appIdEdit.getText().toString());
                }
                if (!TextUtils.isEmpty(gameIdEdit.getText().toString())) {
                    LocalStore.putStringPref(activity, "ALD_GAME_GAMEID", gameIdEdit.getText().toString());
                }
                // Builds the app's own launch intent and wraps it in a PendingIntent, so the alarm
                // can start it after this process has ended.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                // FLAG_ONE_SHOT makes the restart intent usable only once; FLAG_IMMUTABLE is required
                // from Android 12.
                PendingIntent restartIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent); // 100毫秒后重启应用
                // Ends the current process right after the alarm is set; the dialog and activity
                // are not dismissed first, and the relaunch rests on the alarm firing.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(activity).inflate(getResId("layout", "ald_environment_setting_dialog"), null, false);
        Resources resources = activity.getResources();
        // getDimension converts the dp_280 dimension to pixels, and the result is rounded; the
        // height wraps the content.
        int width = Math.round(resources.getDimension(ResourceUtil.getResId(activity, "dimen", "dp_280")));
        setContentView(contentView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Must run before the lines below, which use the fields it assigns.
        initViews(contentView);

        boolean openDebug = LocalStore.getBooleanPref(activity, "OPEN_DEBUG");
        envCheckBox.setChecked(openDebug);
        // Hints show the values currently in effect, so a blank field still tells the user what is
        // used.
        channelIdEdit.setHint(AppUtil.getChannelId(activity));
        appIdEdit.setHint(AppUtil.getAppId(activity));
        gameIdEdit.setHint(AppUtil.getGameId(activity));

        envCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AldLog.logDebug("checkBoxEnvironmentSetting  setOnCheckedChangeListener " + isChecked);
            }
        });
    }

    @Override
    public void setView(View view) {
        super.setView(view);
    }
}
