/*
 * Shows a comment list handed over by the caller through the intent, and sends the user to a
 * separate screen to write a new comment. onCreate reads the serialized list stored under
 * "blist"/"list" and the article id "mId". It then shows the list size in the title and binds a
 * CommentAdapter to the ListView. The id in mId is the shared state reused by the input-screen
 * launch and by both network helpers. Those helpers post through HttpResponse and answer in
 * callbacks with toasts or a rebuilt adapter.
 */
package com.obtetor.shop.newscomment.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.shop.app_32.R;

import java.util.ArrayList;

/**
 * 评论列表Activity
 * 
 */
public class CommentActivity extends Activity {
	private Button button;
	private Button bt_news_share;
	private TextView tv_comment_title;
	private EditText et_comment_input;
	private ListView lv_comment_all;
	CommentAdapter commentAdapter;
	private ArrayList<CommentModel> mList;
	/**
	 * Id passed in by the caller; forwarded unchanged to CommentInputActivity and to the save and
	 * find requests.
	 */
	private String mId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity_layout);
		bt_news_share = (Button) findViewById(R.id.bt_news_share);
		et_comment_input = (EditText) findViewById(R.id.et_comment_input);
		lv_comment_all = (ListView) findViewById(R.id.lv_comment_all);
		tv_comment_title = (TextView) findViewById(R.id.tv_comment_title);
		button = (Button) findViewById(R.id.btn_back);
		// The extras must carry a bundle under "blist" whose "list" entry is an ArrayList of
		// CommentModel; the unchecked cast below assumes that type.
		Bundle bundle = getIntent().getBundleExtra("blist");
		mId = getIntent().getStringExtra("mId");
		mList = (ArrayList<CommentModel>) bundle.getSerializable("list");
		// The title shows only the number of comments, turned into text by concatenating with an
		// empty string, e.g. a size of 12 becomes "12".
		tv_comment_title.setText(mList.size() + "");
		commentAdapter = new CommentAdapter(getApplicationContext(), mList);
		lv_comment_all.setAdapter(commentAdapter);
		
		//返回按钮
		button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
				// Hides the soft keyboard using the back button's window token before the screen
				// closes.
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(button.getWindowToken(), 0); //强制隐藏键盘
					finish();
				}
			});
		
	}
	/**
	 * 输入框监听事件
	 * @param v
	 */
	public void onClickComment(View v) {
		// Dispatches on the clicked view's id; only the input field's id opens the input screen,
		// and any other view does nothing.
		switch (v.getId()) {
	//点击监听
		case R.id.et_comment_input:
			System.out.println("输入框点击事件");
			// Writing happens in CommentInputActivity, which receives the same id so the new
			// comment is saved against this article.
			Intent commentIntent = new Intent();
			commentIntent.setClass(CommentActivity.this, CommentInputActivity.class);
			commentIntent.putExtra("mId", mId);
			startActivity(commentIntent);
			break;
		default:
			break;
		}
	}
	
	private void httpCommentSave(){
		// The field is cleared and its hint reset before the empty check, so even an empty submit
		// resets the hint.
		String content = et_comment_input.getText().toString();
		et_comment_input.setText("");
		et_comment_input.setHint(getResources().getString(R.string.comment_publish_my));
		if(content.equals("") || content.equals(null)){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.comment_not_null), Toast.LENGTH_LONG).show();
		}else{
			HttpResponse mHttpResponse = new HttpResponse(getApplicationContext());
			// The reply is parsed into JsonCommentBackModel, and the success toast shows the
			// err_msg text carried in that model.
			mHttpResponse.postData(JsonCommentBackModel.class, CommonRequestParams.saveComment(mId, content), new RequestDataHandler(){

				@Override
				public void onSuccess(Object obj) {
							Toast.makeText(getApplicationContext(), ((JsonCommentBackModel) obj).err_msg, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFail(ResultModel error) {
							Toast.makeText(getApplicationContext(), error.err_msg, Toast.LENGTH_LONG).show();
				}
				
			});
		}
	}
	/**
	 * 重新加载Comment_list
	 */
	private void httpCommentFind(){
		HttpResponse mHttpResponse = new HttpResponse(getApplicationContext());
		// On success the adapter is replaced rather than updated, so both the title count and the
		// rows come from the fresh jsonModel.data list.
		mHttpResponse.postData(JsonCommentModel.class, CommonRequestParams.getComment(mId), new RequestDataHandler(){

			@Override
			public void onSuccess(Object obj) {
				JsonCommentModel jsonModel = (JsonCommentModel) obj;
				ArrayList<CommentModel> list = jsonModel.data;
				tv_comment_title.setText(list.size() + "");
				commentAdapter = new CommentAdapter(getApplicationContext(), list);
				lv_comment_all.setAdapter(commentAdapter);
			}

			@Override
			public void onFail(ResultModel error) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.comment_load_fail), Toast.LENGTH_LONG).show();
			}
			
		});
	}
}
