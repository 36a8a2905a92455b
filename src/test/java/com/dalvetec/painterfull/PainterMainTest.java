package com.dalvetec.painterfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

/** The drawing screen, opened as Gallery opens it for a blank project: the jobs of issue 8. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterMainTest {

	SharedPreferences prefs;
	PainterMain p;
	View canvas;
	long time;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean(Gallery.PREF_FEATURES, false).putBoolean("PREF_TUTORIAL", false).commit();
		Gallery g = Robolectric.buildActivity(Gallery.class).setup().get();
		// what Gallery's "new blank project" does before it starts the drawing screen
		Camera.w = 300;
		Camera.h = 200;
		prefs.edit().putString("PREF_PROJECT_NAME", "p").commit();
		PainterMain.projectName = "p";
		PainterMain.fileName = "test";
		Sketchbook.loadType = 0;
		Sketchbook.init(prefs);
		BitmapManager.clearAll();
		p = Robolectric.buildActivity(PainterMain.class, new Intent(g, PainterMain.class).putExtra(Gallery.FROM_PM, true)).setup().get();
		idle();
		canvas = p.findViewById(R.id.main_view);
		PaintManager.color = Color.RED;
		PaintManager.alpha = 255;
		PaintManager.paint.setColor(Color.RED);
		PaintManager.create();
		BrushManager.create();
		Symmetry.init();
		time = SystemClock.uptimeMillis();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until the condition holds (work done on the screen's worker threads). */
	static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			idle();
			Thread.sleep(10);
		}
		idle();
	}

	void send(View v, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		time += 16;
		MotionEvent e = MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A one-finger drag on the canvas, in screen coordinates. */
	void stroke(float x1, float y1, float x2, float y2) throws Exception {
		send(canvas, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 20; i++)
			send(canvas, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20);
		send(canvas, MotionEvent.ACTION_UP, x2, y2);
		await(() -> !ActionManager.isUndoing());
	}

	/** Count of opaque reddish pixels. */
	static int red(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				if (Color.alpha(c) > 128 && Color.red(c) > Color.green(c) + 60 && Color.red(c) > Color.blue(c) + 60)
					n++;
			}
		return n;
	}

	static int any(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (Color.alpha(b.getPixel(x, y)) > 0) n++;
		return n;
	}

	static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void choose(String label) {
		AlertDialog d = dialog();
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(label));
		idle();
	}

	static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	void click(int id) {
		p.findViewById(id).performClick();
		idle();
	}

	@Test
	public void startsAndDrawsAStroke() throws Exception {
		assertTrue(MainView.touch);
		assertEquals(View.GONE, p.findViewById(R.id.top_bar).getVisibility());
		stroke(40, 235, 280, 235);
		Bitmap layer = BitmapManager.getCurrentLayerBitmap();
		assertEquals(300, layer.getWidth());
		assertTrue(red(layer) > 50);
	}

	@Test
	public void stylusEraserEndErases() throws Exception {
		stroke(40, 235, 280, 235);
		int before = red(BitmapManager.getCurrentLayerBitmap());
		eraser(MotionEvent.ACTION_DOWN, 160, 200);
		for (int i = 1; i <= 20; i++)
			eraser(MotionEvent.ACTION_MOVE, 160, 200 + i * 4);
		System.out.println("DBG mode "+MainView.mode+" brush "+BrushManager.brush+" stroke any "+any(BitmapManager.getCurrentStrokeBitmap()));
		eraser(MotionEvent.ACTION_UP, 160, 280);
		await(() -> !ActionManager.isUndoing());
		PainterMain.handler.sendEmptyMessage(255); idle();
		System.out.println("DBG 255 brush "+BrushManager.brush+" mode "+MainView.mode);
		stroke(100, 200, 100, 280);
		System.out.println("DBG before "+before+" after "+red(BitmapManager.getCurrentLayerBitmap())+" any "+any(BitmapManager.getCurrentLayerBitmap()));
		assertTrue(red(BitmapManager.getCurrentLayerBitmap()) < before);
	}

	void eraser(int action, float x, float y) {
		MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
		props.toolType = MotionEvent.TOOL_TYPE_ERASER;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x;
		c.y = y;
		c.pressure = 1;
		c.size = 1;
		time += 16;
		MotionEvent e = MotionEvent.obtain(time, time, action, 1, new MotionEvent.PointerProperties[]{props}, new MotionEvent.PointerCoords[]{c}, 0, 0, 1, 1, 0, 0, 0, 0);
		canvas.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void twoFingersPanZoomAndRotate() throws Exception {
		float zoom = Camera.zoom, tx = Camera.tx, deg = Camera.deg;
		send(canvas, MotionEvent.ACTION_DOWN, 100, 235);
		send(canvas, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 235, 200, 235);
		for (int i = 1; i <= 10; i++)
			send(canvas, MotionEvent.ACTION_MOVE, 100 - i * 3, 235 - i * 4, 200 + i * 6, 235 + i * 4);
		send(canvas, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 195, 260, 275);
		send(canvas, MotionEvent.ACTION_UP, 70, 195);
		idle();
		assertTrue(Camera.zoom > zoom);
		assertTrue(Camera.tx != tx);
		assertTrue(Camera.deg != deg);
		assertEquals(0, red(BitmapManager.getCurrentLayerBitmap()));
	}
}
