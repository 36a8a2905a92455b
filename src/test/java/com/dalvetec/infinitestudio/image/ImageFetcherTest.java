package com.dalvetec.infinitestudio.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dalvetec.infinitestudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** ImageFetcher as Gallery uses it for project thumbnails (a local file path). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFetcherTest {

	/** Runs the main looper until view shows a bitmap of the given size, and returns its centre colour. */
	static int shownColor(ImageView view, int width) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (view.getDrawable() instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
				if (b.getWidth() == width)
					return b.getPixel(width / 2, b.getHeight() / 2);
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no image of width " + width + " shown");
	}

	static void writePng(File file, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void loadsLocalFilesIntoViews() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageFetcher fetcher = new ImageFetcher(activity, 20);
		fetcher.setLoadingImage(R.drawable.loading);
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(activity, "thumbs");
		params.setMemCacheSizePercent(0.25f);
		fetcher.addImageCache(null, params);
		File file = new File(activity.getCacheDir(), "preview_thumb");
		writePng(file, Color.RED);

		ImageView view = new RecyclingImageView(activity);
		fetcher.loadImage(file.getPath(), view, true);
		assertEquals(Color.RED, shownColor(view, 40));

		// The project is saved again: the cache keeps the old thumbnail until Gallery purges it.
		writePng(file, Color.BLUE);
		ImageView again = new ImageView(activity);
		fetcher.loadImage(file.getPath(), again, true);
		assertEquals(Color.RED, shownColor(again, 40));
		fetcher.purge(file.getPath());
		fetcher.loadImage(file.getPath(), again, true);
		assertEquals(Color.BLUE, shownColor(again, 40));

		// While the grid is flung, loads wait and go on once it stops; a view reused meanwhile
		// for other data keeps showing the latest.
		File green = new File(activity.getCacheDir(), "green"), yellow = new File(activity.getCacheDir(), "yellow");
		writePng(green, Color.GREEN);
		writePng(yellow, Color.YELLOW);
		fetcher.loadImage(yellow.getPath(), again, true);
		assertEquals(Color.YELLOW, shownColor(again, 40));
		fetcher.setPauseWork(true);
		fetcher.loadImage(green.getPath(), view, true);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		fetcher.setPauseWork(false);
		assertEquals(Color.GREEN, shownColor(view, 40));
		fetcher.setPauseWork(true);
		fetcher.purge(yellow.getPath());
		fetcher.loadImage(yellow.getPath(), again, true);
		fetcher.loadImage(green.getPath(), again, true);
		fetcher.setPauseWork(false);
		Thread.sleep(300);
		assertEquals(Color.GREEN, shownColor(again, 40));
	}
}
