/*
 * Request callback: subclasses must implement onSuccess, while onFail is optional and ignores
 * errors by default.
 */
package com.loopj.android.http;

import com.obtetor.common.result.ResultModel;

public abstract class RequestDataHandler {
	
	/**
	 * 成功回调
	 */
	public abstract void onSuccess(Object result);

	/**
	 * 失败回调
	 */
	public void onFail(ResultModel error) {
	}

}
