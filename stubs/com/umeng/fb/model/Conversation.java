// Stand-in for the Umeng feedback SDK (com.umeng.fb.model): the feedback conversation. There is no
// feedback server, so it is kept on the phone (SharedPreferences); sync() marks the pending user
// replies sent and reports them, posted on the main looper after the call returns.
package com.umeng.fb.model;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private static final String KEY_REPLIES = "conversation";

	public interface SyncListener {

		void onSendUserReply(List<Reply> replies);

		void onReceiveDevReply(List<DevReply> replies);
	}

	private final SharedPreferences store;

	public Conversation(SharedPreferences store) {
		this.store = store;
	}

	public void addUserReply(String content) {
		try {
			JSONArray replies = new JSONArray(store.getString(KEY_REPLIES, "[]"));
			JSONObject reply = new JSONObject();
			reply.put("content", content);
			reply.put("created_at", System.currentTimeMillis());
			reply.put("sent", false);
			replies.put(reply);
			store.edit().putString(KEY_REPLIES, replies.toString()).apply();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The listener may be null. */
	public void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>();
		try {
			JSONArray replies = new JSONArray(store.getString(KEY_REPLIES, "[]"));
			for (int i = 0; i < replies.length(); i++) {
				JSONObject reply = replies.getJSONObject(i);
				if (!reply.getBoolean("sent")) {
					reply.put("sent", true);
					sent.add(new Reply(reply.getString("content"), reply.getLong("created_at")));
				}
			}
			store.edit().putString(KEY_REPLIES, replies.toString()).apply();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSendUserReply(sent);
				listener.onReceiveDevReply(new ArrayList<DevReply>());
			}
		});
	}
}
