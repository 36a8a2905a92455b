/*
 * Sets up and drives the drawing desk. The constructor seeds the random source, initialises
 * paints, pressure, layers and camera, and sets up brushes, symmetry and touch helpers only when
 * no paths exist yet. draw renders the layers through the camera transform over a black
 * background. Single-touch events are mapped through the camera into canvas coordinates before
 * going to FatFinger, while multi-touch events pass through unchanged. reset restores brushes,
 * symmetry, clips, layers and camera to their defaults.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.drabelio.sketch.brushes.Eraser;
import com.drabelio.sketch.brushes.FatFinger;
import com.drabelio.sketch.brushes.LazyFinger;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.TangentGuide;
import com.drabelio.sketch.brushes.TouchFilter;

import custom.utils.Line;
import custom.utils.Point;

public class Desk {

	SharedPreferences prefs;
	
	public Desk(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		Random.init(53);
		PaintManager.init(context);
		Pressure.init(1, 0.5f);

		int c = prefs.getInt(
				"PREF_LAYER_COLOR", Color.WHITE);
		// Alpha is forced to 255, so a stored colour with alpha 0 still gives an opaque layer
		// colour.
		LayersManager.init(Color.argb(255, Color.red(c), Color.green(c),
				Color.blue(c)), context);
		
		// screen_w * 1f - screen_w is 0, so tx and ty both come out as 0 at zoom 1.
		Camera.tx = (int) (-(Camera.screen_w * 1f - Camera.screen_w) / 2f);
		Camera.ty = (int) (-(Camera.screen_h * 1f - Camera.screen_h) / 2f);
		Camera.zoom = 1f;
		ImageManager.image = "s1";
		ImageManager.setDrawable();

		// Brush, symmetry and touch helpers are set up only when no paths exist, so state that
		// goes with existing paths is left alone.
		if (LayersManager.getNumberOfPaths() == 0) {

			BrushManager.init(context);
			Symmetry.py = Camera.screen_h / 2;
			Symmetry.px = Camera.screen_w / 2;
			Symmetry.type = Symmetry.NONE;
			Symmetry.init();
			Symmetry.draw = true;
			// The angle line runs between (screen_w, 0) and (0, screen_h), the screen's
			// anti-diagonal.
			Symmetry.setAngleSymmetry(new Line(Camera.screen_w, 0, 0, Camera.screen_h));

			TangentGuide.init();
			TouchFilter.init();
			LazyFinger.init();
			FatFinger.init();
		}

	}
	
	public void draw(Canvas canvas)
	{
		// save and restore keep the camera matrix from leaking into later drawing on the same
		// canvas.
		canvas.save();
		Camera.applyMatrix(canvas);
		
		canvas.drawColor(Color.BLACK);
		LayersManager.draw(canvas);
		
		canvas.restore();
	}
	
	public void onDown(int x, int y)
	{
		Point xy = new Point(x,y);
		// Converts screen coordinates into canvas coordinates under the current camera zoom and
		// offset.
		Camera.applyMatrixToTouch(xy);
		FatFinger.onDown((int) xy.x, (int) xy.y);
	}
	
	public void onMove(int x, int y)
	{
		Point xy = new Point(x,y);
		Camera.applyMatrixToTouch(xy);
		FatFinger.onMove((int) xy.x, (int) xy.y);
	}
	
	public void onUp()
	{
		FatFinger.onUp();
	}
	
	/**
	 * Coordinates are passed raw here, without the camera mapping that single touches get.
	 */
	public void onMultiDown(int x1, int y1, int x2, int y2)
	{
		FatFinger.onMultiDown(x1, y1, x2, y2);
	}
	
	public void onMultiMove(int x1, int y1, int x2, int y2)
	{
		FatFinger.onMultiMove(x1, y1, x2, y2);
	}
	
	public void onMultiUp()
	{
		FatFinger.onMultiUp();
	}

	public static void reset() {

		BrushManager.sizeMul = 1f;
		PaintManager.create();
		BrushManager.create();

		Symmetry.init();

		ClipManager.temps.clear();
		ClipManager.clips.clear();
		ClipManager.clipNum = 1;

		LayersManager.clear();
		Eraser.softness = 0;
		
		Camera.tx = (int) (-(Camera.screen_w * 1f - Camera.screen_w) / 2f);
		Camera.ty = (int) (-(Camera.screen_h * 1f - Camera.screen_h) / 2f);
		Camera.zoom = 1f;
		Camera.deg = 0;

		MainView.redraw();
		LayersManager.clear();

		// Clears the shared layer bitmap to fully transparent pixels.
		LayersManager.image.eraseColor(Color.argb(0, 0, 0, 0));

	}
}
