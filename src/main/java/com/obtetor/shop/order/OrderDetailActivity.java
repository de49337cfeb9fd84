/*
 * Loads one order from the server by its id and shows it as two fragments, OrderStateFragment
 * above and OrderDescFragment below. onCreate reads the id, sends the first request through
 * httpInfo and registers GetReceiver. Each successful reply replaces model, sets the hongbao image
 * and the top bar, then rebuilds both fragments through initData. A reload comes from the
 * receiver's broadcast or from the state fragment's refresh callback, and onResume rebuilds the
 * fragments after a pause. isBack, set in onPause and cleared in onResume, stops a reply that
 * lands while paused from committing fragments.
 */
package com.obtetor.shop.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MPhoneUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.model.JsonOrderDescModel;
import com.obtetor.shop.order.model.OrderModel;
import com.obtetor.shop.order.util.MDialogUtil;
import com.umeng.analytics.MobclickAgent;

public class OrderDetailActivity extends NetBaseActivity
{

    private HttpResponse	mHttpResponse;

    private ImageView		iv_money;

    private String			order_id;

    private OrderModel		model;

    private String[]		phoneNumber;

    /**
     * Registered in onCreate and unregistered in onDestroy. The two must stay paired, since
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private GetReceiver		receiver	= new GetReceiver();

    /**
     * True from onPause until the next onResume. While it is true, a reply updates model but
     * leaves the fragments to onResume, which builds them from the newest model.
     */
    private boolean			isBack		= false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addContentView(R.layout.order_desc_activity);
        mHttpResponse = new HttpResponse(this);
        mHttpResponse.setRefreshEnable(true);

        iv_money = (ImageView) findViewById(R.id.iv_order_get_money);
        // When bundle is null, order_id stays null and httpInfo still sends the request with it.
        if (bundle != null)
        {
            order_id = bundle.getString("id");
            GJCLOG.v("see id:" + order_id);
        }
        httpInfo();
        // Listens for the custom "android.intent.action.ORDER_DETAIL" action, which GetReceiver
        // answers with a reload.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ORDER_DETAIL");
        registerReceiver(receiver, filter);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.unregisterReceiver(receiver);
    }


    private void initData()
    {
        // Both fragments get the same model object. The state fragment's refresh callback runs
        // httpInfo, whose reply replaces both fragments with ones built from the new model.
        OrderStateFragment mFragment = OrderStateFragment.newInstance(model);
        mFragment.setOnOrderDescFreshLisner(new OrderStateFragment.IOnOrderDescFreshLisner()
        {

            @Override
            public void onFresh()
            {
                httpInfo();
            }
        });
        OrderDescFragment fragment = OrderDescFragment.newInstance(model);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transcaction = manager.beginTransaction();
        // Uses replace, so each initData call swaps the pair in the containers for the new one.
        transcaction.replace(R.id.fl_order_list_activity_container_top, mFragment);
        transcaction.replace(R.id.fl_order_list_activity_container_bottom, fragment);
        // commit() would throw IllegalStateException once state has been saved; this variant does
        // not, and the next initData rebuilds the fragments from model.
        transcaction.commitAllowingStateLoss();
    }


    private void httpInfo()
    {
        // The reply is parsed into JsonOrderDescModel, which onSuccess casts back and unwraps
        // through its data field.
        mHttpResponse.postData(JsonOrderDescModel.class, CommonRequestParams.getOrderInfo(order_id), new RequestDataHandler()
        {
            @Override
            public void onSuccess(Object obj)
            {
                JsonOrderDescModel jsonModel = (JsonOrderDescModel) obj;
                model = jsonModel.data;
                // The click reads model when tapped, so it hands the latest hongbao and add_time
                // to OrderRedBagDialogActivity.
                if (model.hongbao != null)
                {
                    iv_money.setVisibility(View.VISIBLE);
                    iv_money.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View arg0)
                        {
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("model", model.hongbao);
                            mBundle.putString("add_time", model.add_time);
                            MActivityUtil.startActivity(OrderDetailActivity.this, OrderRedBagDialogActivity.class, mBundle);
                        }
                    });
                }
                else
                {
                    iv_money.setVisibility(View.GONE);
                }
                // The top bar is set only after a reply, since its right button reads
                // model.extend_store. It is set again on each reply.
                findViews();

                if (!isBack)
                {
                    initData();
                }
            }


            @Override
            public void onFail(ResultModel error)
            {
                MToastUtil.show(error.err_msg);
            }
        });

    }


    private void findViews()
    {
        mTopView.setTitle(getString(R.string.order_detail));
        mTopView.setBackButtonEnabled(true);
        mTopView.setRightButtonEnabled(true);
        mTopView.setRightButtonRes(R.drawable.selector_btn_top_phone);
        mTopView.setRightButtomText("电话");
        mTopView.setOnTopViewButtonListener(new AbstractButtonListener()
        {
            @Override
            public void onLeftClicked()
            {
                finish();
            }


            @Override
            public void onRightClicked()
            {
                // A store_tel of "111;222" gives phoneNumber {"111","222"}, and the list reads
                // customer number, 111, 222 as rows 0 to 2. The cases stop at 3, so a fourth store
                // number in row 4 does nothing on OK.
                phoneNumber = model.extend_store.store_tel.split(";");

                // The picker lists the customer service number first, then the store's numbers.
                MDialogUtil.showRbnListDialog(OrderDetailActivity.this, getString(R.string.called), null,true, (getString(R.string.phone_customer_number) + ";" + model.extend_store.store_tel).split(";"),false);
                MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        MDialogUtil.getChooseItem();
                        // posion holds the static choice that getChooseItem leaves behind. -1
                        // keeps the dialog open, 0 calls the customer service number, and row n
                        // calls phoneNumber[n - 1].
                        switch (MDialogUtil.posion)
                        {
                            case -1:
                                MToastUtil.show("请选择取消原因");
                                break;
                            case 0:
                                MPhoneUtil.callPhone(OrderDetailActivity.this, getString(R.string.phone_customer_number));
                                MDialogUtil.dialog.dismiss();
                                break;
                            case 1:
                                MPhoneUtil.callPhone(OrderDetailActivity.this, phoneNumber[0]);
                                MDialogUtil.dialog.dismiss();
                                break;
                            case 2:
                                MPhoneUtil.callPhone(OrderDetailActivity.this, phoneNumber[1]);
                                MDialogUtil.dialog.dismiss();
                                break;
                            case 3:
                                MPhoneUtil.callPhone(OrderDetailActivity.this, phoneNumber[2]);
                                MDialogUtil.dialog.dismiss();
                                break;
                        }
                    }

                });
            }

        });
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        // Marks the pause, so a reply arriving now skips initData.
        isBack = true;
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        // Rebuilds the fragments from the model held now. Any exception from that is printed and
        // not rethrown, and isBack is cleared either way.
        if (isBack)
        {
            try
            {
                initData();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            isBack = false;
        }
    }

    /**
     * Answers the ORDER_DETAIL broadcast by reloading the order and storing 0 under "order_num"
     * through MDataAccess.
     */
    public class GetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            GJCLOG.v("hahahahha");
            httpInfo();
            MDataAccess.saveValueByKey("order_num", 0);
        }

    }
}
