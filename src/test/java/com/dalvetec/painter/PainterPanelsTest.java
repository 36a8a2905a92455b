package com.dalvetec.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The painter panels (issue 7) in the drawing screen, started from the gallery as a blank project. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterPanelsTest {

	SharedPreferences prefs;
	PainterMain p;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean(Gallery.PREF_FEATURES, false).putBoolean("PREF_TUTORIAL", false).commit();
		Gallery g = Robolectric.buildActivity(Gallery.class).setup().get();
		g.findViewById(R.id.new_button).performClick();
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(g.getString(R.string.blank)));
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent intent = null;
		for (int i = 0; i < 400 && intent == null; i++) {
			idle();
			intent = shadowOf(g).getNextStartedActivity();
		}
		p = Robolectric.buildActivity(PainterMain.class, intent).setup().get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Drags a finger across the canvas along row y, from x0 to x1. */
	void stroke(float y, float x0, float x1) {
		View canvas = p.findViewById(R.id.main_view);
		touch(canvas, MotionEvent.ACTION_DOWN, x0, y);
		for (float x = x0; x <= x1; x += 8)
			touch(canvas, MotionEvent.ACTION_MOVE, x, y);
		touch(canvas, MotionEvent.ACTION_UP, x1, y);
		idle();
	}

	/** Painted pixels of the current layer in rows y0..y1. */
	static int painted(int y0, int y1) {
		Bitmap layer = BitmapManager.getCurrentLayerBitmap();
		int n = 0;
		for (int y = Math.max(0, y0); y < Math.min(layer.getHeight(), y1); y++)
			for (int x = 0; x < layer.getWidth(); x++)
				if (Color.alpha(layer.getPixel(x, y)) > 0) n++;
		return n;
	}

	/** Taps the middle of the size button's brush target. */
	void tapSizeButton() {
		SizeButtonView b = (SizeButtonView) p.findViewById(R.id.brushes_button);
		android.graphics.RectF r = ReflectionHelpers.getField(b, "sizeBounds");
		touch(b, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(b, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		idle();
	}

	@Test
	public void choosesABrushFromEachFolderAndDrawsWithIt() {
		tapSizeButton();
		assertEquals(View.VISIBLE, p.findViewById(R.id.brushes_container).getVisibility());
		ViewGroup folders = (ViewGroup) p.findViewById(R.id.folders);
		assertEquals(8, folders.getChildCount());
		for (int i = 0; i < folders.getChildCount(); i++) {
			GridView grid = (GridView) folders.getChildAt(i).findViewById(R.id.brush_grid);
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
			idle();
			int type = BrushManager.type;
			assertNotEquals(0, type);
			int y = 20 + i * 40, before = painted(y - 4, y + 4);
			stroke(y, 20, 200);
			assertTrue("folder " + i + " brush " + type, painted(y - 4, y + 4) > before + 50);
		}
	}
}
