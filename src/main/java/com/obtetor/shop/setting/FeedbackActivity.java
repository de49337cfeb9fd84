/*
 * Sends a free-text feedback message through the feedback agent. A tap on submit reads and logs
 * the text, and only text accepted by MStringUtil.isOK is posted; otherwise an empty-input toast
 * appears. Posting shows a progress dialog, makes sure the agent has contact info, adds the text
 * to the default conversation and syncs it. The send callback then closes the dialog, clears the
 * input and confirms success.
 */
package com.obtetor.shop.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obtetor.common.api.ErrorToast;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.utils.UserAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:意见反馈Activity
 */
public class FeedbackActivity extends NetBaseActivity {
    private EditText et_feed_back_content;
    private Button btn_submit;
    private String comment;
    /**
     * Set in postFeedBackContent and read by sync, so sync must not run before a post has assigned
     * it.
     */
    private Conversation conversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.user_feedback_activty);
        findViews();
    }

    private void findViews() {
        mTopView.setTitle(R.string.feedback_title);
        mTopView.setBackButtonEnabled(true);

        et_feed_back_content = (EditText) findViewById(R.id.ev_feed_back_content);
        btn_submit = (Button) findViewById(R.id.btn_user_feedback_activity_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is kept in the comment field because postFeedBackContent reads it from
                // there rather than taking a parameter.
                comment = et_feed_back_content.getText().toString();
                MXPLOG.i(comment);
                if (MStringUtil.isOK(comment)){
                    postFeedBackContent();
                } else {
                    ErrorToast.inputNull();
                }

            }
        });

    }

    private void postFeedBackContent() {
        MProgressDialogUtil.show(this);
        FeedbackAgent fAgent = new FeedbackAgent(this);
        UserInfo info = fAgent.getUserInfo();
        // Contact info is built only when the agent has none stored; existing info is left
        // unchanged. The "plain" entry holds the login account, or a fixed placeholder when the
        // account does not pass MStringUtil.isOK.
        if (info == null) {
            info = new UserInfo();
            Map<String, String> contact = info.getContact();
            if (contact == null) {
                contact = new HashMap<String, String>();
            }
            if (MStringUtil.isOK(UserAPI.getLoginAccount())) {
                contact.put("plain", UserAPI.getLoginAccount());
            } else {
                contact.put("plain", "no login person");
            }
            info.setContact(contact);
            fAgent.setUserInfo(info);
        }
        conversation = fAgent.getDefaultConversation();
        conversation.addUserReply(comment);
        sync();
    }

    void sync() {
        Conversation.SyncListener listener = new Conversation.SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> arg0) {
                // The progress dialog shown in postFeedBackContent is cancelled only in this
                // callback; replies from developers are ignored.
                MProgressDialogUtil.cancel();
                et_feed_back_content.setText("");
                MToastUtil.show(getString(R.string.setting_feed_back_success));
            }

            @Override
            public void onReceiveDevReply(List<DevReply> arg0) {
            }
        };
        conversation.sync(listener);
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
