/*
 * Keeps an SDK activation flag. ensureActivated checks the stored "activate" preference and, until
 * it reads "true", calls activate, which asks ApiClient to activate the device. While the network
 * is down, or the reply is not valid JSON, activate reposts itself on a main-looper handler every
 * second with no limit on attempts. A reply with code 0 stores "true" in preferences and adds a
 * per-app entry to a shared JSON file through LocalStore. getInstance must run first, because it
 * sets the static activity and storageKey that the other methods read.
 */
package app.activation;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.common.PermissionUtil;
import app.log.AldLog;
import device.info.AppUtil;
import c.c.a.a.reward.ResponseListener;
import account.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationManager {

	private static Activity activity;
	private MainThreadHandler handler;
	private static ActivationManager instance;
    /**
     * The package name joined with the app id; it is this app's key inside the shared active file.
     */
    static String storageKey;
    /**
     * Only the first call stores its activity and key; later calls return the same instance and
     * ignore their argument.
     */
    public static ActivationManager getInstance(Activity applicationContext) {
		if (instance == null) {
			instance = new ActivationManager();
		    activity = applicationContext;
		    storageKey=activity.getPackageName()+ AppUtil.getAppId(applicationContext);
		    return instance;
		}
		return instance;
	}
	/**
	 * 网络不可用时，延时后再次激活
	 */
	private void retryActivate(Activity context) {
		activate(context);
	}

	public void ensureActivated() {
		boolean activated = LocalStore.getStringPref(activity,"activate").equals("true");
		if (!activated) {
			activate(activity);
		}
	}
	private void saveFlag(boolean activate,Context context){
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return;
        if(!PermissionUtil.hasPermission(context,"android.permission.WRITE_EXTERNAL_STORAGE"))
        	return;
           // When the file is empty or missing, a new JSON object is started that holds just this
           // app's key.
           if(TextUtils.isEmpty(LocalStore.readActiveFile(activity))){
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put(storageKey,activate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LocalStore.writeActiveFile(activity,jsonObject.toString());
        }else{
            try {
                JSONObject jsonObject=new JSONObject(LocalStore.readActiveFile(activity));
                // An existing entry is never overwritten, so the first flag saved under this key
                // stays.
                if(!jsonObject.has(storageKey)){
                    jsonObject.put(storageKey,activate);
                    LocalStore.writeActiveFile(activity,jsonObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
	/**
	 * 用网络激活SDK
	 */
	private void activate(Activity context) {
		if (handler == null)
			handler = new MainThreadHandler(Looper.getMainLooper());
		ApiClient.getInstance(context);
		// 网络不可用时，1秒后重试
		boolean network = ApiClient.isNetworkAvailable(context);
		if (network == false) {
			Runnable runnable = () -> retryActivate(context);
			handler.postDelayed(runnable, 1000);
		} else {
			ApiClient.getInstance(context).activateDevice(new ResponseListener() {
				@Override
				public void onResponse(String result) {
					AldLog.logDebug("SDK激活："+result);

					try {
						JSONObject jsonObject=new JSONObject(result);
						// optInt gives 0 when code is missing, so a JSON object without a code
						// also counts as success. Any other code leaves the flag unset and
						// schedules no retry.
						int cod=jsonObject.optInt("code");
						if(cod==0){
							LocalStore.putStringPref(context,"activate","true");
							saveFlag(true,context);
						}
					} catch (JSONException exception) {
						if(handler==null)
							handler = new MainThreadHandler(Looper.getMainLooper());
						// 返回数据解析失败时，1秒后重试
						Runnable runnable = () -> activateAgain(context);
						handler.postDelayed(runnable, 1000);
						exception.printStackTrace();
					}
				}

				private void activateAgain(Activity context) {
					activate(context);
				}
			});
		}
	}


	/**
	 * Runs posted runnables on the main looper; handleMessage adds nothing to Handler's own
	 * behavior.
	 */
	static class MainThreadHandler extends Handler {
        public MainThreadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

}
