package com.tormeria.authentication.center.enums;

/**
 * @Description: 用户登录设备类型
 */
public enum LoginDeviceType {

	/** 用户使用手机端登录 */
	APP,
	/** 用户使用PC端登录 */
	WEB,
	/** 用户使用H5(微信公众号) */
	WX_H5;
}
