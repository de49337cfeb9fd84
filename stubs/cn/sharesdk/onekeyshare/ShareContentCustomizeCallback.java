// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare): lets the app adjust, or act on, what
// is about to be shared to the chosen platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
