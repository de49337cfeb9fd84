/*
 * Lists the user's system messages. onCreate finds the list and the no-data text, creates an
 * HttpResponse with refresh enabled and posts one request for the "systemmsg" type. A successful
 * result replaces the list with a new adapter over the returned data, while a failure with the
 * no-data error code reveals the empty-state text. The title bar's left button closes the screen,
 * and pause and resume are reported to the analytics agent.
 */
package com.obtetor.shop.setting;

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
import com.obtetor.shop.setting.adapter.MessageListAdapter;
import com.obtetor.shop.setting.model.JsonMessageListModel;
import com.obtetor.shop.setting.model.MessageModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 用户消息 list
 * 
 */
public class MessageActivity extends NetBaseActivity {
	private TopView mTopView;
	private HttpResponse mHttpResponse;
	private ListView lv_message;
	private ArrayList<MessageModel> messageList = new ArrayList<MessageModel>();
	private JsonMessageListModel jsonMessageListModel = new JsonMessageListModel();
	private String type = "systemmsg";
	private TextView mNoDataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		findView();
		// The response helper must exist before messageHttpResponse runs, because the request is
		// posted through it.
		mHttpResponse = new HttpResponse(this);
		mHttpResponse.setRefreshEnable(true);
		messageHttpResponse(type);

	}

	private void findView() {
		// 用户信息顶部标题栏
		mTopView = new TopView(this);
		mTopView.setTitle(getString(R.string.yx_user_message));
		mTopView.setBackButtonEnabled(true);
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {

			@Override
			public void onRightClicked() {

			}

			@Override
			public void onLeftClicked() {
				super.onLeftClicked();
				finish();
			}

		});
		lv_message = (ListView) findViewById(R.id.lv_message_list);
		mNoDataView = (TextView) findViewById(R.id.tv_no_data);
	}

	private void messageHttpResponse(String type) {

		mHttpResponse.postData(JsonMessageListModel.class,
				CommonRequestParams.getMessageList(type),
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						// The empty-state text is hidden before the cast, so it stays hidden even
						// when the parsed model is null and no adapter is set.
						mNoDataView.setVisibility(View.GONE);
						jsonMessageListModel = (JsonMessageListModel) obj;
						if (jsonMessageListModel != null) {
							// Each success builds a new adapter rather than updating the old one;
							// messageList is replaced by the parsed data list, whatever its size.
							messageList = jsonMessageListModel.data;

							MessageListAdapter adapter = new MessageListAdapter(
									MessageActivity.this, messageList);
							lv_message.setAdapter(adapter);
						}
					}

					@Override
					public void onFail(ResultModel error) {
						// Only ERROR_NO_DATA shows the empty state; other error codes leave the
						// views as they were.
						if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
							mNoDataView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
