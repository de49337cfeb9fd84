package com.obtetor.common.log;

import android.util.Log;

/**
 * 日志 (tag GJCLOG). msg may be null; it is logged as "null".
 */
public class GJCLOG {

	private static final String TAG = "GJCLOG";

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
