package com.obtetor.common.utils.showpicintextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.obtetor.common.api.DownFileWithProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Html.ImageGetter for a TextView: each <img> first shows the default drawable, while the image is
 * downloaded on a background thread into the app's cache directory under imgDir (kept for the next
 * time). Once decoded it replaces the default, scaled down to the TextView's width, and the
 * TextView's text is set again so the layout makes room for it. An image that cannot be had keeps
 * the default drawable.
 */
public class HtmlImageGetter implements Html.ImageGetter {

	private final TextView mTextView;
	private final File mDir;
	private final Drawable mDefaultDrawable;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public HtmlImageGetter(TextView textView, String imgDir, Drawable defaultDrawable) {
		this.mTextView = textView;
		this.mDir = new File(textView.getContext().getCacheDir(), imgDir);
		this.mDefaultDrawable = defaultDrawable;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final UrlDrawable urlDrawable = new UrlDrawable();
		if (mDefaultDrawable != null) {
			mDefaultDrawable.setBounds(0, 0, mDefaultDrawable.getIntrinsicWidth(),
					mDefaultDrawable.getIntrinsicHeight());
			urlDrawable.setDrawable(mDefaultDrawable);
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(source);
				if (bitmap == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Drawable drawable = new BitmapDrawable(mTextView.getResources(), bitmap);
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft()
								- mTextView.getPaddingRight();
						if (maxWidth > 0 && width > maxWidth) {
							height = height * maxWidth / width;
							width = maxWidth;
						}
						drawable.setBounds(0, 0, width, height);
						urlDrawable.setDrawable(drawable);
						mTextView.setText(mTextView.getText());
					}
				});
			}
		}.start();
		return urlDrawable;
	}

	/** The cached copy of the image, downloaded first when missing; null when it can't be had. */
	private Bitmap loadBitmap(String source) {
		try {
			File file = new File(mDir, String.valueOf(source.hashCode()));
			if (!file.exists() && !DownFileWithProgress.download(source, file)) {
				return null;
			}
			InputStream in = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Stands in the text for one image and draws whichever drawable it currently holds. */
	private static class UrlDrawable extends BitmapDrawable {
		private Drawable mDrawable;

		void setDrawable(Drawable drawable) {
			mDrawable = drawable;
			setBounds(drawable.getBounds());
		}

		@Override
		public void draw(Canvas canvas) {
			if (mDrawable != null) {
				mDrawable.draw(canvas);
			}
		}
	}
}
