/*
 * Wraps the shared ImageLoader with two option sets, one for product images and one for store
 * icons. Each set shows its own placeholder while loading, for an empty URI and on failure. One
 * lazily created instance holds both sets, and the caller picks one by choosing a method.
 * loadImageAsyncBig uses the options passed in instead.
 */
package com.obtetor.common.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.obtetor.shop.app_32.R;

/**
 * 异步图片加载, over Universal Image Loader (initialised by MGlobalApplication). Images are kept
 * in the memory and disc caches.
 */
public class MAsyncImageLoaderUtil {

	private static MAsyncImageLoaderUtil sInstance;

	/**
	 * displayImage on this loader needs the init that MGlobalApplication runs in onCreate.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/** 商品等图片 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.image_no_view)
			.showImageForEmptyUri(R.drawable.image_no_view)
			.showImageOnFail(R.drawable.image_no_view)
			.cacheInMemory(true).cacheOnDisc(true).build();

	/** 门店图标 */
	private DisplayImageOptions mStoreOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.icon_store)
			.showImageForEmptyUri(R.drawable.icon_store)
			.showImageOnFail(R.drawable.icon_store)
			.cacheInMemory(true).cacheOnDisc(true).build();

	public static MAsyncImageLoaderUtil getInstance() {
		if (sInstance == null) {
			sInstance = new MAsyncImageLoaderUtil();
		}
		return sInstance;
	}

	public void loadImageAsync(String url, ImageView imageView) {
		mImageLoader.displayImage(url, imageView, mOptions);
	}

	/**
	 * Loads a bitmap with no view, for the listener. uri is a URL, a content:// or a file:// uri.
	 */
	public void loadImageAsync(String uri, ImageLoadingListener listener) {
		// No view is bound, so the bitmap reaches the caller only through the listener's
		// callbacks.
		mImageLoader.loadImage(uri, mOptions, listener);
	}

	public void loadImageAsync(String url, ImageView imageView, ImageLoadingListener listener) {
		mImageLoader.displayImage(url, imageView, mOptions, listener);
	}

	public void loadImageAsyncStore(String url, ImageView imageView) {
		mImageLoader.displayImage(url, imageView, mStoreOptions);
	}

	public void loadImageAsyncBig(String url, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		mImageLoader.displayImage(url, imageView, options, listener);
	}

	/**
	 * Clears both caches that the option sets write to, so every image is fetched again on its
	 * next display.
	 */
	public void clearAllCache() {
		mImageLoader.clearMemoryCache();
		mImageLoader.clearDiscCache();
	}
}
