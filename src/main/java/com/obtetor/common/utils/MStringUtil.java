package com.obtetor.common.utils;

/**
 * 字符串工具类
 */
public class MStringUtil {

	/**
	 * True when the string is not null and not empty or blank.
	 */
	public static boolean isOK(String str) {
		return str != null && str.trim().length() > 0;
	}
}
