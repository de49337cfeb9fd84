// Stand-in for the Umeng feedback SDK (com.umeng.fb.model): a developer's answer. The conversation is
// kept only on the phone, so no answer ever arrives.
package com.umeng.fb.model;

public class DevReply extends Reply {

	public DevReply(String content, long created_at) {
		super(content, created_at);
	}
}
