package com.obtetor.common.api;

import com.obtetor.common.utils.MToastUtil;

/**
 * 常用错误提示, through MToastUtil (the global context; call on the UI thread).
 */
public class ErrorToast {

	/** 页面没有拿到数据 */
	public static void dataNull() {
		MToastUtil.show("数据为空");
	}

	/** 分页已到最后一页 */
	public static void NoMoreData() {
		MToastUtil.show("没有更多数据了");
	}

	/** 输入为空 */
	public static void inputNull() {
		MToastUtil.show("输入不能为空");
	}
}
