package com.obtetor.common.application;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obtetor.common.data.MGlobalContext;
import com.obtetor.common.data.MGlobalStatic;
import com.obtetor.shop.OularService;

import java.io.File;

/**
 * The app's Application. onCreate sets the global context and MGlobalStatic before any screen
 * runs, sets up the image loader and starts OularService (location and session).
 */
public class MGlobalApplication extends Application {

	private static MGlobalApplication instance;

	public static MGlobalApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		MGlobalContext.setContext(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		MGlobalStatic.sScreenWidth = dm.widthPixels;
		MGlobalStatic.sScreenHeight = dm.heightPixels;

		// The directories are on external storage when it is there, otherwise in the app's
		// private files.
		MGlobalStatic.SDCARD_ENABLE = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		File base = getExternalFilesDir(null);
		if (base == null) {
			base = getFilesDir();
		}
		MGlobalStatic.DATA_STORE = makeDir(base, "cache");
		MGlobalStatic.TEMP_DIR = makeDir(base, "temp");
		MGlobalStatic.IMG_SAVE_STORE = makeDir(base, "image");

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		startService(new Intent(this, OularService.class));
	}

	/**
	 * Creates base/name and returns its path ending with a separator.
	 */
	private static String makeDir(File base, String name) {
		File dir = new File(base, name);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public static int dip2px(float dpValue) {
		float scale = instance.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(float pxValue) {
		float scale = instance.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
