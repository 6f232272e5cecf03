/*
 * Writes a UserInfo into the private SharedPreferences file "yeah_user" and commits once. Each
 * getter's value is stored under a fixed key whose name does not follow the getter; for example,
 * getToken() goes to "mobile" and getLastIp() goes to "token", so readers must use these keys
 * exactly as written. Null values are skipped, which leaves any earlier value under that key in
 * place. Only name and password pass through StringCipher before they are stored.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import app.game.sdk.core.common.crypto.StringCipher;
import app.login.model.UserInfo;

public class UserPrefsStore {

	public static void saveUserInfo(Context context,
			UserInfo user) {

		SharedPreferences pref = context.getSharedPreferences("yeah_user", 
				Context.MODE_PRIVATE);
		// All puts build up in this one editor, so nothing is stored until the commit at the end.
		SharedPreferences.Editor editor = pref.edit();
		
		String id = user.getExtraInfo();
		String name = user.getUserName();
		String password = user.getPassword();
		// String.valueOf never returns null, so the null check below always passes and initFromid
		// is written on every save.
		String initFromid = String.valueOf(user.getChargeLimit());
		String dateline = user.getVerifyCode();
		String phone = user.getPhone();
		String email = user.getEmail();
		String score = user.getLastLoginTime();
		String isview = user.getGameToken();
		String type = user.getState();
		String weiboId = user.getAccountType();
		String token = user.getLastIp();
		String secret = user.getAreaCode();
		String status = user.getCountry();
		String mobile = user.getToken();
		String isauto = user.getChannelId();
		String phonetype = user.getServerId();
		String operators = user.getOpenId();
		String net = user.getAvatar();
		String sysversion = user.getRealName();
		String ishasSD = user.getLoginKey();
		String screen = user.getIp();
		String timestamp = user.getTimestamp();
		String sign = user.getSign();
		String activateFlag = user.getAppId();
		
		
		if (id != null) {
			editor.putString("id", id);
		}
	
		if (name != null) {
			// Encrypted with a fresh StringCipher; reading it back needs StringCipher.decrypt,
			// which KeyUtil.decode wraps.
			editor.putString("name", new StringCipher().encrypt(name));
		}
	
		if (password != null) {
			editor.putString("password", new StringCipher().encrypt(password));
		}
		
		if (initFromid != null) {
			editor.putString("initFromid", initFromid);
		}
		
		if (dateline != null) {
			editor.putString("dateline", dateline);
		}
	
		if (phone != null) {
			editor.putString("phone", phone);
		}
	
		if (email != null) {
			editor.putString("email", email);
		}
		
		if (score != null) {
			editor.putString("score", score);
		}
		
		if (isview != null) {
			editor.putString("isview", isview);
		}
		
		if (type != null) {
			editor.putString("type", type);
		}
		
		if (weiboId != null) {
			editor.putString("weiboId", weiboId);
		}
		
		if (token != null) {
			editor.putString("token", token);
		}
		
		if (secret != null) {
			editor.putString("secret", secret);
		}
		
		if (status != null) {
			editor.putString("status", status);
		}
		
		if (mobile != null) {
			editor.putString("mobile", mobile);
		}
	
		if (isauto != null) {
			editor.putString("isauto", isauto);
		}
		
		
		if(phonetype != null){
			editor.putString("phonetype", phonetype);
		}
		
		if(operators != null){
			editor.putString("operators", operators);
		}
		
		if(net != null){
			editor.putString("net", net);
		}
		
		if(sysversion != null){
			editor.putString("sysversion", sysversion);
		}
		
		
		if(ishasSD != null){
			editor.putString("ishasSD", ishasSD);
		}
		
		if(screen != null){
			editor.putString("screen", screen);
		}
		
		if(timestamp != null){
			editor.putString("timestamp", timestamp);
		}
		
		if(sign != null){
			editor.putString("sign", sign);
		}
		
		if(activateFlag != null){
			editor.putString("activateFlag", activateFlag);
		}
	
		// commit() writes synchronously on the calling thread, and its boolean result is not
		// checked.
		editor.commit();
		
	}

}
