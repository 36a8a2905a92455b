package com.dalvetec.infinitestudio.sketchbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.SoftEraser;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Strokes drawn on MainView with touches, as on the drawing screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

	private MainView view;
	private long time;
	private int w, h;

	@Before
	public void setUp() {
		Camera.reset();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// what Gallery and Main do before the drawing screen opens
		Main.res = activity.getResources();
		Main.prefs = prefs;
		Main.handler = new Handler(Looper.getMainLooper());
		Main.projectName = "drawing";
		FileManager.init(activity, "Painter");
		Camera.screen_w = Camera.w = activity.getResources().getDisplayMetrics().widthPixels;
		Camera.screen_h = Camera.h = activity.getResources().getDisplayMetrics().heightPixels;
		AspectRatio.init(prefs);
		PaperManager.refresh();
		Symmetry.type = Symmetry.NONE;
		Sketchbook.loadType = 0;
		Sketchbook.init(prefs);
		BitmapManager.clearAll();

		view = new MainView(activity, null);
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		w = view.getWidth();
		h = view.getHeight();
		render();
		// the colour panel picks opaque red
		PaintManager.color = Color.RED;
		PaintManager.alpha = 255;
		PaintManager.create();
		BrushManager.create();
		Symmetry.init();
		time = SystemClock.uptimeMillis();
	}

	private Bitmap render() {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	private static boolean red(Bitmap b, float x, float y) {
		int c = b.getPixel((int) x, (int) y);
		return Color.red(c) > 180 && Color.green(c) < 100 && Color.blue(c) < 100;
	}

	private void send(int action, float... xy) {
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
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A one-finger drag from (x1,y1) to (x2,y2). */
	private void stroke(float x1, float y1, float x2, float y2) {
		send(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 20; i++) {
			send(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20);
		}
		send(MotionEvent.ACTION_UP, x2, y2);
		// the undo snapshot is written in the background
		long end = System.currentTimeMillis() + 10000;
		while (ActionManager.isUndoing() && System.currentTimeMillis() < end) {
			SystemClock.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Two fingers moving from (a) to (b), each given as x1, y1, x2, y2. */
	private void twoFingers(float[] a, float[] b) {
		send(MotionEvent.ACTION_DOWN, a[0], a[1]);
		send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a);
		float[] m = new float[4];
		for (int i = 1; i <= 5; i++) {
			for (int k = 0; k < 4; k++) {
				m[k] = a[k] + (b[k] - a[k]) * i / 5;
			}
			send(MotionEvent.ACTION_MOVE, m);
		}
		send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), b);
		send(MotionEvent.ACTION_UP, b[0], b[1]);
	}

	@Test
	public void strokeIsDrawnErasedUndoneAndRedone() {
		float y = h / 2f;
		stroke(w * 0.2f, y, w * 0.8f, y);
		Bitmap b = render();
		assertTrue(red(b, w * 0.3f, y));
		assertTrue(red(b, w * 0.7f, y));
		assertFalse(red(b, w * 0.5f, y - 60));

		// the eraser button: a soft eraser wrapping the current brush
		view.changeMode(MainView.MODE_ERASE);
		BrushManager.setPreviousBrush(BrushManager.brush);
		BrushManager.brush = new SoftEraser(BrushManager.getBrush(BrushManager.type));
		Symmetry.init();
		stroke(w * 0.5f, y - 60, w * 0.5f, y + 60);
		b = render();
		assertFalse(red(b, w * 0.5f, y));
		// erased to transparent, not painted over
		Point p = new Point(w * 0.5f, y);
		Camera.applyMatrixToTouch(p);
		assertEquals(0, Color.alpha(BitmapManager.getCurrentLayerBitmap().getPixel((int) p.x, (int) p.y)));
		assertTrue(red(b, w * 0.3f, y));

		ActionManager.undo();
		assertTrue(red(render(), w * 0.5f, y));
		ActionManager.undo();
		assertFalse(red(render(), w * 0.3f, y));
		ActionManager.redo();
		b = render();
		assertTrue(red(b, w * 0.3f, y));
		assertTrue(red(b, w * 0.5f, y));
		ActionManager.redo();
		assertFalse(red(render(), w * 0.5f, y));
	}

	@Test
	public void eachSymmetryTypeMirrorsTheStroke() {
		float cx = w / 2f, cy = h / 2f;
		// type; a short stroke from (x1,y1) to (x2,y2) and the mirrored point, relative to the centre
		float[][] cases = {
				{Symmetry.X, -10, -70, 10, -70, 0, 70},
				{Symmetry.Y, -70, -10, -70, 10, 70, 0},
				{Symmetry.ANGULAR, 60, -20, 70, -20, -20, 65},
				{Symmetry.RADIAL, 70, -10, 70, 10, -70, 0},
				{Symmetry.KALEIDOSCOPIC, 70, -10, 70, 10, -35, 60.6f},
		};
		for (float[] c : cases) {
			// as the symmetry panel sets a type
			Symmetry.type = (int) c[0];
			Symmetry.init();
			Symmetry.center();
			if (Symmetry.type == Symmetry.ANGULAR) {
				// the first drag lays the mirror line, here the diagonal through the centre
				Symmetry.drawAngle = true;
				stroke(cx - 100, cy - 100, cx + 100, cy + 100);
			}
			stroke(cx + c[1], cy + c[2], cx + c[3], cy + c[4]);
			Bitmap b = render();
			assertTrue("type " + c[0], red(b, cx + (c[1] + c[3]) / 2, cy + (c[2] + c[4]) / 2));
			assertTrue("type " + c[0], red(b, cx + c[5], cy + c[6]));
			BitmapManager.getCurrentLayerBitmap().eraseColor(Color.TRANSPARENT);
		}
	}

	@Test
	public void twoFingersPanAndZoomTheCanvas() {
		float cx = w / 2f, cy = h / 2f;
		stroke(cx + 40, cy - 20, cx + 40, cy + 20);
		float zoom = Camera.zoom;

		twoFingers(new float[] {cx - 50, cy, cx + 50, cy}, new float[] {cx - 20, cy + 50, cx + 80, cy + 50});
		Bitmap b = render();
		assertTrue(red(b, cx + 70, cy + 50));
		assertFalse(red(b, cx + 40, cy));

		// a pinch about the centre to twice the finger distance
		twoFingers(new float[] {cx - 50, cy, cx + 50, cy}, new float[] {cx - 100, cy, cx + 100, cy});
		assertEquals(2 * zoom, Camera.zoom, 0.01);
		b = render();
		assertTrue(red(b, cx + 140, cy + 100));
		assertFalse(red(b, cx + 70, cy + 50));
	}
}
