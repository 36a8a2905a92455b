package com.dalvetec.infinitestudio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache of decoded bitmaps, keyed by the file path or URL they came from and sized in
 * kilobytes of bitmap memory.
 */
public class ImageCache {

	private LruCache<String, Bitmap> mMemoryCache;

	public ImageCache(ImageCacheParams cacheParams) {
		// Capacity is in kilobytes, the same unit sizeOf returns.
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// At least 1 so tiny bitmaps still count. A 100x100 ARGB_8888 bitmap has 400-byte
				// rows: 40000 / 1024 = 39 KB.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void remove(String key) {
		mMemoryCache.remove(key);
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}

	/**
	 * Cache settings. The folder name is where the sample this follows kept its disk cache; only
	 * the memory cache is kept here.
	 */
	public static class ImageCacheParams {

		/**
		 * Default is 5 MB, in kilobytes.
		 */
		public int memCacheSize = 5 * 1024;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
		}

		/**
		 * Gives the memory cache this fraction (0.05 to 0.8) of the app's maximum memory.
		 */
		public void setMemCacheSizePercent(float percent) {
			// The range is not enforced. 0.25 of a 64 MB heap gives 16384 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
