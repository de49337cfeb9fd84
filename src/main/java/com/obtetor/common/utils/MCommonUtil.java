/*
 * Reads an EditText's text with outer whitespace trimmed, giving an empty string when the text is
 * null.
 */
package com.obtetor.common.utils;

import android.widget.EditText;

public class MCommonUtil {
	/**
	 * 获取文本框中的文本
	 */
	public static String getValueFromEditText(EditText editText) {
		String str = "";
		if(null != editText.getText()) {
			str = editText.getText().toString().trim();
		}
		
		return str;
	}
}
