/*
 * Shows the personal tab: the root view is inflated once and reused each time the view is created
 * again, every tap goes through one onClick switch, and the header is refreshed from UserAPI on
 * each resume. The host activity saved in onAttach is the context for every screen launch. Most
 * entries first check UserAPI.isLogin() and send a logged-out user to LoginActivity instead, while
 * the order and settings rows open without that check. onResume and onPause bracket the page for
 * MobclickAgent analytics.
 */
package com.obtetor.shop.personal;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.shop.address.AddressManagerActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.discount.DiscountActivity;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.message.MessageActivity;
import com.obtetor.shop.order.OrderActivity;
import com.obtetor.shop.setting.SettingActivity;
import com.umeng.analytics.MobclickAgent;

public class MineFragment extends Fragment implements View.OnClickListener {
	private View mView;
	private ImageView iv_person_logo;
	private TextView tv_person_name;
	private TextView tv_person_phone;
	private RelativeLayout rl_discount;
	private RelativeLayout rl_integral;
	private RelativeLayout rl_message;
	private RelativeLayout rl_care;
	private RelativeLayout rl_order;
	private RelativeLayout rl_address;
    private RelativeLayout rl_settting;
    private RelativeLayout rl_person_infor;
	/**
	 * Host activity saved in onAttach; every MActivityUtil launch in onClick uses it, so clicks
	 * rely on the fragment being attached.
	 */
	private Activity mActivity;
	/**
	 * Sent as the "person_favorable" extra when the points screen opens; whatever it holds at
	 * click time is passed on unchanged.
	 */
	private String member_points;

	private Button btn_personal_login;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		// The view is inflated and its children looked up only on the first call. Later calls
		// reuse the same widgets, so the fields stay valid when the tab's view is created again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.mine_fragment, container, false);
			iv_person_logo = (ImageView) mView.findViewById(R.id.iv_mine_person_logo);
			tv_person_name = (TextView) mView.findViewById(R.id.tv_mine_person_name);
			tv_person_phone = (TextView) mView.findViewById(R.id.tv_mine_person_phone);
			rl_discount = (RelativeLayout) mView.findViewById(R.id.rl_mine_discount);
			rl_integral = (RelativeLayout) mView.findViewById(R.id.rl_mine_integral);
			rl_message = (RelativeLayout) mView.findViewById(R.id.rl_mine_message);
			rl_care = (RelativeLayout) mView.findViewById(R.id.rl_mine_care);
			rl_address = (RelativeLayout) mView.findViewById(R.id.rl_mine_address);
			rl_settting = (RelativeLayout) mView.findViewById(R.id.rl_mine_setting);
			rl_order = (RelativeLayout) mView.findViewById(R.id.rl_mine_order);
			rl_person_infor = (RelativeLayout) mView.findViewById(R.id.rl_mine_person_infor);
			btn_personal_login=(Button) mView.findViewById(R.id.btn_personal_login);
		}
		//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup)mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		// Listeners are set again on every call; setting the same listener replaces the old one,
		// so repeated calls add nothing.
		listen();
		return mView;
	}

	private void listen() {
		rl_order.setOnClickListener(this);
		rl_discount.setOnClickListener(this);
		rl_integral.setOnClickListener(this);
		rl_message.setOnClickListener(this);
		rl_care.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_settting.setOnClickListener(this);
		iv_person_logo.setOnClickListener(this);
		tv_person_name.setOnClickListener(this);
		tv_person_phone.setOnClickListener(this);
		rl_person_infor.setOnClickListener(this);
		btn_personal_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id. An id not listed here falls through and nothing happens.
		switch (v.getId()) {
			case R.id.rl_mine_order:
				// 订单点击
				MActivityUtil.startActivity(mActivity, OrderActivity.class);
				break;
			case R.id.rl_mine_discount:
				// 优惠券点击
				if (UserAPI.isLogin()) {
					MActivityUtil.startActivity(mActivity, DiscountActivity.class);
				} else {
					MActivityUtil.startActivity(mActivity, LoginActivity.class);
				}
				break;
			case R.id.rl_mine_integral:
				// 积分点击
				if (UserAPI.isLogin()) {
					// Uses the same keys PersonCountActivity reads: "title_name" is the label and
					// "person_favorable" is the value shown.
					Bundle bundleIntegral = new Bundle();
					bundleIntegral.putString("title_name",
					    getString(R.string.personal_list_integral));
					bundleIntegral.putString("person_favorable", member_points);
					MActivityUtil.startActivity(mActivity, IntegralActivity.class,
					    bundleIntegral);
				} else {
					MActivityUtil.startActivity(mActivity, LoginActivity.class);
				}
				break;
			case R.id.rl_mine_message:
				// 消息点击
				if (UserAPI.isLogin()) {
					MActivityUtil.startActivity(mActivity, MessageActivity.class);
				} else {
					MActivityUtil.startActivity(mActivity, LoginActivity.class);
				}
				break;
			case R.id.rl_mine_care:
				// 收藏点击
				if (UserAPI.isLogin()) {
					MActivityUtil.startActivity(mActivity, FavoritesActivity.class);
				} else {
					MActivityUtil.startActivity(mActivity, LoginActivity.class);
				}
				break;
			case R.id.rl_mine_address:
				// 地址点击
				if (UserAPI.isLogin()) {
					goToAddress();
				} else {
					MActivityUtil.startActivity(mActivity, LoginActivity.class);
				}
				break;
			case R.id.rl_mine_setting:
				// 设置点击
				MActivityUtil.startActivity(mActivity, SettingActivity.class);
				break;
			// The avatar, name, phone and info row all lead to the same profile screen, or to
			// login when the user is logged out.
			case R.id.iv_mine_person_logo:
			case R.id.tv_mine_person_name:
			case R.id.tv_mine_person_phone:
			case R.id.rl_mine_person_infor:
				// 个人信息点击
				if (UserAPI.isLogin()) {
					MActivityUtil.startActivity(mActivity, PersonalInformationActivity.class);
				} else {
					MActivityUtil.startActivity(mActivity, LoginActivity.class);
				}
				break;
			case R.id.btn_personal_login:
				// 登陆点击
				MActivityUtil.startActivity(mActivity, LoginActivity.class);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MineScreen"); //统计页面
		// When logged out, the header views are hidden with INVISIBLE, so they keep their space in
		// the layout. The login button is hidden with GONE when logged in, so it takes no room.
		if (UserAPI.isLogin()) {
			tv_person_name.setVisibility(View.VISIBLE);
			tv_person_phone.setVisibility(View.VISIBLE);
			iv_person_logo.setVisibility(View.VISIBLE);
			btn_personal_login.setVisibility(View.GONE);
			// Name and account are read again on every resume, so changes made on other screens
			// show up when the user comes back.
			tv_person_name.setText(UserAPI.getUserName());
			tv_person_phone.setText(UserAPI.getLoginAccount());
		} else {
			tv_person_name.setVisibility(View.INVISIBLE);
			tv_person_phone.setVisibility(View.INVISIBLE);
			iv_person_logo.setVisibility(View.INVISIBLE);
			btn_personal_login.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MineScreen"); //统计页面
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 进入地址管理
	 */
	private void goToAddress() {
		// AddressManagerActivity gets the extra "type" = "address", the same value
		// PersonalActivity.goToAddress sends.
		Bundle bundle = new Bundle();
		bundle.putString("type", "address");
		MActivityUtil.startActivity(mActivity, AddressManagerActivity.class, bundle);
	}

}
