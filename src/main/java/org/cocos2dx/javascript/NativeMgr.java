/*
 * A static bridge for JavaScript calls: most methods forward to the AppActivity stored by init,
 * and OnCallBackToJs sends results back to JS by evaluating a NativeNotify.OnNativeNotify call on
 * the GL thread. The clipboard methods work in one of two ways. If mJniHandler is set, they post
 * the request to it as a Message bundle under the key "msg". If it is not set, they use the system
 * clipboard directly and answer JS with {"code":0,"msg":text}.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供js调用的native
 */
public class NativeMgr {
    public static final String TAG = "NativeMgr";
    public static AppActivity app;

    /**
     * Call this before any forwarding method or callback, since those use app without a null
     * check.
     */
    public static void init(AppActivity _app) {
        app = _app;
    }
	
	//复制到剪贴板
	public static Handler mJniHandler;
	public static void copyText(String txt) {
		if (mJniHandler != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", txt);
			msg.setData(bundle);
			// This path sends no JS callback, so any reply is left to whoever receives the
			// message.
			mJniHandler.sendMessage(msg);
		} else {
			// Gets a handle to the clipboard service.
			ClipboardManager clipboard = null;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				clipboard = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(AppActivity.CLIPBOARD_SERVICE);
			}

			clipboard.setText(txt);

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", 0);
				jsonObject.put("msg", txt);
				// For example, copyText("abc") reports type "copyText" with data
				// {"code":0,"msg":"abc"}.
				OnCallBackToJs("copyText",jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//获取剪贴板文本
	public static void getClipboardText() {
		if (mJniHandler != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// The empty "msg" gives the handler the same bundle shape that copyText sends.
			bundle.putString("msg", "");
			msg.setData(bundle);
			mJniHandler.sendMessage(msg);
		} else {
			ClipboardManager clipboard = null;
			ClipData clip = null;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				clipboard = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(AppActivity.CLIPBOARD_SERVICE);
			}
	
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				clip = clipboard.getPrimaryClip();
			}
	
			String text = "";
			// Only the first clip item is read; a missing or empty clip leaves text as "" and
			// still answers with code 0.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && clip != null && clip.getItemCount() > 0) {
				// coerceToText also gives text for non-text clips such as URIs or intents.
				text = clip.getItemAt(0).coerceToText(Cocos2dxActivity.getContext()).toString(); 
				System.out.println("getClipboardText: " + text);
			}

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", 0);
				jsonObject.put("msg", text);
				OnCallBackToJs("getClipboardText",jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void OnInit() {
        app.Init();
    }

    public static void OnPay(final String strPayInfo) throws JSONException {
        app.Pay(strPayInfo);
    }

    public static void OnRoleDataUp(final String strRoleData) throws JSONException {
        app.RoleDataUp(strRoleData);
    }

    public static void OnTrackEvent(final String strEventData) throws JSONException {
        app.TrackEvent(strEventData);
    }

    public static void OnBindAccount() {
        app.BindAccount();
    }

    /**
     * Both arguments are placed in single-quoted JS literals, so backslashes are doubled first and
     * quotes escaped second; the reverse order would double the escape added to each quote. For
     * example, data {"m":"it's"} becomes the literal '{"m":"it\'s"}'.
     */
    public static void OnCallBackToJs(final String strTypeName,final JSONObject object) {
        try{
            final String data = object.toString();
            Log.e("OnCallBackToJs","callType=" + strTypeName + ",data=" + data);
            // escape backslashes and single quotes so the data stays inside the JS string literal
            final String jsCallStr = String.format("NativeNotify.OnNativeNotify('%s','%s')",
                    strTypeName.replace("\\", "\\\\").replace("'", "\\'"),
                    data.replace("\\", "\\\\").replace("'", "\\'"));
            // The JS engine is evaluated on the GL thread, so the call is posted there rather than
            // run on the calling thread.
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            // Failures are only logged, so JS receives no notification for a callback that failed.
            String errMsg = e.getMessage();
            Log.e("OnCallBackToJs", "errror:callType=" + strTypeName + ",errMsg=" + errMsg);
        }
    }

    public static void reLogin() {
        app.reLogin();
    }

    /**
     * The share info string is passed through unparsed.
     */
    public static void OnFacebookShare(final String fbShareInfo){
        app.FacebookShare(fbShareInfo);
    }

    public static void OnFacebookFansHome(){
        app.FacebookFansHome();
    }

    public static void ToAppStore() {
        app.ToAppStore();
    }

    public static void OnReviewFlow() {
        app.ReviewFlow();
    }

}
