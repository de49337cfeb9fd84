/*
 * Lets the user create, edit or delete a saved address and reports the outcome to the calling
 * screen. onCreate requires a Bundle whose "action" picks add, edit or location-based add mode and
 * whose optional "model" is the AddressModel to edit; findViews then wires the views by mode and
 * setValue fills them. Coordinates picked on InputAddressActivity or StoreMapActivity come back
 * through onActivityResult into mLat, mLon and mAddress, which handleSubmit checks before choosing
 * httpAddressAdd or httpAddressEdit. Delete runs only after a confirmation dialog, and every
 * successful request finishes the screen with RESULT_OK.
 */
package com.obtetor.shop.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.IOnAlertButtonClickedListener;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MAlertDialogUtil;
import com.obtetor.common.utils.MBundleUtil;
import com.obtetor.common.utils.MCommonUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.address.model.AddressModel;
import com.obtetor.shop.address.model.JsonAddressModel;
import com.obtetor.shop.address.util.AddressAPI;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.login.utils.UserAPI;
import com.umeng.analytics.MobclickAgent;

/**
 * 新增地址页面
 */
public class AddressAddActivity extends NetBaseActivity implements
        View.OnClickListener {

    private TextView tv_yingxiao_account_address;
    /**
     * Shows the chosen address text; onActivityResult sets it from the picker result and
     * handleSubmit reads it as the address to save.
     */
    private TextView et_yingxiao_account_post_address;
    private TextView tv_yingxiao_user_phone;
    private EditText et_yingxiao_user_real_name;
    private Button btn_yingxiao_address_delete, btn_yingxiao_address_submit;
    private LinearLayout ll_delete, ll_flag_type;
    private Button btn_flag_address, btn_family, btn_firm, btn_common,
            btn_user_define;
    private ImageView iv_fresh;
    /**
     * One LayoutParams object that onClick hands to every tag button; because they share it, a
     * weight or margin set for one applies to all that hold it.
     */
    LinearLayout.LayoutParams ll;
    /**
     * Request code for both the address input screen and the map picker, so onActivityResult reads
     * their results the same way.
     */
    private final int LOGIN_ADDRESS = 3;
    private final int INPUT_ADDRESS = 4;
    /**
     * Values of the "action" extra read in onCreate: 1 is a plain add, 16 an edit and 6 an add
     * that may fall back to the current location.
     */
    private final int ADD_ADDRESS = 1;
    private final int MODIFY_ADDRESS = 16;
    private final int LOCATION_ADDRESS = 6;
    /**
     * The address being added or edited; onCreate always sets it before findViews runs, and
     * handleSubmit writes the form values into it before sending.
     */
    private AddressModel mAddressModel = null;
    /**
     * True for both add actions; an edit action or any unrecognised action leaves it false, so the
     * screen opens in edit mode.
     */
    private boolean mIsAdd = false;
    /**
     * Set only for the location action; it lets handleSubmit fall back to LocationUtil's current
     * position when no point was picked.
     */
    private boolean mIsLocation = false;
    Spinner sp_city;
    /**
     * Picked latitude, longitude and address: copied from the model when editing, replaced by
     * onActivityResult, and null in add mode until a point is picked.
     */
    private String mLat;
    private String mLon;
    private String mAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.yingxiao_address_add_modify);
        Bundle bundle = MBundleUtil.getBundle(this);
        // Mode and model both come from the Bundle, so without one the screen closes at once.
        if (bundle == null) {
            finish();
            return;
        }
        httpResponse.setRefreshEnable(true);
        // getInt yields 0 for a missing key; 0 matches no case, so both flags stay false and edit
        // mode applies.
        int action = bundle.getInt("action");
        switch (action) {
            case ADD_ADDRESS:
                mIsAdd = true;
                mIsLocation = false;
                break;
            case MODIFY_ADDRESS:
                mIsAdd = false;
                mIsLocation = false;
                break;
            case LOCATION_ADDRESS:
                mIsLocation = true;
                mIsAdd = true;
                break;
            default:
                break;
        }
        mAddressModel = (AddressModel) bundle.getSerializable("model");
        // No model was passed, so start a fresh one prefilled with the user's name, the current
        // location address and the login account as the phone.
        if (mAddressModel == null) {
            mAddressModel = new AddressModel();
            mAddressModel.true_name = UserAPI.getUserName();
            mAddressModel.address = LocationUtil.getAddress();
            mAddressModel.mob_phone = UserAPI.getLoginAccount();
        } else {
            mLat = mAddressModel.point_lat;
            mLon = mAddressModel.point_lng;
            mAddress = mAddressModel.address;
        }
        // findViews must come first because setValue writes into the views it looks up.
        findViews();
        setValue();
    }

    private void setValue() {
        tv_yingxiao_user_phone.setText(mAddressModel.mob_phone);
        // This field always shows LocationUtil's current address, not the model's.
        tv_yingxiao_account_address.setText(LocationUtil.getAddress());
        // Only edit mode shows the model's name and address; in add mode the name field starts
        // empty, so handleSubmit replaces the prefilled true_name with whatever is typed.
        if (!mIsAdd) {
            et_yingxiao_user_real_name.setText(mAddressModel.true_name);
            et_yingxiao_account_post_address.setText(mAddressModel.address);
        }
        // Both watchers apply one rule in onTextChanged and afterTextChanged: text that fails
        // MStringUtil.isOK, the same check handleSubmit uses, is drawn at size 12, otherwise at
        // 16.
        et_yingxiao_account_post_address
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        if (MStringUtil.isOK(et_yingxiao_account_post_address
                                .getText().toString()) == false) {
                            et_yingxiao_account_post_address.setTextSize(12);
                        } else {
                            et_yingxiao_account_post_address.setTextSize(16);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (MStringUtil.isOK(et_yingxiao_account_post_address
                                .getText().toString()) == false) {
                            et_yingxiao_account_post_address.setTextSize(12);
                        } else {
                            et_yingxiao_account_post_address.setTextSize(16);
                        }
                    }
                });
        et_yingxiao_user_real_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (MStringUtil.isOK(et_yingxiao_user_real_name.getText()
                        .toString()) == false) {
                    et_yingxiao_user_real_name.setTextSize(12);
                } else {
                    et_yingxiao_user_real_name.setTextSize(16);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (MStringUtil.isOK(et_yingxiao_user_real_name.getText()
                        .toString()) == false) {
                    et_yingxiao_user_real_name.setTextSize(12);
                } else {
                    et_yingxiao_user_real_name.setTextSize(16);
                }
            }
        });
    }

    private void findViews() {
        et_yingxiao_user_real_name = (EditText) findViewById(R.id.et_yingxiao_user_real_name);
        et_yingxiao_account_post_address = (TextView) findViewById(R.id.tv_et_yingxiao_account_post_address);
        tv_yingxiao_user_phone = (TextView) findViewById(R.id.tv_yingxiao_user_phone);
        tv_yingxiao_account_address = (TextView) findViewById(R.id.tv_yingxiao_account_address);
        btn_yingxiao_address_delete = (Button) findViewById(R.id.btn_yingxiao_address_delete);
        btn_yingxiao_address_submit = (Button) findViewById(R.id.btn_yingxiao_address_submit);
        btn_flag_address = (Button) findViewById(R.id.btn_flag_address);

        btn_family = (Button) findViewById(R.id.btn_flag_family);
        btn_firm = (Button) findViewById(R.id.btn_flag_firm);
        btn_common = (Button) findViewById(R.id.btn_flag_common);
        btn_user_define = (Button) findViewById(R.id.btn_flag_byself);

        iv_fresh = (ImageView) findViewById(R.id.iv_flag_fresh);

        ll_delete = (LinearLayout) findViewById(R.id.ll_yingxiao_address_delete);
        ll_flag_type = (LinearLayout) findViewById(R.id.ll_flag_type);
        sp_city = (Spinner) findViewById(R.id.sp_address_city);
        RelativeLayout rl_address = (RelativeLayout) findViewById(R.id.rl_yingxiao_account_address);
        rl_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // In add mode, while the shown text still starts with 点击, the input screen opens
                // with no starting address; otherwise it is seeded with pos_address when that is
                // set, else with the shown text.
                if (mIsAdd && et_yingxiao_account_post_address.getText().toString().startsWith("点击")) {
                    MActivityUtil.startActivityForResult(AddressAddActivity.this, InputAddressActivity.class,
                            LOGIN_ADDRESS);
                } else {
                    Bundle mBundle = new Bundle();
                    if (MStringUtil.isOK(mAddressModel.pos_address)) {
                        mBundle.putString("address", mAddressModel.pos_address);
                    } else {
                        mBundle.putString("address", et_yingxiao_account_post_address.getText().toString());
                    }
                    MActivityUtil.startActivityForResult(AddressAddActivity.this, InputAddressActivity.class,
                            mBundle, LOGIN_ADDRESS);
                }
            }
        });

        // In edit mode only, a stored latitude above 38 selects spinner item 1; for example 39.9
        // picks it while 31.2 keeps the default. point_lat must parse as a number here.
        if (mAddressModel != null && MStringUtil.isOK(mAddressModel.point_lat) && !mIsAdd) {
            if (Double.parseDouble(mAddressModel.point_lat) > 38) {
                sp_city.setSelection(1);
            }
        }
        // Every spinner selection is written to LocationUtil at once, not only on submit.
        sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // 存储城市信息
                LocationUtil.saveCity(sp_city.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The tag buttons, delete, map and reset all share onClick, which dispatches by view id.
        btn_yingxiao_address_delete.setOnClickListener(this);
        btn_flag_address.setOnClickListener(this);
        btn_common.setOnClickListener(this);
        btn_family.setOnClickListener(this);
        btn_firm.setOnClickListener(this);
        btn_common.setOnClickListener(this);
        btn_user_define.setOnClickListener(this);
        iv_fresh.setOnClickListener(this);

        // The bottom submit button is made visible only when editing; in add mode it keeps its
        // layout visibility.
        if (!mIsAdd) {
            btn_yingxiao_address_submit.setVisibility(View.VISIBLE);
        }
        btn_yingxiao_address_submit.setOnClickListener(this);


        mTopView.setRightButtonEnabled(true);
        // Both modes offer a save button on the top bar; only the title and the delete row's
        // visibility differ.
        if (mIsAdd) {
            mTopView.setTitle(getString(R.string.address_add));
            mTopView.setRightButtomText(getString(R.string.save), 16,
                    R.color.white);
            ll_delete.setVisibility(View.GONE);
        } else {
            mTopView.setTitle(getString(R.string.address_edit));
            mTopView.setRightButtomText(getString(R.string.save), 16,
                    R.color.white);
            ll_delete.setVisibility(View.VISIBLE);
        }
        ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {

            @Override
            public void onRightClicked() {
                // 编辑/添加地址完成
                handleSubmit();
            }

            @Override
            public void onLeftClicked() {
                // Back leaves without setting a result.
                finish();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: name, then address text, then
     * coordinates. A missing address tag defaults to the common label before the address check.
     */
    private void handleSubmit() {
        mAddressModel.true_name = MCommonUtil
                .getValueFromEditText(et_yingxiao_user_real_name);
        if (MStringUtil.isOK(mAddressModel.true_name) == false) {
            MToastUtil.show(getString(R.string.yx_regist_user_name));
            return;
        }
        if (MStringUtil.isOK(mAddressModel.addr_mark) == false) {
            mAddressModel.addr_mark = getResources().getString(R.string.common);
        }
        MXPLOG.i(mAddressModel.mob_phone);
        if (MStringUtil.isOK(et_yingxiao_account_post_address.getText()
                .toString()) == false) {
            MToastUtil.show(getString(R.string.yx_regist_user_post_address));
            return;
        }
        // The untrimmed text passed the check above; the stored address is the trimmed text.
        mAddressModel.address = et_yingxiao_account_post_address.getText()
                .toString().trim();
        MXPLOG.i(mAddressModel.address);
        // When both coordinates are present and non-empty, copy them in, keep an existing
        // pos_address or else use mAddress, then add or edit by mode.
        if (!(mLat == null || mLon == null || mLat.equals("") || mLon.equals(""))) {
            MXPLOG.i(mLat);
            MXPLOG.i(mLon);
            mAddressModel.point_lat = mLat;
            mAddressModel.point_lng = mLon;

            if (MStringUtil.isOK(mAddressModel.pos_address) == false) {
                mAddressModel.pos_address = mAddress;
            }

            MXPLOG.i(mAddressModel.pos_address);
            if (mIsAdd) {
                httpAddressAdd();
            } else {
                httpAddressEdit();
            }
        } else {
            // The fallback applies only when no point was ever set and the screen came from the
            // location action. For example, a plain add with nothing picked, or an edit whose
            // model has no coordinates, shows the toast instead.
            if (mLat == null && mLon == null && mIsLocation) {
                mAddressModel.point_lat = LocationUtil.getLat();
                mAddressModel.point_lng = LocationUtil.getLon();

                if (MStringUtil.isOK(mAddressModel.pos_address) == false) {
                    mAddressModel.pos_address = LocationUtil.getAddress();
                }

                httpAddressAdd();
            } else {
                MToastUtil.show("请在地图上标注位置！");
            }
        }
    }

    /**
     * Posts the whole model; on success only address_id and is_default are taken from the
     * response, the rest stays as entered, and the completed model goes back to the caller.
     */
    private void httpAddressAdd() {
        httpResponse.postData(JsonAddressModel.class,
                CommonRequestParams.getAddressAdd(mAddressModel),
                new RequestDataHandler() {

                    @Override
                    public void onSuccess(Object obj) {
                        JsonAddressModel jsonModel = (JsonAddressModel) obj;
                        AddressModel model = jsonModel.data;
                        mAddressModel.address_id = model.address_id;
                        mAddressModel.is_default = model.is_default;

                        CXLOG.d("add address "
                                + mAddressModel.toString());

                        MToastUtil.show(AddressAddActivity.this
                                .getString(R.string.address_add_success));
                        // finish only schedules the close, so the addressChange flag below is
                        // still saved.
                        backWithData(mAddressModel);
                        MDataAccess.saveValueByKey("addressChange", true);
                    }

                    @Override
                    public void onFail(ResultModel error) {
                        MToastUtil.show(error.err_msg);
                    }
                });
    }

    /**
     * Posts the edited model and expects no payload, so the caller receives RESULT_OK without a
     * model, unlike the add path.
     */
    private void httpAddressEdit() {
        httpResponse.postData(ResultModel.class,
                CommonRequestParams.getAddressEdit(mAddressModel),
                new RequestDataHandler() {

                    @Override
                    public void onSuccess(Object obj) {
                        MToastUtil.show(AddressAddActivity.this
                                .getString(R.string.address_edit_success));
                        setResult(RESULT_OK);
                        finish();
                        MDataAccess.saveValueByKey("addressChange", true);
                    }

                    @Override
                    public void onFail(ResultModel error) {
                        MToastUtil.show(error.err_msg);
                    }
                });
    }

    /**
     * Reachable only from the delete row, which is shown only in edit mode, so address_id comes
     * from the passed model. Unlike add and edit, this path does not set the addressChange flag.
     */
    private void httpAddressDel() {
        httpResponse.postData(ResultModel.class,
                CommonRequestParams.getAddressDel(mAddressModel.address_id),
                new RequestDataHandler() {

                    @Override
                    public void onSuccess(Object obj) {
                        // 判断要删除的地址ID和已选中的地址ID是否一致
                        if (mAddressModel.address_id
                                .equals(AddressAPI.getAddressId())) {
                            // 清空已选中的AddressModel信息
                            AddressAPI.clearAddress();
                        }
                        MToastUtil.show(AddressAddActivity.this
                                .getString(R.string.address_sure_delete));
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(ResultModel error) {
                        MToastUtil.show(error.err_msg);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page-session tracking; the onPause and onResume calls must stay paired for session
        // times to be counted.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Only RESULT_OK replies are read. Both pickers must return extras with lat, lon, address and
     * pos_address. A missing lat or lon leaves that value null, which handleSubmit rejects unless
     * both are null in location mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOGIN_ADDRESS:
                    Bundle bundle = data.getExtras();
                    mLat = bundle.getString("lat");
                    mLon = bundle.getString("lon");
                    mAddress = bundle.getString("address");
                    // pos_address goes straight into the model, where handleSubmit keeps it in
                    // preference to mAddress.
                    mAddressModel.pos_address = bundle.getString("pos_address");

                    // Shows the picked address and greys the map button once a point has come
                    // back.
                    et_yingxiao_account_post_address.setText(mAddress);

                    btn_flag_address.setTextColor(getResources().getColor(R.color.lightgrey));
                    btn_flag_address.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_dialog_gray_button));
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 跳到前一页并传递AddressModel
     */
    private void backWithData(AddressModel model) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Uses the same "model" key that onCreate reads from its own Bundle.
        bundle.putSerializable("model", model);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each tag button hides the other three, shows the reset icon and sets weight 0 so the
        // chosen button wraps its text, then stores its label in addr_mark.
        switch (v.getId()) {
            case R.id.btn_yingxiao_address_submit:
                // 开启编辑/添加完成任务
                mTopView.btn_right.performClick();

                break;

            case R.id.iv_flag_fresh:
                // 刷新按钮的事件处理，初始恢复成收缩结构
                btn_common.setVisibility(View.VISIBLE);
                btn_firm.setVisibility(View.VISIBLE);
                btn_user_define.setVisibility(View.VISIBLE);
                btn_family.setVisibility(View.VISIBLE);

                // Reset restores all four buttons with weight 1 and a right margin of 10 on the
                // shared params, so they share the row's spare space equally, and falls back to
                // the common label.
                ll.weight = 1;
                ll.rightMargin = 10;
                btn_user_define.setLayoutParams(ll);
                btn_common.setLayoutParams(ll);
                btn_family.setLayoutParams(ll);
                btn_firm.setLayoutParams(ll);
                mAddressModel.addr_mark = getResources().getString(R.string.common);
                break;
            case R.id.btn_flag_family:
                btn_common.setVisibility(View.GONE);
                btn_firm.setVisibility(View.GONE);
                btn_user_define.setVisibility(View.GONE);
                btn_family.setVisibility(View.VISIBLE);
                iv_fresh.setVisibility(View.VISIBLE);
                ll.weight = 0;
                btn_family.setLayoutParams(ll);
                mAddressModel.addr_mark = getResources().getString(R.string.family);
                break;

            case R.id.btn_flag_firm:
                btn_common.setVisibility(View.GONE);
                btn_firm.setVisibility(View.VISIBLE);
                btn_user_define.setVisibility(View.GONE);
                btn_family.setVisibility(View.GONE);
                iv_fresh.setVisibility(View.VISIBLE);
                ll.weight = 0;
                btn_firm.setLayoutParams(ll);
                mAddressModel.addr_mark = getResources().getString(R.string.firm);
                break;

            case R.id.btn_flag_common:
                btn_common.setVisibility(View.VISIBLE);
                btn_firm.setVisibility(View.GONE);
                btn_user_define.setVisibility(View.GONE);
                btn_family.setVisibility(View.GONE);
                iv_fresh.setVisibility(View.VISIBLE);
                ll.weight = 0;
                btn_common.setLayoutParams(ll);
                mAddressModel.addr_mark = getResources().getString(R.string.common);
                break;
            case R.id.btn_flag_byself:
                btn_common.setVisibility(View.GONE);
                btn_firm.setVisibility(View.GONE);
                btn_user_define.setVisibility(View.VISIBLE);
                btn_family.setVisibility(View.GONE);
                iv_fresh.setVisibility(View.VISIBLE);
                ll.weight = 0;
                btn_user_define.setLayoutParams(ll);
                mAddressModel.addr_mark = getResources().getString(R.string.define);
                break;
            case R.id.btn_flag_address:
                // 标注地址
                Bundle mBundle = new Bundle();
                // The map starts from LocationUtil's current city, address and point, not from the
                // address being edited.
                mBundle.putString("city", LocationUtil.getCity());
                mBundle.putString("address", LocationUtil.getAddress());
                mBundle.putString("lon", LocationUtil.getLon());
                mBundle.putString("lat", LocationUtil.getLat());
                MActivityUtil.startActivityForResult(AddressAddActivity.this, StoreMapActivity.class, mBundle, LOGIN_ADDRESS);

                break;

            case R.id.btn_yingxiao_address_delete:
                // Deletion runs only after the user confirms; cancel does nothing.
                MAlertDialogUtil.openDialog(AddressAddActivity.this,
                        getString(R.string.prompt),
                        getString(R.string.address_ask_sure_delete),
                        new IOnAlertButtonClickedListener() {

                            @Override
                            public void onSureClick() {
                                httpAddressDel();
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                break;

            default:
                break;
        }
    }
}
