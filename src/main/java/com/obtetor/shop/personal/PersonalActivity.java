/*
 * Personal-information screen that switches between a logged-in and a logged-out layout and shows
 * points, balance and cashback fetched from the server. onResume drives the refresh: setValue
 * picks the layout from UserAPI, httpGetPersonalInfor fills in the amounts, and the store address
 * line is built from LocationUtil. Two broadcast receivers feed the screen: one re-runs onResume
 * on a refresh action, and the other rewrites the address line when a location arrives. Taps go
 * through one onClick switch, and logout posts a request that clears the stored user and address
 * when it succeeds.
 */
package com.obtetor.shop.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.api.API;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.address.AddressManagerActivity;
import com.obtetor.shop.address.util.AddressAPI;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.RegisterActivity;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.personal.model.GetPersonalInforModel;
import com.obtetor.shop.personal.model.JsonGetPersonalInforModel;
import com.obtetor.shop.store.util.StoreAPI;

/**
 * 个人信息页面
 */
public class PersonalActivity extends NetBaseActivity implements View.OnClickListener {
	private LinearLayout ll_phone;
	private RelativeLayout rl_address; // 地址管理
	private RelativeLayout rl_integral; // 积分
	private RelativeLayout rl_money; // 余额
	private RelativeLayout rl_back_cash; // 返现红包
	private RelativeLayout rl_favorites; // 我的收藏
	private TextView tv_list_phone; // 手机号
	private TextView tv_address; // 当前地址
	private TextView tv_integral; // 积分数量
	private TextView tv_money; // 存款余额
	private TextView tv_back_cash; // 返利红包
    private TextView tv_list_integral;
    private TextView tv_list_name;

	private Button btn_swtich_store; // 切换商店
	private Button btn_login; // 登陆
	private Button btn_exit; // 退出
	private Button btn_regist; // 注册

	private LinearLayout ll_logined; // 已登录时使用的布局
	private LinearLayout ll_not_login; // 未登录时使用的布局
    /**
     * Cleared when logout is confirmed.
     */
    private boolean mLoginFlag;

	/**
	 * Shared by the info and favorites requests. The logout handler replaces it with a new
	 * instance, and later requests use that one.
	 */
	private HttpResponse mHttpResponse = new HttpResponse(this);

	private String phone; // 电话号码
	/**
	 * These three amounts are filled by httpGetPersonalInfor and passed as "person_favorable" to
	 * the points, balance and cashback screens. They stay null until the first successful
	 * response.
	 */
	private String member_points; // 所拥有积分
	private String cashback_amount; // 所拥有返现
	private String available_predeposit; //所拥有的存款

	/**
	 * Receives the PERSON_REFRESH action registered in onCreate.
	 */
	private GetReceiver receiver = new GetReceiver();
	private static final int REQUEST_ADDRESS = 1;

	private RelativeLayout rl_password;
	private RelativeLayout rl_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be added before findView looks up its children.
		addContentView(R.layout.personal_activity);
		findView();
		listen();
		mTopView.setBackButtonEnabled(true);
		mTopView.setBackButtonRes(R.drawable.selector_btn_top_bar_left);
		// Registers the refresh receiver and then the location receiver; onDestroy unregisters
		// both.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PERSON_REFRESH");
		registerReceiver(receiver,filter);
		registerBoradcastReceiver();
	}

	private void findView() {
		tv_address = (TextView) findViewById(R.id.tv_oerder_list_activity_address);
		btn_login = (Button) findViewById(R.id.btn_personal_login);
		btn_exit = (Button) findViewById(R.id.btn_personal_exit);
		btn_regist = (Button) findViewById(R.id.btn_personal_regist);
		btn_swtich_store = (Button) findViewById(R.id.btn_personal_switch_store);
		ll_logined = (LinearLayout) findViewById(R.id.ll_personal_login);
		ll_not_login = (LinearLayout) findViewById(R.id.ll_personal_not_login);
		ll_phone = (LinearLayout) findViewById(R.id.ll_personal_list_infor_phone);
		rl_address = (RelativeLayout) findViewById(R.id.rl_personal_list_infor_address);
		rl_integral = (RelativeLayout) findViewById(R.id.rl_personal_list_integral);
		rl_money = (RelativeLayout) findViewById(R.id.rl_personal_list_money);
		rl_back_cash = (RelativeLayout) findViewById(R.id.rl_personal_list_back_cash);
		rl_favorites = (RelativeLayout) findViewById(R.id.rl_personal_list_favorites);
		rl_password = (RelativeLayout) findViewById(R.id.rl_personal_list_infor_password);
		tv_integral = (TextView) findViewById(R.id.tv_personal_list_integral);
		tv_money = (TextView) findViewById(R.id.tv_personal_list_money);
		tv_back_cash = (TextView) findViewById(R.id.tv_personal_list_back_cash);
		tv_list_phone = (TextView) findViewById(R.id.tv_personal_list_infor_phone);
		mTopView.setTitle(MResUtil.getString(R.string.personal_title));
	}

	private void listen() {
		btn_exit.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		btn_swtich_store.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		rl_integral.setOnClickListener(this);
		rl_money.setOnClickListener(this);
		rl_back_cash.setOnClickListener(this);
		rl_favorites.setOnClickListener(this);
		rl_password.setOnClickListener(this);
	}

	private void setValue() {
		// Only the phone row and the logged-out block are toggled here; onResume clears the
		// amounts separately.
		if (UserAPI.isLogin()) {
			ll_phone.setVisibility(View.VISIBLE);
			ll_not_login.setVisibility(View.GONE);

			phone = UserAPI.getLoginAccount();
			// Masks the middle of the account. For "12345678901" it keeps indexes 0–2, adds four
			// asterisks, then keeps everything from index 7, which gives "123****8901". The
			// account must be at least 7 characters long.
			tv_list_phone.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
		} else {
			ll_not_login.setVisibility(View.VISIBLE);
			ll_phone.setVisibility(View.GONE);

		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.btn_personal_login:
				MActivityUtil.startActivity(PersonalActivity.this, LoginActivity.class);
				// Stores the value 2 under the "LoginSwitchActivity" key in MDataAccess at the
				// same time as the login screen opens.
				MDataAccess.saveValueByKey("LoginSwitchActivity", 2);
				break;
			case R.id.btn_personal_regist:
				Bundle bundle = new Bundle();
				bundle.putString("type", "regist");
				MActivityUtil.startActivity(PersonalActivity.this, RegisterActivity.class, bundle);
				break;
			case R.id.ll_personal_list_infor_phone:
				MActivityUtil.startActivity(PersonalActivity.this, PersonalInformationActivity.class);
				break;
			case R.id.rl_personal_list_infor_password:
				MActivityUtil.startActivity(PersonalActivity.this, UserPasswordEditActivity.class);
				break;
			case R.id.rl_personal_list_infor_address:
				if (UserAPI.isLogin()) {
					goToAddress();
				} else {
					MActivityUtil.startActivity(PersonalActivity.this, LoginActivity.class);
				}
				break;
			case R.id.rl_personal_list_integral:
				if (UserAPI.isLogin()) {
					Bundle bundleIntegral = new Bundle();
					bundleIntegral.putString("title_name", getString(R.string.personal_list_integral));
					bundleIntegral.putString("person_favorable", member_points);
					MActivityUtil.startActivity(PersonalActivity.this, IntegralActivity.class, bundleIntegral);
				} else {
					MActivityUtil.startActivity(PersonalActivity.this, LoginActivity.class);
				}
				break;
			case R.id.rl_personal_list_money:
				if (UserAPI.isLogin()) {
					// The balance and cashback rows both reuse PersonCountActivity, each with its
					// own title and value; the points row opens IntegralActivity instead.
					Bundle bundleIntegral = new Bundle();
					bundleIntegral.putString("title_name", getString(R.string.personal_list_money));
					bundleIntegral.putString("person_favorable", available_predeposit);
					MActivityUtil.startActivity(PersonalActivity.this, PersonCountActivity.class, bundleIntegral);
				} else {
					MActivityUtil.startActivity(PersonalActivity.this, LoginActivity.class);
				}
				break;
			case R.id.rl_personal_list_back_cash:
				if (UserAPI.isLogin()) {
					Bundle bundleIntegral = new Bundle();
					bundleIntegral.putString("title_name", getString(R.string.personal_list_back_cash));
					bundleIntegral.putString("person_favorable", cashback_amount);
					MActivityUtil.startActivity(PersonalActivity.this, PersonCountActivity.class, bundleIntegral);
				} else {
					MActivityUtil.startActivity(PersonalActivity.this, LoginActivity.class);
				}
				break;
			case R.id.rl_personal_list_favorites:
				if (UserAPI.isLogin()) {
					MActivityUtil.startActivity(PersonalActivity.this, FavoritesActivity.class);
				} else {
					MActivityUtil.startActivity(PersonalActivity.this, LoginActivity.class);
				}
				break;
			case R.id.btn_personal_exit:
				// The confirm listener is set on MDialogUtil's static btn_ok right after
				// showDialog is called.
				MDialogUtil.showDialog(PersonalActivity.this, MResUtil.getString(R.string.exit),
						MResUtil.getString(R.string.personal_exit_title), MResUtil.getString(R.string.exit),
						MResUtil.getString(R.string.personal_cancel), true);
				MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mLoginFlag=false;
						MXPLOG.i("key" + UserAPI.getAuthKey());
						mHttpResponse = new HttpResponse(PersonalActivity.this);
						
						mHttpResponse.postData(ResultModel.class, CommonRequestParams.getLoginOffParams(),
								new RequestDataHandler() {
									@Override
									public void onSuccess(Object obj) {
										MXPLOG.i("LoginOff success");
										// The stored user and address are cleared before setValue
										// runs, so setValue sees the logged-out state and shows
										// the login/register block.
										UserAPI.clearUser();
										AddressAPI.clearAddress();
										setValue();
									}

									@Override
									public void onFail(ResultModel error) {
										// On failure the user stays logged in and only the
										// server's error message is shown.
										MToastUtil.show(error.err_msg);
										MXPLOG.i("LoginOff fail");
									}
								});

						// The dialog closes as soon as the request is posted, without waiting for
						// the response.
						MDialogUtil.dialog.dismiss();
					}
				});
				break;
			case R.id.btn_personal_switch_store:
				// onActivityResult checks for the same request code 4369.
				MActivityUtil.startActivityForResult(PersonalActivity.this, SwitchStoreActivity.class,
						4369);
				break;
		}
	}

	/**
	 * 进入地址管理
	 */
	private void  goToAddress() {
		Bundle bundle = new Bundle();
		bundle.putString("type", "address");
		MActivityUtil.startActivity(PersonalActivity.this, AddressManagerActivity.class, bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setValue();
		// Amounts are fetched only when logged in. Otherwise they are blanked, so values from an
		// earlier session do not stay on screen.
		if (UserAPI.isLogin()) {
			mHttpResponse.setRefreshEnable(true);
			mHttpResponse.setProgressBarEnable(false);
			httpGetPersonalInfor();
		} else {
			tv_integral.setText("");
			tv_money.setText("");
			tv_back_cash.setText("");
		}
		API.sendChangeAddress(this);
		// With a known address the line reads: address, four spaces, then the distance between the
		// about and meter strings. For a distance of 350 that is "<address>    <about>350<meter>".
		if (LocationUtil.getAddress() != null && !"".equals(LocationUtil.getAddress())) {
			int distance = LocationUtil.getStoreDistance(LocationUtil.getLat(), LocationUtil.getLon());
			tv_address.setText(LocationUtil.getAddress() + "    " + MResUtil.getString(R.string.about) + distance
					+ MResUtil.getString(R.string.meter));
		} else {
			// With no address yet, the line is filled in later by the HAS_LOCATION broadcast.
			registerBoradcastReceiver();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result is handled. When the store-switch screen returns OK, this
		// screen passes RESULT_OK to its own caller and closes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 4369:
					setResult(RESULT_OK);
					finish();
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers registered in onCreate are unregistered here.
		unRegisterBoradcastReceiver();
	}

	//添加地址获得
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			CXLOG.i("LocationActivity onReceive " + action);
			//位置信息有变化
			if (MDataAccess.getIntValueByKey("store_type") != 1 && MNetUtil.checkNet(PersonalActivity.this)) {
				int distance = LocationUtil.getStoreDistance(LocationUtil.getLat(), LocationUtil.getLon());
				tv_address.setText(LocationUtil.getAddress() + "    " + MResUtil.getString(R.string.about)
						+ distance + MResUtil.getString(R.string.meter));
			} else {
				tv_address.setText(MResUtil.getString(R.string.location_in));
			}
			if (action.equals("com.obtetor.shop.HAS_LOCATION")) {
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.obtetor.shop.HAS_LOCATION");
		//注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void unRegisterBoradcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(receiver);
	}

	/**
	 * 加载个人信息
	 */
	private void httpGetPersonalInfor() {
		mHttpResponse.postData(JsonGetPersonalInforModel.class, CommonRequestParams.getPersonalInfor(),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						// Each level of the response is checked for null. A null body or missing
						// data leaves the fields and text views unchanged.
						JsonGetPersonalInforModel jsonGetPersonalInforModel = (JsonGetPersonalInforModel) obj;
						if (jsonGetPersonalInforModel != null) {
							GetPersonalInforModel getPersonalInforModel = jsonGetPersonalInforModel.data;
							if (getPersonalInforModel != null) {

								member_points = getPersonalInforModel.member_points;
								cashback_amount = getPersonalInforModel.cashback_amount;
								available_predeposit = getPersonalInforModel.available_predeposit;
								// store_collect arrives as a string and is parsed to an int; 0
								// triggers a favorites request for the current store. A
								// non-numeric value throws NumberFormatException.
								if (Integer.valueOf(getPersonalInforModel.store_collect) == 0) {
									httpGetFavoritesStore(StoreAPI.getStoreId());
								}

								tv_integral.setText(member_points);
								tv_money.setText(available_predeposit);
								tv_back_cash.setText(cashback_amount);
							}
						}
					}

					@Override
					public void onFail(ResultModel error) {
						MToastUtil.show(error.err_msg);
					}
				});
	}

	/**
	 * 店铺收藏请求
	 */
	public void httpGetFavoritesStore(String store_id) {
		// On success, the top bar's right button gets the heart icon and the given text. Failures
		// are ignored.
		mHttpResponse.postData(ResultModel.class, CommonRequestParams.getStoreFavorites(store_id,"store"),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						mTopView.setRightButtonRes(R.drawable.heart_normal);
						mTopView.setRightButtomText("已收藏");
						
					}
					@Override
					public void onFail(ResultModel error) {
					}
				});
	}

	/**
	 * Re-runs onResume, and with it setValue and the info request, only while the phone row is
	 * GONE, which is when the logged-out layout is showing. In the logged-in state the broadcast
	 * only turns on refresh in mHttpResponse.
	 */
	public class GetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mHttpResponse.setRefreshEnable(true);
            GJCLOG.v("get info okokokok!");
			if (ll_phone.getVisibility() == View.GONE) {
				onResume();
			}
		}
	}
}
