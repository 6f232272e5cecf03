/*
 * Holds account data that fromJson parses from a JSON object. fromJson fills the user id,
 * timestamp, sign, name, password, phone, email, the real-name and charge-limit settings, the gm
 * URL, the registration time, the cp user id and age. Only userName and password have setters, so
 * every other private field stays null or 0. The six public extra fields are assigned directly by
 * callers. Getters return the stored values unchanged.
 */
package app.login.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
 /**
  * Public, so callers assign them directly; fromJson leaves them null.
  */
 public String extraOne=null;
	public String extraTwo=null;
	public String extraThree=null;
	public String extraFour=null;
	public String extraFive=null;
	public String extraSix=null;
	public String getCountry() {
		return country;
	}

	private String country;
    private String email;


	/**
	 * Builds a UserInfo from a JSON string. Returns null when the text is not a valid JSON object
	 * or has no numeric user_id.
	 * Keys that are missing give "" or 0 through the opt getters.
	 */
	public static UserInfo fromJson(String data){
		// The instance is built before parsing so each field can be filled in turn; on any failure
		// it is dropped and null is returned.
		UserInfo userInfo =new UserInfo();
		try {
			// optString turns a numeric user_id such as 42 into "42", so numbers and numeric
			// strings both parse. A value such as 42.5, or one beyond int range, throws and yields
			// null.
			JSONObject jo = new JSONObject(data);
			// A missing or non-numeric user_id makes parseInt throw NumberFormatException, which
			// is caught below like a JSONException, so the method returns null.
			userInfo.userId = Integer.parseInt(jo.optString("user_id"));
			userInfo.timestamp = jo.optString("timestamp");
			userInfo.sign = jo.optString("sign");
			userInfo.userName = jo.optString("user_name");
			userInfo.password = jo.optString("password");
			userInfo.phone = jo.optString("phone");
			userInfo.email = jo.optString("email");
			// optInt also converts numeric strings, so "1" reads as 1; a non-numeric value gives
			// 0, as a missing key does.
			userInfo.realNameStatus = jo.optInt("real_name_status");
			userInfo.chargeLimit = jo.optInt("charge_limit");
			userInfo.loginRealNameCfg = jo.optInt("login_real_name_cfg");
			userInfo.chargeLimitViewCfg = jo.optInt("charge_limit_view_cfg");
			userInfo.gmUrl = jo.optString("gm_url");
			// reg_time is read as a long; nothing here fixes its unit.
			userInfo.regTime = jo.optLong("reg_time");
			userInfo.cpUserId = jo.optString("cp_user_id");
			// age is read only when its key is present; otherwise it keeps its default of 0.
			if (jo.has("age")){
				userInfo.age = jo.optInt("age");
			}
		}catch (JSONException | NumberFormatException e){
			e.printStackTrace();
			return null;
		}
		return userInfo;
	}

	public String getSign() {
		return sign;
	}

	public String getRealName() {
		return realName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getLastIp() {
		return lastIp;
	}

	public String getState() {
		return state;
	}

	public int getUserId() {
		return userId;
	}

	public String getAccountType() {
		return accountType;
	}

	/**
	 * Only userName and password can be changed after parsing.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAppId() {
		return appId;
	}

	public int getAge() {
		return age;
	}

	public int getChargeLimit() {
		return chargeLimit;
	}

	public int getChargeLimitViewCfg() {
		return chargeLimitViewCfg;
	}

	public String getCpUserId() {
		return cpUserId;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public String getEmail() {
		return email;
	}

	public String getGmUrl() {
		return gmUrl;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getNickname() {
		return nickname;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getLoginKey() {
		return loginKey;
	}

	public String getGameToken() {
		return gameToken;
	}


	public int getLoginRealNameCfg() {
		return loginRealNameCfg;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getOpenId() {
		return openId;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getServerId() {
		return serverId;
	}

	public int getRealNameStatus() {
		return realNameStatus;
	}

	public long getRegTime() {
		return regTime;
	}

	/**
	 * Unlike regTime, this is a String, and fromJson never sets it.
	 */
	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public String getIp() {
		return ip;
	}

	private int userId;
	private String timestamp;
	private String sign;
	private String userName;
	private String password;
	private String phone;
	private String realName;
	private int realNameStatus;
	private int chargeLimit;
	private int loginRealNameCfg;
	private int chargeLimitViewCfg;
	private String gmUrl;
	private long regTime;
	private String extraInfo;
	private String cpUserId;
	private String ip;
	private String lastIp;
	private String lastLoginTime;
	private String avatar;
	private String accountType;
	private String state;
	private String areaCode;
	public String getAreaCode() {
		return areaCode;
	}
	private int age;
	private String token;
	private String openId;
	private String appId;
	private String verifyCode;
	private String serverId;
	private String nickname;
	private String channelId;
	private String loginKey;
	private String gameToken;
}
