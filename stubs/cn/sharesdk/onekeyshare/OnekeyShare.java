// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare), in the project's customised form with
// IOnhandleResultFreshLisner: show() offers the platforms in a plain list dialog; for the one picked it
// builds the share params, lets the ShareContentCustomizeCallback see them, shares (see Platform) and,
// on the outcome, calls the IOnhandleResultFreshLisner. Both listeners may be unset.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME };

	/** Told when the share started from the chooser reports its outcome. */
	public interface IOnhandleResultFreshLisner {
		void onFresh();
	}

	private String title;
	private String titleUrl;
	private String text;
	private ShareContentCustomizeCallback customizeCallback;
	private IOnhandleResultFreshLisner resultFreshLisner;

	/** Sign-in is never asked for by the stand-in, so there is nothing to disable. */
	public void disableSSOWhenAuthorize() {
	}

	/** The stand-in posts no notification about the share, so this is ignored. */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The stand-in's platforms share only title, title link and text; the page link is ignored. */
	public void setUrl(String url) {
	}

	/** The stand-in's platforms share only title, title link and text; the image is ignored. */
	public void setImagePath(String imagePath) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void setOnhandleResultFreshLisner(IOnhandleResultFreshLisner lisner) {
		this.resultFreshLisner = lisner;
	}

	public void show(final Context context) {
		new AlertDialog.Builder(context)
				.setItems(PLATFORMS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(ShareSDK.getPlatform(context, PLATFORMS[which]));
					}
				})
				.show();
	}

	private void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(titleUrl);
		params.setText(text);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				fresh();
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				fresh();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				fresh();
			}
		});
		platform.share(params);
	}

	private void fresh() {
		if (resultFreshLisner != null) {
			resultFreshLisner.onFresh();
		}
	}
}
