/*
 * Plain bean for the user data a token carries: user id, app code, device type and device number,
 * each a String with a getter and setter. Unset fields stay null, and JwtUtil writes the whole
 * bean as JSON into the JWT subject.
 */
package com.tormeria.authentication.center.token;

/**
 * token 携带的用户信息, stored as JSON in the JWT subject
 */
public class TokenJson {

	/** 用户唯一Id */
	private String userId;
	/** 公众号 */
	private String appCode;
	/** 登录设备类型, see LoginDeviceType */
	private String deviceType;
	/** 设备号 */
	private String devicenumber;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDevicenumber() {
		return devicenumber;
	}

	public void setDevicenumber(String devicenumber) {
		this.devicenumber = devicenumber;
	}

	/**
	 * Prints all four fields, nulls included, so a logged instance shows the user id and device
	 * number.
	 */
	@Override
	public String toString() {
		return "TokenJson [userId=" + userId + ", appCode=" + appCode + ", deviceType=" + deviceType
				+ ", devicenumber=" + devicenumber + "]";
	}
}
