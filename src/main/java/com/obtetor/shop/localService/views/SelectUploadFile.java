package com.obtetor.shop.localService.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obtetor.common.log.CXLOG;
import com.obtetor.common.upload_photo.UploadPhotoActivity;
import com.obtetor.common.upload_photo.UploadPhotoView;

/**
 * 文件选择界面
 * <p>
 * Opened with no extras by the web pages' bridge (JavaScriptInterface.openUploadFile), which
 * expects no result. The photo is taken or picked by UploadPhotoActivity (its camera/album
 * chooser), and the saved file is announced with the broadcast
 * "com.obtetor.shop.PORTAL_UPLOAD_PHOTO" ("type" = "photo", "imagePath" = the file) that
 * UploadPhotoView listens for. The screen then closes.
 */
public class SelectUploadFile extends Activity {

	private final int REQUEST_UPLOAD_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated screen is already waiting for the chooser's result.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(this, UploadPhotoActivity.class), REQUEST_UPLOAD_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_UPLOAD_PHOTO) {
			if (resultCode == RESULT_OK && data != null) {
				String imagePath = data.getStringExtra("imagePath");
				CXLOG.d("SelectUploadFile imagePath " + imagePath);
				Intent intent = new Intent("com.obtetor.shop.PORTAL_UPLOAD_PHOTO");
				intent.putExtra("type", UploadPhotoView.type);
				intent.putExtra("imagePath", imagePath);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
			finish();
		}
	}
}
