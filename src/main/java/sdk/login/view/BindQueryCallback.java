/*
 * Handles the reply to the bind query sent after a guest login. A server error becomes a toast.
 * Otherwise the decrypted data's bind list is checked, and the account bind screen opens unless
 * types 2, 3 and 4 are all present. It reaches the activity through the GuestLoginCallback it is
 * given, and a reply that fails to parse as JSON is only printed.
 */
package sdk.login.view;

import app.sdk.core.GameSdkImpl;
import app.common.ToastUtil;
import c.c.a.a.reward.ResponseListener;
import account.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BindQueryCallback implements ResponseListener {
    final GuestLoginCallback callback;


    BindQueryCallback(GuestLoginCallback callback){
        this.callback=callback;
    }

    @Override
    public void onResponse(String reply) {
        try {
            JSONObject jsonObject = new JSONObject(reply);
            // optInt gives 0 when "code" is missing, so a reply without that field counts as
            // success here and in the other reply handlers.
            if (jsonObject.optInt("code") != 0) {
                callback.guestListener.activity.runOnUiThread(()->{
                    ToastUtil.show(callback.guestListener.activity, jsonObject.optString("msg"));
                });

            } else {

                //解密
                String data = ApiClient.getInstance(callback.guestListener.activity).decryptResult(reply);

                JSONObject object = new JSONObject(data);
                // The check below looks for whole bind types, so [12,4,3] does not hold type 2.
                JSONArray bindArr = object.getJSONArray("bind_arr");
                List<String> boundIds = new ArrayList<>();
                for (int i = 0; i < bindArr.length(); i++) {
                    // optString turns numeric entries into text, so [3, 4] becomes "3", "4"; that
                    // list lacks "2", so the bind screen still opens.
                    boundIds.add(bindArr.optString(i));
                }

                //未完成全部绑定时打开账号绑定
                if (!(boundIds.contains(String.valueOf(3)))||
                        !(boundIds.contains(String.valueOf(4)))||
                        !(boundIds.contains(String.valueOf(2)))
                ){
                    GameSdkImpl.getInstance().openAccountBind();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
