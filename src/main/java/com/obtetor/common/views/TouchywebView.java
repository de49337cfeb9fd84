/*
 * Subclasses WebView and adds no behavior; each of its three constructors passes its arguments
 * straight to WebView's matching one, so it can be created in code or inflated from layout XML.
 */
package com.obtetor.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TouchywebView extends WebView {

	public TouchywebView(Context context) {
		super(context);
	}

	public TouchywebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TouchywebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
