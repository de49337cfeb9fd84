// Stand-in for the Umeng update SDK (com.umeng.update): update service. There is no update server, so
// every check finds no update: forceUpdate posts status 1 (no update) to the listener on the main
// looper, after the call returns; the silent startup check tells no one.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int NO_UPDATE = 1;
	private static UmengUpdateListener updateListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}

	/** Reached only for status 0 (has update), which this stand-in never reports. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
