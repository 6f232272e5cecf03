/*
 * Plain holder for a user's id, sign, timestamp, open type and names, filled through setters.
 * cpUserId and userName can be set but are only read back through toString.
 */
package app.data.model;

public class UserData {
	
	public int getOpenType() {
		return openType;
	}
	public String getSign() {
		return sign;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public String getUserId() {
		return userId;
	}
	public void setCpUserId(String cpUserId) {
		this.cpUserId = cpUserId;
	}
	public void setOpenType(int openType) {
		this.openType = openType;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	private int openType;
	private String sign;
	private String timestamp;
	private String userId;
	private String cpUserId;
	private String userName;
	
	/**
	 * Labels the text AldUserData and prints cpUserId as cp_user_id; unset strings print as null
	 * and openType as 0.
	 */
	@Override
	public String toString(){
		return "AldUserData{"+
				"cp_user_id='"+cpUserId+'\''+
				", userId='"+userId+'\''+
				", timestamp='"+timestamp+'\''+
				", sign='"+sign+'\''+
				", openType="+openType+
				", userName='"+userName+'\''+
				'}';
	}
}
