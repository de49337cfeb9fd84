package com.obtetor.common.utils;

import com.obtetor.common.data.MGlobalContext;

/**
 * 资源读取, through the global context (so usable from static initialisers once the
 * Application has started).
 */
public class MResUtil {

	public static String getString(int resId) {
		return MGlobalContext.getContext().getString(resId);
	}

	public static int getColor(int resId) {
		return MGlobalContext.getContext().getResources().getColor(resId);
	}

	public static String[] getStringArray(int resId) {
		return MGlobalContext.getContext().getResources().getStringArray(resId);
	}

	/**
	 * Returns the dimension in whole pixels.
	 */
	public static int getDimen(int resId) {
		return MGlobalContext.getContext().getResources().getDimensionPixelSize(resId);
	}
}
