/*
 * Turns push broadcasts into local order state, refresh broadcasts and status-bar notifications.
 * onReceive branches on the bundle's integer "action": 10002 stores the client ID, and 10001
 * decodes a byte payload as JSON. For a payload whose action is "007", it fetches a news item over
 * HTTP and shows a news notification when the callback succeeds. Every decoded payload is then
 * passed to handleSuccessData, which uses a persisted "order_num" counter, the refreshUI
 * broadcasts and showNotification. mContext is set at the start of onReceive, and every helper and
 * the HTTP callback read it from there.
 */
package com.obtetor.shop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MDateTimeUtil;
import com.obtetor.common.utils.MLogSendUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.news.model.JsonNewsDescModel;
import com.obtetor.shop.news.model.NewsDescModel;
import com.obtetor.shop.news.views.NewsDescIntentActivity;
import com.obtetor.shop.newscomment.model.NewNotifyService;
import com.obtetor.shop.order.OrderDetailActivity;
import com.obtetor.shop.order.model.JsonMessageModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Set on each onReceive call; the helpers and the anonymous HTTP callback rely on it already
	 * holding the current context.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;
		Bundle bundle = intent.getExtras();
		GJCLOG.d("GetuiSdkDemo:onReceive() action=" + bundle.getInt("action"));

		// Only 10001 (message payload) and 10002 (client ID) are handled; any other action is
		// ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			// 此处接收推送过来的message消息
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// Decoded with the platform default charset.
				String data = new String(payload);

				if (intent.getAction().equals(
						"android.intent.action.BOOT_COMPLETED")) {
					Intent mintent = new Intent(context,
							NewNotifyService.class);
					Bundle mBundle = new Bundle();
					context.startService(mintent);
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					System.out.println("jsonObject中获取的actoin值为"+jsonObject.getString("action"));
					// Only a payload whose "action" is "007" triggers the news fetch; "info" holds
					// a nested JSON string carrying "act", "op" and "id".
					if (jsonObject.getString("action").equals("007")) {
						
						String jsonString = jsonObject.getString("info");
						
						 System.out.println("actoin判断成功，数据info的值为："+jsonObject.getString("info")); 
						 JSONObject jsonObject1 = new JSONObject(jsonString);
						 System.out.println("id"+jsonObject1.getString("id"));
						HttpResponse mHttpResponse = new HttpResponse(mContext);

						mHttpResponse.postData(JsonNewsDescModel.class,
								CommonRequestParams
								.getNewsDescShort(
										jsonObject1.getString("act"),
										jsonObject1.getString("op"),
										jsonObject1.getString("id")),
								new RequestDataHandler() {

									@Override
									public void onSuccess(Object result) {
										System.out.println("onSuccess数据请求成功");
										JsonNewsDescModel jsonNewsDescModel = (JsonNewsDescModel) result;
										// 接受的json串中data对应里面的值
										NewsDescModel newsDescModel = jsonNewsDescModel.data;
										System.out.println("jsonObject中的值为id"+newsDescModel.article_id);
										
										NotificationManager nm = (NotificationManager) mContext
												.getSystemService(Context.NOTIFICATION_SERVICE);
										// Uses notification id and request code R.string.app_name,
										// a different slot from the order notifications (id 0). A
										// newer news push therefore replaces the older news
										// notification but leaves order notifications alone.
										Notification n = new Notification(
												R.drawable.ic_huansan,
												newsDescModel.article_title,
												System.currentTimeMillis());
										n.defaults = Notification.DEFAULT_SOUND;
										n.flags = Notification.FLAG_AUTO_CANCEL;
										Intent i = new Intent(mContext,
												NewsDescIntentActivity.class);
										i.putExtra("mId", newsDescModel.article_id);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										// FLAG_UPDATE_CURRENT reuses the pending intent for this
										// request code and replaces its extras, so tapping opens
										// the latest article_id.
										PendingIntent pintent = PendingIntent.getActivity(
												mContext, R.string.app_name, i,
												PendingIntent.FLAG_UPDATE_CURRENT);
										n.setLatestEventInfo(mContext,
												newsDescModel.article_title,
												newsDescModel.article_content,
												pintent);
										nm.notify(R.string.app_name, n);

									}

									@Override
									public void onFail(
											ResultModel errorResult) {
										System.out.println("服务器获取数据失败");
									}

								});

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				GJCLOG.d("Got Payload:" + data);
				// Runs for every non-null payload, including "007" ones, so the same JSON is
				// parsed again into JsonMessageModel.
				handleSuccessData(data);
				MLogSendUtil.sendToService(
						context,
						"{logType:getMessage,Got Payload:" + data
						+ ",gotTime:"
						+ MDateTimeUtil.getCurrDateTimeStr_CN() + "}");
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			GJCLOG.d("Got ClientID:" + cid);
			// Persisted under "clientid" so that other code can read it back through MDataAccess.
			MDataAccess.saveValueByKey("clientid", cid);
			break;
		default:
			break;
		}
	}

	/**
	 * Every order notification shares request code 0 and, as the callers pass it, id 0, so each
	 * call replaces the previous one. When orderId passes MStringUtil.isOK, the target activity
	 * receives "id" and "tab_num" 3; otherwise the intent carries no extras.
	 */
	private void showNotification(Class<?> targetClass, int notificationId,
			String contentTitle, String contentText, String orderId) {
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				R.drawable.icon_store,
				mContext.getString(R.string.message_broad_cast_store_dialog),
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后会消失
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		Intent notificationIntent = new Intent(mContext, targetClass);
		if (MStringUtil.isOK(orderId)) {
			Bundle bundle = new Bundle();
			bundle.putString("id", orderId);
			bundle.putInt("tab_num", 3);
			GJCLOG.v("notify order_id:" + orderId);
			notificationIntent.putExtras(bundle);
		}
		PendingIntent contentItent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, contentTitle, contentText,
				contentItent);
		notificationManager.notify(notificationId, notification);
	}

	private void showNotification(Class<?> targetClass, int notificationId,
			String contentTitle, String contentText) {
		showNotification(targetClass, notificationId, contentTitle,
				contentText, null);
	}

	/**
	 * Static, so it can be called without a receiver instance; it cancels whatever notification
	 * was posted under that id.
	 */
	public static void clearNotification(int notificationId, Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	/**
	 * Dispatches on jsonModel.action. "2" and "0" increment "order_num", play a sound and notify;
	 * "1" and "3" only refresh; "10" refreshes and notifies; any other value does nothing.
	 */
	protected void handleSuccessData(String responseString) {
		Gson gson = new Gson();
		JsonMessageModel jsonModel = gson.fromJson(responseString,
				JsonMessageModel.class);

		if (jsonModel.action.equals("2")) {
			refreshUI();
			playMusic(mContext);
			MDataAccess.saveValueByKey("order_num",
					MDataAccess.getIntValueByKey("order_num", 0) + 1);
			// The stored count is read again after the increment. For example, 0 becomes 1, which
			// opens OrderDetailActivity with jsonModel.info; 1 becomes 2, which opens
			// HomeTabActivity with the text "you have" + 2 + "orders".
			if (MDataAccess.getIntValueByKey("order_num", 0) == 1) {
				showNotification(OrderDetailActivity.class, 0,
						mContext.getString(R.string.message_broad_cast_store),
						mContext.getString(R.string.message_broad_cast_order_send), jsonModel.info);
			} else {
				showNotification(
						HomeTabActivity.class,
						0,
						mContext.getString(R.string.message_broad_cast_store),
						mContext.getString(R.string.message_broad_cast_you_have)
								+ MDataAccess.getIntValueByKey("order_num", 0)
								+ mContext
										.getString(R.string.message_broad_cast_order_some));
			}
		} else if (jsonModel.action.equals("0")) {
			refreshUI();
			playMusic(mContext);
			MDataAccess.saveValueByKey("order_num",
					MDataAccess.getIntValueByKey("order_num", 0) + 1);
			// Same counter and branching as for "2"; only the text of the single-order message
			// differs.
			if (MDataAccess.getIntValueByKey("order_num", 0) == 1) {
				showNotification(OrderDetailActivity.class, 0,
						mContext.getString(R.string.message_broad_cast_store),
						mContext.getString(R.string.message_broad_cast_order_cancel), jsonModel.info);
			} else {
				showNotification(
						HomeTabActivity.class,
						0,
						mContext.getString(R.string.message_broad_cast_store),
						mContext.getString(R.string.message_broad_cast_you_have)
								+ MDataAccess.getIntValueByKey("order_num", 0)
								+ mContext
										.getString(R.string.message_broad_cast_order_some));
			}
		} else if (jsonModel.action.equals("1")) {
			GJCLOG.v("goodsPre");
			refreshUI();
		} else if (jsonModel.action.equals("3")) {
			GJCLOG.v("goodsSuc");
			refreshUI();
		} else if (jsonModel.action.equals("10")) {
			GJCLOG.v("DelayMess");
			refreshUI();
			// Does not touch "order_num" and passes no order id.
			showNotification(
					HomeTabActivity.class,
					0,
					mContext.getString(R.string.message_broad_cast_store),
					mContext.getString(R.string.message_broad_cast_some_order));
		}

	}

	private void refreshUI() {
		GJCLOG.v("Bro:refreshUI");
		// The persisted flag lets a screen that is not registered at broadcast time still see that
		// orders changed.
		MDataAccess.saveValueByKey("ORDER_REFRASH", true);
		Intent mintent = new Intent();
		// Two separate actions so that list and detail screens can each listen for their own.
		mintent.setAction("android.intent.action.ORDER_CHANGE");
		mContext.sendBroadcast(mintent);
		Intent nintent = new Intent();
		nintent.setAction("android.intent.action.ORDER_DETAIL");
		mContext.sendBroadcast(nintent);
	}

	private void playMusic(Context context) {
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Plays the default notification sound directly.
		Ringtone r = RingtoneManager.getRingtone(context, notification);
		r.play();
	}
}
