package com.obtetor.common.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储 (SharedPreferences). Each key is always written and read with one type.
 * Values are committed at once, since MExitUtil kills the process right after finishing.
 */
public class MDataAccess {

	private static final String PREFERENCES_NAME = "data_access";

	private static SharedPreferences getPreferences() {
		return MGlobalContext.getContext().getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" when the key is not set.
	 */
	public static String getStringValueByKey(String key) {
		return getStringValueByKey(key, "");
	}

	public static String getStringValueByKey(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static int getIntValueByKey(String key) {
		return getIntValueByKey(key, 0);
	}

	public static int getIntValueByKey(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static boolean getBooleanValueByKey(String key) {
		return getBooleanValueByKey(key, false);
	}

	public static boolean getBooleanValueByKey(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void saveValueByKey(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static void saveValueByKey(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static void saveValueByKey(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}
}
