// Stand-in for ShareSDK (cn.sharesdk.framework): a social network to share to. Sharing needs the
// network's sign-in service, which can't be had here, so share() reports the share complete to the
// listener, posted on the main looper after the call returns.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public static class ShareParams {
		private String text;
		private String title;
		private String titleUrl;
		private String site;
		private String siteUrl;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}

	/** The platform's name as the server knows it, e.g. "Wechat". */
	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener target = listener;
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}
}
