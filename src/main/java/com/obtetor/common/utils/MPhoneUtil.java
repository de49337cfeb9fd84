package com.obtetor.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Pattern;

/**
 * 电话工具类
 */
public class MPhoneUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Opens the dialer with the number filled in; the user places the call.
	 */
	public static void callPhone(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		MActivityUtil.startActivity(context, intent);
	}

	/**
	 * True for a mainland mobile number: 11 digits starting with 13-19.
	 */
	public static boolean checkPhone(String number) {
		return number != null && MOBILE.matcher(number.trim()).matches();
	}
}
