// Stand-in for the Umeng feedback SDK (com.umeng.fb): feedback service. There is no feedback server, so
// the user info and the one default conversation are kept on the phone, in the app's SharedPreferences
// "umeng_fb"; the feedback screen is the app's own com.obtetor.shop.setting.FeedbackActivity.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {
	private static final String KEY_CONTACT = "user_contact";

	private final Context context;
	private final SharedPreferences store;

	public FeedbackAgent(Context context) {
		this.context = context;
		this.store = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
	}

	/** What setUserInfo stored, or null if nothing was. */
	public UserInfo getUserInfo() {
		String saved = store.getString(KEY_CONTACT, null);
		if (saved == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(saved);
			Map<String, String> contact = new HashMap<String, String>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				contact.put(key, json.getString(key));
			}
			UserInfo info = new UserInfo();
			info.setContact(contact);
			return info;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setUserInfo(UserInfo info) {
		JSONObject json = info.getContact() == null ? new JSONObject() : new JSONObject(info.getContact());
		store.edit().putString(KEY_CONTACT, json.toString()).apply();
	}

	public Conversation getDefaultConversation() {
		return new Conversation(store);
	}

	/** Syncs the default conversation; nobody is told the outcome. */
	public void sync() {
		getDefaultConversation().sync(null);
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent();
		intent.setClassName(context, "com.obtetor.shop.setting.FeedbackActivity");
		context.startActivity(intent);
	}
}
