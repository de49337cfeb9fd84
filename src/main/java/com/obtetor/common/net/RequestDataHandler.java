/*
 * Callbacks for HttpResponse: onSuccess gets the cached or parsed result, onFail a ResultModel
 * error, and the optional hooks onPreExecute and onFinish wrap a network request.
 */
package com.obtetor.common.net;

import com.obtetor.common.result.ResultModel;

public abstract class RequestDataHandler {
	
	public RequestDataHandler(){
		
	}

	/**
	 * 网络请求成功
	 * @param object
	 */
	public abstract void onSuccess(Object object);

	/**
	 * 网络请求失败
	 * @param errorModule
	 */
	public abstract void onFail(ResultModel errorModule);

	/**
	 * 请求前的处理
	 */
	public void onPreExecute() {
	}

	/**
	 * 请求完成的处理
	 */
	public void onFinish() {
	}
}
