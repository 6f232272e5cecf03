/*
 * Serializable session for the logged-in user, kept in public fields that callers read and assign
 * directly with no checks. toString prints every field, password and key included.
 */
package app.login.model;

import java.io.Serializable;

/**
 * 登陆用户会话。
 */
public class Session  implements Serializable {
	 /**
	  * userId starts at 0 and the other numeric fields start at their Java defaults until
	  * something assigns them.
	  */
	 public int userId =0;
	/**
	 * 用户Id
	 */
	public String cpUserId;
	/**
	 * 用户账号。
	 */
	public String userName;
	/**
	 * 用户密码。
	 */
	public String password;
	/**
	 * 用户邮箱。
	 */
	public String email;
	/**
	 * 账户额度
	 */
	public double money;
	/**
	 * 是否自动登录
	 */
	public int autoLogin;
	/**
	 * 登录timestamp
	 */
	public String timestamp;
	/**
	 * 登录key
	 */
	public String key;
	/**
	 * 登录sign
	 */
	public String sign;
	/**
	 * Stored as a long; nothing in this class fixes its unit.
	 */
	public long lastLoginTime;
	/**
	 * 最新的注册信息返回
	 */
	public long regTime;
	public String newPassword;
	public String mobile;
	/**
	 * UserInfo.fromJson parses ints with these same names from the real_name_status, charge_limit,
	 * login_real_name_cfg and charge_limit_view_cfg keys.
	 */
	public int realNameStatus;
	public int chargeLimit;
	public int loginRealNameCfg;
	public int chargeLimitViewCfg;
	public String gmUrl;
	public int age;
	public String uuid;
	public String unionId;
	public String ext;

	/**
	 * Labels follow the field names except reg_time for regTime and unionid for unionId. Strings
	 * print in single quotes, and null ones as null.
	 */
	@Override
	public String toString() {
		return "Session{" +
				"userId=" + userId +
				", cpUserId='" + cpUserId + '\'' +
				", userName='" + userName + '\'' +
				", password='" + password + '\'' +
				", email='" + email + '\'' +
				", money=" + money +
				", autoLogin=" + autoLogin +
				", timestamp='" + timestamp + '\'' +
				", key='" + key + '\'' +
				", sign='" + sign + '\'' +
				", lastLoginTime=" + lastLoginTime +
				", reg_time=" + regTime +
				", newPassword='" + newPassword + '\'' +
				", mobile='" + mobile + '\'' +
				", realNameStatus=" + realNameStatus +
				", chargeLimit=" + chargeLimit +
				", loginRealNameCfg=" + loginRealNameCfg +
				", chargeLimitViewCfg=" + chargeLimitViewCfg +
				", gmUrl='" + gmUrl + '\'' +
				", age=" + age +
				", uuid='" + uuid + '\'' +
				", unionid='" + unionId + '\'' +
				", ext='" + ext + '\'' +
				'}';
	}
}
