/*
 * Runs the shop's home screen: a slide-out menu, a goods-category list, a content area that shows
 * either an event page or a goods list, and a shopping-cart bar along the bottom. onCreate builds
 * the views, registers two broadcast receivers, adds the event and cart fragments and requests the
 * category list. On success the category list gets an extra entry at position 0, and loadGoodsList
 * swaps the content fragment to match the selected position. The fields mGoodsCateList,
 * mGoodsCatePositionCurrent, mIsStoreChange and the static fistInFlag decide whether onResume, a
 * broadcast or a dialog reloads categories or goods. Address and store change notices arrive as
 * broadcasts and reach the dialogs through the Handler, while the personal-info request sets the
 * unread badges on the slide menu through changeList.
 */
package com.obtetor.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.data.MGlobalStatic;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MExitUtil;
import com.obtetor.common.utils.MLogUtil;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.ActionsContentView;
import com.obtetor.common.views.NoDataView;
import com.obtetor.shop.active.fragment.EventFragment;
import com.obtetor.shop.app_32.Manifest;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.discount.DiscountActivity;
import com.obtetor.shop.goods.GoodsSearchActivity;
import com.obtetor.shop.goods.adapter.GoodsCateAdapter;
import com.obtetor.shop.goods.fragment.GoodsFragment;
import com.obtetor.shop.goods.model.GoodsCateModel;
import com.obtetor.shop.goods.model.JsonGoodsCateModel;
import com.obtetor.shop.location.LocationActivity;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.OrderActivity;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.personal.model.GetPersonalInforModel;
import com.obtetor.shop.personal.model.JsonGetPersonalInforModel;
import com.obtetor.shop.setting.MessageActivity;
import com.obtetor.shop.setting.SettingActivity;
import com.obtetor.shop.shoppingcart.ShoppingCartActivity;
import com.obtetor.shop.shoppingcart.fragment.ShoppingOrderFragment;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.StoreDetailsActivity;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.StoreAPI;

import java.util.ArrayList;

/**
 * 首页Activity
 */
public class MainActivity extends NetBaseActivity {
	/**
	 * Parsed from store_goods_limit on each successful category response and stays 0 until the
	 * first one arrives. It is public static, so other classes can read it without an instance.
	 */
	public static int storeGoodsLimit = 0;

	/**
	 * Set true in onCreate and false in onPause. onResume refetches categories only while it is
	 * false, so the fetch made in onCreate is not repeated on the first resume.
	 */
	public static boolean fistInFlag;
	// 创建ActionsContentView对象
	private ActionsContentView viewActionsContentView;
	// 侧滑菜单ListView
	private ListView slideListView;
	/**
	 * Labels from the slide_listview_value array. Their positions match the cases of the slide
	 * menu click listener: 0 toggles the menu, 1 orders, 3 discounts, 4 messages, 5 settings;
	 * position 2 has no action.
	 */
	private String[] slideListValue;
	private NoDataView mNoDataView;

	// 商品分类ListView
	private ListView lv_goods_cate;
	/**
	 * Stays null until the first category response, or until a failure that is neither a network
	 * nor a no-data error. changeAdapterSelected dereferences it, so loadGoodsList may run only
	 * after one of those has happened.
	 */
	GoodsCateAdapter mGoodsCateAdapter;
	private LinearLayout ll_no_data_view;

	Bundle bundle = new Bundle();
	// 是否为分店切换
	private boolean mIsStoreChange = false;
	/**
	 * Index 0 always holds the extra hot-goods entry, and index i (i ≥ 1) holds server category
	 * i-1. The list is replaced as a whole on each success, and onFail checks whether it is still
	 * empty to decide between the full no-data view and a toast.
	 */
	private ArrayList<GoodsCateModel> mGoodsCateList = new ArrayList<GoodsCateModel>();
	/**
	 * Position in mGoodsCateList of the last loaded category. onResume and the cart-change
	 * broadcast reuse it, and a store change resets it to 0.
	 */
	private int mGoodsCatePositionCurrent = 0;
	private ShoppingOrderFragment mShoppingOrderFragment;
	/**
	 * Created on the first selection of a real category (position ≥ 1). Later selections reuse the
	 * same instance and pass it new request parameters.
	 */
	private GoodsFragment mGoodsFragment;
	/**
	 * mHttpResponse uploads the visit record. dataHttpResponse fetches personal info with refresh
	 * on and the progress bar off, both set in onCreate. The category list goes through the
	 * inherited httpResponse.
	 */
	private HttpResponse mHttpResponse = new HttpResponse(this);
	private HttpResponse dataHttpResponse = new HttpResponse(this);
	private ImageView iv_comment;// 分类说明关闭按钮
	private ImageView iv_close;// 店铺公告关闭按钮
	private TextView tv_adv;// 店铺公告
	private TextView tv_comment;// 分类说明
	private RelativeLayout llt_adv;
	private RelativeLayout llt_comment;
	/**
	 * Stays null until the personal-info request succeeds. Its message and voucher counts drive
	 * the badges, and the slide menu zeroes them locally when the user opens messages or
	 * discounts.
	 */
	private GetPersonalInforModel getPersonalInforModel;

	/**
	 * 切换店铺提示的handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 comes from the address-change broadcast and message 1 from the
			// store-change broadcast. MDialogUtil keeps the dialog and its buttons in static
			// fields, so listeners must be attached after showDialog has built them.
			switch (msg.what) {
			case 0:
				// 地址变换提示对话框显示
				MDialogUtil.showDialog(MainActivity.this,
						getString(R.string.dialog_warm_prompt),
						getString(R.string.dialog_address_change_no_arrived),
						getString(R.string.dialog_keep_buy),
						getString(R.string.dialog_location_store), true);
				// In this dialog the OK button is labelled "keep buying" (third string) and only
				// dismisses.
				MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 继续购物 对话框消失
						MDialogUtil.dialog.dismiss();

					}
				});
				// The other button re-picks the address: it enables refresh on the shared request
				// object, empties the cart, redraws the cart bar and opens LocationActivity.
				MDialogUtil.btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 重新选择地址
						httpResponse.setRefreshEnable(true);
						// 清空购物车
						com.obtetor.shop.shoppingcart.util.ShoppingCartAPI
								.clearGoods();
						// 更新购物车
						mShoppingOrderFragment.notifyDataChange();
						MActivityUtil.startActivity(MainActivity.this,
								LocationActivity.class);

						// 重新选择地址对话框消失
						MDialogUtil.dialog.dismiss();
					}
				});
				break;
			case 1:
				// 商铺切换提示对话框显示
				MDialogUtil.showDialog(MainActivity.this,
						getString(R.string.dialog_warm_prompt),
						getString(R.string.dialog_address_change_no_arrived),
						getString(R.string.dialog_location_store),
						getString(R.string.dialog_keep_buy), true);
				// The button labels are swapped compared with case 0. Accepting switches to the
				// broadcast store: it clears the old store, saves the new one, stores its
				// coordinates as strings, empties the cart, updates the cart fragment, then calls
				// onResume directly to refresh the title, notice and goods.
				MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// API中/对店铺进行设置/删除信息
						StoreAPI.clearStore();
						// Reads newStoreModel, which the store_change_toast receiver sets just
						// before it sends message 1.
						StoreAPI.saveStore(newStoreModel);

						// 记录新店铺的经纬度信息
						LocationUtil
								.saveStoreLat(String
										.valueOf(newStoreModel.point_lat));
						LocationUtil
								.saveStoreLon(String
										.valueOf(newStoreModel.point_lng));
						// 清空购物车
						ShoppingCartAPI.clearGoods();
						// 更新购物车
						mShoppingOrderFragment.updateStore();
						// 商铺切换提示对话框消失
						MDialogUtil.dialog.dismiss();
						// 刷新页面
						onResume();
					}
				});
				// Cancelling keeps the current store and cart unchanged.
				MDialogUtil.btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 商铺切换提示对话框消失
						MDialogUtil.dialog.dismiss();

					}
				});
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set just before the check below, so the category request runs on every creation; onPause
		// clears the flag later.
		fistInFlag = true;
		dataHttpResponse.setRefreshEnable(true);
		dataHttpResponse.setProgressBarEnable(false);
		// The layout must be merged before findViewsById looks up its views.
		addContentViewMerge(R.layout.main_activity);
		findViewsById();
		// Both receivers are registered here and unregistered together in onDestroy.
		registerBoradcastReceiver();
		addressBoradcastReceiver();
		bundle.putString("type", "slide");
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transcaction = manager.beginTransaction();
		// The event page is the first content. It is added in the same transaction as the cart
		// fragment, which is committed further down.
		EventFragment mEventFragment = EventFragment.newInstance(null, "Events");
		transcaction.add(R.id.fl_content_container, mEventFragment);

		// 获取商品分类列表
		if (fistInFlag) {
			// Only this first category load shows a progress bar; reloads from onResume turn it
			// off.
			httpResponse.setRefreshEnable(true);
			httpResponse.setProgressBarEnable(true);
			httpCateList();

		}

		// 购物车Fragment
		mShoppingOrderFragment = ShoppingOrderFragment.newInstance("goods",
				true);
		// Cart button handling has three branches. A template store (type 1) gets a one-button
		// notice. A cart with goods opens the cart, directly when the store is working, otherwise
		// after a confirm dialog. An empty cart shows a toast.
		mShoppingOrderFragment
				.setOnShoppingcartButtonClick(new ShoppingOrderFragment.IOnShoppingcartButtonClick() {
					@Override
					public void onClick() {
						// 店铺为模板店
						if (StoreAPI.getStoreType() == 1) {
							// 显示模板店提示
							MDialogUtil.showDialog(MainActivity.this,
									getString(R.string.main_template_store),
									false);
							MXPLOG.i("当前为模板店，无法下单");
							MDialogUtil.btn_ok
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 模板店提示对话框消失
											MDialogUtil.dialog.dismiss();
										}
									});

							// 购物车有商品
						} else if (ShoppingCartAPI.isHasGoods()) {
							// 店铺营业中
							if (StoreAPI.isInWorking()) {
								MActivityUtil
										.startActivity(MainActivity.this,
												ShoppingCartActivity.class);
							} else {
								// Outside working hours the confirm dialog still lets the user
								// open the cart with OK.
								MDialogUtil
										.showDialog(
												MainActivity.this,
												getString(R.string.dialog_title),
												getString(R.string.dialog_store_not_running_time),
												getString(R.string.sure),
												getString(R.string.cancel),
												true);
								MDialogUtil.btn_ok
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												MActivityUtil
														.startActivity(
																MainActivity.this,
																ShoppingCartActivity.class);
												MDialogUtil.dialog.dismiss();
											}
										});
							}

							// 未添加商品，不可以点击
						} else {
							MToastUtil.show(getString(R.string.main_add_goods));
						}
					}
				});
		// 购物车图片点击
		mShoppingOrderFragment
				.setOnShoppingCartImageClick(new ShoppingOrderFragment.IOnShoppingcartButtonClick() {
					// Clicks on the cart image follow the button logic, but they read the store
					// type from the stored "store_type" key and skip the working-hours check.
					@Override
					public void onClick() {
						// 模板店
						if (MDataAccess.getIntValueByKey("store_type") == 1) {
							MDialogUtil.showDialog(MainActivity.this,
									getString(R.string.main_template_store),
									false);
							MXPLOG.i("当前为模板店，无法下单");
							MDialogUtil.btn_ok
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// 模板店提示对话框消失
											MDialogUtil.dialog.dismiss();
										}
									});

							// 购物车有商品
						} else if (ShoppingCartAPI.isHasGoods()) {
							// 转到购物车
							MActivityUtil.startActivity(MainActivity.this,
									ShoppingCartActivity.class);
							// 购物车没有商品
						} else {
							MToastUtil.show(getString(R.string.main_add_goods));
						}
					}
				});
		// One commit adds both the event fragment and the cart fragment.
		transcaction.add(R.id.fl_goods_list_bottom, mShoppingOrderFragment);
		transcaction.commit();
		// An auth key of "-1" counts as logged out. Only a logged-in user triggers the
		// personal-info fetch that feeds the badges.
		if (!UserAPI.getAuthKey().equals("-1")) {
			httpGetPersonalInfor();
		}

	}

	/**
	 * Builds a category with only a name and no stc_id. It serves as the position-0 entry, which
	 * loadGoodsList sends to the event page and never to a goods query.
	 */
	private GoodsCateModel getCustomCate(String name) {
		GoodsCateModel customModel = new GoodsCateModel();
		customModel.stc_name = name;
		return customModel;
	}

	/**
	 * 店铺商品分类列表
	 */
	private void httpCateList() {
		// On success this rebuilds the list and adapter and reloads the current position. On
		// failure the error code decides which view is shown.
		httpResponse.postData(JsonGoodsCateModel.class,
				CommonRequestParams.getGoodsCateList(),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						lv_goods_cate.setVisibility(View.VISIBLE);
						ll_no_data_view.setVisibility(View.GONE);
						hideNoNetView();
						// Each success stores the current time in milliseconds, as a string, under
						// "system_curren_time".
						MDataAccess.saveValueByKey("system_curren_time",
								System.currentTimeMillis() + "");
						// Clearing the store-change flag lets onResume reload goods again.
						mIsStoreChange = false;
						JsonGoodsCateModel jsonModel = (JsonGoodsCateModel) obj;
						// Turns the limit string into an int, e.g. "20" becomes 20.
						storeGoodsLimit = Integer
								.parseInt(jsonModel.store_goods_limit);
						MXPLOG.i("Main_storeGoodsLimit:" + storeGoodsLimit);
						// 获得商品分类列表
						final ArrayList<GoodsCateModel> cateList = jsonModel.data;
						// A new list rather than an in-place clear, so the old adapter keeps its
						// data until the new adapter replaces it below.
						mGoodsCateList = new ArrayList<GoodsCateModel>();

						// Example: the server returns [A, B], so the list becomes [hot, A, B].
						// Tapping B gives position 2, which is cateList index 1.
						mGoodsCateList.add(getCustomCate(getString(R.string.main_hot_goods)));

						mGoodsCateList.addAll(cateList);

						mGoodsCateAdapter = new GoodsCateAdapter(
								MainActivity.this, mGoodsCateList);
						lv_goods_cate.setAdapter(mGoodsCateAdapter);

						// The listener captures cateList from this response and uses arg2-1 to
						// skip the extra entry. Position 0, or a null or empty comment, hides the
						// comment bar. After this setup the current position is loaded, and that
						// is 0, the event page, right after a store change.
						lv_goods_cate
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										// 加载所选分类的商品
										loadGoodsList(arg2);
										if (arg2 < 1
												|| cateList.get(arg2 - 1).stc_comment == null
												|| cateList.get(arg2 - 1).stc_comment
														.equals("")) {
											llt_comment.setVisibility(View.GONE);
										} else {
											llt_comment
													.setVisibility(View.VISIBLE);
											tv_comment
													.setText(cateList.get(arg2 - 1).stc_comment);
											tv_comment.requestFocus();

										}

									}
								});

						// 加载当前选中项的商品列表
						loadGoodsList(mGoodsCatePositionCurrent);
					}

					@Override
					public void onFail(ResultModel error) {
						// 商品分类列表，数据无法加载
						if (MGlobalConstants.ResultConstans.ERROR_DONT_KNOW == error.err_code
								|| MGlobalConstants.ResultConstans.ERROR_NO_NET == error.err_code) {
							// On an unknown or no-network error with no categories yet, the list
							// is replaced by the no-data view, whose icon retries the request.
							// When categories already exist, they stay visible and only a toast
							// appears.
							if (mGoodsCateList.size() == 0) {
								lv_goods_cate.setVisibility(View.GONE);
								ll_no_data_view.setVisibility(View.VISIBLE);
								mNoDataView.setBackgroundResource(R.drawable.icon_store_big);
								mNoDataView
										.setText(getString(R.string.net_not_touch));
								mNoDataView.iv_prompt
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												httpCateList();
											}
										});
							} else {
								lv_goods_cate.setVisibility(View.VISIBLE);
								ll_no_data_view.setVisibility(View.GONE);
								MToastUtil.show(MainActivity.this,
										getString(R.string.net_not));
							}
						} else if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
							// 无分类时显示无数据view
							lv_goods_cate.setVisibility(View.GONE);
							// With no categories for this store, the no-data view shows the
							// matching text.
							ll_no_data_view.setVisibility(View.VISIBLE);
							mNoDataView.setText(getString(R.string.main_not_cate));
							mNoDataView.setBackgroundResource(R.color.bg_wifi);
						} else {
							// Other errors set an empty adapter and clear the goods fragment if it
							// exists. mGoodsCateList itself is left as it was.
							ArrayList<GoodsCateModel> goodsCateList = new ArrayList<GoodsCateModel>();
							mGoodsCateAdapter = new GoodsCateAdapter(
									MainActivity.this, goodsCateList);
							lv_goods_cate.setAdapter(mGoodsCateAdapter);
							// 商品Fragment只在选过分类后才创建
							if (mGoodsFragment != null) {
								mGoodsFragment.clearList();
							}
							MToastUtil.show(MainActivity.this,
									getString(R.string.net_not));
						}
					}
				});
	}

	/**
	 * 加载商品列表，position为0时显示促销活动页
	 * 
	 * @param position
	 *            分类列表中的位置
	 */
	private void loadGoodsList(int position) {
		// 促销活动
		if (position == 0) {
			// Position 0 replaces the content with a new EventFragment each time it is selected.
			MXPLOG.i("MainFragment loadGoodslist 促销商品");
			changeAdapterSelected(position);
			FragmentTransaction transcaction = getSupportFragmentManager()
					.beginTransaction();
			EventFragment mEventFragment = EventFragment.newInstance(null,
					"Events");
			transcaction.replace(R.id.fl_content_container, mEventFragment);

			transcaction.commit();

		} else {
			// 根据position获取到cateID
			FragmentTransaction transcaction = getSupportFragmentManager()
					.beginTransaction();
			// The fragment is built with the first real category chosen. After that, the same
			// instance is put back into the container.
			if (mGoodsFragment == null) {
				mGoodsFragment = GoodsFragment.newInstance(CommonRequestParams
						.getBusinessGoodsList(
								mGoodsCateList.get(position).stc_id,
								mGoodsCateList.get(position).stc_goods_version),
						"goods");

			}
			transcaction.replace(R.id.fl_content_container, mGoodsFragment);
			transcaction.commit();

			// 修改选中的adapter
			MXPLOG.i("MainFragment loadGoodslist all");
			changeAdapterSelected(position);
			// Requests goods for the selected category's id and goods version.
			mGoodsFragment.httpGoodsList(CommonRequestParams
					.getBusinessGoodsList(
							mGoodsCateList.get(position).stc_id,
							mGoodsCateList.get(position).stc_goods_version),
					false);

			// Saves the selected category id; only real categories reach this line.
			MDataAccess.saveValueByKey("stc_id",
					mGoodsCateList.get(position).stc_id);
		}

		// 是否需要更新用户记录并上传
		MXPLOG.i("USER_RECORD_MSG:"
				+ MDataAccess.getBooleanValueByKey("user_record_msg"));
		// While the flag is true, every load uploads a visit record. httpRecordMsg clears the flag
		// only on success, so failed uploads are retried on the next load.
		if (MDataAccess
				.getBooleanValueByKey("user_record_msg")) {
			// 上传用户访问该店铺记录信息
			mHttpResponse.setProgressBarEnable(false);
			httpRecordMsg(StoreAPI.getStoreId());
		}
	}

	/**
	 * 修改分类列表的选中项
	 * 
	 * @param position
	 *            选中的位置
	 */
	private void changeAdapterSelected(int position) {
		// Records the position, highlights it in the list, and closes the slide menu if it is open
		// so that the chosen content can be seen.
		mGoodsCatePositionCurrent = position;
		mGoodsCateAdapter.setSelectedPos(position);
		mGoodsCateAdapter.notifyDataSetChanged();

		if (viewActionsContentView.isActionsShown()) {
			viewActionsContentView.showContent();
		}
	}

	/**
	 * 找到所需要控件的ID
	 */
	private void findViewsById() {
		tv_adv = (TextView) findViewById(R.id.tv_store_adv);
		tv_comment = (TextView) findViewById(R.id.tv_class_comment);
		llt_adv = (RelativeLayout) findViewById(R.id.llt_store_adv);
		llt_comment = (RelativeLayout) findViewById(R.id.llt_class_comment);
		llt_adv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MActivityUtil.startActivity(MainActivity.this,
						StoreDetailsActivity.class);
			}
		});
		iv_close = (ImageView) findViewById(R.id.iv_store_adv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llt_adv.setVisibility(View.GONE);
			}
		});
		iv_comment = (ImageView) findViewById(R.id.iv_class_comment);
		iv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llt_comment.setVisibility(View.GONE);
			}
		});
		ll_no_data_view = (LinearLayout) findViewById(R.id.ll_common_xlistview_goods_nonet);
		mNoDataView = new NoDataView(this, ll_no_data_view);
		lv_goods_cate = (ListView) findViewById(R.id.lv_goods_cate);
		viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);
		// The content keeps a quarter of the screen width visible when the menu is open, e.g. 1080
		// px gives 270 px.
		viewActionsContentView.setActionsSpacingWidth(0);
		viewActionsContentView.setSpacingWidth(MGlobalStatic.sScreenWidth / 4);
		viewActionsContentView.setFadingEdgeLength(10);

		// 头部标题栏设置
		mTopView.setBackButtonEnabled(true);
		mTopView.setRightButtonEnabled(true);
		mTopView.setRightButtonRes(R.drawable.selector_goods_search);
		mTopView.setRightButtomText("搜索");
		// The down arrow next to the title opens store details, as a click on the middle of the
		// title bar does.
		mTopView.iv_down_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MActivityUtil.startActivity(MainActivity.this,
						StoreDetailsActivity.class);
			}
		});

		// 设置TopView的点击事件
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
			// 显示或隐藏左侧菜单
			@Override
			public void onLeftClicked() {
				handleSlideView();
			}

			@Override
			public void onMiddleClicked() {
				super.onMiddleClicked();
				// 查看店铺详情
				MActivityUtil.startActivity(MainActivity.this,
						StoreDetailsActivity.class);
			}

			@Override
			public void onRightClicked() {
				MActivityUtil.startActivity(MainActivity.this,
						GoodsSearchActivity.class);
			}
		});

		// 侧滑菜单ListView
		slideListView = (ListView) findViewById(R.id.lv_actions_content);
		slideListValue = MResUtil.getStringArray(R.array.slide_listview_value);
		// Starts with the three-argument adapter. Later rebuilds use a fourth argument that
		// chooses the badge mode, from 0 to 3.
		slideListView.setAdapter(new SlideFragmentAdapter(this, slideListValue,
				0));
		slideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					handleSlideView();
					break;
				case 1:
					MActivityUtil.startActivity(MainActivity.this,
							OrderActivity.class);
					break;
				case 3:
					// Discounts and messages require login. Each zeroes its local count before
					// changeList recomputes the badges; without login, LoginActivity opens
					// instead.
					if (UserAPI.isLogin()) {
						MActivityUtil.startActivity(MainActivity.this,
								DiscountActivity.class);
						if (getPersonalInforModel != null) {

							getPersonalInforModel.voucher_count = 0;
						}

						changeList();
					} else {
						MActivityUtil.startActivity(MainActivity.this,
								LoginActivity.class);

					}

					break;
				case 4:
					if (UserAPI.isLogin()) {
						MActivityUtil.startActivity(MainActivity.this,
								MessageActivity.class);
						if (getPersonalInforModel != null) {

							getPersonalInforModel.message_sys_count = 0;
						}

						changeList();
					} else {
						MActivityUtil.startActivity(MainActivity.this,
								LoginActivity.class);
					}

					break;
				case 5:
					MActivityUtil.startActivity(MainActivity.this,
							SettingActivity.class);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Runs on each return to this screen and also from the store-change dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 设置头部标题（店铺名）
		if (StoreAPI.getStoreLinJiaName() == null
				|| StoreAPI.getStoreLinJiaName().equals("")) {
			// The title uses the store's alternate name (getStoreLinJiaName) when it is non-empty
			// and falls back to the store name otherwise.
			mTopView.setTitleDown(StoreAPI.getStoreName());
		} else {

			mTopView.setTitleDown(StoreAPI.getStoreLinJiaName());
		}
		// The notice bar is shown again on every resume, even after the user closed it.
		llt_adv.setVisibility(View.VISIBLE);
		tv_adv.setText(StoreAPI.getStore().store_notice);
		tv_adv.requestFocus();
		// Reloads the current goods only once categories exist and no store change is pending. A
		// pending store change reloads through httpCateList instead.
		if (mGoodsCateList != null && mGoodsCateList.size() != 0
				&& !mIsStoreChange) {
			loadGoodsList(mGoodsCatePositionCurrent);
		}
		// After a pause, categories are refetched quietly, without the progress bar.
		if (!fistInFlag) {
			httpResponse.setRefreshEnable(true);
			httpResponse.setProgressBarEnable(false);
			httpCateList();
		}
		// 更新分类
		if (mGoodsCateAdapter != null) {
			mGoodsCateAdapter.notifyDataSetChanged();
		}

		MXPLOG.i("" + StoreAPI.getStore());

		// 更新购物车价格
		mShoppingOrderFragment.notifyDataChange();
		// When the title-bar dot is off, the slide menu is reset to show no badges.
		if (!mTopView.isSeeRound()) {
			slideListView.setAdapter(new SlideFragmentAdapter(this,
					slideListValue, 0, 0));
		}

	}

	/**
	 * 处理左侧slideView显示情况
	 */
	private void handleSlideView() {
		// Toggles between the slide menu and the content.
		if (viewActionsContentView.isActionsShown()) {
			viewActionsContentView.showContent(); // 显示内容
		} else {
			viewActionsContentView.showActions(); // 显示菜单
		}
	}

	/**
	 * 处理菜单键和返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the slide menu. On key-down, back closes an open menu or else asks
		// to exit. The method returns true for every key code.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			handleSlideView();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (viewActionsContentView.isActionsShown()) {
					viewActionsContentView.showContent(); // 显示内容
				} else {
					// 退出客户端
					exit();
				}
			}
			return true;
		}
		return true;
	}

	/* ============================广播事件============================= */

	/**
	 * 广播接收处理
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Handles exit requests the way the back key does. A cart change refreshes the cart bar,
		// the category list and the goods counts; any exception is swallowed, e.g. the null
		// adapter before categories load.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			CXLOG.i("Main onReceive " + action);
			if (action.equals("com.obtetor.shop.REQUEST_EXIT")) {
				MLogUtil.d("onrev exit in main");
				if (viewActionsContentView.isActionsShown()) {
					viewActionsContentView.showContent();
				} else {
					// 退出客户端
					exit();
				}
				return;
			}
			if ("com.obtetor.shop.SHOPPINGCART_CHANGE"
					.equals(action)) {
				try {
					mShoppingOrderFragment.notifyDataChange();
					mGoodsCateAdapter.notifyDataSetChanged();
					// 更新商品列表的数量
					if (mGoodsFragment != null) {
						mGoodsFragment.refreshNum(mGoodsCateList.get(mGoodsCatePositionCurrent).stc_id,
								mGoodsCateList.get(mGoodsCatePositionCurrent).stc_goods_version);
					}
				} catch (Exception e) {
				}
			}
			// Sets the flag so that onResume does not reload the old category, resets to position
			// 0 and refetches categories. The success handler clears the flag again.
			if ("com.obtetor.shop.STORE_CHANGE".equals(action)) {
				GJCLOG.v("get change broadcast");
				mIsStoreChange = true;
				mShoppingOrderFragment.updateStore();
				mGoodsCatePositionCurrent = 0;
				httpCateList();

			}
		}
	};

	/**
	 * 切换地址和分店的broadcast
	 */
	private BroadcastReceiver mAddressBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Address and store notices are dropped when there is no network; otherwise they go
			// through the handler to show a dialog.
			if (MNetUtil.checkNet(MainActivity.this)) {
				if (action.equals("addess_change_toast")) {
					handler.sendEmptyMessage(0);
				} else if (action.equals("store_change_toast")) {
					// The new store arrives as a Serializable extra whose key equals the action
					// name.
					newStoreModel = (StoreModel) intent
							.getSerializableExtra("store_change_toast");
					MXPLOG.i("STORE_CHANGE_TOAST");
					handler.sendEmptyMessage(1);

				}

			}

		}
	};
	/**
	 * Holds the most recent store from a store-change notice, which the dialog's OK listener
	 * reads.
	 */
	private StoreModel newStoreModel;

	/**
	 * 注册接收购物车变化、退出、店铺切换广播事件
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.obtetor.shop.REQUEST_EXIT");
		myIntentFilter
				.addAction("com.obtetor.shop.SHOPPINGCART_CHANGE");
		myIntentFilter.addAction("com.obtetor.shop.STORE_CHANGE");

		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 取消接收地址切换、购物车变化、退出、店铺切换广播事件
	 */
	public void unRegisterBoradcastReceiver() {
		// Undoes both registrations made in onCreate.
		unregisterReceiver(mAddressBroadcastReceiver);
		unregisterReceiver(mBroadcastReceiver);

	}

	/**
	 * 注册接收地址和分店切换广播事件
	 */
	public void addressBoradcastReceiver() {

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("addess_change_toast");
		myIntentFilter.addAction("store_change_toast");
		// only the app's own broadcasts (signature permission) reach it
		registerReceiver(mAddressBroadcastReceiver, myIntentFilter,
				Manifest.permission.CHANGE_TOAST, null);
	}

	/* ============================一组控制方法============================= */

	public void exit() {
		// Shows an exit confirmation; confirming calls MExitUtil.exit.
		MExitUtil.showExitDialog(this, new MExitUtil.IOnExitListener() {
			@Override
			public void onExit() {
				MExitUtil.exit(MainActivity.this);
			}
		});
	}

	/* ============================一组life方法============================= */

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterBoradcastReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// From here on, onResume refetches the categories.
		fistInFlag = false;
	}

	/**
	 * activity返回码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results return early, so in that case super is not called either. Request code
		// 4369 closes the slide menu.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 4369:
			if (viewActionsContentView.isActionsShown()) {
				viewActionsContentView.showContent();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传用户访问记录
	 * 
	 * @param store_id
	 *            访问的店铺id
	 */
	private void httpRecordMsg(String store_id) {
		// Posts the visit for the given store id. A failure only logs, which leaves the flag set
		// for the next attempt.
		mHttpResponse.postData(ResultModel.class,
				CommonRequestParams.getRecordMsg(store_id),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						// 上传用户记录成功后，将标志user_record_msg改为false;
						MXPLOG.i("UserRecordMsg success");
						MDataAccess
								.saveValueByKey(
										"user_record_msg",
										false);
					}

					@Override
					public void onFail(ResultModel error) {
						// 无自定义处理
						MXPLOG.i(error.err_msg);
					}
				});
	}

	/**
	 * 获取个人信息
	 */
	private void httpGetPersonalInfor() {
		// The response model's data fills getPersonalInforModel, and the badges are updated from
		// it; a failure changes nothing.
		dataHttpResponse.postData(JsonGetPersonalInforModel.class,
				CommonRequestParams.getPersonalInfor(),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						JsonGetPersonalInforModel jsonGetPersonalInforModel = (JsonGetPersonalInforModel) obj;

						if (jsonGetPersonalInforModel != null) {
							getPersonalInforModel = jsonGetPersonalInforModel.data;
							changeList();
						}

					}

					@Override
					public void onFail(ResultModel error) {

					}
				});
	}

	/**
	 * 根据未读消息数和优惠券数改变侧滑菜单列表的提示
	 */
	private void changeList() {

		// Chooses the badge mode from the two counts. A sum of 0 gives mode 0 with the dot off,
		// and both counts above 0 give mode 3. Messages only give mode 1, e.g. messages 2 and
		// vouchers 0 give a product of 0 and take that branch. Vouchers only give mode 2.
		if (getPersonalInforModel != null) {
			if ((getPersonalInforModel.message_sys_count + getPersonalInforModel.voucher_count) == 0) {
				mTopView.seeRound(false);
				slideListView.setAdapter(new SlideFragmentAdapter(this,
						slideListValue, 0, 0));
			} else if (getPersonalInforModel.message_sys_count
					* getPersonalInforModel.voucher_count > 0) {
				mTopView.seeRound(true);
				slideListView.setAdapter(new SlideFragmentAdapter(this,
						slideListValue, 0, 3));
			} else if (getPersonalInforModel.message_sys_count > 0) {
				mTopView.seeRound(true);
				slideListView.setAdapter(new SlideFragmentAdapter(this,
						slideListValue, 0, 1));
			} else {

				mTopView.seeRound(true);
				slideListView.setAdapter(new SlideFragmentAdapter(this,
						slideListValue, 0, 2));

			}

		}
	}

}
