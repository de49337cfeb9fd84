/*
 * Binds an ImageView to a remote image and listens for a local upload broadcast. The constructor
 * creates the async image loader and registers the receiver on the passed Activity, so the caller
 * must later call unRegisterBoradcastReceiver on that same Activity. setImageUrl starts the async
 * load and then makes this object the image's click listener.
 */
package com.obtetor.common.upload_photo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obtetor.common.utils.MAsyncImageLoaderUtil;

public class UploadPhotoView implements View.OnClickListener {

	public static final String type = "photo";
	private Activity act;
	private ImageView iv_photo;
	private MAsyncImageLoaderUtil mAsyncImageLoaderUtil;
	private String imageStr;

	// 上传照片广播接收者
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.obtetor.shop.PORTAL_UPLOAD_PHOTO")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String result = bundle.getString("type");
					// The constant is the receiver of equals, so a bundle without a "type" extra
					// simply does not match.
					if (type.equals(result)) {
					}

				}
			}
		}
	};

	public UploadPhotoView(Activity act, ImageView iv_photo) {
		this.act = act;
		this.iv_photo = iv_photo;
		init();
	}

	private void init() {
		mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
		registerBoradcastReceiver();
	}

	@Override
	public void onClick(View v) {

	}

	public void setImageUrl(String url) {
		mAsyncImageLoaderUtil.loadImageAsync(url, iv_photo);
		iv_photo.setOnClickListener(this);
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// 注册广播
		myIntentFilter.addAction("com.obtetor.shop.PORTAL_UPLOAD_PHOTO");
		// Unregistering must happen once, before the Activity is destroyed, because Android throws
		// when a receiver that is not registered is unregistered.
		act.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void unRegisterBoradcastReceiver() {
		act.unregisterReceiver(mBroadcastReceiver);
	}

	public String getImageStr() {
		return imageStr;
	}

	public void setImageStr(String imageStr) {
		this.imageStr = imageStr;
	}

}
