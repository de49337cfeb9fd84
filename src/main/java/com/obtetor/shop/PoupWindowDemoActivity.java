/*
 * Shows a test screen whose button, and whose top-bar back button after a successful address
 * fetch, drop a popup list of delivery addresses beneath them. The back button loads the address
 * list when a user is logged in and otherwise opens LoginActivity; on success the list is refilled
 * and showWindow displays it. showWindow builds the popup and its adapter on the first call and
 * reuses them afterwards, and tapping an entry toasts its address and dismisses the popup.
 */
package com.obtetor.shop;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obtetor.common.log.CXLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.address.model.AddressModel;
import com.obtetor.shop.address.model.JsonAddressListModel;
import com.obtetor.shop.address.util.AddressAPI;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.view.ScrollListview;

import java.util.ArrayList;
import java.util.List;

public class PoupWindowDemoActivity extends Activity{
	private PopupWindow popupWindow;
	private ScrollListview lv_group;
	private Button btn;
	private View view;
	private List<String> groups;
	private TopView mTopView;
	private HttpResponse mHttpResponse;
	private View top_title;
	private TextView tvtitle;
	/**
	 * Shared with the adapter built in showWindow, so it must be changed in place, not reassigned,
	 * for the popup to show new data.
	 */
	private ArrayList<AddressModel> mAddressList = new ArrayList<AddressModel>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poper_windows_activity);
		mHttpResponse = new HttpResponse(this);
		mHttpResponse.setSaveSdcardEnable(false);
		mHttpResponse.setRefreshEnable(true);
		mHttpResponse.setProgressBarEnable(true);
		
		btn = (Button)findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anchors the popup to the demo button; before any fetch the list is empty.
				showWindow(btn);
			}
		});
		
		mTopView = new TopView(this);
		mTopView.setBackButtonEnabled(true);
		mTopView.setRightButtonRes(R.drawable.arrow1);
		mTopView.setRightButtomText("更多");
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {

			@Override
			public void onRightClicked() {

			}
			@Override
			public void onLeftClicked() {
				super.onLeftClicked();
				// Logged-out users go to LoginActivity and no request is made.
				if (UserAPI.isLogin()) {
					httpAddressList();
				} else {
					MActivityUtil.startActivity(PoupWindowDemoActivity.this,
							LoginActivity.class);
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void showWindow(View parent) {

        // Built once; later calls reuse the view, list and adapter, so only the refresh and
        // positioning below run every time.
        if (popupWindow == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.poper_address_list, null);
            lv_group = (ScrollListview) view.findViewById(R.id.sl_address_list);

            // 加载数据
            groups = new ArrayList<String>();
            // Labels of the demo's groups; the list shows mAddressList, and the click listener
            // reads the tapped address from it.
            groups.add("我的微博");
            groups.add("好友");
            groups.add("亲人");
            groups.add("陌生人");
            MainAddressAdapter groupAdapter = new MainAddressAdapter(this,mAddressList);
            lv_group.setAdapter(groupAdapter);

            // 创建一个PopuWidow对象
			popupWindow = new PopupWindow(view, 
					ViewGroup.LayoutParams.FILL_PARENT, 300);
            
        }
        // mAddressList may have been refilled since the last show.
        ((MainAddressAdapter) lv_group.getAdapter()).notifyDataSetChanged();

        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);

        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        /** 设置弹窗位置 **/
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		
		 // getWidth returns the width given to the constructor, FILL_PARENT (-1), not a width in
		 // pixels: a popup that fills the width is centred with no offset.
		 int xPos = popupWindow.getWidth() == ViewGroup.LayoutParams.FILL_PARENT ? 0 : wm.getDefaultDisplay().getWidth() / 2  - popupWindow.getWidth() /2 ;
		 // These logs show the screen half-width and popup half-width behind xPos; with
		 // FILL_PARENT the second is -1 / 2, which Java integer division truncates to 0.
		 Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:" +  wm.getDefaultDisplay().getWidth() / 2);
		 Log.i("coder", "popupWindow.getWidth()/2:" +  popupWindow.getWidth() /2);
		 Log.i("coder", "xPos:" + xPos);

        // 设置显示的位置
        popupWindow.showAsDropDown(parent, xPos, 0);

        // 设置点击监听
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mAddressList directly, since the adapter is built on that same
                // list; this listener is replaced on each show.
                Toast.makeText(PoupWindowDemoActivity.this, mAddressList.get(position).address, 1000).show();
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
    }
	
	/**
	 * 配送地址列表
	 */
	private void httpAddressList() {
		// Reuses the activity's HttpResponse, set up with a progress bar and SD-card saving off;
		// failures are ignored.
		mHttpResponse.postData(JsonAddressListModel.class,
				CommonRequestParams.getAddressList(),
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object object) {
						JsonAddressListModel jsonModel = (JsonAddressListModel) object;
						// Refills the list in place, as an adapter built earlier holds it.
						mAddressList.clear();
						mAddressList.addAll(jsonModel.data); // 存储地址信息

						AddressAPI.getAddress();

						CXLOG.d("OrderSubmitActivity is have default address ?  "
								+ AddressAPI.isHasAddressDefault());
						
						CXLOG.d("is have default address ?  "
								+ AddressAPI.isHasAddressDefault());
						// Anchors the popup to the top bar's back button, the control that started
						// the fetch.
						showWindow(mTopView.btn_back); 
					}

					@Override
					public void onFail(ResultModel error) {
						
					}
				});
	}
}
