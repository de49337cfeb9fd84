/*
 * Lets the user type a comment for the article id received as "mId" and submit it from the top
 * bar. onCreate focuses the text field and builds a TopView with two buttons. The right button
 * submits when the user is logged in and otherwise opens LoginActivity. The left button hides the
 * keyboard and closes the screen. A submission posts through HttpResponse, and the result is
 * reported with a toast.
 */
package com.obtetor.shop.newscomment.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.utils.UserAPI;

/**
 * 文章评论输入框
 * 
 */
public class CommentInputActivity extends Activity {
	private EditText et_Input;
	private String mId;
	private TopView mTopView;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_input);
		mContext = getApplicationContext();
		et_Input = (EditText) findViewById(R.id.et_comment_content);
		mId = getIntent().getStringExtra("mId");
		/**
		 * 获得焦点
		 */
		et_Input.setFocusable(true);
		// Being focusable in touch mode lets requestFocus take effect on a touch device, so the
		// field is active as soon as the screen opens.
		et_Input.setFocusableInTouchMode(true);
		et_Input.requestFocus();
		mTopView = new TopView(this);
		mTopView.setBackButtonEnabled(true);
		mTopView.setRightButtonEnabled(true);
		// Labels the right button with the given text at size 15 in the white color resource.
		mTopView.setRightButtomText("完成", 15.0F, R.color.white);
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
			@Override
			public void onRightClicked() {
				// A user who is not logged in is sent to LoginActivity and nothing is posted; the
				// typed text stays in the field.
				if(UserAPI.isLogin()){
					mTopView.btn_right.setClickable(false);
					httpCommentSave();	
					mTopView.btn_right.setClickable(true);
				}else{
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}
			}
			@Override
			public void onLeftClicked(){
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTopView.btn_back.getWindowToken(), 0); //强制隐藏键盘
					finish();
			}
		});
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 写评论事件
	 */
	private void httpCommentSave(){
		// The field is cleared before the empty check, so the typed text is gone even if the
		// request later fails.
		String content = et_Input.getText().toString();
		et_Input.setText("");
		et_Input.setHint("我来评论");
		if(content.equals("") || content.equals(null)){
			Toast.makeText(getApplicationContext(), "评论不能为空", Toast.LENGTH_LONG).show();
		}else{
			HttpResponse mHttpResponse = new HttpResponse(mContext);
			// The reply is parsed as JsonCommentModel; success shows a fixed toast, and failure
			// shows the server's err_msg.
			mHttpResponse.postData(JsonCommentModel.class, CommonRequestParams.saveComment(mId, content), new RequestDataHandler(){
				@Override
				public void onSuccess(Object obj) {
					Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFail(ResultModel error) {
					Toast.makeText(mContext, error.err_msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
