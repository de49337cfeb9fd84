/*
 * Keeps the shop's session, app settings and location data current in the background while the
 * service runs. onCreate requests the app version settings and starts a location fix when no store
 * or business is stored. It then registers three receivers: storage mount changes update a global
 * flag, a regained network connection triggers getConfig, and the change-address broadcast starts
 * a new fix. MyLocationListenner writes each usable fix into LocationUtil, announces it with
 * API.sendHasLocation and stops the client, and onDestroy stops the client and unregisters the
 * receivers that onCreate registered.
 */
package com.obtetor.shop;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obtetor.common.api.API;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalStatic;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.goods.util.GoodsHotKeyWordsUtil;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.login.model.JsonAppVersionModel;
import com.obtetor.shop.login.model.JsonSessModel;
import com.obtetor.shop.store.model.JsonStoreModel;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.BusinessAPI;
import com.obtetor.shop.store.util.StoreAPI;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OularService extends Service {
	/**
	 * Last fix handed to the listener; latitude and longitude below hold its coordinates.
	 */
	private BDLocation locations;
	private double latitude;
	private double longitude;
	/**
	 * Created only by location(), so it stays null until a fix has been asked for; getConfig and
	 * onDestroy check for null before using it.
	 */
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	SDcardLinsenerReceiver mSDcardLinsenerReceiver;
	NetworkStatusChangedReceiver mNetworkStatusChangedReceiver;
	AddressChagedReceiver mAddressChagedReceiver;
	/**
	 * Written only from the change-address broadcast extra, defaulting to true.
	 */
	private boolean Personal_Address_Change_Flag = true;
	/**
	 * Nearby delivery distance from the latest app-version response; 0 until that request
	 * succeeds.
	 */
	private int distance = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		CXLOG.d(" OularService onCreate ");
		// Fetched on every create, then again each time getConfig runs on a regained connection.
		getAppVersion();

		// "-1" is the fallback value here, so a missing store id counts as no store.
		String storeId = MDataAccess.getStringValueByKey("store_id",
				"-1");
		/**
		 * 没有门店或商家时定位
		 */
		if ("-1".equals(storeId)
				|| "-1".equals(BusinessAPI.getBusinessId())) {
			// Both ids must be set to skip this first fix; either one at "-1" is enough to start
			// locating.
			location();
		}
		/**
		 * 注册SD卡状态监听器
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: data URI, and a filter without this scheme would not
		// match them.
		filter.addDataScheme("file");
		mSDcardLinsenerReceiver = new SDcardLinsenerReceiver();
		registerReceiver(mSDcardLinsenerReceiver, filter);

		/**
		 * 注册手机的网络状态监听器
		 */
		mNetworkStatusChangedReceiver = new NetworkStatusChangedReceiver();
		IntentFilter filterWifi = new IntentFilter();
		filterWifi.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStatusChangedReceiver, filterWifi);

		/**
		 * 切换收货地址 重新定位
		 */
		mAddressChagedReceiver = new AddressChagedReceiver();
		IntentFilter filterAddress = new IntentFilter();
		filterAddress.addAction("com.obtetor.shop.CHANGE_ADDRESS");
		registerReceiver(mAddressChagedReceiver, filterAddress);

	}

	/**
	 * Runs from NetworkStatusChangedReceiver each time a usable connection appears.
	 */
	private void getConfig() {
		/**
		 * 获取sessid
		 */
		GJCLOG.d("sessID:" + MDataAccess.getStringValueByKey("sess_id"));
		// A session id is requested only while the stored value reads as the "-1" fallback; once
		// getSessId saves one, later reconnects skip the request.
		if ("-1".equals(MDataAccess.getStringValueByKey("sess_id", "-1"))) {
			CXLOG.i("not have sess_id");
			getSessId();
		} else {
			CXLOG.i("had have sess_id");
		}
		/**
		 * 获取版本号 附近配送范围
		 */
		getAppVersion();
		/**
		 * 重新定位
		 */
		if (mLocClient != null && mLocClient.isStarted()) {
			// Reached only with a started client, which just needs a fresh request; a null or
			// stopped client (onCreate skipped location(), or the listener already stopped it)
			// gets no new fix here.
			CXLOG.d("requestLocation");
			mLocClient.requestLocation();
		} else {
			CXLOG.e("mLocClient ==null or have locationed");
		}

	}

	/**
	 * 获取最新App版本号
	 */
	private void getAppVersion() {

		// Sends the request without a progress bar. On success it stores the near-distance value
		// in the field, hands the hot search keywords to GoodsHotKeyWordsUtil and saves the
		// download link under "app_downlink"; a failure only toasts the server's error message.
		HttpResponse mhttpResponse = new HttpResponse(this);
		mhttpResponse.setProgressBarEnable(false);
		mhttpResponse.setRefreshEnable(true);
		mhttpResponse.setProgressBarEnable(false);
		mhttpResponse.postData(JsonAppVersionModel.class,
				CommonRequestParams.getAppVersionParams(),
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object object) {
						MProgressDialogUtil.cancel();
						JsonAppVersionModel jsonAppVersionModel = ((JsonAppVersionModel) object);
						distance = jsonAppVersionModel.data.near_distance_setting;
						// 设置热门搜索关键词
						GoodsHotKeyWordsUtil
								.setHotKeyWords(jsonAppVersionModel.data.hot_keyword);
						// 保存最新版本下载地址
						MDataAccess.saveValueByKey("app_downlink",
								jsonAppVersionModel.data.app_downlink);
						MXPLOG.i("save NEAR_DISTANCE_SETTING" + distance);
					}

					@Override
					public void onFail(ResultModel error) {
						MToastUtil.show(error.err_msg);
					}
				});
	}

	/**
	 * sessID
	 */
	private void getSessId() {
		GJCLOG.d("sessIDd");
		// On success the server-issued id is saved under "sess_id", the key getConfig checks
		// before asking again.
		HttpResponse httpResponse = new HttpResponse(this);
		httpResponse.setProgressBarEnable(false);
		httpResponse.setRefreshEnable(true);
		httpResponse.postData(JsonSessModel.class,
				CommonRequestParams.getSessIdParams(),
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object object) {
						MProgressDialogUtil.cancel();
						// 存在本地
						MDataAccess.saveValueByKey("sess_id",
								((JsonSessModel) object).data.sess_id);
					}

					@Override
					public void onFail(ResultModel error) {
						MToastUtil.show(error.err_msg);
					}
				});
	}

	/**
	 * 定位
	 */
	private void location() {
		MXPLOG.i("oularservice location()");

		// Each call builds a fresh client and replaces mLocClient, so getConfig and onDestroy act
		// only on the newest one; the shared myListener receives the results.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Coordinates come back in the bd09ll system, and that is what gets stored below.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Called by the location SDK with each fix. A null fix only shows a toast and leaves the
		 * client running.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				CXLOG.e("location error ==null ");
				MToastUtil.show("定位失败,请手动填写地址");
			} else {
				MXPLOG.i(MDataAccess
						.getStringValueByKey("near_distance_setting"));
				locations = location;
				CXLOG.d(location.getCity() + " " + location.getCityCode());
				CXLOG.d("location " + location.getLatitude());
				latitude = location.getLatitude();
				longitude = location.getLongitude();

				// Double.MIN_VALUE in either coordinate is treated as no usable fix.
				if (latitude != Double.MIN_VALUE
						&& longitude != Double.MIN_VALUE) {
					// 存入本地
					MXPLOG.i("MyLocationListenner Address:" + LocationUtil.getAddress());
					MXPLOG.i("MyLocationListenner City:" + LocationUtil.getCity());
					MXPLOG.i("MyLocationListenner Lat:" + LocationUtil.getLat());
					MXPLOG.i("MyLocationListenner Lon:" + LocationUtil.getLon());

					// 现在位置的经纬度
					LocationUtil.saveLat(String.valueOf(latitude));
					LocationUtil.saveLon(String.valueOf(longitude));
					// 定位城市
					LocationUtil.saveCity(location.getCity());
					// 当前位置
					LocationUtil.saveAddress(location.getAddrStr());

					// 给接口传递的经纬度
					LocationUtil.savePostLat(String.valueOf(latitude));
					LocationUtil.savePostLon(String.valueOf(longitude));
					LocationUtil.savePostAddress(location.getAddrStr());
					MXPLOG.i("location information save success");
					// Broadcast only after every current-position and post value above has been
					// saved.
					API.sendHasLocation(OularService.this);
					MXPLOG.i("OularService sendHasLocation broadcast success");
				} else {
					// With no usable coordinates, a stored latitude that MStringUtil.isOK accepts
					// lets the method fall through and stop the client while keeping the old
					// stored values; otherwise a toast is shown and the return leaves the client
					// started.
					if (!MStringUtil.isOK(LocationUtil.getLat())) {
						MToastUtil.show("定位失败，请稍后重试");
						return;
					}
				}

				CXLOG.d("location success: lat " + latitude + "  lon: "
						+ longitude + " address " + location.getAddrStr());
				// Stopping after one fix makes each location() or requestLocation cycle deliver a
				// single result.
				mLocClient.stop();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CXLOG.d("oularService stop");
		if (mLocClient != null) {
			// Null when location() never ran.
			mLocClient.stop();
		}

		// All three receivers were registered in onCreate, so each unregister has a matching
		// registration.
		unregisterReceiver(mSDcardLinsenerReceiver);
		unregisterReceiver(mNetworkStatusChangedReceiver);
		unregisterReceiver(mAddressChagedReceiver);
		stopSelf();
	}

	/**
	 * 获取经纬度周围店铺的列表
	 */
	private void httpGetStore(Double lat, Double lon) {
		// Requests the stores near the given coordinates. A null or empty list ends it; otherwise
		// the list goes to StoreAPI.handleStoreList and its first entry is compared with
		// StoreAPI.getStore().
		CXLOG.v("LocationActivity httpGetStore");
		final String latitude = String.valueOf(lat);
		final String longitude = String.valueOf(lon);

		HttpResponse httpResponse = new HttpResponse(this);
		httpResponse.setProgressBarEnable(false);
		httpResponse.postData(JsonStoreModel.class,
				CommonRequestParams.getNearStoreList(latitude, longitude),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object object) {
						JsonStoreModel jsonModel = (JsonStoreModel) object;
						MProgressDialogUtil.cancel();
						final ArrayList<StoreModel> storeList = jsonModel.data;
						MXPLOG.i(storeList + "");
						if (storeList == null || storeList.size() == 0) {
							return;
						}
						StoreAPI.handleStoreList(storeList);

						/**
						 * 重新定位后，门店改变时发送提示
						 */
						final StoreModel storeModelNew = storeList.get(0);
						final StoreModel storeModelOlder = StoreAPI.getStore();
						// The notice fires only when the first store's id differs from the stored
						// one and its store_type is not 1.
						if (!storeModelOlder.store_id
								.equals(storeModelNew.store_id)
								&& storeModelNew.store_type != 1) {
							TimerTask task = new TimerTask() {
								public void run() {

									MXPLOG.i("AddChangeToast sendAddChangeToastcast");
									API.sendStoreChangeToast(
											OularService.this, storeModelNew);
								}
							};
							Timer timer = new Timer();
							// The notice is sent 2800 ms later from the Timer's own background
							// thread, not the main thread.
							timer.schedule(task, 2800);
						}

					}

					@Override
					public void onFail(ResultModel error) {
					}
				});
	}

	/**
	 * 网络状态监听器
	 * 
	 */
	class NetworkStatusChangedReceiver extends BroadcastReceiver {

		private ConnectivityManager connectivityManager;
		private NetworkInfo info;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				CXLOG.d("网络状态已经改变");
				connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// Only an available active network triggers getConfig; losing the connection only
				// logs.
				if (info != null && info.isAvailable()) {
					CXLOG.d("联网了");

					getConfig();

				} else {
					CXLOG.d("没有可用网络");
				}
			}
		}
	}

	/**
	 * 切换地址监听器
	 * 
	 */
	public class AddressChagedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MXPLOG.i("AddressChagedReceiver");
			// The extra is read under the action name as its key and is true when absent.
			Personal_Address_Change_Flag = intent.getBooleanExtra(
					"com.obtetor.shop.CHANGE_ADDRESS", true);
			location();
		}
	}

	class SDcardLinsenerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A mount sets the flag; removal, unmount and bad removal all clear it, and any other
			// action leaves it unchanged.
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				MGlobalStatic.SDCARD_ENABLE = true;
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
				MGlobalStatic.SDCARD_ENABLE = false;
			} else if (intent.getAction()
					.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				MGlobalStatic.SDCARD_ENABLE = false;
			} else if (intent.getAction().equals(
					Intent.ACTION_MEDIA_BAD_REMOVAL)) {
				MGlobalStatic.SDCARD_ENABLE = false;
			}
		}
	}
}
