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

/** The rules Gallery's thumbnail grid rests on: loads wait while it is flung, and a reused cell shows its latest data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFetcherTest {

	/** Runs the main looper until view shows a bitmap of the given size, and returns its centre colour. */
	static int shownColor(ImageView view, int width) throws InterruptedException {
		// Tries up to 200 rounds of 20 ms, about 4 s, for the background load to post its bitmap.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (view.getDrawable() instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
				// The width tells the file's 40 px image apart from the loading image.
				if (b.getWidth() == width)
					return b.getPixel(width / 2, b.getHeight() / 2);
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no image of width " + width + " shown");
	}

	static void writePng(File file, int color) throws Exception {
		// 40 px wide, so a shown bitmap of that width can only be this file.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void pausedLoadsWaitAndAReusedViewShowsItsLatestData() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageFetcher fetcher = new ImageFetcher(activity, 20);
		fetcher.setLoadingImage(R.drawable.loading);
		fetcher.addImageCache(null, new ImageCache.ImageCacheParams(activity, "thumbs"));
		File green = new File(activity.getCacheDir(), "green"), yellow = new File(activity.getCacheDir(), "yellow");
		writePng(green, Color.GREEN);
		writePng(yellow, Color.YELLOW);
		ImageView view = new ImageView(activity);

		// While the grid is flung, loads wait and go on once it stops.
		fetcher.setPauseWork(true);
		fetcher.loadImage(green.getPath(), view, true);
		// Gives the load time to run, so the check below would catch a load the pause failed to
		// hold.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The loading image is still shown, since its width is not the file's 40.
		assertNotEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		fetcher.setPauseWork(false);
		assertEquals(Color.GREEN, shownColor(view, 40));

		// A cell reused for other data before its load ends keeps showing the latest.
		fetcher.setPauseWork(true);
		// Yellow is asked for first and green last, so only green may end up shown, whichever load
		// finishes first.
		fetcher.loadImage(yellow.getPath(), view, true);
		fetcher.loadImage(green.getPath(), view, true);
		fetcher.setPauseWork(false);
		Thread.sleep(300);
		assertEquals(Color.GREEN, shownColor(view, 40));
	}
}
