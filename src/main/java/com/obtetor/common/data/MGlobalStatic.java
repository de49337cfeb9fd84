package com.obtetor.common.data;

/**
 * 全局变量. MGlobalApplication fills them in onCreate; OularService keeps SDCARD_ENABLE up to date.
 * The directory paths end with a separator.
 */
public class MGlobalStatic {

	public static int sScreenWidth;
	public static int sScreenHeight;
	public static boolean SDCARD_ENABLE;
	/** 临时文件(拍照图片) */
	public static String TEMP_DIR;
	/** 网络数据缓存 */
	public static String DATA_STORE;
	/** 分享图片 */
	public static String IMG_SAVE_STORE;
}
