/*
 * Serializable holder for one purchase order: the buyer's uid, server and role, the product, the
 * amount, and the callback URL and info for the payment. Callers fill it through setters and read
 * it through getters. amount has a setter but no getter, and toString prints every field.
 */
package app.data.model;

import java.io.Serializable;

public class OrderInfo implements Serializable{
	
	public String getCallbackInfo() {
		return callbackInfo;
	}
	public String getCallbackUrl() {
		return callbackUrl;
	}
	public String getCpOrderId() {
		return cpOrderId;
	}
	public String getProductId() {
		return productId;
	}
	public String getProductDesc() {
		return productDesc;
	}
	public String getProductName() {
		return productName;
	}
	public String getRoleId() {
		return roleId;
	}
	public String getRoleLevel() {
		return roleLevel;
	}
	public String getRoleName() {
		return roleName;
	}
	public String getServerId() {
		return serverId;
	}
	public String getServerName() {
		return serverName;
	}
	public String getUid() {
		return uid;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}
	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setProductId(String productId) {
		this.productId =productId;
	}
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Renaming, adding or retyping these fields changes the class's serialized form, which matters
	 * for any instance serialized before the change.
	 */
	private String uid;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private String roleLevel;

	private String productId;//商品ID
	private String timesTamp;
	private String sign;
	private String callbackUrl;

	private String  callbackInfo;
	private String cpOrderId;
	private String clientSecret;
	/**
	 * amount is a double and reads 0.0 in toString until setAmount runs.
	 */
	private double amount;
	private int rate;
	/**
	 * userName alone starts as "" rather than null, so toString shows it as '' while unset strings
	 * print as null.
	 */
	private String userName="";
	private String productName;
	private String productDesc;
	/**
	 * A boxed Boolean, so it is null until assigned and toString prints null.
	 */
	private Boolean isLandscape;
	private String channelId;
	/**
	 * Several labels differ from the field names (producId, sin, callbackURL, isLanscape,
	 * chanleId), so anything matching this text must use the labels. amount and rate print
	 * unquoted, and strings print inside single quotes.
	 */
	@Override
	public String toString() {
		return "OrderInfo{" +
				"uid='" + uid + '\'' +
				", serverId='" + serverId + '\'' +
				", serverName='" + serverName + '\'' +
				", roleId='" + roleId + '\'' +
				", roleName='" + roleName + '\'' +
				", roleLevel='" + roleLevel + '\'' +
				", producId='" + productId + '\'' +
				", timesTamp='" + timesTamp + '\'' +
				", sin='" + sign + '\'' +
				", callbackURL='" + callbackUrl + '\'' +
				", callbackInfo='" + callbackInfo + '\'' +
				", cpOrderId='" + cpOrderId + '\'' +
				", clientSecret='" + clientSecret + '\'' +
				", amount=" + amount +
				", rate=" + rate +
				", userName='" + userName + '\'' +
				", productName='" + productName + '\'' +
				", productDesc='" + productDesc + '\'' +
				", isLanscape=" + isLandscape +
				", chanleId='" + channelId + '\'' +
				'}';
	}
}
