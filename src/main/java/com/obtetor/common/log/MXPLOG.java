package com.obtetor.common.log;

import android.util.Log;

/**
 * 日志 (tag MXPLOG). msg may be null; it is logged as "null".
 */
public class MXPLOG {

	private static final String TAG = "MXPLOG";

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
