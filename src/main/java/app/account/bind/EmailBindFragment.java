/*
 * Lets the current GameService user bind an email address to their account, inside a fragment
 * hosted by AccountBindActivity. onAttach captures the host, and onCreateView inflates the layout
 * before initViews finds the widgets and bindListeners wires them; that order matters because
 * every handler reads those fields. The code button calls sendBindCode, and a success reply starts
 * a 60-second countdown that disables the button and freezes the email and password fields until
 * it ends. The bind button calls submitBind; a success reply there replaces this fragment with
 * AccountBindFragment, as the back icon does.
 */
package app.account.bind;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.sdk.core.GameService;
import app.sdk.core.SdkContext;
import app.common.DialogHelper;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import account.ApiClient;
import account.UserApi;
import c.c.a.a.reward.ResponseListener;

import com.lp.overseas.sdk.view.activity.AccountBindActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailBindFragment extends Fragment {
    private ImageView eyeView;
    private ImageView backView;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private Button codeButton;
    private Button bindButton;
    /**
     * Host activity, set in onAttach and used for dialogs, toasts, resources and fragment swaps,
     * so it must be set before onCreateView runs.
     */
    private AccountBindActivity activity;
    /**
     * Holds the countdown started after a code is sent; each start replaces it, and onDestroy
     * cancels and clears it.
     */
    private CountDownTimer countDownTimer;

    public EmailBindFragment() {
        // Required empty public constructor
    }

    /**
     * Shows a non-cancelable loading dialog, sends the bind request and handles the JSON reply in
     * the listener. A reply whose code is 0 counts as success, and optInt also yields 0 when the
     * field is absent.
     */
    private void submitBind(String email, int userId, String password, String code) {
        Dialog dialog = DialogHelper.showLoadingDialog(activity, "", false);
        UserApi.getInstance(activity).bindMail(email, userId, password, code, new ResponseListener() {
            @Override
            public void onResponse(String responeJson) {
                // Dismissed before parsing, so the dialog closes even when the reply is not valid
                // JSON; in that case the exception is only printed and the user stays on this
                // screen.
                dialog.dismiss();
                try {
                    JSONObject mailJson = new JSONObject(responeJson);
                    final int code = mailJson.optInt("code");
                    // The msg text is toasted for every parsed reply, success or failure;
                    // optString gives an empty string when msg is missing.
                    activity.runOnUiThread(() -> {
                        showMessage(mailJson);
                    });

                    if (code == 0) {

                        // On success the bind screen is swapped for the account overview, and the
                        // entered values are not kept.
                        activity.replaceFragment(AccountBindFragment.newInstance());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void showMessage(JSONObject mailJson) {
                ToastUtil.show(activity, mailJson.optString("msg"));
            }
        });
    }

    /**
     * Runs a 60 s countdown with 1 s ticks on the given button and stores it in countDownTimer.
     * Each tick relabels the button as wait text, whole seconds left, then the seconds suffix; for
     * example, 42,300 ms left shows wait text + "42" + suffix, because the division truncates.
     */
    private void startCountDown(Activity activity, Button button) {
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (button != null) {
                    // Set on every tick, so the button cannot request another code while the
                    // countdown runs.
                    button.setClickable(false);
                    Resources resources = activity.getResources();
                    // String ids are looked up by name at runtime through the SDK context, then
                    // resolved against the activity's resources.
                    int waitId = ResourceUtil.getResId(SdkContext.getContext(), "string", "ald_wait");
                    String waitX = resources.getString(waitId);
                    int timeId = ResourceUtil.getResId(SdkContext.getContext(), "string", "ald_time_s");
                    String s = waitX + String.valueOf(millisUntilFinished / 1000) + resources.getString(timeId);
                    button.setText(s);
                }
            }

            @Override
            public void onFinish() {
                if (button != null) {
                    Resources resources = activity.getResources();
                    int resId = ResourceUtil.getResId(SdkContext.getContext(), "string", "ald_get_code");
                    String s = resources.getString(resId);
                    button.setText(s);
                    button.setClickable(true);
                }
                // Unfreezes the fields that sendBindCode locked, so a new email or password can be
                // entered before the next request.
                setViewsFocusable(true, passwordEdit, emailEdit);
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Finds each widget by resource name rather than by R constant; a name missing from the layout
     * leaves its field null, and bindListeners would then fail on it.
     */
    private void initViews(View view, Activity activity) {
        eyeView = view.findViewById(ResourceUtil.getResId(activity, "id", "ald_email_bind_eye"));
        backView = view.findViewById(ResourceUtil.getResId(activity, "id", "ald_email_back"));
        emailEdit = view.findViewById(ResourceUtil.getResId(activity, "id", "ald_email_email"));
        passwordEdit = view.findViewById(ResourceUtil.getResId(activity, "id", "ald_email_pwd"));
        codeEdit = view.findViewById(ResourceUtil.getResId(activity, "id", "ald_email_code"));
        codeButton = view.findViewById(ResourceUtil.getResId(activity, "id", "ald_email_getcode"));
        bindButton = view.findViewById(ResourceUtil.getResId(activity, "id", "ald_email_enter"));
    }

    /**
     * @return A new instance of fragment EmailBindFragment.
     */
    public static EmailBindFragment newInstance() {
        EmailBindFragment fragment = new EmailBindFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Installs the click handlers; it is called from onCreateView after initViews, since each
     * handler reads the widget fields.
     */
    private void bindListeners(Activity activity) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the fragment's stored host rather than the activity parameter; leaving this
                // screen discards anything typed.
                EmailBindFragment.this.activity.replaceFragment(AccountBindFragment.newInstance());
            }
        });

        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a bind code for the typed email, passing the user id as a string.
                sendBindCode(emailEdit.getText().toString(), String.valueOf(GameService.getInstance().user.userId));
            }
        });

        eyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by exact input type: only the value set in the else branch counts as
                // visible. Any other type, including the one the layout starts with, takes the
                // else branch and reveals the password. Hiding it restores the class-text flag
                // along with the password variation.
                if (passwordEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    eyeView.setImageDrawable(activity.getDrawable(ResourceUtil.getResId(activity, "drawable", "lp_register_close_eye")));
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    eyeView.setImageDrawable(activity.getDrawable(ResourceUtil.getResId(activity, "drawable", "lp_open_eye")));
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is passed as an int here, unlike the String in sendBindCode.
                submitBind(emailEdit.getText().toString(), GameService.getInstance().user.userId, passwordEdit.getText().toString(), codeEdit.getText().toString());
            }
        });
    }

    /**
     * Asks the server to email a bind code and shows the reply's msg only when it is present and
     * non-empty; a JSON null and an empty string both suppress the toast.
     */
    private void sendBindCode(String email, String userId) {
        Dialog dialog = DialogHelper.showLoadingDialog(activity, "", false);
        ApiClient.getInstance(activity).sendEmail(
                email, ApiClient.AccountAction.bind_mail, userId, new ResponseListener() {
                    @Override
                    public void onResponse(String responeJson) {
                        dialog.dismiss();
                        try {
                            JSONObject mailJson = new JSONObject(responeJson);
                            final String msg;
                            if (mailJson.isNull("msg")) {
                                msg = "";
                            } else {
                                msg = mailJson.optString("msg");
                            }
                            if (!msg.equals("")) {
                                ToastUtil.show(activity, msg);
                            }

                            // Only a sent code starts the countdown and locks email and password,
                            // so the code is tied to the values it was sent for until it ends.
                            if (mailJson.optInt("code") == 0) {
                                startCountDown(activity, codeButton);
                                setViewsFocusable(false, passwordEdit, emailEdit);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sets both focusable flags, so touch input is blocked or allowed as well; null entries are
     * skipped.
     */
    private void setViewsFocusable(boolean isFocus, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setFocusable(isFocus);
                view.setFocusableInTouchMode(isFocus);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AccountBindActivity, or this cast throws when the fragment attaches.
        this.activity = (AccountBindActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on activity from onAttach, which runs before this method in the fragment
        // lifecycle.
        View view = inflater.inflate(ResourceUtil.getResId(activity, "layout", "ald_bind_email"), container, false);
        initViews(view, activity);
        bindListeners(activity);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks and onFinish from touching the button after the fragment
        // is gone; nulling the field lets a later check see that no timer exists.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
