package com.obtetor.common.data;

import com.obtetor.common.utils.MResUtil;
import com.obtetor.shop.app_32.R;

/**
 * 全局常量
 */
public class MGlobalConstants {

	/**
	 * err_code values of a ResultModel. ERROR_00 and ERROR_NO_DATA come from the server;
	 * ERROR_NO_NET and ERROR_DONT_KNOW are made by the client only. None of them may equal the
	 * server's -1 (other error) or 100 (session expired).
	 */
	public static class ResultConstans {
		/** 成功 */
		public static final int ERROR_00 = 0;
		/** 服务器无数据 */
		public static final int ERROR_NO_DATA = 2;
		/** 无网络且无本地数据 */
		public static final int ERROR_NO_NET = -100;
		/** 连接超时或解析失败 */
		public static final int ERROR_DONT_KNOW = -101;
	}

	public static class MUrls {
		/** The one API address, the string resource server_url (a setting in config.xml). */
		public static final String SERVER = MResUtil.getString(R.string.server_url);
	}

	/**
	 * Directory names joined under getFilesDir() as ROOT_DIR/DATA/.
	 */
	public static class FileInfo {
		public static final String ROOT_DIR = "obtetor";
		public static final String DATA = "data";
	}

	public static class Config {
		/** Page size of the paged lists; a shorter page is the last one. */
		public static final int COUNT_PER_PAGE = 10;
	}
}
