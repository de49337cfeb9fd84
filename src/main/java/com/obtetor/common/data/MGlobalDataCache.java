package com.obtetor.common.data;

import java.util.HashMap;

/**
 * 内存数据缓存
 */
public class MGlobalDataCache {

	private static HashMap<String, Object> sShare = new HashMap<String, Object>();

	/**
	 * Returns null when nothing is stored under key.
	 */
	public static Object getShare(String key) {
		return sShare.get(key);
	}

	public static void putShare(String key, Object value) {
		sShare.put(key, value);
	}

	public static void clearData() {
		sShare.clear();
	}
}
