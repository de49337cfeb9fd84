/*
 * Builds the "mine" menu screen. Six rows get this activity as their click listener, and onClick
 * opens the address, points or followed-stores page. Whenever UserAPI reports no login, it sends
 * the user to LoginActivity instead. httpGetPersonalInfor can fill member_points from the server,
 * and the points row passes that value on in its bundle.
 */
package com.obtetor.shop.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.RoundedImageView;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.address.AddressManagerActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.personal.model.GetPersonalInforModel;
import com.obtetor.shop.personal.model.JsonGetPersonalInforModel;

public class MineAcrivity extends NetBaseActivity implements View.OnClickListener{
	//view
	private RoundedImageView iv_person_logo;//头像
	
	private RelativeLayout rl_wallet,rl_address,rl_integral,rl_message,rl_care,rl_reserve;
	
	/**
	 * Created in the field initializer with this activity as its context, before onCreate runs.
	 */
	private HttpResponse mHttpResponse = new HttpResponse(this);
	
	/**
	 * Stays null until the success callback of httpGetPersonalInfor stores a value.
	 */
	private String member_points;// 个人积分
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.mine_activity);
		findView();
		setView();
		// listen must follow findView, since it registers on the rows that findView looked up.
		listen();
	}

	private void findView() {
		iv_person_logo=(RoundedImageView) findViewById(R.id.iv_presell_activity_logo);
		rl_wallet=(RelativeLayout) findViewById(R.id.rl_mine_wallet);
		rl_address=(RelativeLayout) findViewById(R.id.rl_mine_address);
		rl_integral=(RelativeLayout) findViewById(R.id.rl_mine_integral);
		rl_message=(RelativeLayout) findViewById(R.id.rl_mine_message);
		rl_care=(RelativeLayout) findViewById(R.id.rl_mine_care);
		rl_reserve=(RelativeLayout) findViewById(R.id.rl_mine_reserve);
	}
	
	private void listen() {
		rl_wallet.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_integral.setOnClickListener(this);
		rl_message.setOnClickListener(this);
		rl_care.setOnClickListener(this);
		rl_reserve.setOnClickListener(this);
	}
	
	private void setView() {
	}

	@Override
	public void onClick(View v) {
		// Only three ids have cases, so clicks on the wallet, message and reserve rows match none
		// and do nothing.
		switch (v.getId()) {
		case R.id.rl_mine_address://我的地址
			if (UserAPI.isLogin()) {
				goToAddress();
			}else {
				MActivityUtil.startActivity(MineAcrivity.this, LoginActivity.class);
			}
			break;
		case R.id.rl_mine_integral://我的积分
			if (UserAPI.isLogin()) {
				Bundle bundleIntegral = new Bundle();
				// Passes the title and member_points, which may be null, to IntegralActivity.
				bundleIntegral.putString("title_name",getString(R.string.personal_list_integral));
				bundleIntegral.putString("person_favorable",member_points);
				MActivityUtil.startActivity(MineAcrivity.this, IntegralActivity.class,bundleIntegral);
			}else {
				MActivityUtil.startActivity(MineAcrivity.this, LoginActivity.class);
			}
			
			break;
		case R.id.rl_mine_care://我的关注
			if (UserAPI.isLogin()) {
				MActivityUtil.startActivity(MineAcrivity.this,FavoritesActivity.class);
			}else {
				MActivityUtil.startActivity(MineAcrivity.this, LoginActivity.class);
			}
			break;
		}
	}

	/**
	 * 转到地址页面
	 */
	private void goToAddress() {
		Bundle bundle = new Bundle();
		bundle.putString("type", "address");
		MActivityUtil.startActivity(MineAcrivity.this, AddressManagerActivity.class, bundle);
	}
	
	/**
	 * 从网络上获取数据
	 */
	@SuppressWarnings("unused")
	private void httpGetPersonalInfor() {
		mHttpResponse.postData(JsonGetPersonalInforModel.class, CommonRequestParams.getPersonalInfor(),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						JsonGetPersonalInforModel jsonGetPersonalInforModel = (JsonGetPersonalInforModel) obj;
						// Both the response object and its data are checked for null; if either is
						// null, member_points keeps its previous value.
						if (jsonGetPersonalInforModel != null) {
							GetPersonalInforModel getPersonalInforModel = jsonGetPersonalInforModel.data;
							if (getPersonalInforModel != null) {
								member_points = getPersonalInforModel.member_points;//个人积分
							}
						}
					}

					@Override
					public void onFail(ResultModel error) {
						// A failure only shows the server's message and leaves member_points
						// unchanged.
						MToastUtil.show(error.err_msg);
					}
				});
	}
}
