package com.obtetor.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obtetor.common.api.API;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.IRetryOnClickListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.address.AddressManagerActivity;
import com.obtetor.shop.address.model.AddressModel;
import com.obtetor.shop.address.util.AddressAPI;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.discount.DiscountActivity;
import com.obtetor.shop.discount.model.VoucherModel;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.model.JsonMansongListModel;
import com.obtetor.shop.order.model.JsonOrderIdModel;
import com.obtetor.shop.order.model.MansongModel;
import com.obtetor.shop.order.model.OrderSubmitInforModel;
import com.obtetor.shop.order.util.MNumberKeepDigits;
import com.obtetor.shop.order.view.ScrollListview;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.util.StoreAPI;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 确认订单
 * <p>
 * Started from the cart with "ActivityType"="ShoppingCart" and "isLinJia". It asks the server to
 * check the local cart (buy_step_auth, or the no-login variant for a guest), shows the delivery
 * address, goods, offers and totals, and submits the order (buy_step). A new order empties the
 * cart and goes on to payment (online) or to the order detail (cash on delivery).
 */
public class OrderSubmitActivity extends NetBaseActivity {

	/** pay_name of the two pay ways the server offers; pay_type 1 allows only online, 2 only offline. */
	private static final String PAY_ONLINE = "online";

	private static final String PAY_OFFLINE = "offline";

	/** Request codes, all below 0x10000 as FragmentActivity requires. */
	private final int CHOOSE_ADDRESS = 1;

	private final int CHOOSE_VOUCHER = 2;

	/** The code UserAPI.isHasLogin opens the login screen with. */
	private final int LOGIN = 0x8888;

	private HttpResponse mHttpResponse;

	private boolean isLinJia = false;

	private OrderSubmitInforModel mInfor;

	/** The delivery address; null until one is known or chosen. */
	private AddressModel mAddress;

	/** The chosen voucher and its position in DiscountActivity's list, or null and -1. */
	private VoucherModel mVoucher;

	private int mVoucherPosition = -1;

	/**
	 * Sent as order_hash: made once per screen, so submitting again after a failed reply cannot
	 * create a second order.
	 */
	private String mOrderHash;

	private TextView tv_name, tv_phone, tv_address, tv_no_address, tv_store;

	private ScrollListview lv_goods;

	private View ll_mansong;

	private TextView tv_mansong, tv_voucher, tv_delivery_time;

	private CheckBox cb_cashback;

	private RadioButton rb_online, rb_offline;

	private EditText et_note;

	private TextView tv_goods_total, tv_freight, tv_promotion, tv_voucher_price, tv_cashback_price, tv_total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewMerge(R.layout.order_submit_activity);
		if (bundle != null) {
			isLinJia = bundle.getBoolean("isLinJia", false);
			CXLOG.d("OrderSubmitActivity from " + bundle.getString("ActivityType") + " isLinJia " + isLinJia);
		}
		mOrderHash = UUID.randomUUID().toString();
		mHttpResponse = new HttpResponse(this);
		mHttpResponse.setRefreshEnable(true);
		mHttpResponse.setSaveSdcardEnable(false);
		findViews();
		httpSubmitInfor();
	}

	private void findViews() {
		mTopView.setTitle("确认订单");
		tv_name = (TextView) findViewById(R.id.tv_order_submit_activity_name);
		tv_phone = (TextView) findViewById(R.id.tv_order_submit_activity_phone);
		tv_address = (TextView) findViewById(R.id.tv_order_submit_activity_address);
		tv_no_address = (TextView) findViewById(R.id.tv_order_submit_activity_no_address);
		tv_store = (TextView) findViewById(R.id.tv_order_submit_activity_store);
		lv_goods = (ScrollListview) findViewById(R.id.lv_order_submit_activity_goods);
		ll_mansong = findViewById(R.id.ll_order_submit_activity_mansong);
		tv_mansong = (TextView) findViewById(R.id.tv_order_submit_activity_mansong);
		tv_voucher = (TextView) findViewById(R.id.tv_order_submit_activity_voucher);
		cb_cashback = (CheckBox) findViewById(R.id.cb_order_submit_activity_cashback);
		rb_online = (RadioButton) findViewById(R.id.rb_order_submit_activity_online);
		rb_offline = (RadioButton) findViewById(R.id.rb_order_submit_activity_offline);
		tv_delivery_time = (TextView) findViewById(R.id.tv_order_submit_activity_delivery_time);
		et_note = (EditText) findViewById(R.id.et_order_submit_activity_note);
		tv_goods_total = (TextView) findViewById(R.id.tv_order_submit_activity_goods_total);
		tv_freight = (TextView) findViewById(R.id.tv_order_submit_activity_freight);
		tv_promotion = (TextView) findViewById(R.id.tv_order_submit_activity_promotion);
		tv_voucher_price = (TextView) findViewById(R.id.tv_order_submit_activity_voucher_price);
		tv_cashback_price = (TextView) findViewById(R.id.tv_order_submit_activity_cashback_price);
		tv_total = (TextView) findViewById(R.id.tv_order_submit_activity_total);

		// 收货地址: a guest is asked to log in first, because addresses belong to a member.
		findViewById(R.id.rl_order_submit_activity_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserAPI.isHasLogin(OrderSubmitActivity.this)) {
					goToAddressChoose();
				}
			}
		});
		// 优惠券
		findViewById(R.id.rl_order_submit_activity_voucher).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfor != null && mInfor.voucher_list != null && mInfor.voucher_list.size() != 0) {
					goToVoucherChoose();
				}
			}
		});
		// 返现: cashback and a voucher are never sent together, so using one drops the other.
		cb_cashback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && mVoucher != null) {
					mVoucher = null;
					mVoucherPosition = -1;
					showVoucher();
				}
				showTotal();
			}
		});
		findViewById(R.id.btn_order_submit_activity_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * 获取订单确认信息
	 */
	private void httpSubmitInfor() {
		String cart_id = ShoppingCartAPI.getPostParams();
		String store_id = StoreAPI.getStoreId();
		mHttpResponse.postData(JsonMansongListModel.class, UserAPI.isLogin()
				? CommonRequestParams.getOrderSubmitInfor(cart_id, store_id, isLinJia)
				: CommonRequestParams.getOrderNoLoginSubmitInfor(cart_id, store_id, UserAPI.getLoginAccount(), isLinJia),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						hideNoNetView();
						JsonMansongListModel jsonModel = (JsonMansongListModel) obj;
						mInfor = jsonModel.data;
						CXLOG.d("order submit infor " + mInfor);
						setData();
					}

					@Override
					public void onFail(ResultModel error) {
						if (MGlobalConstants.ResultConstans.ERROR_DONT_KNOW == error.err_code
								|| MGlobalConstants.ResultConstans.ERROR_NO_NET == error.err_code) {
							showNoNetView(new IRetryOnClickListener() {
								@Override
								public void onClick() {
									httpSubmitInfor();
								}
							});
						} else {
							// The cart cannot be ordered as it is (stock, store closed ...).
							showNoDataView(error.err_msg);
						}
						MToastUtil.show(error.err_msg);
					}
				});
	}

	private void setData() {
		// 收货地址: the one chosen on this screen, else the member's saved delivery address, else
		// the default the server returns.
		if (mAddress == null && UserAPI.isLogin()) {
			mAddress = AddressAPI.getAddress();
			if (mAddress == null) {
				mAddress = mInfor.address_info;
			}
		}
		showAddress();

		// 店铺和商品
		if (MStringUtil.isOK(StoreAPI.getStoreLinJiaName())) {
			tv_store.setText(StoreAPI.getStoreLinJiaName());
		} else {
			tv_store.setText(StoreAPI.getStoreName());
		}
		ArrayList<HashMap<String, String>> goodsRows = new ArrayList<HashMap<String, String>>();
		for (GoodsModel goods : ShoppingCartAPI.getGoodsList()) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("name", goods.goods_name);
			row.put("count", "×" + goods.add_num);
			row.put("money", getString(R.string.money_unit)
					+ new BigDecimal(goods.goods_price).multiply(new BigDecimal(goods.add_num)));
			goodsRows.add(row);
		}
		lv_goods.setAdapter(new SimpleAdapter(this, goodsRows, R.layout.order_adapter_goods_adapter,
				new String[] { "name", "count", "money" },
				new int[] { R.id.tv_good_name, R.id.tv_good_count, R.id.tv_good_money }));

		// 满送活动
		if (mInfor.store_mansong_rule_list != null && mInfor.store_mansong_rule_list.size() != 0) {
			StringBuilder rules = new StringBuilder();
			for (MansongModel rule : mInfor.store_mansong_rule_list) {
				if (rules.length() != 0) {
					rules.append("\n");
				}
				rules.append(rule.mansong_name);
				if (MStringUtil.isOK(rule.desc)) {
					rules.append("：").append(rule.desc);
				}
				if (MStringUtil.isOK(rule.mansong_goods_name)) {
					rules.append("（赠送：").append(rule.mansong_goods_name).append("）");
				}
			}
			tv_mansong.setText(rules.toString());
			ll_mansong.setVisibility(View.VISIBLE);
		} else {
			ll_mansong.setVisibility(View.GONE);
		}

		// 优惠券 / 返现: a reload (after logging in) starts again with neither chosen.
		mVoucher = null;
		mVoucherPosition = -1;
		showVoucher();
		cb_cashback.setChecked(false);
		double cashback = MNumberKeepDigits.parseDouble(mInfor.cashback_amount);
		if (cashback > 0) {
			cb_cashback.setText("使用返现（可用" + getString(R.string.money_unit)
					+ MNumberKeepDigits.priceKeepDigits(mInfor.cashback_amount) + "）");
			cb_cashback.setVisibility(View.VISIBLE);
		} else {
			cb_cashback.setVisibility(View.GONE);
		}

		// 支付方式
		rb_online.setVisibility(mInfor.pay_type == 2 ? View.GONE : View.VISIBLE);
		rb_offline.setVisibility(mInfor.pay_type == 1 ? View.GONE : View.VISIBLE);
		if (mInfor.pay_type == 2 || (mInfor.pay_type != 1 && PAY_OFFLINE.equals(mInfor.pay_name))) {
			rb_offline.setChecked(true);
		} else {
			rb_online.setChecked(true);
		}

		// 配送时间: presale goods are delivered from the booking start time, others at once.
		if (MStringUtil.isOK(mInfor.booking_delivery_start_time)) {
			tv_delivery_time.setText("预订商品，" + mInfor.booking_delivery_start_time + "起配送");
		} else {
			tv_delivery_time.setText("立即配送");
		}

		tv_goods_total.setText("商品金额：" + getString(R.string.money_unit)
				+ MNumberKeepDigits.priceKeepDigits(mInfor.store_goods_total));
		tv_freight.setText(getString(R.string.order_send_dot) + getString(R.string.money_unit)
				+ MNumberKeepDigits.priceKeepDigits(mInfor.store_freight_total));
		if (mInfor.store_promotion_total > 0) {
			tv_promotion.setText("满送优惠：-" + getString(R.string.money_unit) + mInfor.store_promotion_total);
			tv_promotion.setVisibility(View.VISIBLE);
		} else {
			tv_promotion.setVisibility(View.GONE);
		}
		showTotal();
	}

	private void showAddress() {
		if (mAddress == null) {
			tv_name.setVisibility(View.GONE);
			tv_phone.setVisibility(View.GONE);
			tv_address.setVisibility(View.GONE);
			tv_no_address.setText(UserAPI.isLogin() ? "请选择收货地址" : "登录后选择收货地址");
			tv_no_address.setVisibility(View.VISIBLE);
		} else {
			tv_no_address.setVisibility(View.GONE);
			tv_name.setText("收货人：" + mAddress.true_name);
			tv_phone.setText(mAddress.mob_phone);
			tv_address.setText(mAddress.address);
			tv_name.setVisibility(View.VISIBLE);
			tv_phone.setVisibility(View.VISIBLE);
			tv_address.setVisibility(View.VISIBLE);
		}
	}

	private void showVoucher() {
		if (mVoucher != null) {
			tv_voucher.setText(mVoucher.name + " -" + getString(R.string.money_unit) + mVoucher.price);
			tv_voucher_price.setText("优惠券：-" + getString(R.string.money_unit) + mVoucher.price);
			tv_voucher_price.setVisibility(View.VISIBLE);
		} else {
			tv_voucher_price.setVisibility(View.GONE);
			if (mInfor != null && mInfor.voucher_list != null && mInfor.voucher_list.size() != 0) {
				tv_voucher.setText("未使用");
			} else {
				tv_voucher.setText("无可用优惠券");
			}
		}
	}

	/**
	 * 实付款: the server's total less the chosen voucher or the cashback, never below 0. The server
	 * works out the amount again when the order is made.
	 */
	private void showTotal() {
		if (mInfor == null) {
			return;
		}
		double total = mInfor.store_final_order_total;
		if (mVoucher != null) {
			total -= MNumberKeepDigits.parseDouble(mVoucher.price);
		}
		if (cb_cashback.isChecked()) {
			double cashback = Math.min(MNumberKeepDigits.parseDouble(mInfor.cashback_amount), Math.max(total, 0));
			total -= cashback;
			tv_cashback_price.setText("返现：-" + getString(R.string.money_unit)
					+ MNumberKeepDigits.doublePriceKeepDigits(MNumberKeepDigits.doubleKeepDigits(2, cashback)));
			tv_cashback_price.setVisibility(View.VISIBLE);
		} else {
			tv_cashback_price.setVisibility(View.GONE);
		}
		if (total < 0) {
			total = 0;
		}
		tv_total.setText(getString(R.string.order_ture_pay) + getString(R.string.money_unit)
				+ MNumberKeepDigits.doublePriceKeepDigits(MNumberKeepDigits.doubleKeepDigits(2, total)));
	}

	private void goToAddressChoose() {
		Bundle b = new Bundle();
		b.putString("type", "order");
		if (mAddress != null) {
			b.putString("id", mAddress.address_id);
		}
		MActivityUtil.startActivityForResult(this, AddressManagerActivity.class, b, CHOOSE_ADDRESS);
	}

	/**
	 * DiscountActivity takes the usable vouchers as the first element of the "list" entry and
	 * drops those whose user_limit is above the cart total.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void goToVoucherChoose() {
		ArrayList list = new ArrayList();
		list.add(mInfor.voucher_list);
		Bundle b = new Bundle();
		b.putParcelableArrayList("list", list);
		b.putBoolean("isChoose", true);
		b.putInt("position", mVoucherPosition);
		MActivityUtil.startActivityForResult(this, DiscountActivity.class, b, CHOOSE_VOUCHER);
	}

	/**
	 * 提交订单
	 */
	private void submit() {
		if (mInfor == null) {
			return;
		}
		if (!UserAPI.isHasLogin(this)) {
			return;
		}
		if (mAddress == null) {
			MToastUtil.show("请选择收货地址");
			goToAddressChoose();
			return;
		}
		final boolean isOnline = rb_online.isChecked();
		String delivery_time = "";
		int delivery_type = 0;
		if (MStringUtil.isOK(mInfor.booking_delivery_start_time)) {
			delivery_time = mInfor.booking_delivery_start_time;
			delivery_type = 1;
		}
		String voucher = mVoucher != null ? mVoucher.voucher : null;
		mHttpResponse.postData(JsonOrderIdModel.class, CommonRequestParams.getOrderSubmit(
				ShoppingCartAPI.getPostParams(), mAddress.address_id, mAddress.true_name, mAddress.address,
				StoreAPI.getStoreId(), et_note.getText().toString().trim(),
				MDataAccess.getStringValueByKey("clientid"), isOnline ? PAY_ONLINE : PAY_OFFLINE, voucher,
				cb_cashback.isChecked(), delivery_time, mOrderHash, delivery_type, mAddress.point_lat,
				mAddress.point_lng, isLinJia), new RequestDataHandler() {
			@Override
			public void onSuccess(Object obj) {
				JsonOrderIdModel jsonModel = (JsonOrderIdModel) obj;
				String order_id = jsonModel.data.order_id;
				// The order now holds the goods, so the local cart is emptied and every screen
				// showing it is told.
				ShoppingCartAPI.clearGoods();
				API.sendShoppingCartChange(OrderSubmitActivity.this);
				MDataAccess.saveValueByKey("ORDER_REFRASH", true);
				MToastUtil.show("订单提交成功");
				Bundle b = new Bundle();
				b.putString("id", order_id);
				if (isOnline) {
					MActivityUtil.startActivity(OrderSubmitActivity.this, OnlinePayActivity.class, b);
				} else {
					MActivityUtil.startActivity(OrderSubmitActivity.this, OrderDetailActivity.class, b);
				}
				finish();
			}

			@Override
			public void onFail(ResultModel error) {
				MToastUtil.show(error.err_msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CHOOSE_ADDRESS:
				// The chooser always answers RESULT_OK; its model is null when the member has no
				// address left.
				if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
					mAddress = (AddressModel) data.getExtras().getSerializable("model");
					showAddress();
				}
				break;
			case CHOOSE_VOUCHER:
				// No "discount" in the reply means no voucher was ticked.
				if (resultCode == RESULT_OK && data != null) {
					Bundle extras = data.getExtras();
					if (extras != null && extras.getSerializable("discount") != null) {
						mVoucher = (VoucherModel) extras.getSerializable("discount");
						mVoucherPosition = extras.getInt("position");
						cb_cashback.setChecked(false);
					} else {
						mVoucher = null;
						mVoucherPosition = -1;
					}
					showVoucher();
					showTotal();
				}
				break;
			case LOGIN:
				// After logging in, the cart is checked again as the member, which brings the
				// address, vouchers and cashback.
				if (UserAPI.isLogin()) {
					mAddress = null;
					httpSubmitInfor();
				}
				break;
			default:
				break;
		}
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
