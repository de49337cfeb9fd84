/*
 * Shows the user's shipping addresses fetched from the server, either as a picker for an order
 * (bundle "type" is "order") or as a management page. Adding and editing open AddressAddActivity
 * for a result, and every OK result reloads the whole list through httpAddressList. Deleting asks
 * for confirmation, calls the server, then reloads. In picker mode every way of leaving, whether a
 * row tap, back or the top-left button, returns an AddressModel under the extra "model" via
 * backWithData.
 */
package com.obtetor.shop.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MBundleUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.IRetryOnClickListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.address.adapter.AddressAdapter;
import com.obtetor.shop.address.model.AddressModel;
import com.obtetor.shop.address.model.JsonAddressListModel;
import com.obtetor.shop.address.util.AddressAPI;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.order.view.ScrollListview;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 地址管理Activity
 */
public class AddressManagerActivity extends NetBaseActivity {

    private LinearLayout ll_add;// 新增收货地址

    private ScrollListview lv_list;// 收货地址列表

    /**
     * Request code for adding; it is also sent as the "action" extra so both screens agree on the
     * mode.
     */
    private final int ADD_ADDRESS = 1;// 新增地址

    /**
     * Request code and "action" for editing an existing address; onActivityResult switches on it
     * together with ADD_ADDRESS.
     */
    private final int MODIFY_ADDRESS = 16;// 修改地址

    /**
     * Replaced whole on each successful load and emptied on non-network failures; row and menu
     * positions index into it.
     */
    private ArrayList<AddressModel> mAddressList = new ArrayList<>();

    /**
     * True only when the bundle "type" equals "order"; it decides the title, row-tap behaviour and
     * what leaving returns.
     */
    private boolean mIsOrderChooseAddress;// 是否是订单中进来选择地址

    private HttpResponse mHttpResponse;

    private AddressAdapter mAdapter;

    /**
     * Set when an add returns OK and consumed by the next successful load, which then hands back
     * the new address in picker mode.
     */
    private boolean mIsAdd = false;

    private String mType;// 地址列表类型

    /**
     * Starts as the caller's "id" extra and is overwritten by the stored default address id
     * whenever a load finds one; goBackWithoutAnything looks it up.
     */
    private String mSelectedId;// 页面跳转已选择的收获地址id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = MBundleUtil.getBundle(this);
        // Without a bundle nothing can be configured, so the screen closes; the return is needed
        // because the calls on bundle below would throw.
        if (bundle == null) {
            finish();
            return;
        }
        mSelectedId = bundle.getString("id");
        mType = bundle.getString("type");
        if ("order".equals(mType)) {
            mIsOrderChooseAddress = true;
        } else {
            mIsOrderChooseAddress = false;
        }

        mHttpResponse = new HttpResponse(this);
        mHttpResponse.setSaveSdcardEnable(false);
        mHttpResponse.setRefreshEnable(true);
        mHttpResponse.setProgressBarEnable(true);

        addContentViewMerge(R.layout.yingxiao_address_manager_activity);

        findViews();

        // Runs after findViews, which always sets the management title, so in picker mode this
        // replaces it.
        if (mIsOrderChooseAddress) {
            initAddressSelect();
        } else {
            initAddressManager();
        }

        // The first load passes the picker flag as isNeedDefault, so only the picker warns when no
        // default address exists.
        httpAddressList(mIsOrderChooseAddress);
    }

    private void initAddressSelect() {
        mTopView.setTitle(getString(R.string.address_choose));
    }

    private void initAddressManager() {
        mTopView.setTitle(getString(R.string.address_management));
    }

    /**
     * 获取控件
     */
    private void findViews() {

        ll_add = findViewById(R.id.ll_order_submit_activity_add_address);// 添加收货地址
        ll_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The limit is checked against the currently loaded list: with 10 addresses
                // loaded, a toast is shown instead of opening the add screen.
                if (mAddressList.size() < 10) {
                    goToAddressAdd(ADD_ADDRESS);
                } else {
                    MToastUtil.show(getString(R.string.address_add_ten));
                }
            }
        });
        lv_list = findViewById(R.id.cuslistview_address_manager_activity);

        mTopView.setTitle(getString(R.string.address_management));
        mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {

            @Override
            public void onRightClicked() {// 添加收货地址
                goToAddressAdd(ADD_ADDRESS);
            }

            @Override
            public void onLeftClicked() {
                // Same path as the hardware back key, so picker mode still returns an address.
                goBackWithoutAnything();
            }
        });

    }

    /**
     * 返回<br>
     * <p>
     * 携带数据
     *
     * @param model
     */
    private void backWithData(AddressModel model) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The model may be null when the picker leaves with an empty list; the result is still
        // RESULT_OK.
        bundle.putSerializable("model", model);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 获取收货地址列表
     */
    private void httpAddressList(final boolean isNeedDefault) {

        mHttpResponse.postData(JsonAddressListModel.class, CommonRequestParams.getAddressList(), new RequestDataHandler() {
            @Override
            public void onSuccess(Object obj) {
                hideNoNetView();
                JsonAddressListModel jsonModel = (JsonAddressListModel) obj;

                // The server list replaces the old reference outright, so the adapter must be
                // rebuilt below.
                mAddressList = jsonModel.data;

                // The default comes from AddressAPI's stored address, not from the list just
                // fetched.
                AddressModel defaultAddress = AddressAPI.getAddress();
                CXLOG.d("OrderSubmitActivity is have default address ?  " + AddressAPI.isHasAddressDefault());
                CXLOG.d("is have default address ?  " + AddressAPI.isHasAddressDefault());

                if (defaultAddress == null) {// 没有默认地址

                    if (isNeedDefault) {
                        MToastUtil.show(getString(R.string.address_choose_one));
                    }
                    // With no default, the stored address is cleared in both modes; only the
                    // picker also shows the prompt.
                    AddressAPI.clearAddress();

                } else {// 有默认地址

                    // Making the default the selection means leaving via back returns it while it
                    // is still in the list.
                    mSelectedId = defaultAddress.address_id;

                    // Example: in picker mode the user adds a first address, the list comes back
                    // with size 1 and a default exists, so that default is returned at once and
                    // the rest of the handler is skipped.
                    if (isNeedDefault && mAddressList.size() == 1 && mIsAdd) {
                        backWithData(defaultAddress);
                        return;
                    }

                }
                // 新增地址后返回列表中最后一个地址
                if (mIsAdd) {
                    // Only when choosing for an order; the management page shows the reloaded
                    // list. mIsAdd is reset right after use, so a later reload (for example after
                    // an edit) does not hand back an address again.
                    if (mIsOrderChooseAddress) {
                        // The last list entry is taken as the address just added.
                        backWithData(mAddressList.get(mAddressList.size() - 1));
                    }
                    mIsAdd = false;
                }
                // 显示
                mAdapter = new AddressAdapter(AddressManagerActivity.this, mAddressList, mIsOrderChooseAddress);
                // A new adapter and listeners are attached on every load, so they always refer to
                // the current mAddressList.
                lv_list.setAdapter(mAdapter);
                // 点击监听
                mAdapter.setOnAddressMenuClick(new AddressAdapter.IOnAddressMenuClick() {

                    public void onClick(final int positionClick, int positionMenu) {
                        // Menu position 0 edits and 1 deletes; any other position is ignored.
                        switch (positionMenu) {
                            case 0://修改

                                Bundle b = new Bundle();
                                b.putInt("action", MODIFY_ADDRESS);
                                // The selected model is passed to the edit screen; its OK result
                                // triggers a reload through MODIFY_ADDRESS.
                                b.putSerializable("model", mAddressList.get(positionClick));

                                MXPLOG.i("pos_address" + mAddressList.get(positionClick).address);
                                MXPLOG.i("true_name" + mAddressList.get(positionClick).true_name);

                                MActivityUtil.startActivityForResult(AddressManagerActivity.this, AddressAddActivity.class, b, MODIFY_ADDRESS);
                                break;
                            case 1://删除

                                // The OK listener is set on MDialogUtil's shared button right
                                // after showing, so confirming deletes the row at positionClick
                                // and closes the dialog.
                                MDialogUtil.showDialog(AddressManagerActivity.this, getString(R.string.delete), getString(R.string.dialog_are_sure_delete), getString(R.string.sure), getString(R.string.cancel), true);
                                MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The id is read from mAddressList when the button is
                                        // pressed, using the captured row position.
                                        httpAddressDel(mAddressList.get(positionClick).address_id);
                                        MDialogUtil.dialog.dismiss();
                                    }
                                });
                                break;
                        }
                    }
                });
                // 选择收货地址
                lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                        // Row taps only act in picker mode; on the management page they do
                        // nothing.
                        if (mIsOrderChooseAddress) {
                            // Coordinates count as missing when null, empty or starting with "0";
                            // for example "0.0" sends the user to edit the address instead of
                            // returning it.
                            if (mAddressList.get(arg2).point_lat == null || mAddressList.get(arg2).point_lng == null || mAddressList.get(arg2).point_lat.equals("") || mAddressList.get(arg2).point_lng.equals("") || mAddressList.get(arg2).point_lat.startsWith("0") || mAddressList.get(arg2).point_lng.startsWith("0")) {//是否有经纬度
                                // 无有效经纬度时进入编辑页
                                Bundle b = new Bundle();
                                b.putInt("action", MODIFY_ADDRESS);
                                b.putSerializable("model", mAddressList.get(arg2));
                                MXPLOG.i("pos_address" + mAddressList.get(arg2).address);
                                MXPLOG.i("true_name" + mAddressList.get(arg2).true_name);
                                MActivityUtil.startActivityForResult(AddressManagerActivity.this, AddressAddActivity.class, b, MODIFY_ADDRESS);
                            } else {
                                // An address with usable coordinates is returned to the caller and
                                // the screen closes.
                                backWithData(mAddressList.get(arg2));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(ResultModel error) {
                // For unknown or no-network errors the old list and adapter stay on screen and a
                // retry view reloads the same mode.
                if (MGlobalConstants.ResultConstans.ERROR_DONT_KNOW == error.err_code || MGlobalConstants.ResultConstans.ERROR_NO_NET == error.err_code) {
                    showNoNetView(new IRetryOnClickListener() {
                        @Override
                        public void onClick() {
                            httpAddressList(mIsOrderChooseAddress);
                        }
                    });
                    MToastUtil.show(AddressManagerActivity.this, getString(R.string.net_request_fail_loading_again));
                } else {
                    // Other errors empty the list and show an empty adapter so stale rows
                    // disappear.
                    mAddressList = new ArrayList<AddressModel>();
                    // 显示
                    mAdapter = new AddressAdapter(AddressManagerActivity.this, mAddressList, mIsOrderChooseAddress);
                    lv_list.setAdapter(mAdapter);

                    if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
                        // An empty result in picker mode gets an add-address prompt instead of the
                        // server message.
                        if (mIsOrderChooseAddress) {
                            MToastUtil.show(getString(R.string.address_null_add_address));
                        } else {
                            MToastUtil.show(error.err_msg);
                        }
                    } else {
                        MToastUtil.show(error.err_msg);
                    }

                }
            }
        });

    }

    /**
     * 跳转到地址添加编辑页面
     *
     * @param action
     */
    private void goToAddressAdd(int action) {
        Bundle b = new Bundle();
        b.putInt("action", action);
        // The action doubles as the request code so onActivityResult can tell an add from an edit.
        MActivityUtil.startActivityForResult(this, AddressAddActivity.class, b, action);
    }

    /**
     * 删除指定的收货地址
     *
     * @param addressId
     */
    private void httpAddressDel(final String addressId) {
        mHttpResponse.postData(ResultModel.class, CommonRequestParams.getAddressDel(addressId), new RequestDataHandler() {

            @Override
            public void onSuccess(Object obj) {
                // Deleting the address whose id matches the stored default also clears that stored
                // default.
                if (addressId.equals(AddressAPI.getAddressId())) {// 如果删除的是默认地址，直接清除默认地址
                    AddressAPI.clearAddress();
                }
                MToastUtil.show(getString(R.string.address_sure_delete));
                // The list is not edited locally; a full reload brings it in line with the server.
                httpAddressList(mIsOrderChooseAddress);

                // A true value is saved under "addressChange" after each successful delete.
                MDataAccess.saveValueByKey("addressChange", true);
            }

            @Override
            public void onFail(ResultModel error) {
                MToastUtil.show(error.err_msg);
            }
        });

    }

    /**
     * 不携带数据<br>
     * <p>
     * 从订单确认页进入可能有新的地址返回更新地址
     */
    private void goBackWithoutAnything() {
        if (mIsOrderChooseAddress) {
            // Picker mode prefers mSelectedId, falls back to the first entry, and returns null
            // when the list is empty. Example: the selected address was deleted and the list holds
            // [A, B], so A is returned.
            if (mAddressList.size() != 0) {
                boolean isSelectedExites = false;
                for (AddressModel model : mAddressList) {
                    if (model.address_id.equals(mSelectedId)) {
                        isSelectedExites = true;
                        backWithData(model);
                        break;
                    }
                }
                if (!isSelectedExites) {
                    backWithData(mAddressList.get(0));
                }
            } else {
                backWithData(null);
            }
        } else {
            // The management page closes without setting a result.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results cause no reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_ADDRESS:
                    // Set before the reload so its success handler knows this load follows an add.
                    mIsAdd = true;
                    httpAddressList(mIsOrderChooseAddress);
                    MXPLOG.i("ADD_ADDRESS success");
                    break;
                case MODIFY_ADDRESS:
                    httpAddressList(mIsOrderChooseAddress);
                    MXPLOG.i("MODIFY_ADDRESS success");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed here instead of to super so picker mode always sets a result before
        // finishing.
        goBackWithoutAnything();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics session calls, paired with onResume below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
