/*
 * Shows the user's vouchers in a list and lets them pick one to send back to the calling screen.
 * If the inherited bundle field is set, the voucher list comes from it: vouchers whose spending
 * limit exceeds the cart total are dropped, and the list opens in the mode and with the selection
 * the caller passed. Otherwise httpList fetches the vouchers from the server. The selection lives
 * in VoucherAdapter as a row index. The commit button reads that index and returns the matching
 * VoucherModel and the index in a RESULT_OK intent.
 */
package com.obtetor.shop.discount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.discount.adapter.VoucherAdapter;
import com.obtetor.shop.discount.model.JsonVoucherModel;
import com.obtetor.shop.discount.model.VoucherModel;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的优惠券
 */
public class DiscountActivity extends NetBaseActivity
{
  private HttpResponse mHttpResponse;
  private TopView mTopView;
  private TextView mNoDataView;
  /**　消息列表　*/
  private ListView   lv_message;
  /**　每一条消息实体类　*/
  private ArrayList<VoucherModel> messageList = new ArrayList<VoucherModel>();
  /** 包含JsonModel的需要这个*/
  private JsonVoucherModel jsonMessageListModel = new JsonVoucherModel();
  private Button btn_commit;
  private VoucherAdapter adapter;
  
  /**
   * Passed to the adapter; when true each row shows a radio button for picking a voucher.
   */
  private boolean isChoose = false;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.message_activity);

    // Must come after setContentView, since findView looks views up in that layout, and before the
    // branches below, which use lv_message and btn_commit.
    findView();
    mHttpResponse = new HttpResponse(this);
    mHttpResponse.setRefreshEnable(true);
    if(bundle!=null){
    	// The first element of the parcelable list is itself the whole voucher list.
    	ArrayList listTemp = bundle.getParcelableArrayList("list");
    	messageList = (ArrayList<VoucherModel>) listTemp.get(0);
    	double total = Double.parseDouble(ShoppingCartAPI.getPrice());
    	// 去掉消费额度不满足的优惠券
    	for(int i=0;i<messageList.size();i++){
    		if(Double.parseDouble(messageList.get(i).user_limit)>total){
    			messageList.remove(i);
    			i--;
    		}
    	}
    	
    	if(messageList!=null){
    		isChoose = bundle.getBoolean("isChoose");
    		adapter = new VoucherAdapter(this, messageList,isChoose);
    		// Bundle.getInt gives 0 when "position" is missing, so the first row starts selected
    		// in that case.
    		adapter.setChooseItem(bundle.getInt("position"));
    		lv_message.setAdapter(adapter);
    		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	    {
    	      @Override
    	      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    	      {
    	    	  // A tap on the same row again clears the selection (see changeImageVisable).
    	    	  adapter.changeImageVisable(position);
    	      }
    	    });
    		btn_commit.setVisibility(View.VISIBLE);
    	}
    	else{
    		adapter = null;
    		lv_message.setAdapter(adapter);
	        mNoDataView.setVisibility(View.VISIBLE);
    	}
    }else{
    	// With no bundle the list is fetched, and isChoose keeps its false default.
    	httpList();
    }
  }
  
  

  private void findView()
  {
    mTopView = new TopView(this);
    mTopView.setTitle(getString(R.string.tv_mine_coupon));
    mTopView.setBackButtonEnabled(true);
    mTopView.setOnTopViewButtonListener(new AbstractButtonListener()
    {
      @Override
      public void onRightClicked()
      {

      }
      
      @Override
      public void onLeftClicked()
      {
        super.onLeftClicked();
        finish();
      }
    });
    lv_message = (ListView) findViewById(R.id.lv_message_list);
    mNoDataView = (TextView) findViewById(R.id.tv_no_data);
    btn_commit = (Button) findViewById(R.id.btn_voucher_submit);
    btn_commit.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A null adapter still finishes with RESULT_OK, but the intent has no extras.
			if(adapter != null){
				Bundle bundle = new Bundle();
				// When nothing is chosen, or the chosen index has no row (e.g. 0 in an empty
				// list), the result carries no "discount" key. The index points into the
				// filtered messageList, not the list the caller sent.
				if(adapter.getChooseItem()!=-1 && adapter.getChooseItem()<messageList.size()){
					bundle.putSerializable("discount", messageList.get(adapter.getChooseItem()));
					bundle.putInt("position",adapter.getChooseItem());
				}
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
			
		}
	});
  }
  
  /**
   * 获取所有优惠券
   */
  private void httpList()
  {
    // Posts the voucher-list request, and postData turns the reply into a JsonVoucherModel.
    // onSuccess fills the list, and onFail shows either the empty view or the server message.
    mHttpResponse.postData(JsonVoucherModel.class,
        CommonRequestParams.getMyVoucherParams(),
        new RequestDataHandler()
        {
          @Override
          public void onSuccess(Object resultModel)
          {
            mNoDataView.setVisibility(View.GONE);
            jsonMessageListModel = (JsonVoucherModel) resultModel;
            if (jsonMessageListModel != null)
            {
              messageList = jsonMessageListModel.data;
              // This adapter is local and is never assigned to the adapter field. On this path the
              // commit button therefore takes its null branch and returns no discount.
              final VoucherAdapter adapter = new VoucherAdapter(DiscountActivity.this,
                  messageList,isChoose);
              lv_message.setAdapter(adapter);
              lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener()
              {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                	adapter.changeImageVisable(position);
                }
              });
            }
          }

          @Override
          public void onFail(ResultModel record)
          {
  
            // A no-data error code means the user has no vouchers, so the empty view is shown
            // instead of a toast.
            if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == record.err_code)
            {
              mNoDataView.setVisibility(View.VISIBLE);
            }
            else
            {
              MToastUtil.show(record.err_msg);
            }
          }
        });
  }

  /**
   * The Umeng onPause and onResume calls are made in pairs so the analytics library can time this
   * page.
   */
  @Override
  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
  }

}
