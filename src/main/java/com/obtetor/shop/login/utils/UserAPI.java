/*
 * Keeps login state in two places: separate MDataAccess entries for member id, auth key, name and
 * account, and the whole LoginModel saved to a "user" file. saveUser writes both, and clearUser
 * passes null to reset them to logged-out values. A user counts as logged in only when the stored
 * id is not "-1" and the file reads back non-null.
 */
package com.obtetor.shop.login.utils;

import android.app.Activity;
import android.view.View;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.data.MGlobalContext;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MFileUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.model.LoginModel;
import com.obtetor.shop.order.util.MDialogUtil;

import java.io.File;

public class UserAPI {

	/**
	 * Built once when the class loads, so MGlobalContext must already hold a context before any
	 * UserAPI call; the trailing separator lets file names be appended directly.
	 */
	static final String USER_PATH = MGlobalContext.getContext()
			.getFilesDir().getAbsolutePath()
			+ File.separator
			+ MGlobalConstants.FileInfo.ROOT_DIR
			+ File.separator
			+ MGlobalConstants.FileInfo.DATA
			+ File.separator;

	// 保存用户信息
	public static void saveUser(LoginModel userInfo) {

		// The null branch writes the logged-out markers: an empty account, "-1" for id and key,
		// and a placeholder name. The non-null branch leaves the login account as it was.
		if (userInfo != null) {
			saveMemberId(userInfo.member_id);
			// The key the server gave with this user replaces any key stored before.
			saveAuthKey(userInfo.key);
			saveUserName(userInfo.member_name);
			GJCLOG.d("save ok");
		} else {
			saveLoginAccount("");
			saveMemberId("-1");
			saveAuthKey("-1");
			saveUserName("匿名");
		}
		// Runs in both branches, so the file always matches the values written just above.
		MFileUtil.saveObject(userInfo, USER_PATH, "user");
	}

	// 获取用户信息
	public static LoginModel getUser() {
		return (LoginModel) MFileUtil.readObject(USER_PATH, "user");
	}

	// 保存用户ID
	public static void saveMemberId(String memberId) {
		MDataAccess.saveValueByKey("appuid", memberId);
	}
	
	// 获取用户ID
	public static String getMemberId() {
		return MDataAccess.getStringValueByKey("appuid", "-1");
	}
	
	// 删除用户信息
	public static void clearUser() {
		saveUser(null);
	}

	// 获取authKey
	public static String getAuthKey() {
		return MDataAccess.getStringValueByKey("authkey", "-1");
	}

	// 保存authKey
	public static void saveAuthKey(String authkey) {
		MDataAccess.saveValueByKey("authkey", authkey);
	}
	
	// 获取用户名
	public static String getUserName() {
		return MDataAccess.getStringValueByKey("user_name");
	}

	// 保存用户名
	public static void saveUserName(String value) {
		MDataAccess.saveValueByKey("user_name", value);
	}

	// 获取登录账号
	public static String getLoginAccount() {
		return MDataAccess.getStringValueByKey("account_login");
	}

	// 保存登录账号
	public static void saveLoginAccount(String value) {
		MDataAccess.saveValueByKey("account_login", value);
	}

	// 判断用户是否已登录,如未登录就跳转登陆界面
	public static boolean isHasLogin(final Activity act) {
		boolean hasLogin = true;
		// After clearUser the id is "-1", so the dialog shows. The method returns false at once
		// and does not wait for the user's choice.
		if (getMemberId().equals("-1") || getUser() == null) {
			MDialogUtil.showDialog(
					act,
					MResUtil.getString(R.string.prompt),
					MResUtil.getString(R.string.first_login),
					MResUtil.getString(R.string.sure),
					MResUtil.getString(R.string.cancel), true);

			// btn_ok is static and set by showDialog, so this must follow that call. Request code
			// 0x8888 lets the caller's onActivityResult recognize the return from login.
			MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MActivityUtil.startActivityForResult(act, LoginActivity.class, 0x8888);
					MDialogUtil.dialog.dismiss();
				}
			});
			hasLogin = false;
		}
		return hasLogin;
	}
	
	// 判断用户是否已登录
	public static boolean isLogin() {
		// Same test as isHasLogin, but with no dialog.
		return !getMemberId().equals("-1") && getUser() != null;
	}
}
