/*
 * Runs a store's shopping screen: a category list in a sliding side panel, a content container
 * showing either a promotion fragment or a goods fragment for the chosen category, and a cart bar
 * fragment at the bottom. onCreate builds the views, registers two broadcast receivers, adds the
 * promotion and cart fragments, and requests the category list; a successful response fills the
 * adapter and loads goods for the index held in mGoodsCatePositionCurrent. onResume refreshes the
 * store title and notice and reloads goods or categories. Broadcasts for exit, cart change, store
 * change and address or store prompts trigger refreshes, or dialogs posted through a Handler.
 * onDestroy clears the cart and unregisters both receivers registered in onCreate.
 */
package com.obtetor.shop.around;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.api.API;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.data.MGlobalStatic;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MExitUtil;
import com.obtetor.common.utils.MLogUtil;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.ActionsContentView;
import com.obtetor.common.views.NoDataView;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.active.fragment.EventFragment;
import com.obtetor.shop.app_32.Manifest;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.GoodsSearchActivity;
import com.obtetor.shop.goods.adapter.GoodsCateAdapter;
import com.obtetor.shop.goods.fragment.GoodsFragment;
import com.obtetor.shop.goods.model.GoodsCateModel;
import com.obtetor.shop.goods.model.JsonGoodsCateModel;
import com.obtetor.shop.location.LocationActivity;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.personal.model.GetPersonalInforModel;
import com.obtetor.shop.shoppingcart.ShoppingCartActivity;
import com.obtetor.shop.shoppingcart.fragment.ShoppingOrderFragment;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.StoreDetailsActivity;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.StoreAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 主页面
 */
public class AroundStoreActivity extends NetBaseActivity {

    Bundle bundle = new Bundle();
    /**
     * Static, so shared by every instance; true from onCreate until the first onPause, and
     * onResume requests categories only while it is false, so the first resume after creation does
     * not repeat the request made in onCreate.
     */
    public static boolean fistInFlag = false;
    /**
     * Static goods limit parsed from each successful category response; stays 0 until the first
     * one arrives.
     */
    public static int storeGoodsLimit = 0;
    /**
     * Set by the STORE_CHANGE broadcast and cleared by each successful category response; while
     * true, onResume does not reload goods from the old store's category list.
     */
    private boolean mIsStoreChange = false;
    private ArrayList<GoodsCateModel> mGoodsCateList = new ArrayList<GoodsCateModel>();
    /**
     * Index into mGoodsCateList of the selected category, written by changeAdapterSelected and
     * reset to 0 on store change; a value of 0 also makes loadGoodsList build a new GoodsFragment
     * instead of reusing the current one.
     */
    private int mGoodsCatePositionCurrent = 0;
    private HttpResponse mHttpResponse = new HttpResponse(this);
    private HttpResponse dataHttpResponse = new HttpResponse(this);
    private GetPersonalInforModel getPersonalInforModel;// 个人信息
    /**
     * Store carried by the last store_change_toast broadcast; read only when the user accepts the
     * switch in the Handler's case 1.
     */
    private StoreModel newStoreModel;

    private ListView lv_goods_cate;
    private LinearLayout ll_no_data_view;

    private NoDataView mNoDataView;
    GoodsCateAdapter mGoodsCateAdapter;
    /**
     * Sliding container whose actions panel holds the category list; several paths close that
     * panel with showContent when it is shown.
     */
    private ActionsContentView viewActionsContentView;

    private RelativeLayout llt_adv, llt_comment;
    private ShoppingOrderFragment mShoppingOrderFragment;
    private GoodsFragment mGoodsFragment;
    private ImageView iv_close, iv_comment;
    private TextView tv_adv, tv_comment;

    private String[] slideListValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the check further down, so the first category request comes from onCreate and
        // not from onResume.
        fistInFlag = true;
        dataHttpResponse.setRefreshEnable(true);
        dataHttpResponse.setProgressBarEnable(false);
        // The layout must be added before findViewsById, or every findViewById lookup there would
        // return null.
        addContentViewMerge(R.layout.main_activity);
        findViewsById();
        // Both receivers registered here are unregistered together in onDestroy, through
        // unRegisterBoradcastReceiver.
        registerBoradcastReceiver();
        addressBoradcastReceiver();

        bundle.putString("type", "slide");
        FragmentManager manager = getSupportFragmentManager();
        // One transaction adds both the promotion fragment and the cart bar fragment; it is
        // committed at the end of onCreate.
        FragmentTransaction transcaction = manager.beginTransaction();
        // 促销商品页面
        EventFragment mEventFragment = EventFragment.newInstance(null, "Events");
        // The first content is a promotion fragment; a successful category response replaces it
        // through loadGoodsList.
        transcaction.add(R.id.fl_content_container, mEventFragment);

        // 分类
        if (fistInFlag) {
            // fistInFlag was set just above, so on every creation the category list is requested
            // here, with refresh and progress bar enabled.
            httpResponse.setRefreshEnable(true);
            httpResponse.setProgressBarEnable(true);
            httpCateList();
        }

        mShoppingOrderFragment = ShoppingOrderFragment.newInstance("goods", true);
        // Checkout button: a store whose type is 1 only gets a dismiss-only dialog; an empty cart
        // shows a toast; a non-empty cart opens the cart screen directly during working hours, or
        // after the user confirms a dialog outside them.
        mShoppingOrderFragment.setOnShoppingcartButtonClick(new ShoppingOrderFragment.IOnShoppingcartButtonClick() {
            @Override
            public void onClick() {
                if(StoreAPI.getStoreType()==1){
                    // 当前为模板店
                    MDialogUtil.showDialog(AroundStoreActivity.this, getString(R.string.main_template_store), false);
                    MXPLOG.i("当前为模板店，无法下单");
                    // MDialogUtil exposes its dialog and buttons statically, so listeners are
                    // attached after showDialog, and each listener dismisses the shared dialog
                    // itself.
                    MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MDialogUtil.dialog.dismiss();
                        }
                    });


                }else if (ShoppingCartAPI.isHasGoods()) {
                /* 非营业时间禁止点餐 */
                    if (StoreAPI.isInWorking()) {
                        MActivityUtil.startActivity(AroundStoreActivity.this, ShoppingCartActivity.class);
                    } else {
                        MDialogUtil.showDialog(AroundStoreActivity.this, getString(R.string.dialog_title),
                                getString(R.string.dialog_store_not_running_time), getString(R.string.sure),
                                getString(R.string.cancel), true);
                        MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MActivityUtil.startActivity(AroundStoreActivity.this, ShoppingCartActivity.class);
                                MDialogUtil.dialog.dismiss();
                            }
                        });
                    }
                } else {
                    MToastUtil.show(getString(R.string.main_add_goods));
                }
            }
        });
        // Cart icon: same store-type and empty-cart checks as the button, but store_type is read
        // straight from MDataAccess and there is no working-hours check.
        mShoppingOrderFragment.setOnShoppingCartImageClick(new ShoppingOrderFragment.IOnShoppingcartButtonClick() {

            @Override
            public void onClick() {
                if(MDataAccess.getIntValueByKey("store_type")==1){
                    // 当前为模板店
                    MDialogUtil.showDialog(AroundStoreActivity.this, getString(R.string.main_template_store), false);
                    MXPLOG.i("当前为模板店，无法下单");
                    MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MDialogUtil.dialog.dismiss();
                        }
                    });


                }else if (ShoppingCartAPI.isHasGoods()) {
                    MActivityUtil.startActivity(AroundStoreActivity.this, ShoppingCartActivity.class);
                } else {
                    MToastUtil.show(getString(R.string.main_add_goods));
                }
            }
        });

        transcaction.add(R.id.fl_goods_list_bottom, mShoppingOrderFragment);
        transcaction.commit();
        MProgressDialogUtil.cancel();

    }

    private GoodsCateModel getCustomCate(String name) {
        GoodsCateModel customModel = new GoodsCateModel();
        customModel.stc_name = name;
        return customModel;
    }

    /**
     * 请求分类列表
     */
    private void httpCateList() {
        // Posts the category request, parsed into JsonGoodsCateModel; success replaces the list
        // and adapter, and failure picks what to show from the error code.
        httpResponse.postData(JsonGoodsCateModel.class, CommonRequestParams.getGoodsCateList(), new RequestDataHandler() {

            @Override
            public void onSuccess(Object obj) {
                lv_goods_cate.setVisibility(View.VISIBLE);
                ll_no_data_view.setVisibility(View.GONE);
                hideNoNetView();
                // Saves the current epoch milliseconds as a string under system_curren_time.
                MDataAccess.saveValueByKey("system_curren_time", "" + System.currentTimeMillis()); // 保存当前时间
                mIsStoreChange = false;
                final JsonGoodsCateModel jsonModel = (JsonGoodsCateModel) obj;
                // store_goods_limit arrives as a string; Integer.parseInt throws
                // NumberFormatException when it is null or not a number, which ends this handler
                // before the adapter is set.
                storeGoodsLimit = Integer.parseInt(jsonModel.store_goods_limit);// 限制商品数量
                MXPLOG.i("Main_storeGoodsLimit:" + storeGoodsLimit);
                final ArrayList<GoodsCateModel> cateList = jsonModel.data;
                // A fresh list is built rather than clearing the old one, so the new adapter gets
                // its own list; the click listener below reads cateList, the response's list,
                // which holds the same items in the same order.
                mGoodsCateList = new ArrayList<GoodsCateModel>();
                mGoodsCateList.addAll(cateList);

                mGoodsCateAdapter = new GoodsCateAdapter(AroundStoreActivity.this, mGoodsCateList);
                lv_goods_cate.setAdapter(mGoodsCateAdapter);

                // Clicking a category loads its goods, then shows its stc_comment in the comment
                // banner; a null or empty comment hides the banner instead.
                lv_goods_cate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        loadGoodsList(position);
                        if (cateList.get(position).stc_comment != null
                                && !cateList.get(position).stc_comment.equals("")) {
                            llt_comment.setVisibility(View.VISIBLE);
                            tv_comment.setText(cateList.get(position).stc_comment);
                            tv_comment.requestFocus();
                        } else {
                            llt_comment.setVisibility(View.GONE);
                        }
                    }
                });
                // Reloads the previously selected index; after a STORE_CHANGE broadcast this is 0,
                // because the receiver reset it before calling here.
                loadGoodsList(mGoodsCatePositionCurrent);

            }

            @Override
            public void onFail(ResultModel error) {
                // Unknown error or no network: with no categories loaded, the no-data view shows a
                // prompt whose tap calls httpCateList again; with categories already loaded, the
                // list stays visible and only a toast appears.
                if (MGlobalConstants.ResultConstans.ERROR_DONT_KNOW == error.err_code
                        || MGlobalConstants.ResultConstans.ERROR_NO_NET == error.err_code) {
                    if (mGoodsCateList.size() == 0 ){
                        lv_goods_cate.setVisibility(View.GONE);
                        ll_no_data_view.setVisibility(View.VISIBLE);
                        mNoDataView.setBackgroundResource(R.drawable.icon_store_big);
                        mNoDataView.setText(getString(R.string.net_not_touch));
                        mNoDataView.iv_prompt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                httpCateList();
                            }
                        });
                    }else{
                        lv_goods_cate.setVisibility(View.VISIBLE);
                        ll_no_data_view.setVisibility(View.GONE);
                        MToastUtil.show(AroundStoreActivity.this, getString(R.string.net_not));
                    }
                } else if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
                    // No data: the list is hidden and the no-data view shows the empty-category
                    // text.
                    lv_goods_cate.setVisibility(View.GONE);
                    ll_no_data_view.setVisibility(View.VISIBLE);
                    mNoDataView.setText(getString(R.string.main_not_cate));
                    mNoDataView.setBackgroundResource(R.color.bg_wifi);
                } else {
                    // Any other error swaps in an empty adapter and clears the goods fragment,
                    // while mGoodsCateList itself keeps its previous items.
                    ArrayList<GoodsCateModel> goodsCateList = new ArrayList<GoodsCateModel>();

                    mGoodsCateAdapter = new GoodsCateAdapter(AroundStoreActivity.this, goodsCateList);
                    lv_goods_cate.setAdapter(mGoodsCateAdapter);
                    if (mGoodsFragment != null) {
                        mGoodsFragment.clearList();
                    }
                }
            }
        });

    }

    /**
     * 加载商品列表
     */
    private void loadGoodsList(int position) {
        // A category whose stc_id is "100000" shows a new promotion fragment instead of goods, and
        // its id is not saved under stc_id.
        if ("100000".equals(mGoodsCateList.get(position).stc_id)) {
            MXPLOG.i("MainFragment loadGoodslist 促销商品");
            changeAdapterSelected(position);
            FragmentTransaction transcaction = getSupportFragmentManager().beginTransaction();
            // 促销商品页面
            EventFragment mEventFragment = EventFragment.newInstance(null, "Store");
            transcaction.replace(R.id.fl_content_container, mEventFragment);
            // commitAllowingStateLoss lets this run from network callbacks and broadcasts even
            // after the activity's state has been saved, at the cost that the change may be lost
            // if the activity is restored.
            transcaction.commitAllowingStateLoss();
        } else {
            // A new goods page also when the promotion page has replaced the old one (or none was made).
            if (mGoodsCatePositionCurrent == 0 || mGoodsFragment == null || !mGoodsFragment.isAdded()) {
                FragmentTransaction transcaction = getSupportFragmentManager().beginTransaction();
                mGoodsFragment = GoodsFragment.newInstance(
                        CommonRequestParams.getGoodsList(mGoodsCateList.get(position).stc_id,
                                mGoodsCateList.get(position).stc_goods_version), "goods");
                transcaction.replace(R.id.fl_content_container, mGoodsFragment);
                transcaction.commitAllowingStateLoss();
            } else {
                // Otherwise the existing fragment refetches with the new category's id and goods
                // version. mGoodsCatePositionCurrent still holds the previous selection at this
                // point, because changeAdapterSelected runs afterwards: moving from index 0 to 2
                // builds a new fragment, while moving from 2 to 0 reuses the added one.
                mGoodsFragment.httpGoodsList(CommonRequestParams.getGoodsList(mGoodsCateList.get(position).stc_id,
                        mGoodsCateList.get(position).stc_goods_version), false);
            }
            MXPLOG.i("MainFragment loadGoodslist all");
            changeAdapterSelected(position);
            // The selected non-promotion category id is persisted under the key stc_id.
            MDataAccess.saveValueByKey("stc_id", mGoodsCateList.get(position).stc_id);
        }
        MXPLOG.i("USER_RECORD_MSG:" + MDataAccess.getBooleanValueByKey("user_record_msg"));
    }

    /**
     * 改变商品分类
     */
    private void changeAdapterSelected(int position) {
        // Needs mGoodsCateAdapter, which the success handler sets before it fills the list and
        // calls loadGoodsList; the stored index is what later reloads and cart refreshes use.
        mGoodsCatePositionCurrent = position;
        mGoodsCateAdapter.setSelectedPos(position);
        mGoodsCateAdapter.notifyDataSetChanged();
        // Picking a category also closes the side panel if it is open.
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        }
    }

    /**
     * 初始化控件
     */
    private void findViewsById() {
        tv_adv = (TextView) findViewById(R.id.tv_store_adv);
        tv_comment = (TextView) findViewById(R.id.tv_class_comment);
        llt_adv = (RelativeLayout) findViewById(R.id.llt_store_adv);
        llt_comment = (RelativeLayout) findViewById(R.id.llt_class_comment);
        // Tapping the notice banner opens store details; its close icon only hides it until the
        // next onResume makes it visible again.
        llt_adv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MActivityUtil.startActivity(AroundStoreActivity.this, StoreDetailsActivity.class);
            }
        });
        iv_close = (ImageView) findViewById(R.id.iv_store_adv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                llt_adv.setVisibility(View.GONE);

            }
        });
        iv_comment = (ImageView) findViewById(R.id.iv_class_comment);
        iv_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hides the category comment banner until another category with a comment is
                // clicked.
                llt_comment.setVisibility(View.GONE);

            }
        });
        ll_no_data_view = (LinearLayout) findViewById(R.id.ll_common_xlistview_goods_nonet);
        // NoDataView wraps the container that the httpCateList failure branches switch on and
        // fill.
        mNoDataView = new NoDataView(this, ll_no_data_view);
        lv_goods_cate = (ListView) findViewById(R.id.lv_goods_cate);
        viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);
        viewActionsContentView.setActionsSpacingWidth(0);// 设置分类列表的宽度
        // The content keeps a quarter of the screen width; for example, a 1080 px wide screen
        // leaves 270 px.
        viewActionsContentView.setSpacingWidth(MGlobalStatic.sScreenWidth / 4);// 设置剩余视口宽度
        viewActionsContentView.setFadingEdgeLength(10); // 设置渐变效果的宽度

        // Top bar: the left button finishes, the middle title and the down icon open store
        // details, and the right button opens goods search.
        mTopView.setBackButtonEnabled(true);
        mTopView.setRightButtonEnabled(true);
        mTopView.setRightButtonRes(R.drawable.selector_goods_search);
        mTopView.setRightButtomText("搜索");


        mTopView.iv_down_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MActivityUtil.startActivity(AroundStoreActivity.this, StoreDetailsActivity.class);
            }
        });
        mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {

            @Override
            public void onLeftClicked() {
                AroundStoreActivity.this.finish();
            }

            @Override
            public void onMiddleClicked() {
                super.onMiddleClicked();
                MActivityUtil.startActivity(AroundStoreActivity.this, StoreDetailsActivity.class);
            }

            @Override
            public void onRightClicked() {
                MActivityUtil.startActivity(AroundStoreActivity.this, GoodsSearchActivity.class);
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title prefers getStoreLinJiaName and falls back to getStoreName when that is null or
        // empty.
        if(StoreAPI.getStoreLinJiaName()==null || StoreAPI.getStoreLinJiaName().equals(""))
            mTopView.setTitleDown(StoreAPI.getStoreName());
        else
            mTopView.setTitleDown(StoreAPI.getStoreLinJiaName());
        // The notice banner is shown again on every resume, even if the user closed it.
        llt_adv.setVisibility(View.VISIBLE);
        tv_adv.setText(StoreAPI.getStore().store_notice);
        tv_adv.requestFocus();
        // Goods reload only when categories are loaded and no store change is pending; during a
        // store change, the new category response loads goods itself.
        if (mGoodsCateList != null && mGoodsCateList.size() != 0 && !mIsStoreChange) {
            loadGoodsList(mGoodsCatePositionCurrent);
        }
        // A false flag means the activity has been paused since onCreate, so categories are
        // fetched again, without the progress bar.
        if (!fistInFlag) {
            httpResponse.setRefreshEnable(true);
            httpResponse.setProgressBarEnable(false);
            httpCateList();
        }
        if (mGoodsCateAdapter != null) {
            mGoodsCateAdapter.notifyDataSetChanged();
        }
        MXPLOG.i("" + StoreAPI.getStore());
        // The cart bar is refreshed on each resume, so changes made on other screens show here.
        mShoppingOrderFragment.notifyDataChange();
        // Analytics session start, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    public void registerBoradcastReceiver() {
        // This filter is registered with no permission, unlike the address receiver below.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.obtetor.shop.REQUEST_EXIT"); // 退出程序
        myIntentFilter.addAction("com.obtetor.shop.SHOPPINGCART_CHANGE"); // 更新购物车
        myIntentFilter.addAction("com.obtetor.shop.STORE_CHANGE"); // 更新门店
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    public void unRegisterBoradcastReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on onCreate having registered both, and on being called once,
        // from onDestroy.
        unregisterReceiver(mAddressBroadcastReceiver);
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 地址、门店变更提示广播
     */
    public void addressBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("addess_change_toast");
        myIntentFilter.addAction("store_change_toast");
        // only the app's own broadcasts (signature permission) reach it
        registerReceiver(mAddressBroadcastReceiver, myIntentFilter,
                Manifest.permission.CHANGE_TOAST, null);
    }

    /**
     * Built with the no-argument constructor, so it runs on the thread that created the activity;
     * mAddressBroadcastReceiver sends what 0 for an address change and what 1 for a store change.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Address change: the ok button is labelled keep buying and only dismisses;
                    // the cancel button clears the cart, refreshes the cart bar and opens
                    // LocationActivity.
                    MDialogUtil.showDialog(
                            AroundStoreActivity.this,
                            getString(R.string.dialog_warm_prompt),
                            getString(R.string.dialog_address_change_no_arrived),
                            getString(R.string.dialog_keep_buy), getString(R.string.dialog_location_store),
                            true);
                    MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MDialogUtil.dialog.dismiss();
                        }
                    });
                    MDialogUtil.btn_cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            httpResponse.setRefreshEnable(true);
                            // 清除订单信息
                            ShoppingCartAPI.clearGoods();
                            // 刷新购物车Fragment
                            mShoppingOrderFragment.notifyDataChange();
                            MActivityUtil.startActivity(AroundStoreActivity.this, LocationActivity.class);
                            MDialogUtil.dialog.dismiss();
                        }
                    });
                    break;

                case 1:
                    // Store change: the button labels are swapped relative to case 0, so here ok
                    // is the switch-store choice.
                    MDialogUtil.showDialog(
                            AroundStoreActivity.this,
                            getString(R.string.dialog_warm_prompt),
                            getString(R.string.dialog_address_change_no_arrived),
                            getString(R.string.dialog_location_store),
                            getString(R.string.dialog_keep_buy), true);
                    MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Accepting replaces the saved store with newStoreModel, saves its
                            // coordinates as strings, clears the cart, updates the cart bar, then
                            // calls onResume directly so the title, notice and goods refresh.
                            StoreAPI.clearStore();
                            StoreAPI.saveStore(newStoreModel);
                            LocationUtil.saveStoreLat(String.valueOf(newStoreModel.point_lat));
                            LocationUtil.saveStoreLon(String.valueOf(newStoreModel.point_lng));
                                /* 切换门店，清空购物车中的信息 */
                            ShoppingCartAPI.clearGoods();
                            mShoppingOrderFragment.updateStore(); // 刷新购物车界面
                            MDialogUtil.dialog.dismiss();
                            onResume();
                        }
                    });
                    MDialogUtil.btn_cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MDialogUtil.dialog.dismiss();
                        }
                    });
                    break;
            }
        }
    };

    // 退出、购物车及门店变更广播接收器
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // Handles the three actions registered in registerBoradcastReceiver; any other action
            // falls through with no effect.
            String action = intent.getAction();
            CXLOG.i("Main onReceive " + action);
            if (action.equals("com.obtetor.shop.REQUEST_EXIT")) { // 收到退出广播
                MLogUtil.d("onrev exit in main");
                // An exit request first closes an open category panel; the exit dialog appears
                // only when the panel is already closed.
                if (viewActionsContentView.isActionsShown()) {
                    viewActionsContentView.showContent();
                } else {
                    exit();
                }
            } else if ("com.obtetor.shop.SHOPPINGCART_CHANGE".equals(action)) {// 更新购物车
                // Cart change refreshes the cart bar and category adapter; the try block catches
                // failures of refreshNum, such as a null mGoodsFragment when no goods page was
                // built or an index past an empty list, and only prints them.
                mShoppingOrderFragment.notifyDataChange();
                mGoodsCateAdapter.notifyDataSetChanged();
                try {
                    GJCLOG.i("shoppingcart_change do something");
                    mGoodsCateAdapter.notifyDataSetChanged();
                    mGoodsFragment.refreshNum(mGoodsCateList.get(mGoodsCatePositionCurrent).stc_id,
                            mGoodsCateList.get(mGoodsCatePositionCurrent).stc_goods_version);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.obtetor.shop.STORE_CHANGE".equals(action)) {
                GJCLOG.v("get change broadcast");
                // The flag stops onResume from reloading goods from the old list, and resetting
                // the index to 0 makes the coming response start at the first category with a
                // newly built goods fragment.
                mIsStoreChange = true;
                mShoppingOrderFragment.updateStore();
                mGoodsCatePositionCurrent = 0;
                httpCateList();
            }
        }
    };

    private BroadcastReceiver mAddressBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Prompts are shown only while the network check passes; otherwise the broadcast is
            // dropped.
            if (MNetUtil.checkNet(AroundStoreActivity.this)) {
                if (action.equals("addess_change_toast")) {
                    handler.sendEmptyMessage(0);
                } else if (action.equals("store_change_toast")) {
                    // The new store travels as a Serializable extra under the same key as the
                    // action name.
                    newStoreModel = (StoreModel) intent.getSerializableExtra("store_change_toast");
                    MXPLOG.i("STORE_CHANGE_TOAST");
                    handler.sendEmptyMessage(1);
                }
            }
        }
    };

    /**
     * 提示退出
     */

    public void exit() {
        // Asks for confirmation first; only the dialog's exit callback calls MExitUtil.exit.
        MExitUtil.showExitDialog(this, new MExitUtil.IOnExitListener() {

            @Override
            public void onExit() {
                MExitUtil.exit(AroundStoreActivity.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cart, resets store_id, and broadcasts a cart change so other screens refresh
        // before the receivers are removed.
        ShoppingCartAPI.clearGoods();
        MDataAccess.saveValueByKey("store_id", "1");// 清除门店信息
        API.sendShoppingCartChange(this);// 刷新购物车界面
        unRegisterBoradcastReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag makes every later onResume fetch categories again.
        fistInFlag = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 4369 an open category panel is closed; super.onActivityResult runs only
        // inside the RESULT_OK branch, so other results never reach it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4369:
                    if (viewActionsContentView.isActionsShown()) {
                        viewActionsContentView.showContent();
                    }
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
