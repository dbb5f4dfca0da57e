package com.zenranex.joy;

/** The joyCode that a platform login through a third-party account reports. */
public class ConstValue {
	public static final int CODE_PLAT_LOGIN_SUCCESS = 1;
	public static final int CODE_PLAT_LOGIN_ERROR = 0;
}
