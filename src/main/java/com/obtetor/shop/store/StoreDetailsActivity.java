/*
 * Shows one store's details and lets the user call the store or add it to favorites. onCreate only
 * sends the store-info request. Its success callback copies StoreModel fields into the string
 * fields, builds the phone choice list and saves the store through StoreAPI. It then runs
 * findView, setValue and listen in that order, so the views are looked up only after data has
 * arrived. IS_FAVORTES decides whether a tap on the top bar's right button adds or cancels the
 * favorite, and each request's success callback flips the icon, label and flag.
 */
package com.obtetor.shop.store;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MPhoneUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.store.model.JsonStoreInfoModel;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.StoreAPI;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description: 商家详情页
 *
 */
public class StoreDetailsActivity extends NetBaseActivity implements View.OnClickListener {

	private ImageView iv_store_pic;
	private TextView tv_store_aim;
	private StoreModel storeModel;
	private String store_logo;
	private String transport_time;
	private String transport_price;
	private String distribution_rates;
	private String running_time_start;
	private String running_time_end;
	private String transport_time_post;
	private String notice;
	private String phone;
	private String address;

	private TextView tv_transport_time;
	private TextView tv_transport_price;
	private TextView tv_distribution_rates;
	private TextView tv_post_running_time;
	private TextView tv_notice;
	private TextView tv_address;
	private TextView tv_phone;
	private TextView tv_store_name;
	private TextView tv_store_logo;
	private TextView tv_store_running_time;
	private MAsyncImageLoaderUtil mAsyncImageLoaderUtil;
	private TopView mTopView;
	/**
	 * Store numbers taken from store_tel by splitting on ";".
	 */
	private String[] phones;
	private String store_name;
	private String store_label;
	/**
	 * True means the next right-button tap sends an add-favorite request, false means it sends a
	 * cancel request.
	 */
	private boolean IS_FAVORTES = true;
	/**
	 * Dialog entries: index 0 is the customer-service line and index k (k ≥ 1) shows phones[k-1].
	 */
	String[] getPhone;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_details_activity);
		// Must exist before httpGetStoreInfor, which posts through it.
		httpResponse = new HttpResponse(this);
		httpResponse.setRefreshEnable(true);
		// The views are found only in the success callback, so until the request succeeds the
		// layout is shown with no data.
		httpGetStoreInfor();
	}

	/**
	 * Called only after storeModel is set, because the favorite branch reads
	 * storeModel.is_favorites.
	 */
	private void findView() {
		mTopView = new TopView(this);
		String text = "";
		// The title prefers the non-empty store_linjia_name from StoreAPI and falls back to the
		// store name.
		if (StoreAPI.getStore().store_linjia_name != null && !StoreAPI.getStore().store_linjia_name.equals("")) {
			text = StoreAPI.getStoreLinJiaName();
		} else {
			text = StoreAPI.getStoreName();
		}
		GJCLOG.v("title=" + text);
		mTopView.setTitleDown(text);
		mTopView.setBackButtonEnabled(true);
		mTopView.setRightButtonEnabled(true);
		// The favorite icon is set only for logged-in users and store types other than 1.
		// Otherwise IS_FAVORTES keeps its initial true.
		if (UserAPI.isLogin() && StoreAPI.getStoreType() != 1) {// 如果登录了
			// 0 means not yet favorited, so the button offers "收藏" and the flag is set so a tap
			// adds the favorite.
			if (storeModel.is_favorites == 0) {
				mTopView.setRightButtonRes(R.drawable.heart_pressed);
				mTopView.setRightButtomText("收藏");
				IS_FAVORTES = true;
			} else {
				mTopView.setRightButtonRes(R.drawable.heart_normal);
				mTopView.setRightButtomText("已收藏");
				IS_FAVORTES = false;
			}
		}

		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
			@Override
			public void onRightClicked() {
				// Taps are ignored when not logged in.
				if (UserAPI.isLogin()) {
					if (IS_FAVORTES) {
						httpGetFavoritesStore(storeModel.store_id);
					} else {
						httpCancleFavoritesStore(storeModel.store_id);
					}

				}
			}

			@Override
			public void onLeftClicked() {
				super.onLeftClicked();
				StoreDetailsActivity.this.finish();
			}
		});
		iv_store_pic = (ImageView) findViewById(R.id.iv_store_detail_pic);
		tv_store_aim = (TextView) findViewById(R.id.tv_store_detail_aim);
		tv_store_name = (TextView) findViewById(R.id.tv_store_details_store_name);
		tv_store_logo = (TextView) findViewById(R.id.tv_store_detail_logo);
		tv_transport_time = (TextView) findViewById(R.id.tv_store_details_transport_time);
		tv_transport_price = (TextView) findViewById(R.id.tv_store_details_transport_price);
		tv_distribution_rates = (TextView) findViewById(R.id.tv_store_details_distribution_rates);
		tv_post_running_time = (TextView) findViewById(R.id.tv_store_details_running_time);
		tv_notice = (TextView) findViewById(R.id.tv_store_details_notice);
		tv_address = (TextView) findViewById(R.id.tv_store_details_address);
		tv_phone = (TextView) findViewById(R.id.tv_store_details_phone);
		tv_store_running_time = (TextView) findViewById(R.id.tv_store_running_time);

	}

	/**
	 * Each amount is wrapped in coloured, enlarged HTML text and followed by its unit string.
	 */
	private void setValue() {
		mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
		// The picture is loaded asynchronously from the store_label value.
		mAsyncImageLoaderUtil.loadImageAsync(store_label, iv_store_pic);
		tv_transport_time.setText(Html.fromHtml("<font color='#60c738'><big>"
				+ transport_time + "</big></font>" + getString(R.string.minute)));
		tv_transport_price.setText(Html
				.fromHtml("<font color='#ed625f'><big>" + transport_price
						+ "</big></font>" + getString(R.string.RMB_yuan)));
		tv_distribution_rates.setText(Html
				.fromHtml("<font color='#fba304'><big>"
						+ distribution_rates + "</big></font>"
						+ getString(R.string.RMB_yuan)));
		// transport_time_post may hold several delivery windows, one per line.
		tv_post_running_time.setText(getString(R.string.store_send_time)
				+ transport_time_post);
		// Example: start "08:00" and end "22:00" give the running-time label followed by
		// "08:00--22:00".
		tv_store_running_time.setText(getString(R.string.store_running_time)
				+ running_time_start + "--" + running_time_end);
		tv_notice.setText(notice);
		tv_address.setText(address);
		tv_store_logo.setText(store_logo);

		tv_phone.setText(getString(R.string.phones) + "：" + phone);
		tv_store_name.setText(store_name);

	}

	/**
	 * 获取商家详情信息
	 */
	public void httpGetStoreInfor() {
		// The reply is parsed as JsonStoreInfoModel. onFail is empty, so a failed request leaves
		// the screen unfilled.
		httpResponse.postData(JsonStoreInfoModel.class,
				CommonRequestParams.getStoreInfo(), new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						JsonStoreInfoModel jsonModel = (JsonStoreInfoModel) obj;
						storeModel = jsonModel.data;
						// A null data payload skips every step below, including findView.
						if (storeModel != null) {
							CXLOG.d("store info " + storeModel.toString());

							transport_time_post = "";
							// Example: two scopes 09:00–12:00 and 14:00–18:00 give "09:00 ——
							// 12:00\n14:00 —— 18:00". Index 0 gets no leading newline.
							if (storeModel.store_delivery_timescope != null
									&& storeModel.store_delivery_timescope
											.size() != 0) {
								for (int i = 0; i < storeModel.store_delivery_timescope
										.size(); i++) {
									if (i == 0) {
										transport_time_post += storeModel.store_delivery_timescope
												.get(i).start_time
												+ " —— "
												+ storeModel.store_delivery_timescope
														.get(i).end_time;
									} else {
										transport_time_post += "\n"
												+ storeModel.store_delivery_timescope
														.get(i).start_time
												+ " —— "
												+ storeModel.store_delivery_timescope
														.get(i).end_time;
									}

								}
							} else {
								// Used when the list is null or empty.
								transport_time_post = "10:00 —— 20:00";
							}
							transport_time = StoreModel
									.getTime(storeModel.store_delivery_time);
							// Any delivery_plan other than 2 shows the free-delivery price.
							if (storeModel.delivery_plan == 2) {
								transport_price = storeModel.store_start_price;// 起送价
							} else {
								transport_price = storeModel.store_free_price;// 免费送
							}

							distribution_rates = storeModel.store_post_price;
							running_time_start = storeModel.store_worktime_start;
							running_time_end = storeModel.store_worktime_end;
							notice = storeModel.store_notice;
							address = storeModel.store_address;
							phone = storeModel.store_tel;
							phones = phone.split(";");
							// One slot longer than phones so that slot 0 can hold the
							// customer-service entry.
							getPhone = new String[phones.length+1];
							GJCLOG.i("PhonesLength:"+phones.length);
							GJCLOG.i("getPhonesLength:"+getPhone.length);
							// Example: store_tel "111;222" gives getPhone = [customer-service
							// text, "商家电话：111", "商家电话2：222"]. Slot 1 has no number in its label,
							// and later slots are labelled with their index.
							for (int i = 0; i < phones.length+1; i++) {
								GJCLOG.i("this is"+i);
								if(i == 0){
									getPhone[i] = MResUtil.getString(R.string.call_phone_customer_number);
								}else if(i==1){
									getPhone[i] = "商家电话："+phones[i-1];
								}else{
									getPhone[i] = "商家电话"+i+"："+phones[i-1];
								}
								GJCLOG.i("getPhones["+i+"]=" + getPhone[i]);
							}
							
							

							if (storeModel.store_linjia_name != null
									&& !storeModel.store_linjia_name.equals("")) {
								// Both names are shown, as "linjia name(store name)".
								store_name = storeModel.store_linjia_name + "("
										+ storeModel.store_name + ")";
							} else {
								store_name = storeModel.store_name;
							}

							store_logo = storeModel.store_purpose;
							store_label = storeModel.store_label;
							// 配置商店信息
							StoreAPI.saveStore(storeModel);
							// Order matters: setValue and listen use the views that findView
							// assigns.
							findView();
							setValue();
							listen();
						}
					}

					@Override
					public void onFail(ResultModel error) {

					}
				});

	}

	/**
	 * The phone click is wired only after data has loaded, so the dialog always has getPhone
	 * filled.
	 */
	private void listen() {
		tv_phone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_store_details_phone:

			// The OK handler is attached afterwards through MDialogUtil's static btn_ok, so the
			// dialog must be shown first.
			MDialogUtil.showRbnListDialog(this, getString(R.string.called),
					null, true, getPhone, false);
			MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MDialogUtil.getChooseItem();
					// posion indexes getPhone. -1 means nothing is chosen, so a toast appears and
					// the dialog stays open. Index 0 dials the customer-service number from
					// resources, 1–3 dial phones[posion-1], and higher indices reach default and
					// do nothing.
					switch (MDialogUtil.posion) {
					case -1:
						MToastUtil.show("请选择取消原因");
						break;
					case 0:
						MPhoneUtil
								.callPhone(
										StoreDetailsActivity.this,
										getString(R.string.phone_customer_number));
						MDialogUtil.dialog.dismiss();
						break;
					case 1:
						MPhoneUtil.callPhone(StoreDetailsActivity.this,
								phones[0]);
						MDialogUtil.dialog.dismiss();
						break;
					case 2:
						MPhoneUtil.callPhone(StoreDetailsActivity.this,
								phones[1]);
						MDialogUtil.dialog.dismiss();
						break;
					case 3:
						MPhoneUtil.callPhone(StoreDetailsActivity.this,
								phones[2]);
						MDialogUtil.dialog.dismiss();
						break;
					default:
						break;
					}
				}
			});

			break;
		default:
			break;
		}
	}

	/**
	 * 收藏商家
	 */
	public void httpGetFavoritesStore(String store_id) {
		// Sends an add-favorite request of type "store". Only success switches the button to the
		// favorited state, so a failure leaves the icon and flag unchanged.
		httpResponse.postData(ResultModel.class,
				CommonRequestParams.getStoreFavorites(store_id, "store"),
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						mTopView.setRightButtonRes(R.drawable.heart_normal);
						mTopView.setRightButtomText("已收藏");
						MToastUtil.show(R.string.favorites_get);
						IS_FAVORTES = false;

					}

					@Override
					public void onFail(ResultModel error) {

					}
				});

	}

	/**
	 * 取消收藏商家
	 */
	public void httpCancleFavoritesStore(String store_id) {
		// Sends the matching cancel request. On success the button and flag return to the
		// not-favorited state.
		httpResponse.postData(ResultModel.class,
				CommonRequestParams.getStoreFavoritesCancel(store_id, "store"),
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						mTopView.setRightButtonRes(R.drawable.heart_pressed);
						mTopView.setRightButtomText("收藏");
						MToastUtil.show(R.string.favorites_cancel);
						IS_FAVORTES = true;
					}

					@Override
					public void onFail(ResultModel error) {

					}
				});

	}

	/**
	 * The analytics session is resumed and paused together with the activity lifecycle.
	 */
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
