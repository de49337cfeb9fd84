/*
 * Lists the stores the user follows and switches the current store to the chosen one. onCreate
 * requests the followed-store list and, on success, shows it through FavoritesStoreListAdapter.
 * Tapping a row does one of three things: reopens the current store, asks first when the cart
 * holds goods, or switches at once through handleSelected. handleSelected saves the store and its
 * coordinates, clears the cart and sends change notices before opening AroundStoreActivity.
 */
package com.obtetor.shop.personal;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.obtetor.common.api.API;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.order.view.ScrollListview;
import com.obtetor.shop.personal.adapter.FavoritesStoreListAdapter;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.model.JsonStoreModel;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.StoreAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 关注商店页面
 */
public class FavoritesActivity extends NetBaseActivity {

	/******************* view **********************/
	private ScrollListview mXListView;
	
	
	/********** data **********/
	private ArrayList<StoreModel> storeFavoritesList = new ArrayList<StoreModel>();

	private FavoritesStoreListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.common_scrollview);
		// Assigned to the inherited httpResponse field before the list request below uses it.
		httpResponse=new HttpResponse(this);
		httpResponse.setRefreshEnable(true);
		httpGetStoreFavoritesList();
		mXListView=(ScrollListview) findViewById(R.id.lv_common_xlistview_list);
		findView();
	}
	private void findView() {
		TopView mtopView=new TopView(this);
		mtopView.setTitle(R.string.switch_store_favorites);
		mtopView.setOnTopViewButtonListener(new AbstractButtonListener() {
			@Override
			public void onRightClicked() {
				
			}
			@Override
			public void onLeftClicked() {
				super.onLeftClicked();
				FavoritesActivity.this.finish();
			}
		});
		mXListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Tapping the store that is already current skips the cart check and the clearing
				// steps; it only saves the store again and opens AroundStoreActivity.
				if (storeFavoritesList.get(position).store_id.equals(StoreAPI
						.getStoreId())) {
					MToastUtil.show(MResUtil.getString(R.string.switch_store_for)
							+ " " + storeFavoritesList.get(position).store_name);
					StoreAPI.saveStore(storeFavoritesList.get(position));
					MActivityUtil.startActivity(FavoritesActivity.this,
							AroundStoreActivity.class);
				} else if (ShoppingCartAPI.isHasGoods()) {
					// A different store with goods in the cart needs confirmation, because
					// handleSelected clears the cart; only the OK button is wired to perform the
					// switch.
					MDialogUtil.showDialog(
							FavoritesActivity.this,
							MResUtil.getString(R.string.dialog_change_store_title),
							MResUtil.getString(R.string.dialog_change_store_clean_shopcart),
							MResUtil.getString(R.string.dialog_change),
							MResUtil.getString(R.string.cancel),true);
					MDialogUtil.btn_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// position is final, so this callback switches to the row that was
							// tapped.
							handleSelected(position);
							MDialogUtil.dialog.dismiss();
						}
					});
				} else {
					handleSelected(position);
				}
			}
		});
	}
	
	/**
	 * 网络请求数据
	 */
	public void httpGetStoreFavoritesList(){
		// Asks the server for favourites of type "store".
		httpResponse.postData(JsonStoreModel.class, CommonRequestParams.getFavoritesStore("store"),new RequestDataHandler() {
			@Override
			public void onSuccess(Object obj) {
				JsonStoreModel jsonModel = (JsonStoreModel) obj;
				// The whole list is replaced by the response data. If data is null, the field
				// becomes null and no adapter is set, so no rows are shown.
				storeFavoritesList = jsonModel.data;
				if (storeFavoritesList != null) {
					MXPLOG.i("startAdapter:" + storeFavoritesList.size());
					mAdapter = new FavoritesStoreListAdapter(FavoritesActivity.this,storeFavoritesList);
					mXListView.setAdapter(mAdapter);
					MXPLOG.i("httpGetTemplateStore success");
				}
			}
			@Override
			public void onFail(ResultModel error) {
				
			}
		});
	}
	/**
	 * 点击单个条目的处理方法
	 * @param position
	 */
	private void handleSelected(int position) {
		String toast = MResUtil.getString(R.string.switch_store_for) + " " + storeFavoritesList.get(position).store_name;
		// Stores with store_type 1 get an extra line in the toast and are saved as template
		// stores; any other type clears that flag.
		if (storeFavoritesList.get(position).store_type == 1) {
			toast = toast+"\n"+ MResUtil.getString(R.string.switch_store_not_order);
			StoreAPI.saveTemplateStore(true);
		} else {
			StoreAPI.saveTemplateStore(false);
		}
		// The coordinates are stored as strings produced by String.valueOf.
		LocationUtil.saveStoreLat(String.valueOf(storeFavoritesList.get(position).point_lat));
		LocationUtil.saveStoreLon(String.valueOf(storeFavoritesList.get(position).point_lng));
		// The cart is cleared and the store saved before the two change notices are sent, so the
		// notices go out after the new state is in place.
		ShoppingCartAPI.clearGoods();
		StoreAPI.saveStore(storeFavoritesList.get(position));
		API.sendStoreChange(this);
		API.sendShoppingCartChange(this);
		MToastUtil.show(toast);
		MActivityUtil.startActivity(this, AroundStoreActivity.class);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call below, so the analytics agent sees each pause and resume
		// of this page.
		MobclickAgent.onPause(this);
	}
	@Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }

}
