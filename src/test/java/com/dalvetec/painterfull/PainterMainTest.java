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

	/** Count of layer pixels of about this colour. */
	static int count(Bitmap b, int color) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				if (Color.alpha(c) > 200 && Math.abs(Color.red(c) - Color.red(color)) < 60 && Math.abs(Color.green(c) - Color.green(color)) < 60 && Math.abs(Color.blue(c) - Color.blue(color)) < 60)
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
		System.out.println("DBG canvas "+canvas.getWidth()+"x"+canvas.getHeight()+" cam "+Camera.w+"x"+Camera.h+" zoom "+Camera.zoom+" tx "+Camera.tx+","+Camera.ty+" mode "+MainView.mode+" finger "+MainView.fingerMode+" brush "+BrushManager.brush+" locked "+MainView.locked+" pen "+com.dalvetec.painter.PenOnlyView.penOnly);
		stroke(40, 235, 280, 235);
		System.out.println("DBG after mode "+MainView.mode+" stroke bmp red "+count(BitmapManager.getCurrentStrokeBitmap(), Color.RED)+" layer any "+any(BitmapManager.getCurrentLayerBitmap())+" stroke any "+any(BitmapManager.getCurrentStrokeBitmap())+" px "+Integer.toHexString(BitmapManager.getCurrentLayerBitmap().getPixel(150,100)));
		Bitmap layer = BitmapManager.getCurrentLayerBitmap();
		assertEquals(300, layer.getWidth());
		assertTrue(count(layer, Color.RED) > 50);
	}
}
