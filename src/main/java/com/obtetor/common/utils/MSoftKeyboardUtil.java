package com.obtetor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class MSoftKeyboardUtil {

	private Activity mActivity;

	public MSoftKeyboardUtil(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Hides the keyboard of the activity's window.
	 */
	public void HideSoftKeyboard() {
		hideInputMethod(mActivity, mActivity.getWindow().getDecorView());
	}

	/**
	 * Hides the keyboard of the window that holds view.
	 */
	public static void hideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Opens the keyboard whichever view has the focus (callers pass a button of the screen).
	 */
	public static void showInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
