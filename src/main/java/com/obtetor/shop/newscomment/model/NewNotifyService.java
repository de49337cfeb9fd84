/*
 * Runs as a started service that only logs one line when it is created and another when it is
 * destroyed. onBind returns null, so clients can start it but cannot bind to it.
 */
package com.obtetor.shop.newscomment.model;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

/**
 * 评论提醒服务
 * 
 * 
 */
public class NewNotifyService extends Service {
	private Context mContext;
	private String data;
	private JSONObject jsonObject;

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("服务启动了");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		System.out.println("服务结束运行");
		super.onDestroy();
	}
}
