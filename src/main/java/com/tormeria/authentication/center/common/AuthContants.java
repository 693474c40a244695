/*
 * Holds the default key for signing tokens; the private constructor blocks instances.
 */
package com.tormeria.authentication.center.common;

/**
 * 鉴权常量
 */
public class AuthContants {

	/** 默认Token签名密钥 */
	public static final String DEFAULT_SECRYKEY = "YOUR_DEFAULT_SECRET_KEY";

	private AuthContants() {
	}
}
