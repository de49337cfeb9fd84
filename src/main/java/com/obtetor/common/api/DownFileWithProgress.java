package com.obtetor.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to savePath on a background thread as soon as it is constructed, creating the
 * missing parent directories. The listener is then called on the main thread; a failure shows a
 * toast instead. The context may be a base (non-Activity) context, so no window is shown.
 */
public class DownFileWithProgress {

	private final Context mContext;
	private final String mUrl;
	private final String mSavePath;
	private final onDownFileCompleted mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public DownFileWithProgress(Context context, String url, String savePath,
			onDownFileCompleted listener) {
		this.mContext = context;
		this.mUrl = url;
		this.mSavePath = savePath;
		this.mListener = listener;
		Toast.makeText(mContext, "正在下载...", Toast.LENGTH_SHORT).show();
		new Thread() {
			@Override
			public void run() {
				final boolean ok = download(mUrl, new File(mSavePath));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							if (mListener != null) {
								mListener.onCompleted();
							}
						} else {
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/** Saves url to file, creating its missing parent directories; false when it can't be had. */
	public static boolean download(String url, File file) {
		try {
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Told on the main thread once the file is saved. */
	public interface onDownFileCompleted {
		void onCompleted();
	}
}
