package com.obtetor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转
 */
public class MActivityUtil {

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, new Intent(context, cls));
	}

	/**
	 * The bundle, when not null, becomes the intent's extras.
	 */
	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(context, intent);
	}

	/**
	 * A context that is not an Activity (a Service, the Application) needs a new task.
	 */
	public static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		startActivityForResult(activity, cls, null, requestCode);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
