package com.obtetor.shop.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;

/**
 * Sends the installed APK of this app to another device.
 */
public class ShareMyApk {

	/**
	 * Sends the APK with ACTION_SEND, straight to Bluetooth when a Bluetooth share target is
	 * installed, otherwise through the chooser.
	 */
	public static void shareByBlueTooth(Activity activity) {
		File apk = new File(activity.getApplicationInfo().sourceDir);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/vnd.android.package-archive");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apk));
		for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
			if (info.activityInfo.packageName.contains("bluetooth")) {
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				activity.startActivity(intent);
				return;
			}
		}
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
