package com.obtetor.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待框. There is one dialog at a time; show replaces the one showing.
 */
public class MProgressDialogUtil {

	private static ProgressDialog sDialog;

	public static void show(Context context) {
		show(context, true);
	}

	public static void show(Context context, boolean cancelable) {
		show(context, null, "加载中...", cancelable);
	}

	/**
	 * Shows only on an Activity that is not finishing, since a dialog needs a window.
	 */
	public static void show(Context context, String title, String message, boolean cancelable) {
		cancel();
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		sDialog = new ProgressDialog(context);
		sDialog.setTitle(title);
		sDialog.setMessage(message);
		sDialog.setCancelable(cancelable);
		sDialog.setCanceledOnTouchOutside(false);
		sDialog.show();
	}

	/**
	 * Safe when nothing is showing, and when the dialog's activity is already gone.
	 */
	public static void cancel() {
		if (sDialog != null) {
			try {
				if (sDialog.isShowing()) {
					sDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// The window was already removed with its activity.
			}
			sDialog = null;
		}
	}
}
