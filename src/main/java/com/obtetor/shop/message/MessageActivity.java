/*
 * Shows the system messages list: onCreate sets the layout, finds the views, then posts one
 * request for type "systemmsg". On success the parsed list goes into a new MessageListAdapter on
 * the ListView; on failure the no-data label appears only for ERROR_NO_DATA. The top bar's back
 * button closes the screen.
 */
package com.obtetor.shop.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.message.adapter.MessageListAdapter;
import com.obtetor.shop.message.model.JsonMessageListModel;
import com.obtetor.shop.message.model.MessageModel;

import java.util.ArrayList;

public class MessageActivity extends NetBaseActivity{

	private TopView mTopView;
	private TextView mNoDataView;
	private ListView lv_message;
	private HttpResponse mHttpResponse;
	private ArrayList<MessageModel> messageList = new ArrayList<MessageModel>();
	private JsonMessageListModel jsonMessageListModel = new JsonMessageListModel();
	private String type = "systemmsg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		// Must run before the request, since both callbacks use lv_message and mNoDataView.
		findView();
		
		mHttpResponse = new HttpResponse(this);
		mHttpResponse.setRefreshEnable(true);
		messageHttpResponse(type);
	}
	
	/*
	 * 初始化控件
	 */
	private void findView(){
		//上方的导航条
		mTopView = new TopView(this);
		mTopView.setTitle(getString(R.string.yx_user_message));
		mTopView.setBackButtonEnabled(true);
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
			@Override
			public void onLeftClicked() {
				super.onLeftClicked();
				MessageActivity.this.finish();
			}
			// The right button has no action on this screen.
			@Override
			public void onRightClicked() {
				
			}
		});
		lv_message = (ListView) findViewById(R.id.lv_message_list);
		mNoDataView = (TextView) findViewById(R.id.tv_no_data);
	}
	
	/**
	 * 获得系统信息
	 * @param type
	 */
	private void messageHttpResponse(String type){
		mHttpResponse.postData(JsonMessageListModel.class,
				 CommonRequestParams.getMessageList(type), 
			new RequestDataHandler() {

				@Override
				public void onSuccess(Object obj) {
					// Hidden first, so a success clears a no-data label shown by an earlier failed
					// request.
					mNoDataView.setVisibility(View.GONE);
					// Replaces the empty model created with the field; the null check covers a
					// result that could not be cast into one.
					jsonMessageListModel = (JsonMessageListModel)obj;
					if(jsonMessageListModel != null){
						// messageList now refers to the response's own list, and each success
						// builds a fresh adapter rather than updating the old one.
						messageList = jsonMessageListModel.data;
						MessageListAdapter adapter = new MessageListAdapter(
								MessageActivity.this, messageList);
						lv_message.setAdapter(adapter);
					}
				}
	
				@Override
				public void onFail(ResultModel error) {
					// Any other error code leaves both views as they were.
					if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
						mNoDataView.setVisibility(View.VISIBLE);
					}
				}
		});
	}
}
