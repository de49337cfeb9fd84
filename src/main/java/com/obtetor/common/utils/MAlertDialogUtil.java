package com.obtetor.common.utils;

import android.content.Context;

import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.util.MDialogUtil;

/**
 * 提示框, over MDialogUtil.
 */
public class MAlertDialogUtil {

	/**
	 * An information dialog with one OK button.
	 */
	public static void openDialog(Context context, String message) {
		MDialogUtil.showDialog(context, context.getString(R.string.prompt), message,
				context.getString(R.string.sure), context.getString(R.string.cancel), false,
				new IOnAlertButtonClickedListener() {

					@Override
					public void onSureClick() {
					}

					@Override
					public void onCancelClick() {
					}
				});
	}

	/**
	 * OK calls onSureClick, cancel calls onCancelClick; either closes the dialog.
	 */
	public static void openDialog(Context context, String title, String message,
			IOnAlertButtonClickedListener listener) {
		MDialogUtil.showDialog(context, title, message, context.getString(R.string.sure),
				context.getString(R.string.cancel), true, listener);
	}
}
