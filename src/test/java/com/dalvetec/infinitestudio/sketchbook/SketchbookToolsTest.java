package com.dalvetec.infinitestudio.sketchbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.painterfull.Gallery;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Paint bucket, undo of transform and liquify, tap and press actions on the drawing screen's canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchbookToolsTest {

	private PainterMain screen;
	private View canvas;
	private long time;

	@Before
	public void openBlankProject() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean(Gallery.PREF_FEATURES, false).putBoolean("PREF_TUTORIAL", false)
				.putString("PREF_PROJECT_NAME", "tools").commit();
		Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
		Camera.w = 300;
		Camera.h = 200;
		PainterMain.projectName = "tools";
		Sketchbook.loadType = Sketchbook.BLANK;
		Sketchbook.init(prefs);
		BitmapManager.clearAll();
		screen = Robolectric.buildActivity(PainterMain.class, new Intent(gallery, PainterMain.class).putExtra(Gallery.FROM_PM, true))
				.setup().get();
		idle();
		canvas = screen.findViewById(R.id.main_view);
		PaintManager.color = Color.RED;
		PaintManager.alpha = 255;
		PaintManager.paint.setColor(Color.RED);
		PaintManager.create();
		BrushManager.create();
		Symmetry.init();
		time = SystemClock.uptimeMillis();
		// a red line from top to bottom of the canvas at x = 150
		drag(150, -20, 150, 220);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until no undo snapshot is being written and the screen's progress dialog is closed. */
	private static void settle() {
		for (int i = 0; i < 2000; i++) {
			idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (!ActionManager.isUndoing() && (d == null || !d.isShowing())) {
				break;
			}
			SystemClock.sleep(10);
		}
		idle();
	}

	private void send(int action, float x, float y) {
		// touches are given in canvas coordinates and sent where they show on screen
		Point p = new Point(x, y);
		Camera.applyMatrixToPoint(p);
		time += 16;
		MotionEvent e = MotionEvent.obtain(time, time, action, p.x, p.y, 0);
		canvas.dispatchTouchEvent(e);
		e.recycle();
	}

	private void drag(float x1, float y1, float x2, float y2) {
		send(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 20; i++) {
			send(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20);
		}
		send(MotionEvent.ACTION_UP, x2, y2);
		settle();
	}

	private static int layer(int x, int y) {
		return BitmapManager.getCurrentLayerBitmap().getPixel(x, y);
	}

	private static boolean red(int c) {
		return Color.alpha(c) > 128 && Color.red(c) > Color.green(c) + 60 && Color.red(c) > Color.blue(c) + 60;
	}

	@Test
	public void bucketFillsInsideAClosedShape() {
		// a red frame, split in two by the line
		drag(60, 20, 240, 20);
		drag(240, 20, 240, 180);
		drag(240, 180, 60, 180);
		drag(60, 180, 60, 20);
		PaintManager.color = Color.BLUE;
		screen.findViewById(R.id.bucket_btn).performClick();
		idle();
		send(MotionEvent.ACTION_DOWN, 105, 100);
		send(MotionEvent.ACTION_UP, 105, 100);
		settle();
		assertEquals(Color.BLUE, layer(105, 100));
		assertEquals(Color.BLUE, layer(105, 40));
		assertTrue(red(layer(150, 100)));
		assertEquals(0, Color.alpha(layer(195, 100)));
		assertEquals(0, Color.alpha(layer(20, 100)));
		ActionManager.undo();
		assertEquals(0, Color.alpha(layer(105, 100)));
	}

	@Test
	public void transformAndLiquifyAreUndoneOneStepEach() {
		screen.findViewById(R.id.transform_btn).performClick();
		idle();
		drag(100, 100, 140, 100);
		screen.findViewById(R.id.transform_btn).performClick();
		settle();
		assertTrue(red(layer(190, 100)));
		screen.findViewById(R.id.warp_btn).performClick();
		idle();
		drag(180, 100, 230, 100);
		screen.findViewById(R.id.accept_btn).performClick();
		settle();
		assertFalse(red(layer(190, 100)));
		assertTrue(red(layer(240, 100)));
		screen.findViewById(R.id.bottom_undo).performClick();
		settle();
		assertTrue(red(layer(190, 100)));
		assertFalse(red(layer(240, 100)));
		screen.findViewById(R.id.bottom_undo).performClick();
		settle();
		assertTrue(red(layer(150, 100)));
		assertFalse(red(layer(190, 100)));
	}

	@Test
	public void doubleTapAndLongPressDoTheChosenActions() {
		// "Double tap: fit to screen", "Long press: mirror the view", as the settings screen saves them
		PreferenceManager.getDefaultSharedPreferences(screen).edit().putInt("PREF_DOUBLE_TAP_MODE", 1)
				.putInt("PREF_LONGPRESS_MODE", 2).commit();
		screen.updateFromPreferences();
		// zoomed in and panned away
		Camera.update(40, -30, Camera.zoom * 2);
		for (int i = 0; i < 2; i++) {
			time += 100;
			send(MotionEvent.ACTION_DOWN, 60, 60);
			send(MotionEvent.ACTION_UP, 60, 60);
		}
		idle();
		Point c = new Point(Camera.w / 2f, Camera.h / 2f);
		Camera.applyMatrixToPoint(c);
		assertEquals(Camera.screen_w / 2f, c.x, 1);
		assertEquals(Camera.screen_h / 2f, c.y, 1);
		assertEquals(Math.min(Camera.screen_w / 300f, Camera.screen_h / 200f), Camera.zoom, 0.01f);

		time += 1000;
		send(MotionEvent.ACTION_DOWN, 60, 60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		send(MotionEvent.ACTION_UP, 60, 60);
		assertEquals(-1, Camera.mirror);
		// mirrored about the screen centre: the canvas right of the middle shows left of it
		c = new Point(Camera.w / 2f + 10, Camera.h / 2f);
		Camera.applyMatrixToPoint(c);
		assertTrue(c.x < Camera.screen_w / 2f);
	}

	@Test
	public void tappingAReferenceImageOpensTheViewer() throws Exception {
		Bitmap img = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		img.eraseColor(Color.GREEN);
		File file = new File(screen.getCacheDir(), "ref.png");
		FileOutputStream out = new FileOutputStream(file);
		img.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// as the image picker adds a reference: it floats at the screen centre
		Sketchbook.images.add(new ReferenceImage(file.getPath()));
		View viewer = screen.findViewById(R.id.reference_view);
		assertEquals(View.GONE, viewer.getVisibility());
		time += 16;
		MotionEvent e = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, Camera.screen_w / 2, Camera.screen_h / 2, 0);
		canvas.dispatchTouchEvent(e);
		e = MotionEvent.obtain(time, time + 16, MotionEvent.ACTION_UP, Camera.screen_w / 2, Camera.screen_h / 2, 0);
		canvas.dispatchTouchEvent(e);
		idle();
		assertEquals(View.VISIBLE, viewer.getVisibility());
	}
}
