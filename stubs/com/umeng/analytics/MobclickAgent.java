/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), an outside
 * statistics service that can't be had here. It has only the static members the app calls, and
 * they do nothing: no data is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
