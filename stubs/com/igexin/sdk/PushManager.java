// Stand-in for the Getui push SDK (com.igexin.sdk): push service. initialize() registers nothing
// remotely; it tells the app its client id the way the SDK does, with a broadcast (action=10002,
// clientid=<id>) sent explicitly to the app's com.obtetor.shop.MessageBroadcastReceiver. The id is
// stable for the device: the MD5 hex of its ANDROID_ID.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushManager {
	private static final int GET_CLIENTID = 10002;
	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		// Getui's action for this app, as the app's manifest declares its receiver for it
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientId(context));
		context.sendBroadcast(intent);
	}

	private static String clientId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
			StringBuilder id = new StringBuilder();
			for (byte b : digest) {
				id.append(String.format("%02x", b & 0xff));
			}
			return id.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
