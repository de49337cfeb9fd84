/*
 * Lets the user enter an address, suggests matching places in the current city as they type, and
 * returns the address with its coordinates to the calling screen. Coordinates come from a tapped
 * suggestion, from geocoding the typed text when submit is pressed, or from StoreMapActivity when
 * geocoding fails. The fields address, lat, lon and isSelected are shared by the text watcher, the
 * search callbacks and the submit handler. The text watcher clears lat and lon on real edits.
 * Submit either finishes with the data or starts a geocode whose callback presses submit again.
 */
package com.obtetor.shop.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.utils.MSoftKeyboardUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.address.adapter.PoiSearchAdapter;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.location.util.LocationUtil;

/**
 * 邮寄地址 ，地址编辑界面  ,  店铺地址
 *
 */
public class InputAddressActivity extends NetBaseActivity {
    /**
     * 地址
     */
    private EditText et_address;
    /**
     * 提交按钮
     */
    private Button  btn_submit;

    private String  imagePath;

    /**
     * Request code for the map picker; onActivityResult only handles results that carry this code.
     */
    private final int LOGIN_ADDRESS=3;

    /**
     * Holds the typed text, a picked suggestion name or the map result; the text watcher compares
     * the field text against it.
     */
    String   address;

    private EditText et_detail;
    /**
     * Latitude and longitude as strings; null means the coordinates are unknown, so submit
     * geocodes first instead of finishing.
     */
    String   lat;
    String   lon;

    PoiSearch mPoiSearch;
    GeoCoder mSearch;//注册地址查询接口
    /**
     * Set when a suggestion is tapped, so the setText that follows does not start another search.
     */
    boolean  isSelected =false;
    ListView listView;
    PoiSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.input_address_activity);
        // Both search objects are created before findViews registers their listeners and are
        // released in onDestroy.
        mPoiSearch =PoiSearch.newInstance();
        mSearch = GeoCoder.newInstance();
        // The passed-in address has to be read before findViews, which copies it into the field.
        if(bundle !=null){
            address = bundle.getString("address");
        }
        findViews();
        inData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPoiSearch.destroy();
        mSearch.destroy();
    }

    private void inData() {
    }

    private void findViews() {
        mTopView.setTitle(R.string.input_address);
        mTopView.setBackButtonEnabled(true);
        mTopView.setRightButtonEnabled(true);
        mTopView.setRightButtomText(getString(R.string.sure), 16.0F,
                R.color.white);
        /**
         *  设置按钮 监听
         */
        mTopView.setOnTopViewButtonListener(new AbstractButtonListener(){
            @Override
            public void onLeftClicked() {
                super.onLeftClicked();
                finish();
            }

            @Override
            public void onRightClicked() {
                btn_submit.performClick();
                MSoftKeyboardUtil.hideInputMethod(InputAddressActivity.this,et_address);
            }
        });

        listView = (ListView) findViewById(R.id.list);

        btn_submit = (Button) findViewById(R.id.btn_yingxiao_address_submit);
        et_address = (EditText) findViewById(R.id.et_yingxiao_account_post_address);
        // This prefill runs before the text watcher is added further down, so it starts no search
        // and lat and lon stay null.
        if (MStringUtil.isOK(address)) {
            et_address.setText(address);
        }
        et_detail=(EditText)findViewById(R.id.et_yingxiao_account_post_address_detail);
        btn_submit.setOnClickListener(    new View.OnClickListener()
                                          {
                                              /**
                                               * 点击事件
                                               * @param v
                                               */
                                              public void onClick(View v)
                                              {
                                                  // The address is read fresh from the field on every
                                                  // submit, because the user may have edited it after
                                                  // a pick.
                                                  address =et_address.getText().toString();
                                                  // Both the address and the detail field must pass
                                                  // the isOK check, otherwise a toast is shown and
                                                  // nothing else happens.
                                                  if(MStringUtil.isOK(address)&& MStringUtil.isOK(et_detail.getText().toString())){

                                                  }else{
                                                      MToastUtil.show(getString(R.string.please_fill_in_the_address));
                                                      return;
                                                  }
                                                  // Coordinates are already known, from a pick, the
                                                  // map or a finished geocode, so the result is saved
                                                  // and returned.
                                                  if(MStringUtil.isOK(lat) && MStringUtil.isOK(lon)){
                                                      LocationUtil.savePostAddress(address+et_detail.getText().toString());
                                                      LocationUtil.savePostLat(lat);
                                                      LocationUtil.savePostLon(lon);
                                                      Bundle bundle = new Bundle();
                                                      bundle.putString("lon", lon);
                                                      bundle.putString("lat", lat);
                                                      // Address and detail are joined with no separator,
                                                      // so "A" and "B" return "AB"; pos_address instead
                                                      // puts the city in front of the address alone.
                                                      bundle.putString("address",address+et_detail.getText().toString());
                                                      bundle.putString("pos_address",LocationUtil.getCity()+address);
                                                      Intent intent = new Intent();
                                                      intent.putExtras(bundle);
                                                      setResult(RESULT_OK,intent);
                                                      finish();

                                                  }else {
                                                      // Without coordinates the typed text is geocoded
                                                      // within the current city. The listener below
                                                      // dismisses the progress dialog and, on success,
                                                      // presses submit again, which then takes the branch
                                                      // above.
                                                      mSearch.geocode(new GeoCodeOption().city(
                                                              LocationUtil.getCity()).address(et_address.getText().toString()));
                                                      MProgressDialogUtil.show(InputAddressActivity.this);

                                                  }


                                              }

                                          }

        );

        et_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Picking a suggestion calls setText(address), which lands here. While isSelected
                // is set and the text still equals the picked name, no new search runs, so the
                // list stays closed. Any other edit clears the flag and the picked coordinates,
                // and searches again.
                if(isSelected && et_address.getText().toString().equals(address)){

                }else {
                    isSelected = false;
                    lat = null;
                    lon = null;
                    GJCLOG.v("text change:" +LocationUtil.getCity());
                    // An empty field clears the suggestion list instead of searching.
                    if (editable.length() != 0) {
                        // Asks for one page of at most 30 places matching the current text.
                        mPoiSearch.searchInCity(new PoiCitySearchOption()
                                .city(LocationUtil.getCity())
                                .keyword(et_address.getText().toString())
                                .pageCapacity(30));
                    } else {
                        listView.setAdapter(null);
                    }
                }
            }
        });

        OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(final PoiResult result) {
                // Suggestions are shown only for a non-empty result; a null or empty result clears
                // the list.
                if (result != null && result.getAllPoi() != null && result.getAllPoi().size() != 0) {
                    adapter = new PoiSearchAdapter(InputAddressActivity.this, result.getAllPoi());
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // isSelected and address are set before setText so that the text
                            // watcher sees a matching pick and skips a new search.
                            isSelected = true;
                            address = result.getAllPoi().get(position).name;
                            lon = String.valueOf(result.getAllPoi().get(position).location.longitude);
                            lat = String.valueOf(result.getAllPoi().get(position).location.latitude);
                            // The field now holds the picked name, so pressing submit returns
                            // these coordinates without geocoding.
                            et_address.setText(address);
                            listView.setAdapter(null);
                        }
                    });

                } else {
                    listView.setAdapter(null);
                }
            }
            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                //获取Place详情页检索结果
                GJCLOG.i("poi sesult:"+result.toString());
            }
        };
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

        GJCLOG.i("run ok ok ok");

        //注册监听,用于接收地址解析结果，如果没有这个回调，将不能获取到你要的经纬度
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // Dismissed first, so the dialog opened on submit closes on every path.
                MProgressDialogUtil.cancel();
                //无正确返回结果
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    MToastUtil.show(R.string.store_no_store_location);
                    // If geocoding fails, the user picks the location on the map instead.
                    goToMap();
                    return;
                }
                //正常返回结果
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {

                    LatLng latLng = result.getLocation();
                        // Setting lat and lon here does not go through the text watcher, because
                        // the field text is not changed.
                        lon =String.valueOf(latLng.longitude);
                        lat = String.valueOf(latLng.latitude);
                    if (!(MStringUtil.isOK(lon) && MStringUtil.isOK(lat))) {
                        MToastUtil.show(R.string.store_no_store_location);
                        goToMap();
                    }else {
                        // Runs submit again; with both coordinates set it saves and finishes.
                        btn_submit.performClick();
                    }


                }
            }

            // No reverse geocode is requested here; this method is needed only to complete the
            // listener interface.
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                //无正确返回结果
                if (result != null
                        && result.error != SearchResult.ERRORNO.NO_ERROR) {


                }
            }
        };



        mSearch.setOnGetGeoCodeResultListener(listener);



    }

    /**
     * The chosen address and coordinates come back through onActivityResult under LOGIN_ADDRESS.
     */
    private void goToMap() {
        MActivityUtil.startActivityForResult(this,StoreMapActivity.class,LOGIN_ADDRESS);
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        // Back clears any open suggestion list before the default back handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            listView.setAdapter(null);
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as leaving the map picker, only shows a toast and
        // keeps the current values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case  LOGIN_ADDRESS:
                    // Expects the "address", "lat" and "lon" extras from the map screen.
                    Bundle bundle = data.getExtras();
                    address=bundle.getString("address");
                    // setText runs the text watcher. Unless a previous pick left isSelected set
                    // and the text matches, this starts a suggestion search and clears lat and
                    // lon, so they are read after it.
                    et_address.setText(address);
                    lat =bundle.getString("lat");
                    lon =bundle.getString("lon");
                    break;
            }
        }else{
            MToastUtil.show(getString(R.string.please_fill_in_the_wrong));
        }
    }

}
