/*
 * Builds and sends the SDK's server requests. Each API method fills a JSONObject with its own
 * fields, adds device and app fields through addCommonParams, encrypts the JSON with a key derived
 * from the current Unix time in seconds, and sends the ciphertext as p alongside the clear
 * timestamp as ts. Requests go through requestAsync, which runs the HTTP call on TaskExecutor and
 * hands the reply string to the listener on the main thread. decryptResult reverses the same key
 * scheme for replies, and saveLoginResult turns a login reply into a Session placed in global SDK
 * state. A single instance from getInstance holds the Context that every device lookup uses.
 */
package account;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.sdk.core.GameService;
import app.sdk.core.SdkConfig;
import app.common.AccountManager;
import app.common.KeyUtil;
import app.common.ValidateUtil;
import app.game.sdk.core.common.crypto.DecryptUtil;
import app.game.sdk.core.common.crypto.ParamUtil;
import app.game.sdk.core.common.crypto.StringCipher;
import device.info.AppInitHelper;
import device.info.AppUtil;
import app.log.AldLog;
import app.executor.TaskExecutor;
import c.c.a.a.constant.LoginType;
import app.data.model.OrderInfo;
import app.data.model.RoleInfo;
import c.c.a.a.database.SessionStore;
import app.login.model.LoginAccount;
import app.login.model.Session;
import app.login.model.UserInfo;
import c.c.a.a.reward.ResponseListener;
import c.c.a.a.reward.ValueListener;
import orderstore.OrderManager;
import sdk.login.view.LoginViewBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端API对象，用于访问服务端接口
 */
public class ApiClient {

	/**
	 * 资源缓存
	 */
	Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	
	/**
	 * Held for the life of the singleton; every device, package and resource lookup in this class
	 * reads through it.
	 */
	protected Context context;
	
	/**
	 * 客户端是否启用
	 */
	private boolean enabled = true;
	
	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static ApiClient instance;
	
	/**
	 * Protected so that callers go through getInstance while subclasses can still construct their
	 * own instance.
	 */
	protected ApiClient(Context context) {
		this.context = context;
	}

	/**
	 * Falls back to an empty string if reading the build field throws, so callers that concatenate
	 * it never see null from this method.
	 */
	public static String getModel() {
		String model = "";
		try {
			model = android.os.Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 设备信息类型：IMEI、GAID、MAC、设备特征码、屏幕、型号
	 */
	private String getDeviceInfo(String type) {
		// Stays empty for an unknown type or when a lookup throws, because the catch below
		// swallows the exception; a helper that itself returns null passes null through.
		String info = "";

		try {
			if (type.equals("imei")) {
				info = AppInitHelper.getImei(context);
			} else if (type.equals("gaid")) {
				info = AppInitHelper.getAdvertisingId(context);
			} else if (type.equals("mac")) {
				info = AppInitHelper.getMac(context);
			} else if (type.equals("device")) {
				info = getDeviceId(context);
			} else if (type.equals("screen")) {
				info = AppInitHelper.getScreenSize(context);

			}  else if (type.equals("model")) {
				// The model is capped at 20 characters, so a 25-character model string is reported
				// as its first 20; getDeviceId uses the uncapped Build.MODEL instead.
				String model = AppInitHelper.getModel();
				if (model != null && model.length() > 20) {
					model = model.substring(0, 20);
				}
				info = model;
			}
		} catch (Exception e) {
		}

		return info;
	}

	/**
	 * 判断当前网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Starts as true and stays true if the connectivity lookup throws, so a failure to query
		// the network lets the request go ahead rather than blocking it.
		boolean result = true;

		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A connection that is still being set up also counts as available.
			result = (info != null && info.isConnectedOrConnecting());
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 获取版本信息
	 */
	public static int getVersionCode(Context context) {
		PackageManager manager = context.getPackageManager();
		int version = 0;
		try {
			// Returns 0 when the package cannot be found, and callers send that 0 as version_code.
			version = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private void reportLogin(Session session) {
		// Stores the session's user name and password through AccountManager; it is only reached
		// from notifyLoginSuccess on a background thread.
		LoginAccount account = new LoginAccount(session.userName, session.password);
		AccountManager.getInstance(context).saveAccount(account, context);
	}

	private Bitmap toBitmap(Drawable drawable) {
		// Precondition: the drawable must be a BitmapDrawable, otherwise the cast throws
		// ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap b = bd.getBitmap();

		return b;
	}

	/**
	 * Every encrypted request uses these two query keys: ts carries the clear timestamp and p the
	 * ciphertext; the server needs ts to rebuild the key.
	 */
	public static HashMap<String, String> buildParams(String timeStamp, String param) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("ts", timeStamp);
		params.put("p", param);

		return params;
	}

	public static String getDeviceId(Context context) {
		// Concatenates IMEI, the full model name and the "width*height" screen string, then
		// encodes the whole with ParamUtil, so any change in one of the three changes the id.
		String deviceId = ParamUtil.encode(AppInitHelper.getImei(context) + getModel() + getScreenSize(context));
		return deviceId;
	}

	public static String getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		// Produces a string such as "1080*1920" from the default display's metrics.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	private String makeKey(String string) {
		try {
			// The input is repeated four times before sampling so that a short input still yields
			// enough characters for a 16-character key.
			String _string = string + string + string + string;
			String key = new String();
			int i;
			// Takes every seventh character but appends only while the key is shorter than 16. For
			// the input "abcdefghij" the 40-character string gives indices 0, 7, 14, 21, 28 and
			// 35, which yields "ahebif"; a 16-character key needs at least 106 characters after
			// repetition.
			for (i = 0; i <= _string.length() - 1; i = i + 7) {
				if (key.length() < 16) {
					char a = _string.charAt(i);
					key = key + a;
				}
			}
			return key;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}


	
	/**
	 * 获取ApiClient实例，采用Singleton单例设计模式
	 */
	public static ApiClient getInstance(final Context context) {
		// The Context passed by the first caller is the one kept; contexts passed on later calls
		// are ignored.
		if (instance == null) {
			instance = new ApiClient(context);
		}

		return instance;
	}

	/**
	 * 获取Naver用户个人信息
	 * 
	 * @param accessToken
	 *            用户身份验证令牌
	 */
	public void fetchNaverProfile(final String accessToken, final ResponseListener listener) {
		// Sends the access token as a bearer Authorization header with no query parameters; the
		// reply reaches the listener through requestAsyncWithHeaders.
		String url = "https://openapi.naver.com/v1/nid/me";

		// 构造请求头
		Map<String, String> headers = new HashMap<String, String>();

		headers.put("Authorization", "Bearer " + accessToken);

		requestAsyncWithHeaders(url, new HashMap<String, String>(), headers, listener);
	}
	
	/**
	 * 加载指定链接的图片资源
	 * 
	 * @param imageUrl
	 *            图片链接地址
	 * @param listener
	 *            资源加载完成监听器
	 */
	public void loadImage(String imageUrl, final ValueListener listener) {
		// A null stream means the download failed, and the listener receives null without any
		// fallback image.
		InputStream input = HttpUtil.getStream(imageUrl);
		if (input == null) {
			listener.onResult(null);
			return;
		}

		// Decoding may return null for data that is not an image; that case is handled after the
		// stream is closed.
		Bitmap b = BitmapFactory.decodeStream(input);

		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (b == null) {
			// Below API 21 no placeholder is loaded and the listener receives null; from API 21
			// on, a drawable looked up by name in the app's resources replaces the failed image.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				// do nothing
			} else {
				b = toBitmap(context.getDrawable(context.getResources()
						.getIdentifier("gowan_nodata_cat", "drawable", context.getPackageName())));
			}

		}

		// The listener is called on the same thread that called loadImage.
		listener.onResult(b);
	}


	public String appendParams(String url, HashMap<String, String> params) {
		// With null params the URL comes back unchanged.
		if (params != null) {
			/* 拼接API请求参数 */
			StringBuffer _url = null;
			// HashMap iteration order decides the order of the query pairs, so the result may read
			// "?ts=100&p=abc" or "?p=abc&ts=100"; the server must not depend on the order.
			Set<String> keys = params.keySet();
			for (String key : keys) {
				String value = params.get(key);

				// Null or empty values are written as "key=" rather than being dropped.
				if (TextUtils.isEmpty(value)) {
					value = "";
				}

				// The first pair is preceded by "?" and each later pair by "&", so the base URL is
				// expected to have no query string of its own.
				if (_url == null) {
					_url = new StringBuffer();
					_url.append("?");
				} else {
					_url.append("&");
				}

				_url.append(key).append("=").append(value);
			}

			url = (url + _url.toString());
		}
		return url;
	}

	protected String buildUrl(HashMap<String, String> params) {
		// Same joining rules as appendParams, but the base address is decoded from the SDK
		// configuration instead of being passed in; login, register and sendSmsCode add ct and ac
		// to the map to choose the action.
		String url = new StringCipher().decode(c.c.a.a.constant.SdkConfig.payloadC);
		if (params != null) {
			/* 拼接API请求参数 */
			StringBuffer _url = null;
			Set<String> keys = params.keySet();
			for (String key : keys) {
				String value = params.get(key);

				if (TextUtils.isEmpty(value)) {
					value = "";
				}

				if (_url == null) {
					_url = new StringBuffer();
					_url.append("?");
				} else {
					_url.append("&");
				}

				_url.append(key).append("=").append(value);
			}
			url = url + _url.toString();
		}
		return url;
	}


	public String getWebPayUrl(Context context) {
		// Builds a complete payment page address rather than sending a request; the caller opens
		// the returned URL itself.
		JSONObject data1 = new JSONObject();
		try {
			String gameId = AppUtil.getGameId(context);
			data1.put("game_id", gameId);
			// A user id of 0 is treated as not logged in, and user_id is then left out.
			if (GameService.getInstance().user.userId != 0) {
				data1.put("user_id", GameService.getInstance().user.userId);
			}
			// Each role and server field is added only when it is present, so a partly filled user
			// info sends only its known fields.
			if ((SdkConfig.getInstance().userInfo != null)) {
				if (SdkConfig.getInstance().userInfo.getServerId() != null)
					data1.put("server_id", SdkConfig.getInstance().userInfo.getServerId());
				if (SdkConfig.getInstance().userInfo.getRoleId() != null)
					data1.put("role_id", SdkConfig.getInstance().userInfo.getRoleId());
				if (SdkConfig.getInstance().userInfo.getServerName() != null)
					data1.put("server_name", SdkConfig.getInstance().userInfo.getServerName());
				if (SdkConfig.getInstance().userInfo.getRoleName() != null)
					data1.put("role_name", SdkConfig.getInstance().userInfo.getRoleName());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Common fields are added after the page-specific ones, so a key present in both, such as
		// game_id, ends up with the common value.
		addCommonParams(data1);
		AldLog.logDebug("getWebPayUrl params: " + data1.toString());
		String timeStamp = System.currentTimeMillis() / 1000 + "";
		String encode = ParamUtil.encode(timeStamp);
		// This URL uses makeKey rather than KeyUtil.getKey, so the server side of this endpoint
		// must derive its key the same way.
		String key = makeKey(encode + encode);
		String encryptData = DecryptUtil.encrypt(data1.toString(), key);
		StringBuffer param = new StringBuffer();
		// The query starts with "&" directly after "?", giving "?&p=...&ts=..."; ts stays in clear
		// text because it is the seed of the key.
		param.append("").append("&p=" + encryptData).append("&ts=" + timeStamp);
		String payUrl = new StringCipher().decode(c.c.a.a.constant.SdkConfig.payloadD);
		String url = payUrl + "?" + param.toString();
		AldLog.logDebug("完整访问url:" + url);
		return url;
	}

	public String getChargeUrl(JSONObject data) {
		// Mutates the caller's JSONObject by adding the common fields to it.
		addCommonParams(data);
		AldLog.logDebug("getWebPayUrl params: " + data.toString());
		String timeStamp = System.currentTimeMillis() / 1000 + "";
		String encode = ParamUtil.encode(timeStamp);
		String key = makeKey(encode + encode);
		String encryptData = DecryptUtil.encrypt(data.toString(), key);
		StringBuffer param = new StringBuffer();
		param.append("").append("&p=" + encryptData).append("&ts=" + timeStamp);
		String payUrl = new StringCipher().decode(c.c.a.a.constant.SdkConfig.payloadB);
		// The address is the decoded base followed by "charge/index", with the same p and ts query
		// layout as getWebPayUrl.
		String url = payUrl + "charge/index" + "?" + param.toString();
		AldLog.logDebug("完整访问url:" + url);
		return url;
	}

	/**
	 * 游客模式账号登入
	 */
	public void guestLogin(String openId, String accessToken, String extra, final ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();

			// Seconds since the epoch as a decimal string; the same string is sent as ts, so the
			// key must be derived from exactly this value.
			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);
			// Guest login is sent as mode 9 to the oauth endpoint; only the common device fields
			// travel with it.
			data.put("mode", 9);
			addCommonParams(data);

			AldLog.logDebug("guestLogin params: " + data.toString());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);

			// The parameters are placed in the URL and the same map is also handed to
			// requestAsync, which passes it on to HttpUtil.
			String url = appendParams(GameService.getInstance().baseUrl + "user/oauth", params);
      
			AldLog.logDebug("guestLogin url: " + url);

			requestAsync(url, params, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void initSdk(Activity acty, final ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();
			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);
			addCommonParams(data);

			AldLog.logDebug("init params: " + data.toString());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			// Initialisation sends only the common fields; the activity argument is not read.
			String url = appendParams(GameService.getInstance().baseUrl + "init/index", params);
			AldLog.logDebug("init url: " + url);

			requestAsync(url, params, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 账号登入，mode为0时使用账号密码，否则使用验证码
	 */
	public void login(int mode, String user_name, String password, String phone, String code, String code_sign,
			String code_timeout, final ResponseListener listener) {
		try {

			JSONObject data = new JSONObject();
			// 设置时间戳对称加密秘钥
			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encryptKey = ParamUtil.encode(timeStamp);
			// The encoded timestamp is doubled before KeyUtil derives the key, the same pattern
			// decryptResult uses to read replies.
			String key = KeyUtil.getKey(encryptKey + encryptKey);
			data.put("mode", mode);
			// Mode 0 sends account and password; any other mode sends the phone as account
			// together with the SMS code and its signature.
			if (mode == 0) { // 账号密码登录
				data.put("account", user_name);
				data.put("password", password);
			} else { // 验证码登录
				data.put("account", phone);
				data.put("code", code);
				data.put("code_sign", code_sign);

				AldLog.logDebug("codeTimeout:" + code_timeout + " timeout_new:" + LoginViewBase.latestCodeTimeout);
				// An empty timeout falls back to the last value LoginViewBase stored.
				data.put("code_timeout", TextUtils.isEmpty(code_timeout) ? LoginViewBase.latestCodeTimeout
						: code_timeout);
			}

			// The request is sent only while GameService has no login state; otherwise the
			// exception below is swallowed by the catch blocks and the listener is never called.
			if (GameService.getInstance().loginState == null) {
				addCommonParams(data);
				// Only the key names are logged here, which keeps account and password values out
				// of the debug log.
				AldLog.logDebug("login params: " + data.names());
				String encryptData = DecryptUtil.encrypt(data.toString(), key);
				// 构造API请求参数
				HashMap<String, String> params = buildParams(timeStamp, encryptData);
				// ct and ac pick the controller and action on the address that buildUrl decodes
				// from the configuration.
				params.put("ct", "user");
				params.put("ac", "login");
				String url = buildUrl(params);
				AldLog.logDebug("login url: " + url);
				requestAsync(url, params, listener);
			} else {
				// 登入处理器从未被设置，此分支总是失败
				throw new NullPointerException();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void loginByCode(String phone, String code, String code_sign, String code_timeout, final ResponseListener listener) {
		// Delegates with mode 1, so user name and password are left empty.
		login(1, "", "", phone, code, code_sign, code_timeout , listener);
	}

	public void loginByType(LoginType type, String userName , String loginToken,ResponseListener listener) {
		loginRequest(type,false,userName,loginToken,listener);
	}

	public void loginByAccountOrEmail( String userName , String password,ResponseListener listener) {
		// Any name containing "@" is treated as an email login; every other name is an account
		// login.
		if(userName.contains("@")) {
			loginRequest(LoginType.email,false,userName,password,listener);
		}else {
			loginRequest(LoginType.account,false,userName,password,listener);
		}
	}


	/**
	 * Third-party types send the external id and token to the oauth endpoint; account and email
	 * types send the credentials and a register flag to the login endpoint. Types not listed in
	 * the switch leave requestUrl unset.
	 */
	public void loginRequest(LoginType type, boolean isRegister, String key, String authToken, final ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();
			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key1 = KeyUtil.getKey(encode + encode);
			// The LoginType's code becomes the server's mode value, and saveLoginResult stores the
			// same code as autoLogin.
			data.put("mode", type.getCode());
			String requestUrl = null;
			switch (type) {
				case google:
				case faceBook:
				case naver:
				case line:
					data.put("openid", key);
					data.put("third_token", authToken);
					requestUrl=GameService.getInstance().baseUrl + "user/oauth";
					break;
				case account:
				case email:
					data.put("user_name", key);
					data.put("password", authToken);
					// The register flag is sent as the integer 1 or 0 rather than a boolean.
					data.put("is_register", isRegister? 1:0);
					requestUrl =  GameService.getInstance().baseUrl + "user/login";
					break;
			}
			data.put("country", "country");
			data.put("city", "country");
			// Common fields are added last so they sit in the same encrypted payload as the login
			// fields.
			addCommonParams(data);
			AldLog.logDebug("login params: " + data.names());
			String encryptData = DecryptUtil.encrypt(data.toString(), key1);
			// 构造API请求参数
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			String url = appendParams(requestUrl,params);
			AldLog.logDebug("login url: " + url);
			requestAsync(url, params, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 角色信息请求，mode：0创建角色，1角色登入，2角色升级
	 */
	public void roleLoginRequest(String userId, RoleInfo roleInfo, int mode, final ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();
			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);

			// All role fields are copied from the RoleInfo, so a null roleInfo throws here and is
			// swallowed by the catch below.
			data.put("user_id", userId);
			data.put("server_id", roleInfo.getServerId());
			data.put("server_name", roleInfo.getServerName());
			data.put("role_id", roleInfo.getRoleId());
			data.put("role_name", roleInfo.getRoleName());
			data.put("role_level", roleInfo.getRoleLevel());
			// vip_level is sent as a string while role_level keeps its original type.
			data.put("vip_level", roleInfo.getVipLevel() + "");
			data.put("balance", roleInfo.getBalance());

			addCommonParams(data);

			AldLog.logDebug("roleLogin params: " + data.toString());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			String url = null;
			// Mode selects the endpoint: 0 adds a role, 1 reports a role login and 2 reports a
			// level change.
			if (mode == 0) {
				url = appendParams(GameService.getInstance().baseUrl + "role/add", params);
				AldLog.logDebug("apiRoleCreate url: " + url);
			} else if (mode == 1) {
				url = appendParams(GameService.getInstance().baseUrl + "role/login", params);
				AldLog.logDebug("apiRoleLogin url: " + url);
			} else if (mode == 2) {
				url = appendParams(GameService.getInstance().baseUrl + "role/level", params);
				AldLog.logDebug("apiRoleLevel url: " + url);
			}
			requestAsync(url, params, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建角色时调用
	 */
	public void roleCreate(String userId, RoleInfo roleInfo) {
		// The reply is only written to the debug log; the caller gets no result.
		roleLoginRequest(userId, roleInfo, 0, new ResponseListener() {
			@Override
			public void onResponse(String reply) {
				AldLog.logDebug(reply);
			}
		});
	}

	public void roleLevel(String userId, RoleInfo roleInfo) {
		// Same as roleCreate but with mode 2; the reply is only logged.
		roleLoginRequest(userId, roleInfo, 2, new ResponseListener() {
			@Override
			public void onResponse(String reply) {
				AldLog.logDebug(reply);
			}
		});
	}


	/**
	 * 延迟两秒发送角色登入请求
	 */
	public void roleLoginDelayed(final String userId, final RoleInfo roleInfo) {
		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a thread that has one, such as the main thread, or Handler construction throws; the
		// request is sent 2000 ms later on that thread.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				roleLoginRequest(userId, roleInfo, 1, new ResponseListener() {
					@Override
					public void onResponse(String reply) {
						AldLog.logDebug(reply);
					}
				});
			}
		}.sendEmptyMessageDelayed(0, 2 * 1000);
	}

	public void registerByPhone(String phone, String code, String codeSign,String codeTimeout, ResponseListener listener) {
		// Phone registration without real-name data: mode 1 and the hasRealName flag set to false.
		registerInternal(1,"","",phone, code, codeSign,codeTimeout,false,"","",listener);
	}

	public void registerByAccount(String user_name, String password,String real_name,String id_number, ResponseListener listener) {
		// Account registration always sends real-name data, because hasRealName is true.
		registerInternal(0,user_name,password,"", "", "","",true,real_name,id_number,listener);
	}

	public void registerWithRealName(String phone, String code, String codeSign, String codeTimeout ,String real_name,String id_number,ResponseListener listener) {
		// Phone registration that also carries the real name and ID number.
		registerInternal(1,"","",phone,code,codeSign,codeTimeout,true,real_name,id_number,listener);
	}

	public void registerAccount(String phone, String code, ResponseListener listener) {
		// Reuses the login endpoint with the register flag set, passing the phone as the user name
		// and the code as the password.
		loginRequest(LoginType.account,true,phone,code,listener);
	}


	/**
	 * Only JSONException is caught, so the NullPointerException from the else branch, and any
	 * runtime exception from the helpers, reaches the caller, unlike login, where it is swallowed.
	 */
	public void registerInternal(int mode, String user_name, String password,
								 String phone, String code, String code_signature, String code_timeout,boolean hasRealName,
								 String real_name,String id_number, final ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();

			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);
			data.put("mode", mode);
			if (mode == 0) { // 账号密码注册
				data.put("account", user_name);
				data.put("password", password);
			} else { // 验证码注册
				data.put("account", phone);
				data.put("code", code);
				data.put("code_sign", code_signature);
				AldLog.logDebug("codeTimeout:" + code_timeout + " timeout_new:" + LoginViewBase.latestCodeTimeout);
				// Uses the same empty-timeout fallback as login.
				data.put("code_timeout",TextUtils.isEmpty(code_timeout)?LoginViewBase.latestCodeTimeout:code_timeout);
			}
			// Real-name fields are added only when requested, so the server sees them as absent
			// rather than empty.
			if(hasRealName) {
				data.put("real_name", real_name);
				data.put("id_number", id_number);
			}
			if (GameService.getInstance().loginState == null) {
				addCommonParams(data);
				AldLog.logDebug("register params: " + data.names());
				String encryptData = DecryptUtil.encrypt(data.toString(), key);
				// 构造API请求参数
				HashMap<String, String> params = buildParams(timeStamp, encryptData);
				params.put("ct", "user");
				params.put("ac", "register");
				String url = buildUrl(params);
				AldLog.logDebug("register url: " + url);

				// Everything is in the URL, so no parameter map is passed to the request.
				requestAsync(url, null, listener);
			} else {
				// 登入处理器从未被设置，此分支总是失败
				throw new NullPointerException();
			}
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据支付类型获取支付兑换比率
	 */
	public void getPayCurrency(String cp_product_id, String pay_type, final ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();

			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);
			// The currency conversion lookup is keyed by the game's product id and the chosen pay
			// type.
			data.put("cp_product_id", cp_product_id);
			data.put("pay_type", pay_type);
			addCommonParams(data);

			AldLog.logDebug("payTypeApi params: " + data.toString());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			String url = appendParams(GameService.getInstance().baseUrl + "pay/currency_convert", params);
			AldLog.logDebug("payTypeApi url: " + url);

			requestAsync(url, params, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付回调
	 */
	public void notifyPay(final String encryptData,String timeStamp,String mode,final ResponseListener listener) {
		try {
			// The payload and timestamp are used as they are given, so they must be a pair that
			// was encrypted together, such as the one createGoogleOrder stores through
			// OrderManager.
			HashMap<String, String> _params = buildParams(timeStamp, encryptData);
			String url = null;
			// A null mode throws inside the switch; the catch below swallows it and the listener
			// is never called.
			switch (mode) {
				case "mycard":
					url = appendParams(GameService.getInstance().baseUrl + "notify/mycard_client", _params);
					break;
				// Any mode other than "mycard" goes to the same notify endpoint that
				// createGoogleOrder uses.
				default:
					url = appendParams(GameService.getInstance().baseUrl + "notify/goole", _params);
					break;
			}
			AldLog.logDebug("pay notify url: " + url);
			requestAsync(url, _params, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重置密码
	 */
	public void resetPassword(String email, String new_pwd, String confirm_pwd, String phoneCode, final ResponseListener listener) {
		// The fields are collected before the timestamp is taken; the order does not matter
		// because the key depends only on the timestamp.
		JSONObject data = new JSONObject();
		try {
			data.put("email", email);
			data.put("new_pwd", new_pwd);
			data.put("confirm_pwd", confirm_pwd);
			data.put("code", phoneCode);
			addCommonParams(data);
			AldLog.logDebug("参数加密前 = " + data.names());

			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			// This path carries an extra "index/" segment compared with the other user endpoints.
			String url = appendParams(GameService.getInstance().baseUrl + "index/user/forgot_pwd", params);
			AldLog.logDebug("apiForgetPasswordUpdate url = " + url);

			try {
				// Sent with a null map because the parameters already sit in the URL.
				requestAsync(url, null, listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 发送短信验证码
	 */
	public void sendSmsCode(int pos,String phone, final ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();
			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);
			// pos is sent unchanged, so its meaning is defined by the caller and the server.
			data.put("phone", phone);
			data.put("pos", pos);
			addCommonParams(data);
			AldLog.logDebug("send code params: " + data.toString());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			// Only ct is set, with no ac, so the server's default action for this controller
			// handles the request.
			params.put("ct", "send_code");
			String url = buildUrl(params);
			AldLog.logDebug("send code url: " + url);
			// Only JSONException is caught here; runtime exceptions from the helpers reach the
			// caller.
			requestAsync(url, null, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	/**
	 * The constant names are written as the send_type values listed in sendEmail, so renaming a
	 * constant changes what the server receives.
	 */
	public enum AccountAction {
		forgot_pwd,
		bind_mail,
		unbind_mail,
		delete_account
	}

	/**
	 * 发送邮件
	 */
	public void sendEmail(String mail,AccountAction accountAction,String user_id,ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();

			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);

			// user_id is sent even for the forgotten-password case, where the caller may have none
			// to give.
			data.put("email", mail);
			data.put("user_id", user_id);
			/**
			 * 发送类型：
			 *  forgot_pwd         忘记密码
			 *  bind_mail          绑定邮箱
			 *  unbind_mail    解除绑定邮箱
			 *  delete_account 删除用户时发送邮箱验证码
			 */
			data.put("send_type", accountAction);

			addCommonParams(data);

			AldLog.logDebug("apiSendEmail params: " + data.toString());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			String url = appendParams(GameService.getInstance().baseUrl + "email/send", params);
			AldLog.logDebug("apiSendEmail url: " + url);

			requestAsync(url, params, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteLoginUser(String account,int userId,int authType,int timestamp,String sign,final ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();
			// 设置时间戳对称加密秘钥
			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encryptKey = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encryptKey + encryptKey);
			// Deleting an account sends the caller's own timestamp and sign in addition to the
			// request's ts, and these two are not derived here.
			data.put("user_name", account);
			data.put("user_id", userId);
			data.put("mode", authType);
			data.put("timestamp",timestamp);
			data.put("sign",sign);
			addCommonParams(data);
			AldLog.logDebug("apiDeleteLoginUser params: " + data.toString());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			// The request goes to the endpoint that removes the login account, using the same p
			// and ts layout as the other calls.
			String url = appendParams(GameService.getInstance().baseUrl + "user/del_login_account", params);
			AldLog.logDebug("apiDeleteLoginUser url: " + url);

			requestAsync(url, params, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 校验邮箱验证码
	 */
	public void verifyEmailCode(String email, String code, final ResponseListener listener) {
		// Same layout as resetPassword: the fields are gathered first and the key is derived
		// afterwards.
		JSONObject data = new JSONObject();
		try {
			data.put("email", email);
			data.put("code", code);
			addCommonParams(data);
			AldLog.logDebug("参数加密前 = " + data.toString());

			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			String url = appendParams(GameService.getInstance().baseUrl + "user/forgot_check", params);
			AldLog.logDebug("apiVerifyCode url = " + url);

			try {
				// Sent with a null map because the parameters already sit in the URL.
				requestAsync(url, null, listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Google Pay 订单通知，请求前先保存订单
	 */
	public void createGoogleOrder(String order_id, String packageName, String productId,
			String tokens, String clientId, String amount, final ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();

			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);
			// The purchase token and amount are passed through as strings without any checks.
			data.put("order_id", order_id);
			data.put("package_name", packageName);
			data.put("product_id", productId);
			data.put("tokens", tokens);
			data.put("client_id", clientId);
			data.put("amount", amount);
			addCommonParams(data);

			AldLog.logDebug("order_create params: " + data.toString());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			// The encrypted payload and timestamp are stored before sending, so the order survives
			// a failed or lost reply and can be resent as it is through notifyPay with the mode
			// "google".
			OrderManager.saveOrder(context, order_id, encryptData, timeStamp, "google");
			String url = appendParams(GameService.getInstance().baseUrl + "notify/goole", params);
			AldLog.logDebug("pay notify url: " + url);

			requestAsync(url, params, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 统一下单，返回请求地址
	 */
	public String unifiedOrder(String user_id, String order_id, String pay_type, String channel_product_id, String amount_pay, final ResponseListener listener) {
		// Stays null if building fails before the address is assigned, so callers must handle a
		// null return.
		String url = null;
		try {
			JSONObject data = new JSONObject();

			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);
			// Differs from unifiedOrderWithCallback only by this fixed payment_type field.
			data.put("payment_type", "INGAME");
			data.put("user_id", user_id);
			data.put("order_id", order_id);
			data.put("pay_type", pay_type);
			data.put("channel_product_id", channel_product_id);
			data.put("amount_pay", amount_pay);

			addCommonParams(data);

			AldLog.logDebug("apiPayCheckProductId params: " + data.toString());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			url = appendParams(GameService.getInstance().baseUrl + "pay/unified_order", params);
			AldLog.logDebug("apiPayCheckProductId url: " + url);

			requestAsync(url, params, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The address is returned even though the request has already been started with it.
		return url;
	}

	public void makeOrder(String user_id, OrderInfo orderInfo, String pay_type, final ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();

			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);
			data.put("user_id", user_id);
			data.put("server_id", orderInfo.getServerId());
			data.put("server_name", orderInfo.getServerName());
			data.put("role_id", orderInfo.getRoleId());
			data.put("role_name", orderInfo.getRoleName());
			data.put("role_level", orderInfo.getRoleLevel());
			data.put("notify_url", orderInfo.getCallbackUrl());
			data.put("callback_info", orderInfo.getCallbackInfo());
			data.put("cp_order_id", orderInfo.getCpOrderId());
			data.put("cp_product_id", orderInfo.getProductId());
			// charge_mount is always sent as 1, whatever the order says.
			data.put("charge_mount", 1);
			// The product description is preferred; an empty description falls back to the product
			// name.
			data.put("body", TextUtils.isEmpty(orderInfo.getProductDesc())?orderInfo.getProductName():orderInfo.getProductDesc());
			data.put("pay_type", pay_type);

			addCommonParams(data);
			AldLog.logDebug("order_create params: " + data.toString());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			String url = appendParams(GameService.getInstance().baseUrl + "pay/make_order", params);
			AldLog.logDebug("order_create url: " + url);

			requestAsync(url, params, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 统一下单，仅在传入监听器时发起请求，返回请求地址
	 */
	public String unifiedOrderWithCallback(String user_id, String order_id, String pay_type, String channel_product_id,
			String amount_pay, final ResponseListener listener) {
		// Returns the built address, or null if building failed before it was assigned.
		String url = null;
		try {
			JSONObject data = new JSONObject();

			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);

			data.put("user_id", user_id);
			data.put("order_id", order_id);
			data.put("pay_type", pay_type);
			data.put("channel_product_id", channel_product_id);
			data.put("amount_pay", amount_pay);
			addCommonParams(data);

			AldLog.logDebug("apiPayCheckProductId params: " + data.toString());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			url = appendParams(GameService.getInstance().baseUrl + "pay/unified_order", params);
			AldLog.logDebug("apiPayCheckProductId url: " + url);

			// With a null listener the method only builds the address and sends nothing.
			if (listener != null) {
				requestAsync(url, params, listener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * 调用异步请求
	 */
	public void requestAsync(final String url, final Map<String, String> params, final ResponseListener listener) {
		// Without a network the listener is called at once with "", on the caller's thread and
		// before this method returns.
		if (!isNetworkAvailable(context)) {
			if (listener != null) {
				listener.onResponse("");
			}

			return;
		}

		// Replies are delivered on the main looper whatever thread started the request.
		final Handler handler = new MessageHandler(Looper.getMainLooper(), listener);

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Runs on a TaskExecutor thread; a null result means the request or JSON parsing
				// failed.
				JSONObject data = HttpUtil.requestJson(url, params);
				Message msg = new Message();
				// On failure msg.obj stays null, and MessageHandler turns that into "", so
				// listeners receive "" both for no network and for a failed call.
				if(data != null) {
					msg.obj = data.toString();
					AldLog.logDebug("請求返回內容：" + data.toString());
				}else {
					AldLog.logDebug("請求異常，請查看接口：" + url);
				}

				handler.sendMessage(msg);
			}
		};

		// The listener is captured by the handler, so it stays reachable until the reply is
		// delivered.
		TaskExecutor.getInstance().execute(runnable);
	}

	/**
	 * Same flow as requestAsync, with headers passed to HttpUtil; a failed call is delivered as ""
	 * without being logged.
	 */
	public void requestAsyncWithHeaders(final String url, final Map<String, String> params,
			final Map<String, String> headers, final ResponseListener listener) {
		if (!isNetworkAvailable(context)) {
			if (listener != null) {
				listener.onResponse("");
			}

			return;
		}

		final Handler handler = new MessageHandler(Looper.getMainLooper(), listener);

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				JSONObject data = HttpUtil.requestJsonWithHeaders(url, params, headers);
				Message msg = new Message();
				if(data != null) {
					msg.obj = data.toString();
					AldLog.logDebug("請求返回內容：" + data.toString());
				}

				handler.sendMessage(msg);
			}
		};

		TaskExecutor.getInstance().execute(runnable);
	}
	
	/**
	 * 用于实现用户登入执行体
	 */
	public void notifyLoginSuccess(final Session session ) {
		// Both writes run off the calling thread; the session is stored first and the account
		// second.
		Runnable runnable = new Runnable() {
			public void run() {
				SessionStore.getInstance(context).saveSession(session);

				reportLogin(session);
			}
		};

		// Returns before anything is saved, so a caller that reads the stored session right away
		// may not see it yet.
		TaskExecutor.getInstance().execute(runnable);
	}

	/**
	 * 用于消息监听处理
	 */
	static class MessageHandler extends Handler {

		/**
		 * May be null, in which case replies are dropped.
		 */
		private ResponseListener listener;

		/**
		 * The looper passed in decides which thread runs the listener; requestAsync always passes
		 * the main looper.
		 */
		public MessageHandler(Looper looper, ResponseListener listener) {
			super(looper);

			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (listener != null) {
				// Replaces a null result with "" so the cast below always hands the listener a
				// String.
				if (msg.obj == null) {
					msg.obj = "";
				}
				listener.onResponse((String) msg.obj);
			}
		}
	}

	/**
	 * Turns a login reply into a Session and publishes it in SdkConfig and GameService; a null or
	 * unparsable reply changes nothing.
	 */
	public void saveLoginResult(LoginType type , String user_name , String password, String res) {
		if (res != null) {
			// 获取登入信息
			UserInfo userInfo = UserInfo.fromJson(res);
			// UserInfo.fromJson returning null ends the method before any global state is touched.
			if (userInfo == null) {
				return;
			}
			// 保存登入信息
			Session session = new Session();
			session.regTime = userInfo.getRegTime();
			session.mobile = userInfo.getPhone();
			session.userId = userInfo.getUserId();
			session.sign = userInfo.getSign();
			session.timestamp = userInfo.getTimestamp();
			session.cpUserId = userInfo.getCpUserId();
			// When no user name is given, such as for third-party logins, the name and password
			// come from the server reply; otherwise the caller's values are kept.
			if(TextUtils.isEmpty(user_name)) {
				session.userName = userInfo.getUserName();
				session.password = userInfo.getPassword();
			}else {
				session.userName = user_name;
				session.password = password;
			}
			session.chargeLimit = userInfo.getChargeLimit();
			session.realNameStatus = userInfo.getRealNameStatus();
			session.loginRealNameCfg = userInfo.getLoginRealNameCfg();
			session.chargeLimitViewCfg = userInfo.getChargeLimitViewCfg();
			session.gmUrl = userInfo.getGmUrl();
			session.age = userInfo.getAge();
			//保存登入验证方式
			session.autoLogin = type.getCode();

			// Both global holders point at the same Session object, so a later change to one is
			// seen through the other.
			SdkConfig.getInstance().loginInfo = session;
			GameService.getInstance().user = session;
			// The four third-party types skip notifyLoginSuccess, so only other types, such as
			// account and email logins, are written to SessionStore and AccountManager.
			switch (type) {
				case naver:
					break;
				case line:
					break;
				case google:
					break;
				case faceBook:
					break;
				default:
					notifyLoginSuccess(session);
			}


		}
	}


	public void bindAccount(String user_id, int mode, String openid, String token, final ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();

			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);
			data.put("user_id", user_id);
			data.put("mode", mode);
			data.put("openid", openid);
			// Links an external identity to an existing user id, sent to the bind endpoint.
			data.put("third_token", token);
			addCommonParams(data);

			AldLog.logDebug("bindAccount params: " + data.names());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			// The reply is passed to the listener unchanged; decoding it is left to the caller.
			String url = appendParams(GameService.getInstance().baseUrl + "user/bind_oauth", params);
			AldLog.logDebug("bindAccount url: " + url);

			requestAsync(url, params, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getBinds(String user_id, final ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();

			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);

			data.put("user_id", user_id);
			addCommonParams(data);

			AldLog.logDebug("bindsInfo params: " + data.toString());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			// Only user_id plus the common fields are sent to look up the linked identities.
			String url = appendParams(GameService.getInstance().baseUrl + "user/get_binds", params);
			AldLog.logDebug("bindsInfo url: " + url);

			requestAsync(url, params, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads the reply envelope: a nonzero code returns the server message, and code 0 decrypts
	 * data.d with a key rebuilt from data.ts the same way requests build theirs.
	 */
	public String decryptResult(String res) throws JSONException {
		JSONObject object = new JSONObject(res);
		String msg = "";
		// A missing code reads as 0 and is treated as success.
		if (object.optInt("code") != 0) {
			msg = object.optString("msg");
		} else {
			// On success a data object is required; without one, the next line throws
			// NullPointerException, which is not caught here.
			JSONObject data = object.optJSONObject("data");
			String encryptData = data.optString("d");
			// The reply's own ts is used, not the request's, so replies decrypt whenever they were
			// produced.
			String timeStamp = ParamUtil.encode(data.optString("ts"));
			String key = KeyUtil.getKey(timeStamp + timeStamp);
			// The decrypted text is returned as is, whatever its format.
			String resp = DecryptUtil.decrypt(encryptData, key);
			AldLog.logDebug("decrypt result: " + resp);
			msg = resp;
		}
		return msg;
	}
	
	/**
	 * Reports device activation with only the common fields to the log endpoint.
	 */
	public void activateDevice(final ResponseListener listener) {
		try {
			JSONObject data = new JSONObject();

			String timeStamp = System.currentTimeMillis() / 1000 + "";
			String encode = ParamUtil.encode(timeStamp);
			String key = KeyUtil.getKey(encode + encode);
			addCommonParams(data);

			AldLog.logDebug("deviceActivate params: " + data.toString());
			String encryptData = DecryptUtil.encrypt(data.toString(), key);
			HashMap<String, String> params = buildParams(timeStamp, encryptData);
			String url = appendParams(GameService.getInstance().baseUrl + "log/active", params);
			AldLog.logDebug("deviceActivate url: " + url);

			requestAsync(url, params, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加参数
	 */
	public void addCommonParams(JSONObject data) {
		// Writes into the given object, so a key that the caller already set is overwritten by the
		// common value.
		String appId = "";
		try {
			appId = AppUtil.getAppId(context);
			data.put("app_id", appId);
			data.put("game_id", AppUtil.getGameId(context));
			// IMEI, MAC, screen and model go through getDeviceInfo, so their failures become empty
			// strings.
			data.put("imei", getDeviceInfo("imei"));
			// The advertising id is read directly, so an exception here is not turned into an
			// empty string by getDeviceInfo.
			data.put("gaid", AppInitHelper.getAdvertisingId(context));
			data.put("mac", getDeviceInfo("mac"));
			data.put("utma", AppInitHelper.getUtma(context));
			// os is fixed at 1 for this client.
			data.put("os", 1);
			data.put("os_version", Build.VERSION.RELEASE);
			// The simulator flag is sent as the string "1" or "0" rather than a boolean.
			data.put("simulator", (AppInitHelper.isSimulator(context) ? "1" : "0"));
			data.put("screen", getDeviceInfo("screen"));
			data.put("model", getDeviceInfo("model"));
			data.put("channel_id", AppUtil.getChannelId(context));
			data.put("android_id", AppInitHelper.getAndroidId(context));
			data.put("game_version", ValidateUtil.getGameVersion(context));
			data.put("game_name", AppUtil.getGameName(context));
			data.put("sdk_version", c.c.a.a.constant.SdkConfig.version);
			// The version code is sent as a string, and is "0" when the package lookup failed.
			data.put("version_code", getVersionCode(context) + "");
			data.put("customer_id", AppInitHelper.getCustomerId(context) + "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
