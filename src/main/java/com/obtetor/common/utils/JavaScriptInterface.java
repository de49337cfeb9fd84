/*
 * Exposes one method to page JavaScript through the JavascriptInterface annotation. Calling it
 * opens the file-selection screen from the Activity given at construction.
 */
package com.obtetor.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.obtetor.shop.localService.views.SelectUploadFile;

public class JavaScriptInterface {
	public Activity activty;

	public JavaScriptInterface(Activity context) {
		activty = context;
	}

	/**
	 * 由页面中的js调用，打开文件选择界面
	 */
	@JavascriptInterface
	public void openUploadFile() {
		System.out.println("执行到了:javaScriptInterface");
		// 跳转到文件选择的界面

		Intent intent = new Intent();
		intent.setClass(activty, SelectUploadFile.class);
		activty.startActivity(intent);

	}
}
