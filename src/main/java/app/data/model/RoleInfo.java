/*
 * Holds a role's nine string fields, each null until it is set, and gives two views of them.
 * getEventParams puts six of them under snake_case keys for the trackers, and toString writes all
 * nine as JSON under the field names. AppActivity fills one of these from the JS side's JSON
 * before passing it to the role reports.
 */
package app.data.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The role the game reports (create, level up, login, logout).
 */
public class RoleInfo {
	/**
	 * Fields have no defaults; AppActivity sets each from optString, so a missing key leaves ""
	 * rather than null.
	 */
	private String uid;
	private String account;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String vipLevel;
	private String balance;

	public String getUid() {
		return uid;
	}
	public String getAccount() {
		return account;
	}
	public String getServerId() {
		return serverId;
	}
	public String getServerName() {
		return serverName;
	}
	public String getRoleId() {
		return roleId;
	}
	public String getRoleName() {
		return roleName;
	}
	public String getRoleLevel() {
		return roleLevel;
	}
	public String getVipLevel() {
		return vipLevel;
	}
	public String getBalance() {
		return balance;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}

	/**
	 * The role's fields for the event trackers.
	 */
	public Map<String, String> getEventParams() {
		// uid, account and balance are left out; an unset field is still put as a key with a null
		// value, since HashMap accepts nulls.
		Map<String, String> params = new HashMap<String, String>();
		params.put("server_id", serverId);
		params.put("server_name", serverName);
		params.put("role_id", roleId);
		params.put("role_name", roleName);
		params.put("role_level", roleLevel);
		params.put("vip_level", vipLevel);
		return params;
	}

	/**
	 * The role as JSON, under its field names; the customer-service page reads it.
	 */
	@Override
	public String toString() {
		// org.json drops a key whose value is null, so unset fields are absent from the text
		// rather than written as null.
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid).put("account", account).put("serverId", serverId)
					.put("serverName", serverName).put("roleId", roleId).put("roleName", roleName)
					.put("roleLevel", roleLevel).put("vipLevel", vipLevel).put("balance", balance);
		} catch (JSONException e) {
			// If a put failed, the fields put before it would still be in the returned text.
			e.printStackTrace();
		}
		return json.toString();
	}
}
