/*
 * Runs the shop's home screen: four fragment tabs in a FragmentTabHost under a top bar whose left
 * button shows the delivery address and opens an address popup. A point chosen in the popup (a
 * saved address, the map screen or the current location) is stored through LocationUtil and passed
 * to httpGetBusiness. A business found there leads to httpGetStoreInfor, which saves the default
 * store, clears the cart and broadcasts store and cart changes. The tab at mLinJiaPos shows either
 * a business or a no-business fragment, coordinated through mNoBusinessFragment, mIsNoDateToData
 * and the tab-change listener. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, reacts to location updates and cart-count changes.
 */
package com.obtetor.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.obtetor.common.api.API;
import com.obtetor.common.application.MGlobalApplication;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MExitUtil;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.address.AddressAddActivity;
import com.obtetor.shop.address.StoreMapActivity;
import com.obtetor.shop.address.model.AddressModel;
import com.obtetor.shop.address.model.JsonAddressListModel;
import com.obtetor.shop.address.util.AddressAPI;
import com.obtetor.shop.address.util.DBManager;
import com.obtetor.shop.address.util.MyAdapter;
import com.obtetor.shop.address.util.MyListItem;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundFragment;
import com.obtetor.shop.localService.LocalServiceFragment_;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.news.NewsFragment_;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.order.view.ScrollListview;
import com.obtetor.shop.personal.MineFragment;
import com.obtetor.shop.shoppingcart.ShoppingCartActivity;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.StoreDetailsActivity;
import com.obtetor.shop.store.StoreSearchActivity;
import com.obtetor.shop.store.model.BusinessModel;
import com.obtetor.shop.store.model.JsonBusinessModel;
import com.obtetor.shop.store.model.JsonStoreInfoModel;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.BusinessAPI;
import com.obtetor.shop.store.util.StoreAPI;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the popup's two location buttons, its two current-location rows
 * and its map button, all handled in onClick by view id.
 */
public class HomeTabActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Bound to R.id.realtabcontent in findView, filled with tabs in onCreate, and rebuilt in
	 * onResume when is_type_change is set.
	 */
	private FragmentTabHost mTabHost;

	/**
	 * Created when the business lookup fails with ERROR_NO_DATA and set back to null by
	 * changeTabData. While it is non-null, selecting the mLinJiaPos tab shows it again.
	 */
	private MainNoBusinessFragment mNoBusinessFragment;
	/**
	 * Built in findView. The tab listener, mainTopView and topVievLeft each reconfigure its title
	 * and buttons.
	 */
	private TopView mTopView;
	/**
	 * Both are reopened at the start of each initSpinner call and closed again before that call
	 * returns.
	 */
	private DBManager dbm;
	private SQLiteDatabase db;
	// 地址 pop
	private PopupWindow pw_address;
	/**
	 * The popup's content view. It is inflated on the first showWindow call and reused for each
	 * PopupWindow created after that.
	 */
	private View view;

	// ListView历史地址
	private ScrollListview lv_address_list;
	private LinearLayout ll_add_address, ll_location_current,
			ll_no_login_location_current;
	private RelativeLayout sl_login_address, rl_no_login_address;

	// 城市与地区
	private Spinner sp_city, sp_area;
	// 新增地址
	private static final int ADD_ADDRESS = 1;

	/**
	 * LOCATION_ADDRESS and NO_LOGIN_ADDRESS are request codes matched in onActivityResult, along
	 * with ADD_ADDRESS. MODIFY_ADDRESS is never a request code; it is sent as the "action" extra
	 * when a saved address lacks usable coordinates.
	 */
	private static final int LOCATION_ADDRESS = 6;
	private static final int MODIFY_ADDRESS = 16;
	private static final int NO_LOGIN_ADDRESS = 2;

	/**
	 * Opens StoreMapActivity through onClick, using the detail text and the selected city.
	 */
	private Button btn_no_login_map;

	/**
	 * Each edit is trimmed and saved through LocationUtil.saveAddress. Map and location results
	 * refill it with the post address.
	 */
	private EditText et_detail_location;
	private TextView tv_loacation_address;
	private Button btn_login_location, btn_shopping, btn_no_login_location;
	/**
	 * Used only for the address-list request; business and store lookups go through mHttpResponse,
	 * so each request can be configured on its own.
	 */
	private HttpResponse httpResponse;
	/**
	 * is_location is set by the current-location rows; while it is set, the receiver closes the
	 * popup instead of reopening it. is_goto_add is true only around the dismiss in the
	 * add-address click, so the dismiss listener skips its toast. is_type_change makes the next
	 * onResume rebuild the tabs.
	 */
	private boolean is_location = false, is_goto_add = false,
			is_type_change = false;
	/**
	 * Replaced by each address-list response and emptied by the top bar's left click. Item clicks
	 * index it by position, so it must be the same list the popup's adapter was built from.
	 */
	private ArrayList<AddressModel> mAddressList = new ArrayList<AddressModel>();
	MainAddressAdapter groupAdapter, mAdapter;

	private Bundle mBundle;
	private HttpResponse mHttpResponse;
	/**
	 * Set by an ADD_ADDRESS result and cleared by the next successful address-list response, which
	 * then reports the new address through backWithData.
	 */
	private boolean mIsAdd = false;
	/**
	 * mSelectedId keeps the default address id. city and district hold the names last chosen in
	 * the two spinners; city is passed to the map screen.
	 */
	private String mSelectedId, city = null, district = null;
	private BadgeView badgeView;
	/**
	 * True when businesses were found but the business fragment could not be shown yet. The tab
	 * listener swaps it in the next time the mLinJiaPos tab is selected.
	 */
	private boolean mIsNoDateToData = false;

	/**
	 * Switching tabs here fires the tab-change listener, which resets the top bar for the new
	 * index.
	 */
	public void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	/**
	 * Tab i uses mFragments[i], mTabDrawables[i] and mTabTitles[i], and the loops are bounded by
	 * mFragments.length, so all three arrays must keep the same length and order.
	 */
	private Class<?> mFragments[] = { NewsFragment_.class,
			LocalServiceFragment_.class, AroundFragment.class,
			MineFragment.class };

	private int mTabDrawables[] = { R.drawable.selector_tab_news_item,
			R.drawable.selector_tab_service_item,
			R.drawable.selector_tab_around_item,
			R.drawable.selector_tab_mine_item };

	private int mTabTitles[] = { R.string.tab_new, R.string.tab_service,
			R.string.tab_near, R.string.tab_my };
	/**
	 * Index of the tab whose content switches between business and no-business fragments. Several
	 * handlers also treat mLinJiaPos + 1 as an address-aware tab.
	 */
	private int mLinJiaPos = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_tab_activity);
		UmengUpdateAgent.update(this);
		// Push is initialised with the application context, not the activity.
		PushManager.getInstance().initialize(this.getApplicationContext());
		findView();
		// Paired with unRegisterBoradcastReceiver in onDestroy.
		registerBoradcastReceiver();
		API.sendChangeAddress(this);
		mHttpResponse = new HttpResponse(this);
		httpResponse = new HttpResponse(this);
		// For example, i = 2 adds the tab tagged "2" holding AroundFragment with extra "key" =
		// "Simple2". onResume repeats this loop when it rebuilds the tabs.
		for (int i = 0; i < mFragments.length; i++) {
			Bundle b = new Bundle();
			b.putString("key", "Simple" + i);
			mTabHost.addTab(
					mTabHost.newTabSpec(String.valueOf(i)).setIndicator(
							getView(i)), mFragments[i], b);
		}
		// The switch is on the tab index rather than the tag, and only case 2 touches the tab
		// content.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				switch (mTabHost.getCurrentTab()) {
				case 0:
					mTopView.setTitle(R.string.tab_new);
					mTopView.setBackButtonEnabled(false);
					mTopView.setRightButtonEnabled(false);
					break;
				case 1:
					mTopView.setTitle(R.string.tab_service);
					mTopView.setBackButtonEnabled(false);
					mTopView.setRightButtonEnabled(false);
					break;
				case 2:
					// Keeps the keyboard hidden and lets the window resize while this tab is
					// shown.
					getWindow().setSoftInputMode(
							android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
									| android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					mTopView.setTitle("");
					mainTopView();
					GJCLOG.v("tab 0 hometab lat:" + LocationUtil.getPostLat());
					// Re-selecting the tab makes the tab host show its own registered fragment
					// again, so the replacement content is reapplied here. Pending business data
					// wins over an existing no-business fragment.
					if (mIsNoDateToData) {
						changeTabData(getSupportFragmentManager()
								.beginTransaction());
						mIsNoDateToData = false;
					} else {
						if (mNoBusinessFragment != null) {
							changeTabNoData(getSupportFragmentManager()
									.beginTransaction());
						}
					}
					break;
				case 3:
					getWindow().setSoftInputMode(
							android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
									| android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					mTopView.setRightButtonEnabled(false);
					mTopView.setBackButtonEnabled(false);
					mTopView.setTitle("我的");
					break;
				case 4:
					mTopView.setTitle(R.string.tab_my);
					mTopView.setBackButtonEnabled(false);
					mTopView.setRightButtonEnabled(false);
					break;
				case 5:
					mTopView.setTitle(R.string.tab_my);
					mTopView.setBackButtonEnabled(false);
					mTopView.setRightButtonEnabled(false);
					break;
				}
			}
		});
		// mainTopView enables the address and search buttons, so the next two lines turn them off
		// again for tab 0.
		mTabHost.setCurrentTab(0);
		mainTopView();
		mTopView.setBackButtonEnabled(false);
		mTopView.setRightButtonEnabled(false);
		// changeShopCardState reads StoreAPI.getStore() directly, so it only runs once a store has
		// been saved.
		if (StoreAPI.getStore() != null) {
			changeShopCardState();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			Bundle mBundle = intent.getExtras();
			if (mBundle != null) {
				// Bundle.getInt returns 0 for a missing "tab_num", so such an intent switches to
				// the first tab.
				setCurrentTab(mBundle.getInt("tab_num"));
			}
		}

	}

	/**
	 * find view
	 */
	private void findView() {
		mTopView = new TopView(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call in onCreate or onResume.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		// The badge sits on the cart view; changeShoppingNum sets its text and shows or hides it.
		badgeView = new BadgeView(this, findViewById(R.id.rl_shoppingcard_view));
		badgeView.setTextSize(10);
		badgeView.setTextColor(MResUtil.getColor(R.color.white));
		badgeView.setBadgeBackgroundColor(MResUtil.getColor(R.color.shoppingcart_num));
		btn_shopping = (Button) findViewById(R.id.btn_home_shoppingcard);
		btn_shopping.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: template store, then goods in the cart, then working hours.
				// Outside working hours, confirming the dialog still opens the cart.
				if (StoreAPI.getStoreType() == 1) {
					MDialogUtil.showDialog(HomeTabActivity.this,
							getString(R.string.main_template_store), false);
					MXPLOG.i("当前为模板店，无法下单");
					MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MDialogUtil.dialog.dismiss();
						}
					});
				} else if (ShoppingCartAPI.isHasGoods()) {
					if (StoreAPI.isInWorking()) {
						Bundle nBundle = new Bundle();
						nBundle.putBoolean("isLinJia", true);
						MActivityUtil.startActivity(HomeTabActivity.this,
								ShoppingCartActivity.class, nBundle);
					} else {
						MDialogUtil
								.showDialog(
										HomeTabActivity.this,
										getResources().getString(
												R.string.dialog_title),
										getResources()
												.getString(
														R.string.dialog_store_not_running_time),
										getResources().getString(
												R.string.sure),
										getResources().getString(
												R.string.cancel), true);

						MDialogUtil.btn_ok
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Bundle nBundle = new Bundle();
										nBundle.putBoolean("isLinJia", true);
										MActivityUtil.startActivity(
												HomeTabActivity.this,
												ShoppingCartActivity.class,
												nBundle);
										MDialogUtil.dialog.dismiss();
									}
								});
					}
				} else {
					MToastUtil.show(getResources().getString(
							R.string.main_add_goods));
				}
			}
		});
	}

	/**
	 * tab item
	 */
	private View getView(int index) {
		// The index must be a valid tab index (0 to 3), because it reads both the icon array and
		// the title array.
		View view = LayoutInflater.from(this).inflate(R.layout.main_tab_item,
				null);
		ImageView iv_icon = (ImageView) view
				.findViewById(R.id.iv_main_tab_item_icon);
		TextView tv_name = (TextView) view
				.findViewById(R.id.tv_main_tab_item_name);
		iv_icon.setImageResource(mTabDrawables[index]);
		tv_name.setText(mTabTitles[index]);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
			// Back is consumed: it shows the exit dialog, so the default back handling never
			// runs from here. Other keys (volume and the like) keep their default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exit() {
		MExitUtil.showExitDialog(this, new MExitUtil.IOnExitListener() {
			@Override
			public void onExit() {
				MExitUtil.exit(HomeTabActivity.this);
			}
		});
	}

	/**
	 * Returns the model as a serializable "model" extra with RESULT_OK. It does not finish the
	 * activity.
	 */
	private void backWithData(AddressModel model) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	/**
	 * On success the response replaces mAddressList. If there is no default address, the saved
	 * address is cleared. A fresh add is reported: with a default address only when the list has
	 * exactly one entry, which returns early without opening the popup; with no default, it
	 * reports the last list entry (the third of three, for example). Otherwise the popup opens and
	 * "addressChange" is reset so later fetches stop forcing a refresh. A failed request still
	 * opens the popup with the current list.
	 */
	private void httpAddressList() {
		httpResponse.postData(JsonAddressListModel.class,
				CommonRequestParams.getAddressList(),
				new RequestDataHandler() {
					public void onSuccess(Object obj) {
						JsonAddressListModel jsonModel = (JsonAddressListModel) obj;
						mAddressList = jsonModel.data;
						AddressModel defaultAddress = AddressAPI.getAddress();
						CXLOG.d("OrderSubmitActivity is have default address ?  "
								+ AddressAPI.isHasAddressDefault());
						CXLOG.d("is have default address ?  "
								+ AddressAPI.isHasAddressDefault());
						if (defaultAddress != null) {
							mSelectedId = defaultAddress.address_id;
							if (mAddressList.size() == 1 && mIsAdd) {
								backWithData(defaultAddress);
								mIsAdd = false;
								return;
							}
						} else {
							if (mIsAdd) {
								backWithData(mAddressList.get(mAddressList
										.size() - 1));
								mIsAdd = false;
							}
							AddressAPI.clearAddress();
						}
						showWindow(mTopView.btn_right);
						tv_loacation_address.setText(LocationUtil.getAddress());
						MDataAccess.saveValueByKey("addressChange", false);
					}

					public void onFail(ResultModel error) {
						showWindow(mTopView.btn_right);
					}
				});
	}

	/**
	 * 下拉框
	 */
	private void showWindow(View parent) {
		// The content view is inflated and wired once, but a new PopupWindow is built on every
		// call.
		if (pw_address == null) {
			// 生成XML
			view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.poper_address_list, null);
			lv_address_list = (ScrollListview) view
					.findViewById(R.id.sl_address_list);
			ll_add_address = (LinearLayout) view
					.findViewById(R.id.ll_order_submit_activity_add_address);
			ll_location_current = (LinearLayout) view
					.findViewById(R.id.ll_location_current);
			ll_no_login_location_current = (LinearLayout) view
					.findViewById(R.id.ll_no_login_location_current);
			sl_login_address = (RelativeLayout) view
					.findViewById(R.id.fl_login_address);
			rl_no_login_address = (RelativeLayout) view
					.findViewById(R.id.rl_no_login_address);
			btn_no_login_map = (Button) view.findViewById(R.id.btn_no_login_map);
			et_detail_location = (EditText) view
					.findViewById(R.id.et_particular_address);
			tv_loacation_address = (TextView) view
					.findViewById(R.id.tv_loacation_address);
			btn_no_login_location = (Button) view
					.findViewById(R.id.btn_address_no_login_location);
			btn_login_location = (Button) view
					.findViewById(R.id.btn_address_login_location);

			// 监听
			btn_no_login_location.setOnClickListener(this);
			btn_login_location.setOnClickListener(this);
			ll_location_current.setOnClickListener(this);
			ll_no_login_location_current.setOnClickListener(this);

			sp_city = (Spinner) view.findViewById(R.id.tv_address_city);
			sp_area = (Spinner) view.findViewById(R.id.tv_address_area);
			sp_city.setPrompt(getApplicationContext().getResources().getString(
					R.string.city));
			sp_area.setPrompt(getApplicationContext().getResources().getString(
					R.string.area));
			sp_area.setVisibility(View.GONE);
			btn_no_login_map.setOnClickListener(this);
			et_detail_location.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					LocationUtil.saveAddress(s.toString().trim());
				}
			});
			// The city spinner is filled only on the first inflate; later calls keep the earlier
			// selection.
			initSpinner2();
		}

		// 创建一个PopuWidow对象
		if (UserAPI.isLogin()) {
			// Logged-in users get a fixed 300dp height for the address list; otherwise the window
			// wraps its content.
			pw_address = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
					MGlobalApplication.dip2px(300));
		} else {
			pw_address = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Restores the window alpha that is dimmed to 0.7 below. Unless the add-address path is
		// running, it toasts the current post address.
		pw_address.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				if (is_goto_add == false) {
					MToastUtil
							.show(getApplicationContext().getResources()
									.getString(R.string.send_to)
									+ "："
									+ LocationUtil.getPostAddress());
				}
			}
		});
		// Clears leftover detail text each time the popup opens, when MStringUtil.isOK accepts
		// that text.
		if (MStringUtil.isOK(et_detail_location.getText().toString())) {
			et_detail_location.setText("");
		}
		// The adapter is rebuilt from the current mAddressList so list positions match the
		// item-click handler.
		groupAdapter = new MainAddressAdapter(this, mAddressList);

		lv_address_list.setAdapter(groupAdapter);
		if (UserAPI.isLogin()) {
			// 选择
			MXPLOG.i(LocationUtil.getAddress());
			sl_login_address.setVisibility(View.VISIBLE);
			rl_no_login_address.setVisibility(View.GONE);
			tv_loacation_address.setText(LocationUtil.getAddress());

		} else {
			// 地图拖动
			sl_login_address.setVisibility(View.GONE);
			rl_no_login_address.setVisibility(View.VISIBLE);
		}
		// 设置pw_address此PopupWindow中可焦点的。
		pw_address.setFocusable(true);
		pw_address.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		// 点击区域外部隐藏pw_address窗口
		pw_address.setOutsideTouchable(true);
		pw_address.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- pw_address.getWidth() / 2;
		// 设置pw_address显示的位置
		try {
			// If showing throws, the reference is dropped so later null checks treat the popup as
			// absent.
			pw_address.showAsDropDown(parent, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			pw_address = null;
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);

		// Coordinates are usable only when both are non-empty and neither starts with "0". For
		// example, "31.3" and "120.6" pass, while "0.0" or "" sends the address to
		// AddressAddActivity with MODIFY_ADDRESS for editing.
		lv_address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				AddressModel addressModel = mAddressList.get(position);

				if (addressModel.point_lat != null
						&& addressModel.point_lng != null
						&& !addressModel.point_lat.equals("")
						&& !addressModel.point_lng.equals("")
						&& !addressModel.point_lat.startsWith("0")
						&& !addressModel.point_lng.startsWith("0")) {
					// A usable address becomes the post address and the saved address, then
					// businesses are fetched for its coordinates.
					LocationUtil.savePostAddress(addressModel.address);
					LocationUtil.savePostLat(addressModel.point_lat);
					LocationUtil.savePostLon(addressModel.point_lng);
					AddressAPI.saveAddress(addressModel);
					topVievLeft();
					if (mTabHost.getCurrentTab() != mLinJiaPos + 1) {
						httpGetBusiness(addressModel.point_lat,
								addressModel.point_lng);
					} else {
						httpGetBusiness(addressModel.point_lat,
								addressModel.point_lng);
					}
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("model", addressModel);
					bundle.putInt("action", MODIFY_ADDRESS);
					MActivityUtil.startActivity(HomeTabActivity.this,
							AddressAddActivity.class, bundle);
				}

				if (pw_address != null) {
					pw_address.dismiss();
				}
			}

		});
		// 监听
		ll_add_address.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				is_goto_add = true;
				if (pw_address != null) {
					pw_address.dismiss();
				}
				Bundle bundle = new Bundle();
				bundle.putInt("action", ADD_ADDRESS);
				// 打开新增地址的Activity
				MActivityUtil.startActivityForResult(HomeTabActivity.this,
						AddressAddActivity.class, bundle, ADD_ADDRESS);
				is_goto_add = false;
			}
		});
	}

	/**
	 * 本地获取数据（arraylist放数据）
	 */
	public void initSpinner2() {
		// 初始化DBManager
		dbm = new DBManager(this);
		// Opens the database through DBManager on every call; it is closed again after the query.
		dbm.openDatabase();
		db = dbm.getDatabase();

		List<MyListItem> list = new ArrayList<MyListItem>();

		try {
			// Reads the "code" column by name and the name from column 2 as GB2312 bytes. The loop
			// stops on the last row without reading it, so that row is read after the loop. Only
			// names starting with 苏州, 北京 or 黄山 are kept. Any exception just prints, and the list
			// keeps the rows collected so far.
			String sql = "select * from city ";
			Cursor cur = db.rawQuery(sql, null);
			cur.moveToFirst();
			while (cur.isLast() == false) {
				String code = cur.getString(cur.getColumnIndex("code"));
				byte[] buf = cur.getBlob(2);
				String name = new String(buf, "GB2312");
				MyListItem it = new MyListItem();
				it.setName(name);
				// The item's pcode is set to the row's own code, which is the value initSpinner3
				// matches against the district table's pcode.
				it.setPcode(code);
				if (name.startsWith("苏州") || name.startsWith("北京")
						|| name.startsWith("黄山")) {
					list.add(it);
				}
				cur.moveToNext();
			}
			String code = cur.getString(cur.getColumnIndex("code"));
			byte[] buf = cur.getBlob(2);
			String name = new String(buf, "GB2312");
			MyListItem it = new MyListItem();
			it.setName(name);
			it.setPcode(code);
			if (name.startsWith("苏州") || name.startsWith("北京")
					|| name.startsWith("黄山")) {
				list.add(it);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		dbm.closeDatabase();
		db.close();
		MyAdapter myadapter = new MyAdapter(this, list);
		sp_city.setAdapter(myadapter);
		// 添加监听
		sp_city.setOnItemSelectedListener(new SpinnerOnSelectedListener2());

		// Selects the first entry whose name contains LocationUtil.getCity(), so a city of "苏州"
		// matches "苏州市". With no city, or no match, the first entry stays selected.
		int chooseNum = 0;
		if (MStringUtil.isOK(LocationUtil.getCity())) {

			for (int i = 0; i < list.size(); i++) {
				GJCLOG.v("location vs:" + LocationUtil.getCity() + " vs "
						+ list.get(i).getName());
				if (list.get(i).getName().contains(LocationUtil.getCity())) {
					chooseNum = i;
					break;
				}
			}
		}
		sp_city.setSelection(chooseNum);
	}

	/**
	 * Keeps the chosen city name in city, which onClick passes to the map screen.
	 */
	class SpinnerOnSelectedListener2 implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// 获得选中项
			MyListItem item = (MyListItem) adapterView.getItemAtPosition(position);
			city = item.getName();
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	/**
	 * Fills the area spinner with every district whose pcode equals the argument. It reads rows in
	 * the same way as initSpinner2, including the last row after the loop, but applies no name
	 * filter and always selects the first entry.
	 */
	public void initSpinner3(String pcode) {
		// 初始化DBManager
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();

		List<MyListItem> list = new ArrayList<MyListItem>();

		try {
			String sql = "select * from district where pcode=?";
			Cursor cur = db.rawQuery(sql, new String[] { pcode });
			cur.moveToFirst();
			while (cur.isLast() == false) {
				String code = cur.getString(cur.getColumnIndex("code"));
				byte[] buf = cur.getBlob(2);
				String name = new String(buf, "GB2312");
				MyListItem it = new MyListItem();
				it.setName(name);
				it.setPcode(code);
				list.add(it);
				cur.moveToNext();
			}
			String code = cur.getString(cur.getColumnIndex("code"));
			byte[] buf = cur.getBlob(2);
			String name = new String(buf, "GB2312");
			MyListItem it = new MyListItem();
			it.setName(name);
			it.setPcode(code);
			list.add(it);
		} catch (Exception e) {
			e.printStackTrace();
		}

		dbm.closeDatabase();
		db.close();
		MyAdapter myadapter = new MyAdapter(this, list);
		sp_area.setAdapter(myadapter);
		// 添加监听
		sp_area.setOnItemSelectedListener(new SpinnerOnSelectedListener3());
		int chooseNum = 0;
		sp_area.setSelection(chooseNum);
	}

	/**
	 * Keeps the chosen district name in district.
	 */
	class SpinnerOnSelectedListener3 implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// 获得选中项
			MyListItem item = (MyListItem) adapterView.getItemAtPosition(position);
			district = item.getName();
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	/**
	 * onReusm
	 */
	@Override
	protected void onResume() {
		// Rebuilds all tabs before super.onResume when a tab-change result was received, then
		// clears the flag.
		if (is_type_change) {
			mTabHost.clearAllTabs();
			for (int i = 0; i < mFragments.length; i++) {
				Bundle b = new Bundle();
				b.putString("key", "Simple" + i);
				mTabHost.addTab(
						mTabHost.newTabSpec(String.valueOf(i)).setIndicator(
								getView(i)), mFragments[i], b);
			}
			is_type_change = false;
		}
		super.onResume();
		// Analytics resume here is paired with the pause in onPause.
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * startActivityForResult 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. LOCATION_ADDRESS and ADD_ADDRESS read extras from data.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Saves the returned lon, lat and address as the post location, then fills the detail
			// field with the part after the city when the address contains the city. The
			// store-change broadcast is skipped on the mLinJiaPos + 1 tab, but businesses are
			// fetched either way.
			case LOCATION_ADDRESS:
				mBundle = data.getExtras();
				String mlon = mBundle.getString("lon");
				String mlat = mBundle.getString("lat");
				String maddress = mBundle.getString("address");
				LocationUtil.savePostAddress(maddress);
				LocationUtil.savePostLat(mlat);
				LocationUtil.savePostLon(mlon);
				topVievLeft();
				if (LocationUtil.getPostAddress().contains(
						LocationUtil.getCity())) {
					et_detail_location.setText(postAddressAfterCity());
				} else {
					et_detail_location.setText(LocationUtil.getPostAddress());
				}
				if (mTabHost.getCurrentTab() != mLinJiaPos + 1) {
					API.sendStoreChange(this);
				}
				httpGetBusiness(mlat, mlon);

				MXPLOG.i("LOCATION_ADDRESS success");
				break;
			// Reads the post location from LocationUtil, not from result extras. Both branches
			// fetch businesses; they differ only in the store-change broadcast.
			case NO_LOGIN_ADDRESS:
				topVievLeft();
				if (LocationUtil.getPostAddress().contains(
						LocationUtil.getCity())) {
					et_detail_location.setText(postAddressAfterCity());
				} else {
					et_detail_location.setText(LocationUtil.getPostAddress());
				}
				if (mTabHost.getCurrentTab() != mLinJiaPos + 1) {
					MXPLOG.i("LocationUtil lat:" + LocationUtil.getLat());
					API.sendStoreChange(this);
					httpGetBusiness(LocationUtil.getPostLat(),
							LocationUtil.getPostLon());
				} else {
					httpGetBusiness(LocationUtil.getPostLat(),
							LocationUtil.getPostLon());
				}
				MXPLOG.i("NO_LOGIN_ADDRESS success");
				break;
			// mIsAdd lets the next address-list response report this address. mHttpResponse is set
			// to skip the sdcard cache, force a refresh and show progress before the lookup.
			case ADD_ADDRESS:
				mIsAdd = true;
				mBundle = data.getExtras();
				AddressModel addressModel = (AddressModel) mBundle
						.getSerializable("model");
				LocationUtil.savePostAddress(addressModel.address);
				LocationUtil.savePostLat(addressModel.point_lat);
				LocationUtil.savePostLon(addressModel.point_lng);
				mHttpResponse.setSaveSdcardEnable(false);
				mHttpResponse.setRefreshEnable(true);
				mHttpResponse.setProgressBarEnable(true);
				topVievLeft();
				if (mTabHost.getCurrentTab() != mLinJiaPos + 1) {
					API.sendStoreChange(this);
				}
				httpGetBusiness(addressModel.point_lat, addressModel.point_lng);
				MXPLOG.i("ADD_ADDRESS success");
				break;

			case 65541:// tab item change
				// Marks the tabs for a rebuild on the next onResume, then falls through to
				// default.
				is_type_change = true;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a blocking progress dialog, then posts the coordinates. The transaction field is
	 * created once with the handler object, before any response, and only one callback commits it.
	 */
	private void httpGetBusiness(String lat, String lon) {
		CXLOG.v("LocationActivity httpGetStore");
		MProgressDialogUtil.show(this,
				MResUtil.getString(R.string.dialog_title),
				getString(R.string.dialog_get_around_store), false);
		mHttpResponse.postData(JsonBusinessModel.class,
				CommonRequestParams.getNearBusinessList(lat, lon),
				new RequestDataHandler() {
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();

					public void onSuccess(Object obj) {
						// Swaps in the business fragment at once only when the no-business
						// fragment is displayed on the mLinJiaPos tab. Otherwise it sets
						// mIsNoDateToData so the tab listener does the swap later.
						if (mNoBusinessFragment != null) {
							if (mTabHost.getCurrentTab() == mLinJiaPos) {
								changeTabData(ft);
							} else {
								mIsNoDateToData = true;
							}
						} else {
							mIsNoDateToData = true;
						}

						JsonBusinessModel jsonModel = (JsonBusinessModel) obj;
						MProgressDialogUtil.cancel();
						ArrayList<BusinessModel> businessList = jsonModel.data;
						MXPLOG.i("" + businessList);
						// Only the first business is saved, and the store lookup reuses the same
						// coordinates. An empty or null list ends here with just the dialog
						// cancelled.
						if (businessList != null && businessList.size() != 0) {
							BusinessModel businessModel = businessList.get(0);
							if (businessModel != null) {
								MXPLOG.i("" + businessModel);
								BusinessAPI.saveBusiness(businessModel);
								httpGetStoreInfor(lat, lon);
							} else {
								MToastUtil.show(getString(R.string.location_get_fial));
							}
						}
					}

					public void onFail(ResultModel error) {
						MProgressDialogUtil.cancel();
						// Only ERROR_NO_DATA changes state: a fresh no-business fragment, which is
						// shown now if its tab is current, an emptied cart and store and cart
						// broadcasts. Other errors only cancel the dialog.
						if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
							mIsNoDateToData = false;
							mNoBusinessFragment = new MainNoBusinessFragment();
							if (mTabHost.getCurrentTab() == mLinJiaPos) {
								changeTabNoData(ft);
							}
							ShoppingCartAPI.clearGoods();
							API.sendStoreChange(HomeTabActivity.this);
							API.sendShoppingCartChange(HomeTabActivity.this);
						}
					}
				});
	}

	/**
	 * mNoBusinessFragment must be non-null. Each transaction can be committed once, so callers
	 * pass a fresh one.
	 */
	private void changeTabNoData(FragmentTransaction ft) {
		ft.replace(R.id.realtabcontent, mNoBusinessFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Clearing mNoBusinessFragment stops the tab listener from reapplying the no-business content.
	 */
	private void changeTabData(FragmentTransaction ft) {
		MainBusinessFragment mainFragment = new MainBusinessFragment();
		ft.replace(R.id.realtabcontent, mainFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
		mNoBusinessFragment = null;
	}

	/**
	 * When the response holds a store, it saves the store and its store_type, empties the cart and
	 * broadcasts both changes. It then saves the store coordinates as strings, sets "fresh" and
	 * updates the cart button. A null store or a failure changes nothing.
	 */
	public void httpGetStoreInfor(String lat, String lon) {
		mHttpResponse.postData(JsonStoreInfoModel.class,
				CommonRequestParams.getStoreDefault(lat, lon),
				new RequestDataHandler() {
					public void onSuccess(Object obj) {
						JsonStoreInfoModel jsonModel = (JsonStoreInfoModel) obj;
						StoreModel storeModel = jsonModel.data;
						if (storeModel != null) {
							StoreAPI.saveStore(storeModel);
							MDataAccess.saveValueByKey("store_type",
									storeModel.store_type);
							MXPLOG.i("" + storeModel);
							MXPLOG.i("" + storeModel.store_type);
							ShoppingCartAPI.clearGoods();
							API.sendStoreChange(HomeTabActivity.this);
							API.sendShoppingCartChange(HomeTabActivity.this);
							LocationUtil.saveStoreLat(String
									.valueOf(storeModel.point_lat));
							LocationUtil.saveStoreLon(String
									.valueOf(storeModel.point_lng));
							MDataAccess.saveValueByKey("fresh", true);
							changeShopCardState();
						}
					}

					public void onFail(ResultModel error) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The current-location rows also set is_location so the receiver closes the popup. The
		// no-login location button shows a progress dialog and closes the popup itself.
		switch (v.getId()) {
		case R.id.btn_address_login_location:
			API.sendChangeAddress(this);
			break;
		case R.id.ll_location_current:
			API.sendChangeAddress(this);
			is_location = true;
			GJCLOG.v("press location:" + is_location);
			break;
		case R.id.btn_address_no_login_location:
			API.sendChangeAddress(this);
			MProgressDialogUtil.show(this, "2131165763", "", true);
			if (pw_address != null) {
				if (pw_address.isShowing()) {
					pw_address.dismiss();
				}
			}
			break;
		case R.id.ll_no_login_location_current:
			API.sendChangeAddress(this);
			is_location = true;
			break;
		case R.id.btn_no_login_map:
			topVievLeft();
			if (pw_address != null) {
				pw_address.dismiss();
			}
			String location_address;
			// Falls back to the saved post address when the field is empty.
			if (et_detail_location.getText().toString() != null
					& !et_detail_location.getText().toString().equals("")) {
				location_address = et_detail_location.getText().toString();
			} else {
				location_address = LocationUtil.getPostAddress();
			}
			Bundle mBundle = new Bundle();
			mBundle.putString("city", city);
			mBundle.putString("address", location_address);
			MActivityUtil.startActivityForResult(this, StoreMapActivity.class,
					mBundle, NO_LOGIN_ADDRESS);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate.
		super.onDestroy();
		unRegisterBoradcastReceiver();
	}

	/**
	 * Listens for location arrival and cart-count changes; both are handled in mBroadcastReceiver.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.obtetor.shop.HAS_LOCATION");
		myIntentFilter.addAction("com.obtetor.shop.SHOPPINGCART_CHANGE");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		MXPLOG.i("registerBoradcastReceiver sueccess");
	}

	public void unRegisterBoradcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * StoreAPI.getStore() must be non-null. For example, unit "¥" and start price 20 give "¥20"
	 * followed by the suffix string.
	 */
	public void changeShopCardState() {
		btn_shopping.setText(MGlobalApplication.getInstance().getString(
				R.string.money_unit)
				+ StoreAPI.getStore().store_start_price
				+ MGlobalApplication.getInstance().getString(
						R.string.shopping_cart_post_price));
	}

	/**
	 * topVievLeft runs first so the address label reflects any new post location; it changes
	 * nothing on other tabs.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			CXLOG.i("LocationActivity onReceive " + action);
			topVievLeft();
			// On the mLinJiaPos tab, a set "person_activity_location" flag is consumed once and
			// skips the fetch. Otherwise a logged-in user not using current location gets the
			// address list, which opens the popup, and everyone else gets a business lookup. After
			// that, is_location closes an open popup and refills the detail field; without it the
			// popup reopens.
			if (action.equals("com.obtetor.shop.HAS_LOCATION")) {
				if (mTabHost.getCurrentTab() == mLinJiaPos) {
					MXPLOG.i("get oularservice broadcaseReceiver success"
							+ mTabHost.getCurrentTab());
					if (!MDataAccess.getBooleanValueByKey(
							"person_activity_location", false)) {
						MProgressDialogUtil.cancel();
						if (UserAPI.isLogin() && !is_location) {
							httpResponse.setSaveSdcardEnable(false);
							httpResponse.setRefreshEnable(MDataAccess
									.getBooleanValueByKey("addressChange",
											false));
							httpResponse.setProgressBarEnable(true);
							httpAddressList();
						} else {
							httpGetBusiness(LocationUtil.getPostLat(),
									LocationUtil.getPostLon());
						}
					} else {
						MDataAccess.saveValueByKey(
								"person_activity_location", false);
					}

					if (is_location) {
						if (pw_address != null) {
							if (pw_address.isShowing()) {
								pw_address.dismiss();
								GJCLOG.v("press location:" + is_location + ";"
										+ pw_address.isShowing());
								// is_location is reset only here, so it stays set if the popup was
								// not showing.
								is_location = false;
								GJCLOG.v("press location:" + is_location);
								if (LocationUtil.getPostAddress().contains(
										LocationUtil.getCity())) {
									et_detail_location.setText(postAddressAfterCity());
								} else {
									et_detail_location.setText(LocationUtil
											.getPostAddress());
								}
							}
						}
					} else {
						showWindow(mTopView.btn_right);
					}
				} else if (mTabHost.getCurrentTab() == mLinJiaPos + 1) {
					if (!is_location) {
						if (UserAPI.isLogin()) {
							httpResponse.setSaveSdcardEnable(false);
							httpResponse.setRefreshEnable(MDataAccess
									.getBooleanValueByKey("addressChange",
											false));
							httpResponse.setProgressBarEnable(true);
							httpAddressList();
						} else {
							showWindow(mTopView.btn_right);
						}
						httpGetBusiness(LocationUtil.getPostLat(),
								LocationUtil.getPostLon());
					} else {
						httpGetBusiness(LocationUtil.getPostLat(),
								LocationUtil.getPostLon());
						if (pw_address != null) {
							if (pw_address.isShowing()) {
								pw_address.dismiss();
							}
						}
					}
				}

			} else if ("com.obtetor.shop.SHOPPINGCART_CHANGE".equals(action)) {
				// Exceptions from the badge update are printed, not thrown.
				try {
					changeShoppingNum();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * The count is compared as a string: "3" shows a badge reading 3, while "0" hides it.
	 */
	private void changeShoppingNum() {

		if (!"0".equals(ShoppingCartAPI.getNum())) {
			badgeView.setText(ShoppingCartAPI.getNum());
			GJCLOG.v("badgeView num:"+ShoppingCartAPI.getNum());
			badgeView.show();
		} else {
			badgeView.hide();
		}
	}

	/**
	 * Turns the back button into the address button and the right button into search, and replaces
	 * the top bar listener on each call.
	 */
	public void mainTopView() {
		topVievLeft();
		mTopView.setBackButtonEnabled(true);
		mTopView.setRightButtonEnabled(true);
		mTopView.setRightButtonRes(R.drawable.selector_goods_search);
		mTopView.setRightButtomText("搜索");
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
			@Override
			public void onRightClicked() {
				MActivityUtil.startActivity(HomeTabActivity.this,
						StoreSearchActivity.class);
			}

			@Override
			public void onMiddleClicked() {
				super.onMiddleClicked();
				MActivityUtil.startActivity(HomeTabActivity.this,
						StoreDetailsActivity.class);
			}

			// The left button closes any open popup and empties mAddressList, then refetches
			// addresses for logged-in users or shows the popup directly.
			@Override
			public void onLeftClicked() {
				super.onLeftClicked();
				if (pw_address != null) {
					pw_address.dismiss();
				}
				mAddressList = new ArrayList<AddressModel>();
				if (UserAPI.isLogin()) {
					MXPLOG.i("HomeTabActivity login");
					httpResponse.setSaveSdcardEnable(false);
					httpResponse.setRefreshEnable(MDataAccess
							.getBooleanValueByKey("addressChange", false));
					httpResponse.setProgressBarEnable(true);
					httpAddressList();
				} else {
					MXPLOG.i("HomeTabActivity no login");
					showWindow(mTopView.btn_right);
				}

			}
		});
	}

	/**
	 * The post address after the first occurrence of the city name, e.g. city "苏州市" and
	 * address "苏州市工业园区" give "工业园区". The address must contain the city.
	 */
	private static String postAddressAfterCity() {
		String address = LocationUtil.getPostAddress();
		String city = LocationUtil.getCity();
		return address.substring(address.indexOf(city) + city.length());
	}

	/**
	 * Acts only on the mLinJiaPos and mLinJiaPos + 1 tabs. With post address "苏州市工业园区" and city
	 * "苏州市", the label reads the send-to text, "：" and "工业园区". It also adds a down-arrow drawable,
	 * white text and a fully transparent background.
	 */
	public void topVievLeft() {
		if (mTabHost.getCurrentTab() == mLinJiaPos + 1
				|| mTabHost.getCurrentTab() == mLinJiaPos) {
			mTopView.setBackButtonEnabled(true);
			MXPLOG.i("getPostAddress:" + LocationUtil.getPostAddress());
			MXPLOG.i("LocationUtil.getCity:" + LocationUtil.getCity());
			MXPLOG.i("LocationUtil.getPostAddress:"
					+ LocationUtil.getPostAddress());
			if (MStringUtil.isOK(LocationUtil.getPostAddress())
					&& MStringUtil.isOK(LocationUtil.getCity())
					&& LocationUtil.getPostAddress().contains(
							LocationUtil.getCity())) {
				mTopView.setBackButtonText("  "
						+ getApplicationContext().getResources().getString(
								R.string.send_to)
						+ "："
						+ postAddressAfterCity() + " ");
			} else {
				mTopView.setBackButtonText("  "
						+ getApplicationContext().getResources().getString(
								R.string.send_to)
						+ "："
						+ LocationUtil.getPostAddress() + " ");
			}
			mTopView.btn_back
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.selector_btn_down), null);
			mTopView.btn_back.setTextColor(getResources().getColor(
					R.color.white));
			mTopView.btn_back.setBackgroundColor(Color.parseColor("#00000000"));
		}
	}
}
