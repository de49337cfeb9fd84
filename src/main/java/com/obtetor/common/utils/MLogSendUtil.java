/*
 * Posts a log message to the server URL with the shared request parameters. The outcome goes only
 * to the local debug log, and the method returns before the request completes.
 */
package com.obtetor.common.utils;

import android.content.Context;

import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 客户端日志发送
 *
 */
public class MLogSendUtil {
	
	/**
	 * 发送日志到服务器
	 * @param mContext
	 * @param msg
	 */
	public static void sendToService(Context mContext, String msg) {
		// A new client is made on every call, so no client settings carry over between sends.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(MGlobalConstants.MUrls.SERVER, CommonRequestParams.sendLogParams(msg), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				GJCLOG.d("send log to service Ok!");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				GJCLOG.d("send log to service Error!");
	        }
		});
	}
}
