/*
 * Runs one JSON request against the server and hands the result to a RequestDataHandler, with a
 * cache keyed by the request parameters. postData stores the target class, handler and params and
 * derives the cache key. handleData then picks one path: answer from the cache, send the request,
 * or, when offline, fall back to the sdcard copy. Gson parses each response into the caller's
 * ResultModel subclass; a result whose err_code is ERROR_00 is saved to the sdcard or to
 * MGlobalDataCache and passed to onSuccess, and anything else goes to onFail. The fields hold the
 * state of the latest postData call and the asynchronous callbacks read them again, so the setters
 * must be called before postData.
 */
package com.obtetor.common.net;

import android.content.Context;

import com.google.gson.Gson;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.data.MGlobalDataCache;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MFileUtil;
import com.obtetor.common.utils.MLogSendUtil;
import com.obtetor.common.utils.MLogUtil;
import com.obtetor.common.utils.MMD5Util;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.utils.UserAPI;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class HttpResponse {

	Context mContext;
	RequestDataHandler mRequestDataListener = null;
	/**
	 * One client per instance, reused for every request this object sends.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	RequestParams params;
	/**
	 * Gson target type; handleSuccessData casts the parsed object to ResultModel, so this class
	 * has to extend it.
	 */
	Class cls;
	/**
	 * Result of the latest request, either read from a cache or parsed from the response; postData
	 * resets it to null.
	 */
	Object obj;
	String url;
	/**
	 * MD5 of params.toString(), so two calls with identical parameters read and write the same
	 * cache entry.
	 */
	String key;
	/**
	 * Raw body of a response, written only in onSuccess; sendDontKnowError sends it in its log,
	 * and it stays null until a body has been received.
	 */
	String saveLog;
	boolean saveSdcardEnable = true;// 是否保存到本地sdcard
	boolean refreshEnable = true;// 是否从网络刷新数据
	boolean progressBarEnable = true;// 是否显示等待条
	boolean progressCancelEnable = true;// 等待条是否可以取消
	boolean isPost = true;// 是否是post请求
	public HttpResponse(Context context) {
		mContext = context;
	}

	/**
	 * 请求的数据是否保存在本地 , 这里只是判定，如果这里没有数据，不能说明本地没有数据，本地数据需要读取一次并检测err_code 才知道
	 * 
	 * @return
	 */
	private boolean isFisrtRead() {
		boolean isFirst = true;
		// Looks only in the store chosen by saveSdcardEnable; true means that store has no entry
		// for key.
		if (saveSdcardEnable) {
			if (MFileUtil.readObject(key)!= null) {
				isFirst = false;
			}
		} else {
			if (MGlobalDataCache.getShare(key)!= null) {
				isFirst = false;
			}
		}
		return isFirst;
	}

	/**
	 * 处理数据
	 */
	private void handleData() {
		// 如果本地读写sdcard时才需要判断sdcard是否可用
		if (!MFileUtil.isSDCardReady()) {
			// The flag stays false afterwards, so this and every later request on the instance use
			// the in-memory cache instead.
			saveSdcardEnable = false;
		}
		GJCLOG.d("isFirst:" + isFisrtRead());
		GJCLOG.d("isfresh:" + refreshEnable);
		// The cache answers only when an entry exists and refresh is off; in that case no dialog
		// is shown and onPreExecute and onFinish are not called. Example: refreshEnable false with
		// a stored entry calls onSuccess at once, without any network call.
		if (!isFisrtRead() && !refreshEnable) {
			// 有key且不刷新,读取本地数据
			MLogUtil.d("global cache has it ");
			if (saveSdcardEnable) {
				obj = MFileUtil.readObject(key);
				GJCLOG.e(obj.toString());
			} else {
				obj = MGlobalDataCache.getShare(key);
			}
			// err_code is not checked here; this class writes entries only after an ERROR_00
			// check.
			mRequestDataListener.onSuccess(obj);
		} else {
			if (MNetUtil.checkNet(mContext)) {
				// 有网络，请求网络数据
				requestHttpData();
			} else {
				// 无网络，读取本地sdcard数据
				obj = MFileUtil.readObject(key);
				if (obj != null && mRequestDataListener != null) {
					ResultModel temp = (ResultModel) obj; // 由于是本地数据读取所以不能直接解析为Object对象
					// 请求结果是正确的,但是数据读取不一定正确(有可能被改写)
					if (temp.err_code == MGlobalConstants.ResultConstans.ERROR_00) {
						if (saveSdcardEnable) {
							// A valid offline copy is written back to the selected store before it
							// is delivered.
							MFileUtil.saveObject(obj, key);
						} else {
							// 否则放入本地缓存
							MGlobalDataCache.putShare(key, obj);
						}
						mRequestDataListener.onSuccess(obj);
					} else {
						mRequestDataListener.onFail(temp);
					}
				} else {
					// 本地未找到数据给出提示
					sendNoNetError();
				}
			}
		}
	}

	/**
	 * 请求数据，这种方法用户post请求中带有obj对象的格式
	 */
	private void requestHttpData() {
		// The dialog is closed on both outcomes: at the end of handleSuccessData and in onFailure.
		if (progressBarEnable) {
			MProgressDialogUtil.show(mContext, progressCancelEnable);
		}
		if (mRequestDataListener != null) {
			// onPreExecute is called only on the network path, never for cache or offline answers.
			mRequestDataListener.onPreExecute();
		}
		if (isPost) {// post
			MLogUtil.v("--------------------- request url --------------------- ");
			MLogUtil.d(MGlobalConstants.MUrls.SERVER + "?" + params.toString());
			MLogUtil.v("-------------------------------------------------------");
			System.out
					.println("url:" + MGlobalConstants.MUrls.SERVER + params.toString());
			// POST always goes to the fixed SERVER address with params as the body; the replies
			// arrive on the handler's callbacks.
			client.post(MGlobalConstants.MUrls.SERVER, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int sCode, Header[] headers, byte[] data) {
					saveLog = new String(data);
					MLogUtil.d("response data: " + new String(data));
					// onFinish fires before parsing, so the caller sees onFinish ahead of
					// onSuccess or onFail.
					onLoadFinish();
					handleSuccessData(new String(data));
				}

				@Override
				public void onFailure(int sCode, Header[] headers, byte[] data,
						Throwable error) {
					if (progressBarEnable) {
						MProgressDialogUtil.cancel();
					}
					onLoadFinish();
					// Transport errors and error status codes all reach the caller as
					// ERROR_DONT_KNOW.
					sendDontKnowError();
				}
			});
		} else {// get
			MLogUtil.v("--------------------- request url --------------------- ");
			MLogUtil.d(url);
			MLogUtil.v("-------------------------------------------------------");
			System.out
					.println("url:" + MGlobalConstants.MUrls.SERVER + params.toString());
			// GET requests the url field and sends no params.
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int sCode, Header[] headers, byte[] data) {
					saveLog = new String(data);
					MLogUtil.d("response data: " + new String(data));
					onLoadFinish();
					handleSuccessData(new String(data));
				}

				@Override
				public void onFailure(int sCode, Header[] headers, byte[] data,
						Throwable error) {
					if (progressBarEnable) {
						MProgressDialogUtil.cancel();
					}
					onLoadFinish();
					sendDontKnowError();
				}
			});
		}
	}

	/**
	 * 网络数据请求完毕
	 */
	private void onLoadFinish() {
		if (mRequestDataListener != null) {
			mRequestDataListener.onFinish();
		}
	}

	/**
	 * 处理网络请求成功返回的数据
	 * 
	 * @param object
	 */
	protected void handleSuccessData(String object) {
		// The try covers both parsing and the ResultModel cast; a JSON syntax error or a cls that
		// is not a ResultModel lands in the catch below.
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(object, cls);
			// Gson returns null for an empty body, which takes the else branch to
			// sendDontKnowError.
			if (obj != null) {
				ResultModel temp = (ResultModel) obj;
				if (temp.err_code == MGlobalConstants.ResultConstans.ERROR_00) {
					// 放入sdcard
					if (saveSdcardEnable) {
						MFileUtil.saveObject(obj, key);
					} else {
						// 否则放入本地缓存
						MGlobalDataCache.putShare(key, obj);
					}
					mRequestDataListener.onSuccess(obj);
				} else {
					// 如果是其他类型错误,删除本地该Object保存的数据
					// 方便下次使用本地数据时，直接读取错误请求
					if (temp.err_code == -1 && saveSdcardEnable) {
						MFileUtil.deleteObject(key);
					}
					// Code 100 resets the auth key to "-1", clears the user and opens
					// LoginActivity, and onFail still runs afterwards.
					if (temp.err_code == 100) {//登录失效
						UserAPI.saveAuthKey("-1");
						UserAPI.clearUser();
						MActivityUtil.startActivity(mContext,
								LoginActivity.class);
					}
					mRequestDataListener.onFail(temp);
				}
			} else {
				MLogUtil.e("obj == null or file save error");
				sendDontKnowError();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MLogUtil.e("maybe parse error . have you extends ResultModel?");
			sendDontKnowError();
		}
		// Runs after every parse outcome, including the exception path.
		if (progressBarEnable) {
			MProgressDialogUtil.cancel();
		}
	}

	/**
	 * 无网络错误
	 */
	private void sendNoNetError() {
		ResultModel errorModule = new ResultModel();
		errorModule.err_code = MGlobalConstants.ResultConstans.ERROR_NO_NET;
		// The message comes from a string resource, so it follows the app's locale.
		errorModule.err_msg = MResUtil.getString(R.string.error_no_net);
		if (mRequestDataListener != null) {
			mRequestDataListener.onFail(errorModule);
		}
	}

	/**
	 * 未知错误
	 */
	private void sendDontKnowError() {
		// Closes the dialog even when progressBarEnable is false.
		MProgressDialogUtil.cancel();
		ResultModel errorModule = new ResultModel();
		errorModule.err_code = MGlobalConstants.ResultConstans.ERROR_DONT_KNOW;
		errorModule.err_msg = "连接超时";
		if (mRequestDataListener != null) {
			mRequestDataListener.onFail(errorModule);
		}
		// Builds a log line from the server address, params and saveLog and sends it to the
		// service. onFailure does not reset saveLog, so it may hold an earlier response body from
		// this instance, or null.
		String logMsg = "{logType:NetError,logUrl:" + MGlobalConstants.MUrls.SERVER
				+ "?" + params.toString() + ",logResponse:" + saveLog
				+ "}";
		MLogSendUtil.sendToService(mContext, logMsg);
	}

	/***
	 * 设置是否显示进度条
	 * 
	 * @param progressBarEnable
	 */
	public void setProgressBarEnable(boolean progressBarEnable) {
		this.progressBarEnable = progressBarEnable;
	}

	/**
	 * 是否从网络刷新数据，false 时优先读取本地缓存
	 * 
	 * @param refreshEnable
	 */
	public void setRefreshEnable(boolean refreshEnable) {
		this.refreshEnable = refreshEnable;
	}

	/**
	 * 设置是否保存本地sdcard中
	 * 
	 * @param saveSdcardEnable
	 */
	public void setSaveSdcardEnable(boolean saveSdcardEnable) {
		this.saveSdcardEnable = saveSdcardEnable;
	}

	/**
	 * 是否可以手动取消
	 * 
	 * @param progressCancelEnable
	 */
	public void setCancelEnable(boolean progressCancelEnable) {
		this.progressCancelEnable = progressCancelEnable;
	}

	/**
	 * postData .
	 * 
	 * @param cls
	 *            解析json对象
	 * @param params
	 *            请求参数
	 * @param mRequestDataHandler
	 *            请求后传回的数据
	 */
	public void postData(Class cls, RequestParams params,
			RequestDataHandler mRequestDataHandler) {
		// Resets obj and recomputes key for each call. Example: two calls with the same params
		// produce the same MD5 key and share one cache entry.
		this.cls = cls;
		this.mRequestDataListener = mRequestDataHandler;
		this.params = params;
		obj = null;
		key = MMD5Util.MD5Encode(params.toString());
		MLogUtil.d("key " + key + "  params " + params.toString());
		isPost = true;
		// Without a handler nothing is sent; only an error is logged.
		if (mRequestDataListener != null) {
			handleData();
		} else {
			MLogUtil.e("no RequestDataHandler");
		}
	}

	/**
	 * 获取本地存储的key
	 * 
	 * @return
	 */
	public String getKey() {
		// Key of the latest postData call; null before the first call.
		return key;
	}

}
