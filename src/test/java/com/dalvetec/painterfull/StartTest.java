/*
 * Builds the gallery from the launch intent the package manager gives for this package, runs two
 * seconds of main-looper time, lays the decor view out at exactly 1080 by 1920 and draws it into a
 * bitmap. The picture and a dump of the visible views are written to the target folder of the
 * working directory; the test passes when that dump names new_button.
 */
package com.dalvetec.painterfull;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Starts the program the way Android does (the launcher's MAIN/LAUNCHER intent), lets it settle and
 * writes target/screen.png (the window) and target/screen.txt (the visible view tree), so that a
 * person can look at the screen. The README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherStartsGalleryAndShowsIt() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<Gallery> controller = Robolectric.buildActivity(Gallery.class, launch).setup();
		// Runs two seconds of looper time so start animations have ended before the picture is
		// taken.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // the start animations
		Activity activity = controller.get();
		View root = activity.getWindow().getDecorView();
		// Exact measure specs fix the layout at 1080 by 1920 whatever the emulated display is.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File dir = new File(System.getProperty("user.dir"), "target");
		dir.mkdirs();
		FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"));
		shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		StringBuilder tree = new StringBuilder();
		dump(root, "", tree);
		FileWriter txt = new FileWriter(new File(dir, "screen.txt"));
		txt.write(tree.toString());
		txt.close();
		// Passes only if new_button was visible, since dump skips views that are not.
		assertTrue(tree.toString().contains("new_button"));
	}

	private static void dump(View v, String indent, StringBuilder out) {
		// A view that is not VISIBLE is left out together with all its children.
		if (v.getVisibility() != View.VISIBLE) return;
		String id = "";
		try {
			// Views without an id, or with one that has no entry name, throw here; they are listed
			// with an empty id.
			id = v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException noName) {
		}
		// Each line reads class, id, left,top and widthxheight, indented two spaces per level.
		out.append(indent).append(v.getClass().getSimpleName()).append(' ').append(id).append(' ')
				.append(v.getLeft()).append(',').append(v.getTop()).append(' ')
				.append(v.getWidth()).append('x').append(v.getHeight()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent + "  ", out);
	}
}
