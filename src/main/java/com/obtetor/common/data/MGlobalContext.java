package com.obtetor.common.data;

import android.content.Context;

/**
 * 全局Context. MGlobalApplication sets it in onCreate, before any other class asks for it.
 */
public class MGlobalContext {

	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}
}
