/*
 * Shows one event, found by the "id" value in the bundle, with its banner, a countdown title and
 * its goods list, plus a shopping-cart bar fragment at the bottom. onCreate looks up the views,
 * attaches the cart fragment, requests the event details and registers a receiver, in that order:
 * the request's success handler fills those views, and the receiver refreshes the fragment. The
 * countdown can call httpInfo again, which rebuilds the list adapter from the new reply.
 * Cart-change broadcasts refresh the fragment until onDestroy unregisters the receiver.
 */
package com.obtetor.shop.active;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.utils.TimeLimitUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.active.model.EventDetailModel;
import com.obtetor.shop.active.model.JsonEventDetailModel;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.adapter.GoodsAdapter;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.shoppingcart.ShoppingCartActivity;
import com.obtetor.shop.shoppingcart.fragment.ShoppingOrderFragment;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.util.StoreAPI;
import com.umeng.analytics.MobclickAgent;

public class EventDetailActivity extends NetBaseActivity {

    private ImageView iv_top;
    private TextView tv_name;
    private ListView lv_list;
    private ScrollView sv_list;
    /**
     * Data from the latest event reply; each successful httpInfo replaces it.
     */
    private EventDetailModel model;
    private MAsyncImageLoaderUtil masyncImageLoaderUtil = new MAsyncImageLoaderUtil();
    private GoodsAdapter adapter;
    private String event_id;
    /**
     * Request helper bound to this activity; onCreate creates it before httpInfo uses it.
     */
    private HttpResponse mHttpResponse;
    /**
     * Bottom cart bar; initData creates it and mBroadcastReceiver refreshes it.
     */
    ShoppingOrderFragment mShoppingOrderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is attached before findViews looks up its views; without it those lookups
        // would return null.
        addContentView(R.layout.event_detail_activity);
        mHttpResponse = new HttpResponse(this);
        mHttpResponse.setRefreshEnable(true);
        // Without a bundle, event_id stays null and the request is still sent with that value.
        if (null != bundle) {
            event_id = bundle.getString("id");
            GJCLOG.v("see id:" + event_id);
        }
        findViews();
        initData();
        httpInfo();
        registerBoradcastReceiver();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so nothing may remove it earlier.
        unregisterReceiver(mBroadcastReceiver);
    }

    private void initData() {
        mShoppingOrderFragment = ShoppingOrderFragment.newInstance("goods", true);
        // Order-button handler. Store type 1 only shows a one-button notice. Otherwise an empty
        // cart gives a toast, and a non-empty cart opens ShoppingCartActivity with isLinJia set to
        // true. Outside working hours, a confirm dialog opens the cart only when OK is pressed.
        mShoppingOrderFragment
                .setOnShoppingcartButtonClick(new ShoppingOrderFragment.IOnShoppingcartButtonClick() {

                    @Override
                    public void onClick() {
                        if (StoreAPI.getStoreType() == 1) {
                            MDialogUtil.showDialog(EventDetailActivity.this,
                                    getString(R.string.main_template_store), false);
                            MXPLOG.i("当前为模板店，无法下单");
                            // The button and dialog are read as static members of MDialogUtil, so
                            // the listener is set right after showDialog to bind it to the dialog
                            // just shown. Here OK only dismisses it.
                            MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MDialogUtil.dialog.dismiss();
                                }
                            });
                        } else {
                            if (ShoppingCartAPI.isHasGoods()) {
                                if (StoreAPI.isInWorking()) {
                                    Bundle nBundle = new Bundle();
                                    nBundle.putBoolean("isLinJia", true);
                                    MActivityUtil.startActivity(EventDetailActivity.this,
                                            ShoppingCartActivity.class, nBundle);
                                } else {
                                    MDialogUtil.showDialog(EventDetailActivity.this,
                                            getString(R.string.dialog_title),
                                            getString(R.string.dialog_store_not_running_time),
                                            getString(R.string.sure),
                                            getString(R.string.cancel), true);
                                    // OK still opens the cart with the same isLinJia flag, then
                                    // dismisses the dialog.
                                    MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle nBundle = new Bundle();
                                            nBundle.putBoolean("isLinJia", true);
                                            MActivityUtil.startActivity(EventDetailActivity.this,
                                                    ShoppingCartActivity.class, nBundle);
                                            MDialogUtil.dialog.dismiss();
                                        }
                                    });
                                }
                            } else {
                                MToastUtil.show(getString(R.string.main_add_goods));
                            }
                        }
                    }

                });

        // Cart-image handler with the same store-type gate, but it reads the type from the stored
        // "store_type" value instead of StoreAPI. It has no working-hours check, so a non-empty
        // cart opens directly.
        mShoppingOrderFragment
                .setOnShoppingCartImageClick(new ShoppingOrderFragment.IOnShoppingcartButtonClick() {
                    @Override
                    public void onClick() {
                        if (MDataAccess.getIntValueByKey("store_type") == 1) {
                            MDialogUtil.showDialog(EventDetailActivity.this,
                                    getString(R.string.main_template_store), false);
                            MXPLOG.i("当前为模板店，无法下单");
                            MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MDialogUtil.dialog.dismiss();
                                }
                            });
                        } else {
                            if (ShoppingCartAPI.isHasGoods()) {
                                Bundle nBundle = new Bundle();
                                nBundle.putBoolean("isLinJia", true);
                                MActivityUtil.startActivity(EventDetailActivity.this,
                                        ShoppingCartActivity.class, nBundle);
                            } else {
                                MToastUtil.show(getString(R.string.main_add_goods));
                            }
                        }
                    }
                });
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transcaction = manager.beginTransaction();
        transcaction.add(R.id.fl_goods_list_bottom, mShoppingOrderFragment);
        // commitAllowingStateLoss lets the add go through even after state has been saved. The
        // cost is that the change can be lost if the activity is later restored from that state.
        transcaction.commitAllowingStateLoss();
    }

    /**
     * Posts the event-details request for event_id and parses the reply as JsonEventDetailModel.
     * findViews has already bound the views that the success handler fills.
     */
    private void httpInfo() {
        mHttpResponse.postData(JsonEventDetailModel.class,
                CommonRequestParams.getEventsDetailParams(event_id),
                new RequestDataHandler() {
                    @Override
                    public void onSuccess(Object obj) {
                        JsonEventDetailModel jsonModel = (JsonEventDetailModel) obj;
                        model = jsonModel.data;
                        TimeLimitUtil tLimitUtil = new TimeLimitUtil();
                        // Starts a countdown in tv_name from the reply's countdown, state and
                        // title. When TimeLimitUtil fires onFresh, the whole request runs again
                        // and builds a new TimeLimitUtil and adapter.
                        tLimitUtil.countTime(tv_name, model.activity_countdown,
                                model.activity_state_id, model.activity_title);
                        tLimitUtil
                                .setOnOrderButtonFreshLisner(new TimeLimitUtil.IOnOrderButtonFreshLisner() {
                                    public void onFresh() {
                                        httpInfo();
                                    }
                                });
                        // States 0, 2 and 3 use the constructor with an extra false argument; any
                        // other state, for example 1, uses the three-argument form.
                        if (model.activity_state_id == 2 || model.activity_state_id == 0
                                || model.activity_state_id == 3) {
                            adapter = new GoodsAdapter(EventDetailActivity.this, model.goods_list,
                                    getSupportFragmentManager(), false);
                        } else {
                            adapter = new GoodsAdapter(EventDetailActivity.this, model.goods_list,
                                    getSupportFragmentManager());
                        }
                        // The event id is passed to the adapter along with the goods.
                        adapter.setEventId(event_id);

                        adapter.setChangeHeightScrollviewListView(lv_list);
                        // The adapter must be set before the height fix, because Utility reads it
                        // back from the list view and returns early when it is null.
                        lv_list.setAdapter(adapter);
                        Utility.setListViewHeightBasedOnChildren(lv_list);
                        masyncImageLoaderUtil.loadImageAsync(model.activity_banner, iv_top);
                    }

                    @Override
                    public void onFail(ResultModel error) {
                        // Shows the server's error message as a toast; the earlier model and list
                        // stay as they were.
                        MToastUtil.show(error.err_msg);
                    }
                });

    }

    /**
     * Sets up the title bar and binds the views. The right button is disabled and its click does
     * nothing, while the left one finishes the activity.
     */
    private void findViews() {
        mTopView.setTitle("活动详情");
        mTopView.setBackButtonEnabled(true);
        mTopView.setRightButtonEnabled(false);
        mTopView.setRightButtonRes(R.drawable.selector_btn_top_phone);
        mTopView.setRightButtomText("电话");
        mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {

            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {
            }
        });
        lv_list = (ListView) findViewById(R.id.lv_event_detail_goods_list);
        iv_top = (ImageView) findViewById(R.id.iv_events_list_bg);
        tv_name = (TextView) findViewById(R.id.tv_events_name);
        sv_list = (ScrollView) findViewById(R.id.sv_event_list);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics tracking; this call and the one in onResume are kept as a pair so the
        // page's visible time is recorded.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 动态注册广播 register BoradcastReceiver
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // Matches only the single cart-change action that mBroadcastReceiver handles.
        myIntentFilter.addAction("com.obtetor.shop.SHOPPINGCART_CHANGE");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Created by the field initializer, which runs before onCreate. It is therefore non-null when
     * registerBoradcastReceiver uses it, even though it is declared below that method.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CXLOG.i("EventDetail onReceive " + action);
            if ("com.obtetor.shop.SHOPPINGCART_CHANGE".equals(action)) {
                try {
                    // Any exception from the fragment refresh is caught and ignored, so a
                    // broadcast never crashes the activity.
                    mShoppingOrderFragment.notifyDataChange();
                } catch (Exception e) {                }
            }
        }
    };

    /** 取消动态注册的broadcastReceiver */
    public void unRegisterBoradcastReceiver() {
        // onDestroy also unregisters this receiver, so calling this first makes that later call
        // throw IllegalArgumentException.
        unregisterReceiver(mBroadcastReceiver);// 取消广播
    }

    public class GetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver of this type reloads the event details and then stores 0 under
            // "order_num".
            GJCLOG.v("hahahahha");
            httpInfo();
            MDataAccess.saveValueByKey("order_num", 0);
        }

    }

}
