package com.obtetor.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.IRetryOnClickListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.adapter.PayWayListAdapter;
import com.obtetor.shop.order.model.JsonPayCheckModel;
import com.obtetor.shop.order.model.JsonPayModel;
import com.obtetor.shop.order.model.PayCheckModel;
import com.obtetor.shop.order.model.PayModel;
import com.obtetor.shop.order.model.PayWayModel;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.order.util.MNumberKeepDigits;
import com.obtetor.shop.order.view.ScrollListview;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 在线支付
 * <p>
 * Started with the Bundle "id" = order_id of an order awaiting payment. It loads the pay info
 * (orderPayInfo) and asks the server to pay (payAuth) with the chosen pay way, from the member's
 * balance when ticked. The server settles a balance payment itself (pay_state "1"); the app has
 * no payment provider's SDK, so a reply that hands over to a provider (open_link, pay_info)
 * leaves the order awaiting payment.
 */
public class OnlinePayActivity extends NetBaseActivity {

	private HttpResponse mHttpResponse;

	private String order_id;

	private PayModel mPayModel;

	private ArrayList<PayWayModel> mPayWayList = new ArrayList<PayWayModel>();

	private PayWayListAdapter mAdapter;

	private TextView tv_order_sn, tv_amount;

	private CheckBox cb_predeposit;

	private ScrollListview lv_pay_way;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewMerge(R.layout.online_pay_activity);
		if (bundle != null) {
			order_id = bundle.getString("id");
		}
		mHttpResponse = new HttpResponse(this);
		mHttpResponse.setRefreshEnable(true);
		mHttpResponse.setSaveSdcardEnable(false);
		findViews();
		httpPayInfo();
	}

	private void findViews() {
		mTopView.setTitle("在线支付");
		tv_order_sn = (TextView) findViewById(R.id.tv_online_pay_activity_order_sn);
		tv_amount = (TextView) findViewById(R.id.tv_online_pay_activity_amount);
		cb_predeposit = (CheckBox) findViewById(R.id.cb_online_pay_activity_predeposit);
		lv_pay_way = (ScrollListview) findViewById(R.id.lv_online_pay_activity_pay_way);
		mAdapter = new PayWayListAdapter(this, mPayWayList);
		lv_pay_way.setAdapter(mAdapter);
		lv_pay_way.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.setPosition(position);
			}
		});
		findViewById(R.id.btn_online_pay_activity_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	/**
	 * 获取支付信息
	 */
	private void httpPayInfo() {
		mHttpResponse.postData(JsonPayModel.class, CommonRequestParams.getPayListParams(order_id),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						hideNoNetView();
						mPayModel = ((JsonPayModel) obj).data;
						tv_order_sn.setText("订单号：" + mPayModel.order_sn);
						tv_amount.setText("应付金额：" + getString(R.string.money_unit)
								+ MNumberKeepDigits.priceKeepDigits(mPayModel.order_amount));
						// 余额
						if (MNumberKeepDigits.parseDouble(mPayModel.member_predeposit) > 0) {
							cb_predeposit.setText("使用余额支付（可用余额" + getString(R.string.money_unit)
									+ MNumberKeepDigits.priceKeepDigits(mPayModel.member_predeposit) + "）");
							cb_predeposit.setVisibility(View.VISIBLE);
						} else {
							cb_predeposit.setChecked(false);
							cb_predeposit.setVisibility(View.GONE);
						}
						// 支付方式
						mPayWayList.clear();
						if (mPayModel.pay_type != null) {
							mPayWayList.addAll(mPayModel.pay_type);
						}
						mAdapter.mposition = -1;
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFail(ResultModel error) {
						if (MGlobalConstants.ResultConstans.ERROR_DONT_KNOW == error.err_code
								|| MGlobalConstants.ResultConstans.ERROR_NO_NET == error.err_code) {
							showNoNetView(new IRetryOnClickListener() {
								@Override
								public void onClick() {
									httpPayInfo();
								}
							});
						} else {
							// e.g. the order was paid or cancelled meanwhile.
							showNoDataView(error.err_msg);
						}
						MToastUtil.show(error.err_msg);
					}
				});
	}

	/**
	 * 支付: a pay way must be chosen unless the balance covers the whole amount.
	 */
	private void pay() {
		if (mPayModel == null) {
			return;
		}
		boolean usePredeposit = cb_predeposit.getVisibility() == View.VISIBLE && cb_predeposit.isChecked();
		String payment_code = null;
		if (mAdapter.mposition != -1) {
			payment_code = mPayWayList.get(mAdapter.mposition).type;
		} else if (!usePredeposit
				|| MNumberKeepDigits.parseDouble(mPayModel.member_predeposit) < MNumberKeepDigits.parseDouble(mPayModel.order_amount)) {
			MToastUtil.show("请选择支付方式");
			return;
		}
		mHttpResponse.postData(JsonPayCheckModel.class,
				CommonRequestParams.getPayCheckParams(mPayModel.pay_sn, payment_code, usePredeposit ? 1 : 0),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						PayCheckModel model = ((JsonPayCheckModel) obj).data;
						CXLOG.d("pay check " + model);
						if (model != null && "1".equals(model.pay_state)) {
							// 支付完成: the order screens reload the way a pushed order change makes them.
							notifyOrderChange();
							MToastUtil.show("支付成功");
							finish();
						} else {
							// A payment provider would take over here (open_link / pay_info), but
							// the app has none, so the order is still awaiting payment. The pay
							// info is read again, so any balance part already taken shows.
							MDialogUtil.showDialog(OnlinePayActivity.this, "暂不支持该支付方式，支付未完成，订单仍为待付款",
									"知道了", "", false);
							MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MDialogUtil.dialog.dismiss();
									httpPayInfo();
								}
							});
						}
					}

					@Override
					public void onFail(ResultModel error) {
						MToastUtil.show(error.err_msg);
					}
				});
	}

	/**
	 * Same signals MessageBroadcastReceiver gives when an order changes: the flag OrderListFragment
	 * reads on resume, and the broadcasts the order list and detail reload on.
	 */
	private void notifyOrderChange() {
		MDataAccess.saveValueByKey("ORDER_REFRASH", true);
		Intent mintent = new Intent();
		mintent.setAction("android.intent.action.ORDER_CHANGE");
		mintent.setPackage(getPackageName());
		sendBroadcast(mintent);
		Intent nintent = new Intent();
		nintent.setAction("android.intent.action.ORDER_DETAIL");
		nintent.setPackage(getPackageName());
		sendBroadcast(nintent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
