/*
 * Finishes a guest login request. It closes the loading dialog and reports a server or parse error
 * through ToastRunnable. On success it hands the reply to the main view's loginWithType, signals
 * success, then queries the user's binds with a BindQueryCallback. The guest listener field gives
 * it and its helpers the activity, the main view and the shared click listener.
 */
package sdk.login.view;

import android.app.Dialog;

import app.common.ResourceUtil;
import c.c.a.a.constant.LoginType;
import c.c.a.a.reward.ResponseListener;
import account.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

class GuestLoginCallback implements ResponseListener{
    final GuestLoginListener guestListener;
    final Dialog dialog;

    GuestLoginCallback(GuestLoginListener listener,Dialog dialog){
        guestListener=listener;
        this.dialog=dialog;
    }

    @Override
    public void onResponse(String reply) {
        // Dismissed before parsing so the spinner closes on every reply, including one that fails
        // to parse.
        dialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(reply);
            if (jsonObject.optInt("code") != 0) {
                String msg = jsonObject.optString("msg");
                guestListener.activity.runOnUiThread(new ToastRunnable(this,msg));
            } else {
                boolean loginWithType = guestListener.mainView.loginWithType(LoginType.guest, true, null, null, reply,guestListener.loginListener);
                if (loginWithType) {
                    guestListener.mainView.loginCallback.onSuccess();
                    // user_id is taken from the decrypted payload, the same decryption
                    // BindQueryCallback applies to its own reply.
                    String user_id=new JSONObject(ApiClient.getInstance(guestListener.activity).decryptResult(reply)).optString("user_id");
                    ApiClient.getInstance(guestListener.activity).getBinds(user_id,new BindQueryCallback(this));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            guestListener.activity.runOnUiThread(new ToastRunnable(this, guestListener.activity.getString(
                    ResourceUtil.getResId(guestListener.activity, "string", "ald_network_error_try"))));
        }
    }

}
