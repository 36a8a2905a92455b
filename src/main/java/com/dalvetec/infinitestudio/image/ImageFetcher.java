package com.dalvetec.infinitestudio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from a file path or an http URL into ImageViews: decoded in the background at about
 * the requested size, kept in the memory cache, and shown only if the view still asks for them.
 */
public class ImageFetcher {

	private int mImageSize;
	private int mLoadingImage;
	private ImageCache mImageCache;
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();

	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void setImageSize(int size) {
		mImageSize = size;
	}

	/**
	 * The fragment manager is where the sample this follows kept the cache across rotations; the
	 * cache here lives as long as this fetcher.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public void clearCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	/**
	 * Forgets the cached image of key (a path or URL), so the next load reads it again.
	 */
	public void purge(String key) {
		if (mImageCache != null) {
			mImageCache.remove(key);
		}
	}

	/**
	 * While true, background loads wait before decoding (used while a grid is flung).
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * Shows the image of data (a file path when isLocalFile, else a URL) in imageView, from the
	 * cache at once or else after a background load; the loading image shows meanwhile.
	 */
	public void loadImage(Object data, ImageView imageView, boolean isLocalFile) {
		if (data == null) {
			return;
		}
		String key = String.valueOf(data);
		// The tag is set before choosing cache or task, so the latest request for this view wins
		// in onPostExecute.
		imageView.setTag(key);
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(mLoadingImage);
			// Uses the thread pool so several thumbnails decode in parallel; plain execute() is
			// serial on API 11 and up.
			new BitmapWorkerTask(imageView, key, isLocalFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

		private final ImageView imageView;
		private final String key;
		private final boolean isLocalFile;
		/**
		 * The size is captured at creation; setImageSize only affects later tasks.
		 */
		private final int size = mImageSize;

		BitmapWorkerTask(ImageView imageView, String key, boolean isLocalFile) {
			this.imageView = imageView;
			this.key = key;
			this.isLocalFile = isLocalFile;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			synchronized (mPauseWorkLock) {
				// Rechecks after each wake; an interrupt is swallowed and the task keeps waiting.
				while (mPauseWork) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			Bitmap bitmap = null;
			try {
				bitmap = isLocalFile ? decodeFile(key, size) : decodeUrl(key, size);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cached even if the view has moved on, so a later request for the same key hits the
			// cache.
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToCache(key, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A recycled view may have been given other data meanwhile.
			if (bitmap != null && key.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	private static Bitmap decodeFile(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass fills outWidth and outHeight and returns no bitmap.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, size);
		options.inJustDecodeBounds = false;
		// Returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(path, options);
	}

	private static Bitmap decodeUrl(String url, int size) throws IOException {
		// The whole response is buffered because it is decoded twice.
		InputStream is = new URL(url).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			Utils.CopyStream(is, bytes);
		} finally {
			is.close();
		}
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, size);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * The largest power of two that keeps both sides at least size pixels.
	 */
	private static int sampleSize(BitmapFactory.Options options, int size) {
		int sample = 1;
		// A 1000x800 image at size 200: 500x400 fits, giving 2, and 250x200 fits, giving 4;
		// 125x100 does not, so the sample is 4. A size of 0 or less, or unknown bounds, gives 1.
		while (size > 0 && options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		return sample;
	}
}
