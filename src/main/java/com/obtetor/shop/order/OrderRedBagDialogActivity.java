/*
 * Offers to share a red bag passed in the intent bundle, with close and cancel simply finishing
 * the activity. onCreate builds the share URL from add_time and the record id. The send button
 * makes sure the bag image is on disk, downloading it if missing, and then opens OnekeyShare.
 * OnekeyShare's per-platform callback posts a share count, and its result listener finishes the
 * activity.
 */
package com.obtetor.shop.order;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.obtetor.common.api.DownFileWithProgress;
import com.obtetor.common.data.MGlobalStatic;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MFileUtil;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.model.RedBagModel;
import com.umeng.analytics.MobclickAgent;

public class OrderRedBagDialogActivity extends NetBaseActivity implements
		View.OnClickListener {

	private Button btn_close;
	private Button btn_ok;
	private Button btn_cancel;
	/**
	 * Images are cached at FilePath + hongbao_id + ".jpg"; the existence check, the download
	 * target and setImagePath all build this same path.
	 */
	private String FilePath = MGlobalStatic.IMG_SAVE_STORE;
	private RedBagModel model;

	Context mContext;// 上下文
	private String addTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_get_money_dialog);
		// 初始化分享sdk
		ShareSDK.initSDK(this);

		mContext = OrderRedBagDialogActivity.this.getBaseContext();
		if (bundle != null) {
			model = (RedBagModel) bundle.getSerializable("model");
			addTime = bundle.getString("add_time");
			// Adds 604800 (7*24*60*60) to add_time: "1000" becomes "605800", and hongbao_url "u"
			// becomes "u?time=605800&hongbao_record_id=" plus the record id. A missing or
			// non-numeric add_time makes Long.valueOf throw NumberFormatException.
			addTime = String.valueOf(Long.valueOf(addTime) + 7 * 24 * 60 * 60l);
			if (model != null) {
				model.hongbao_url = model.hongbao_url + "?time=" + addTime
						+ "&hongbao_record_id=" + model.hongbao_record_id;
				// The buttons get listeners only when a model arrived, so without one none of them
				// react.
				findViews();
			}

		}
	}

	private void findViews() {
		btn_close = (Button) findViewById(R.id.btn_red_bag_close);
		btn_ok = (Button) findViewById(R.id.btn_red_bag_send);
		btn_cancel = (Button) findViewById(R.id.btn_red_bag_cancel);

		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_red_bag_close:
			finish();
			break;
		case R.id.btn_red_bag_cancel:
			finish();
			break;
		case R.id.btn_red_bag_send:
			// A cached image is shared at once; otherwise sharing starts from the download's
			// completion callback.
			if (MFileUtil.isFileExists(FilePath + String.valueOf(model.hongbao_id) + ".jpg")) {
				GJCLOG.v("pic exsit");
				OnekeyShare();
			} else {
				GJCLOG.v("start download pic");
				DownFileWithProgress.onDownFileCompleted oDownFileCompleted = new DownFileWithProgress.onDownFileCompleted() {

					@Override
					public void onCompleted() {
						OnekeyShare();
					}
				};
				new DownFileWithProgress(mContext, model.hongbao_img, FilePath
						+ String.valueOf(model.hongbao_id) + ".jpg",
						oDownFileCompleted);

			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 打开分享
	 */
	private void OnekeyShare() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				GJCLOG.v(platform.getName());
				// 计数
				httpResponse.postData(ResultModel.class,
						CommonRequestParams.getShareCountParams(
								platform.getName(), model.hongbao_id),
						new RequestDataHandler() {

							@Override
							public void onSuccess(Object obj) {
							}

							@Override
							public void onFail(ResultModel error) {
							}
						});

			}
		});

		// The activity closes once OnekeyShare reports a result through this listener.
		oks.setOnhandleResultFreshLisner(new OnekeyShare.IOnhandleResultFreshLisner() {

			@Override
			public void onFresh() {
				finish();
			}
		});

		oks.setNotification(R.drawable.icon_store, model.hongbao_name);
		// title标题
		oks.setTitle(model.hongbao_title);
		oks.setTitleUrl(model.hongbao_url); // 标题的超链接
		GJCLOG.v("share url:" + model.hongbao_url);
		// text是分享文本
		oks.setText(model.hongbao_description);

		oks.setUrl(model.hongbao_url);

		oks.setImagePath(FilePath + String.valueOf(model.hongbao_id) + ".jpg");
		
		// 启动分享GUI
		oks.show(this);
	}

}
