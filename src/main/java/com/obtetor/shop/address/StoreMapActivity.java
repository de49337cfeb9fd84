package com.obtetor.shop.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.address.adapter.PoiSearchAdapter;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.location.util.LocationUtil;

import java.util.List;

/**
 * Picks a point in place of a map. The place search lists the points of the city that match the
 * keyword; tapping one fills the address and its coordinates, which can also be typed. On confirm
 * the point is saved as the post address through LocationUtil and returned with RESULT_OK as the
 * string extras "lat", "lon", "address" and "pos_address".
 * Optional extras: "city" (search city, else the located one), "address", "lat", "lon" (the
 * starting point, else the saved post point).
 */
public class StoreMapActivity extends NetBaseActivity {

	private EditText et_keyword, et_address, et_lat, et_lon;
	private ListView lv_places;
	private Button btn_sure;
	private PoiSearch mPoiSearch;
	private String mCity;
	/**
	 * Address of the last place picked from the list; null until one is picked.
	 */
	private String mPosAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewMerge(R.layout.store_map_activity);
		mPoiSearch = PoiSearch.newInstance();
		String address = null, lat = null, lon = null;
		if (bundle != null) {
			mCity = bundle.getString("city");
			address = bundle.getString("address");
			lat = bundle.getString("lat");
			lon = bundle.getString("lon");
		}
		if (!MStringUtil.isOK(mCity)) {
			mCity = LocationUtil.getCity();
		}
		if (!MStringUtil.isOK(address)) {
			address = LocationUtil.getPostAddress();
		}
		if (!MStringUtil.isOK(lat) || !MStringUtil.isOK(lon)) {
			lat = LocationUtil.getPostLat();
			lon = LocationUtil.getPostLon();
		}
		findViews();
		et_address.setText(address);
		et_lat.setText(lat);
		et_lon.setText(lon);
		// Runs the text watcher, so the places matching the starting address are listed at once.
		et_keyword.setText(address);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPoiSearch.destroy();
	}

	private void findViews() {
		mTopView.setTitle("选择位置");
		mTopView.setBackButtonEnabled(true);
		mTopView.setRightButtonEnabled(true);
		mTopView.setRightButtomText(getString(R.string.sure), 16.0F, R.color.white);
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
			@Override
			public void onLeftClicked() {
				finish();
			}

			@Override
			public void onRightClicked() {
				btn_sure.performClick();
			}
		});

		et_keyword = (EditText) findViewById(R.id.et_store_map_keyword);
		lv_places = (ListView) findViewById(R.id.lv_store_map_places);
		et_address = (EditText) findViewById(R.id.et_store_map_address);
		et_lat = (EditText) findViewById(R.id.et_store_map_lat);
		et_lon = (EditText) findViewById(R.id.et_store_map_lon);
		btn_sure = (Button) findViewById(R.id.btn_store_map_sure);

		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				if (result != null && result.getAllPoi() != null && result.getAllPoi().size() != 0) {
					final List<PoiInfo> places = result.getAllPoi();
					lv_places.setAdapter(new PoiSearchAdapter(StoreMapActivity.this, places));
					lv_places.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							PoiInfo place = places.get(position);
							mPosAddress = place.address;
							et_address.setText(place.name);
							et_lat.setText(String.valueOf(place.location.latitude));
							et_lon.setText(String.valueOf(place.location.longitude));
						}
					});
				} else {
					lv_places.setAdapter(null);
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
			}
		});

		et_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() != 0) {
					mPoiSearch.searchInCity(new PoiCitySearchOption().city(mCity)
							.keyword(editable.toString()).pageCapacity(30));
				} else {
					lv_places.setAdapter(null);
				}
			}
		});

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Needs an address and two numeric coordinates. pos_address is the picked place's own
	 * address, or the city followed by the address when none was picked.
	 */
	private void submit() {
		String address = et_address.getText().toString().trim();
		String lat = et_lat.getText().toString().trim();
		String lon = et_lon.getText().toString().trim();
		if (!MStringUtil.isOK(address)) {
			MToastUtil.show(getString(R.string.please_fill_in_the_address));
			return;
		}
		try {
			Double.parseDouble(lat);
			Double.parseDouble(lon);
		} catch (NumberFormatException e) {
			MToastUtil.show("请选择地点或填写经纬度");
			return;
		}
		String posAddress = MStringUtil.isOK(mPosAddress) ? mPosAddress : mCity + address;
		LocationUtil.savePostLat(lat);
		LocationUtil.savePostLon(lon);
		LocationUtil.savePostAddress(address);
		Bundle point = new Bundle();
		point.putString("lat", lat);
		point.putString("lon", lon);
		point.putString("address", address);
		point.putString("pos_address", posAddress);
		Intent intent = new Intent();
		intent.putExtras(point);
		setResult(RESULT_OK, intent);
		finish();
	}
}
