package com.obtetor.common.utils;

import android.util.Log;

/**
 * 框架日志 (tag MLogUtil). msg may be null; it is logged as "null".
 */
public class MLogUtil {

	private static final String TAG = "MLogUtil";

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
