package com.obtetor.common.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView工具类
 */
public class MWebviewUtil {

	/**
	 * Turns on JavaScript and loads str: an address with a scheme (http, https, file, ...) is
	 * loaded as a URL, anything else is taken as HTML text.
	 */
	public static void setWebViewUrl(WebView webView, String str) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		if (str != null && str.contains("://")) {
			webView.loadUrl(str);
		} else {
			webView.loadDataWithBaseURL(null, str == null ? "" : str, "text/html", "utf-8", null);
		}
	}
}
