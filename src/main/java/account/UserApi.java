/*
 * Binds an email address to a user account through an encrypted server request. bindMail packs the
 * fields into JSON, encrypts the JSON with a key built from the current second, and sends the
 * resulting URL asynchronously through the ApiClient base methods. One shared instance is created
 * on first use, and it keeps the first Context it was given.
 */
package account;

import android.content.Context;

import app.sdk.core.GameService;
import app.common.KeyUtil;
import app.game.sdk.core.common.crypto.DecryptUtil;
import app.game.sdk.core.common.crypto.ParamUtil;
import app.log.AldLog;
import c.c.a.a.reward.ResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class UserApi extends ApiClient {
    static UserApi instance;

    public UserApi(Context context) {
        super(context);
        this.context = context;
    }

    public static UserApi getInstance(Context context) {
        // Creation is lazy and unsynchronized. Later calls ignore their context argument and
        // return the instance built with the first one.
        if (instance == null) {
            instance = new UserApi(context);
        }
        // userId is refreshed on every call, so it tracks the current user even when the instance
        // already exists.
        if (GameService.getInstance().user != null) {
            userId = GameService.getInstance().user.userId;
        }
        return instance;
    }

    private static int userId;




    /**
     * 绑定邮箱
     *
     */
    public void bindMail(String mail, int user_id, String password,String code,ResponseListener listener) {
        // The user_id argument is sent as given; the static userId set in getInstance is not read
        // here.
        JSONObject p=new JSONObject();
        try {
            p.put("user_id", user_id);
            p.put("email", mail);
            p.put("code", code);
            p.put("password", password);
            addCommonParams(p);

            // The timestamp is in whole seconds. The same ts string feeds the key and is passed to
            // buildParams, so the request carries the value the key was built from.
            long times = System.currentTimeMillis() / 1000;
            String ts = times + "";
            String keyTs = ParamUtil.encode(ts);
            // The key is derived from the digest concatenated with itself, not from the digest alone.
            String key = KeyUtil.getKey(keyTs+keyTs);

            // The whole JSON, password included, is encrypted, and buildParams receives only ts
            // and the encrypted text.
            String result = DecryptUtil.encrypt(p.toString(), key);
            HashMap<String, String> params = buildParams(ts, result);
            String url = appendParams(GameService.getInstance().baseUrl + "user/bind_mail", params);
            // the password is left out of the log
            JSONObject logParams = new JSONObject(p.toString());
            logParams.remove("password");
            AldLog.logDebug("bind_mail params = " + logParams.toString());
            AldLog.logDebug("bind_mail url = " + url);
            try {
                requestAsync(url,null,listener);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
