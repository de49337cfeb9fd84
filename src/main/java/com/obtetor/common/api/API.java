package com.obtetor.common.api;

import android.content.Context;
import android.content.Intent;

import com.obtetor.shop.store.model.StoreModel;

/**
 * 应用内广播. Every broadcast is limited to this app's package; the receivers are registered by
 * the screens and OularService.
 */
public class API {

	/** 购物车有变化 */
	public static void sendShoppingCartChange(Context context) {
		send(context, new Intent("com.obtetor.shop.SHOPPINGCART_CHANGE"));
	}

	/** 门店有变化 */
	public static void sendStoreChange(Context context) {
		send(context, new Intent("com.obtetor.shop.STORE_CHANGE"));
	}

	/** 收货地址有变化, OularService locates again */
	public static void sendChangeAddress(Context context) {
		send(context, new Intent("com.obtetor.shop.CHANGE_ADDRESS"));
	}

	/** 定位信息已保存 (read through LocationUtil) */
	public static void sendHasLocation(Context context) {
		send(context, new Intent("com.obtetor.shop.HAS_LOCATION"));
	}

	/** 重新定位后门店改变, with the new store under the key "store_change_toast" */
	public static void sendStoreChangeToast(Context context, StoreModel storeModel) {
		Intent intent = new Intent("store_change_toast");
		intent.putExtra("store_change_toast", storeModel);
		send(context, intent);
	}

	/**
	 * 商品数量有变化. Nothing in the app listens for it yet; the callers also send
	 * sendShoppingCartChange, which the screens do listen for.
	 */
	public static void sendGoodAddReduceChange(Context context) {
		send(context, new Intent("com.obtetor.shop.GOOD_ADD_REDUCE_CHANGE"));
	}

	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
