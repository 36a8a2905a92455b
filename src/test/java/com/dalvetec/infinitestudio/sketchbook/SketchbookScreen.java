package com.dalvetec.infinitestudio.sketchbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushTypes;
import com.dalvetec.infinitestudio.sketchbook.brushes.HeadManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.HeadTypes;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperTypes;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The drawing screen's canvas (MainView in an activity) with touches sent as MotionEvents. */
public abstract class SketchbookScreen {

	protected Activity activity;
	protected SharedPreferences prefs;
	protected MainView view;
	protected int w, h;
	protected long time;

	@Before
	public void openScreen() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// what Gallery and Main do before the drawing screen opens
		Main.res = activity.getResources();
		Main.prefs = prefs;
		Main.handler = new Handler(Looper.getMainLooper());
		Main.projectName = "sketch";
		// a device with its card mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.init(activity, "Painter");
		Camera.screen_w = Camera.w = activity.getResources().getDisplayMetrics().widthPixels;
		Camera.screen_h = Camera.h = activity.getResources().getDisplayMetrics().heightPixels;
		Camera.reset();
		// the engine's own brush, paper and head types (a test of PainterMain sets the painter ones)
		BrushManager.brushTypes = new BrushTypes();
		PaperManager.paperTypes = new PaperTypes();
		HeadManager.headTypes = new HeadTypes();
		AspectRatio.init(prefs);
		PaperManager.refresh();
		Symmetry.type = Symmetry.NONE;
		Sketchbook.loadType = Sketchbook.BLANK;
		Sketchbook.init(prefs);
		BitmapManager.clearAll();

		view = new MainView(activity, null);
		activity.setContentView(view);
		idle();
		w = view.getWidth();
		h = view.getHeight();
		render();
		PaintManager.color = Color.RED;
		PaintManager.alpha = 255;
		PaintManager.create();
		BrushManager.create();
		Symmetry.init();
		time = SystemClock.uptimeMillis();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Bitmap render() {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	protected static int color(Bitmap b, float x, float y) {
		return b.getPixel((int) x, (int) y);
	}

	protected static boolean is(int expected, int c) {
		return Math.abs(Color.red(c) - Color.red(expected)) < 60 && Math.abs(Color.green(c) - Color.green(expected)) < 60
				&& Math.abs(Color.blue(c) - Color.blue(expected)) < 60 && Color.alpha(c) > 180;
	}

	/** Sends one event; pointer i is at (xy[2i], xy[2i+1]). */
	protected void send(int action, float... xy) {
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

	/** A one-finger drag from (x1,y1) to (x2,y2) with the current brush or tool. */
	protected void stroke(float x1, float y1, float x2, float y2) {
		send(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 20; i++) {
			send(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20);
		}
		send(MotionEvent.ACTION_UP, x2, y2);
		// the undo snapshot is written in the background
		long end = System.currentTimeMillis() + 10000;
		while (ActionManager.isUndoing() && System.currentTimeMillis() < end) {
			SystemClock.sleep(5);
			idle();
		}
		idle();
	}
}
