/*
 * Shows the progress of one order. onCreate reads the order id from the bundle and calls httpInfo,
 * whose success stores the order, sets the title bar and hands the order to an OrderStateFragment
 * placed in the container. The fragment's fresh listener calls httpInfo again, so each reload
 * repeats the same path. A failure only shows a toast and leaves the current fragment in place.
 */
package com.obtetor.shop.order;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.model.JsonOrderDescModel;
import com.obtetor.shop.order.model.OrderModel;
import com.umeng.analytics.MobclickAgent;

/**
 * 查看进度
 * 
 */
public class OrderStateActivity extends NetBaseActivity {

	private HttpResponse mHttpResponse;
	private String order_id;
	private OrderModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.order_desc_activity);
		// Refresh is set once here and never changed in this class, so it stays on for every
		// httpInfo call, including reloads from the fragment.
		mHttpResponse = new HttpResponse(this);
		mHttpResponse.setRefreshEnable(true);

		if (bundle != null) {
			order_id = bundle.getString("id");
			GJCLOG.v("see id:" + order_id);
		}
		httpInfo();
	}

	private void initData() {
		OrderStateFragment mFragment = OrderStateFragment.newInstance(model,true);
		mFragment.setOnOrderDescFreshLisner(new OrderStateFragment.IOnOrderDescFreshLisner() {
			@Override
			public void onFresh() {
				httpInfo();
			}
		});
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transcaction = manager.beginTransaction();
		transcaction.replace(R.id.fl_order_list_activity_container_top, mFragment);
		// initData runs from a network callback, which can come after the state is saved.
		transcaction.commitAllowingStateLoss();
	}

	/**
	 * Fetches the order by id. Every success, the first one and each onFresh, puts a new
	 * OrderStateFragment in the container in place of the old one.
	 */
	private void httpInfo() {
		mHttpResponse.postData(JsonOrderDescModel.class,
				CommonRequestParams.getOrderInfo(order_id),
				new RequestDataHandler() {
 
					@Override
					public void onSuccess(Object obj) {
						JsonOrderDescModel jsonModel = (JsonOrderDescModel) obj;
						// model is overwritten on each success, and initData reads it right after.
						model = jsonModel.data;
						findViews();
						initData();
					}

					@Override
					public void onFail(ResultModel error) {
						MToastUtil.show(error.err_msg);
					}
				});
	}

	private void findViews() {
		// Runs on every success, setting the same title and back button each time.
		mTopView.setTitle(getString(R.string.order_state_title));
		mTopView.setBackButtonEnabled(true);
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

}
