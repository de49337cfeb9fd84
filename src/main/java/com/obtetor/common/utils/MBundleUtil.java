package com.obtetor.common.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Bundle工具类
 */
public class MBundleUtil {

	/**
	 * The extras of the activity's intent, or null when there are none.
	 */
	public static Bundle getBundle(Activity activity) {
		return activity.getIntent().getExtras();
	}
}
