/*
 * Reads the app's own version name and code from the package manager, giving "" and 0 when the
 * lookup fails. It also gives a device id: the system's ANDROID_ID, or else a random UUID stored
 * once through MDataAccess and read back on later calls.
 */
package com.obtetor.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.obtetor.common.data.MDataAccess;

import java.util.UUID;

/**
 * 应用信息
 */
public class MAppInfoUtil {

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionName : "";
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	/**
	 * The device's ANDROID_ID. Where the system gives none, an id made once and kept under
	 * "device_id", so the value is stable and never null.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// isOK also rejects a blank id, so an empty ANDROID_ID falls through to the stored id.
		if (MStringUtil.isOK(id)) {
			return id;
		}
		id = MDataAccess.getStringValueByKey("device_id");
		if (!MStringUtil.isOK(id)) {
			id = UUID.randomUUID().toString();
			MDataAccess.saveValueByKey("device_id", id);
		}
		return id;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The failure is logged, not thrown, so callers get the defaults.
			MLogUtil.e(e.toString());
			return null;
		}
	}
}
