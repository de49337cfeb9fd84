package com.obtetor.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化. The String arguments are Unix times in seconds, as the server sends them; one that
 * does not parse gives "".
 */
public class MDateTimeUtil {

	public static String getHHmm(String seconds) {
		return format(seconds, "HH:mm");
	}

	public static String getYMdHm(String seconds) {
		return format(seconds, "yyyy-MM-dd HH:mm");
	}

	public static String getYMdHms(String seconds) {
		return format(seconds, "yyyy-MM-dd HH:mm:ss");
	}

	public static String getYYMMddEN(String seconds) {
		return format(seconds, "yyyy-MM-dd");
	}

	/**
	 * 当前时间, e.g. 2015年01月30日 14:05:09
	 */
	public static String getCurrDateTimeStr_CN() {
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA).format(new Date());
	}

	private static String format(String seconds, String pattern) {
		try {
			long time = Long.parseLong(seconds.trim()) * 1000;
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
		} catch (Exception e) {
			return "";
		}
	}
}
