/*
 * Paints each brush head as square cells snapped to a grid of pixelSize units, which gives strokes
 * a pixelated look. drawHead asks getKernel for a pixelCount-by-pixelCount on/off mask, rotates
 * the offset of each lit cell by the head angle, snaps it again and fills one square per lit cell.
 * drawControls draws faint lines on the same cell borders. Private builders produce row-major
 * masks of dots, grids, checkerboards, stripes and random specks. load installs this brush's own
 * base defaults before the base load runs.
 */
package com.drabelio.sketch.brushes.master;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.drabelio.sketch.Camera;

public class PixelBrush extends Standard {

	private Paint pixelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Edge length of one cell; the snapping in drawHead and the guide lines in drawControls both
	 * use it.
	 */
	protected int pixelSize = 32;

	@Override
	public void drawHead(Canvas canvas, float x, float y, float scale, float angle, int color, boolean head) {
		boolean[] kernel;
		// The head size is scale * 100 units, counted in cells: a scale of 0.64 with cells of 32
		// gives 2 cells across, and anything under one cell becomes 1.
		int pixelCount = (int) (scale * 100f / pixelSize);
		if (pixelCount < 1) pixelCount = 1;
		kernel = getKernel(pixelCount);

		Matrix matrix = new Matrix();
		matrix.setRotate(angle);

		float[] point = new float[2];
		float offX = 0;
		float offY = 0;

		// snap the head position to the pixel grid
		offX = Math.round(x / pixelSize) * pixelSize - pixelSize / 2;
		// Same as the x snap. With x = 50 and pixelSize 32, round(1.5625) = 2, and 2 * 32 - 16 =
		// 48, which is a border that drawControls also draws.
		offY = Math.round(y / pixelSize) * pixelSize - pixelSize / 2;
		for (int py = 0; py < pixelCount; py++) {
			for (int px = 0; px < pixelCount; px++) {
				if (kernel[py * pixelCount + px]) {
					// Offsets are centred on the head using integer division: with pixelCount 3
					// they are -32, 0 and 32.
					point[0] = -pixelCount / 2 * pixelSize + pixelSize * px;
					point[1] = -pixelCount / 2 * pixelSize + pixelSize * py;
					// Rotating an offset moves it off the grid, so it is snapped back to a
					// multiple of pixelSize before the cell is filled.
					matrix.mapPoints(point);
					point[0] = Math.round(point[0] / pixelSize) * pixelSize;
					point[1] = Math.round(point[1] / pixelSize) * pixelSize;
					Rect rect = new Rect((int) (point[0] + offX), (int) (point[1] + offY), (int) (point[0] + offX + pixelSize), (int) (point[1] + offY + pixelSize));
					pixelPaint.setColor(color);
					canvas.drawRect(rect, pixelPaint);
				}
			}
		}
		// Adds a circle at the snapped head position to strokePath, with pixelCount as its radius.
		strokePath.addCircle(offX, offY, pixelCount, Path.Direction.CW);
	}

	/**
	 * Returns an empty array here. drawHead reads pixelCount * pixelCount entries from whatever
	 * this returns, so any override must return at least that many.
	 */
	public boolean[] getKernel(int pixelCount){
		return new boolean[0];
	}

	/**
	 * Lit only where both the row and the column are odd; with 3 cells that is just the centre. A
	 * single cell is always lit.
	 */
	private static boolean[] getGrid1Kernel(int pixelCount){
		boolean[] kernel = new boolean[pixelCount * pixelCount];
		if(pixelCount == 1) {
			kernel[0] = true;
		}else {
			for(int y = 0; y < pixelCount; y++){
				for(int x = 0; x < pixelCount; x++){
					kernel[y * pixelCount + x] = y % 2 != 0 && x % 2 != 0;
				}
			}
		}
		return kernel;
	}

	/**
	 * Lit where the row or the column is odd; with 3 cells every cell but the four corners is lit.
	 */
	private static boolean[] getGrid2Kernel(int pixelCount){
		boolean[] kernel = new boolean[pixelCount * pixelCount];
		if(pixelCount == 1) {
			kernel[0] = true;
		}else{
			for(int y = 0; y < pixelCount; y++){
				for(int x = 0; x < pixelCount; x++){
					kernel[y * pixelCount + x] = y % 2 != 0 || x % 2 != 0;
				}
			}
		}
		return kernel;
	}

	/**
	 * The XOR gives a checkerboard with the top-left cell off.
	 */
	private static boolean[] getGrid3Kernel(int pixelCount){
		boolean[] kernel = new boolean[pixelCount * pixelCount];
		if(pixelCount == 1) {
			kernel[0] = true;
		}else{
			for(int y = 0; y < pixelCount; y++){
				for(int x = 0; x < pixelCount; x++){
					kernel[y * pixelCount + x] = (y % 2 != 0) ^ (x % 2 != 0);
				}
			}
		}
		return kernel;
	}

	/**
	 * Every odd row is lit, which gives horizontal stripes.
	 */
	private static boolean[] getGrid4Kernel(int pixelCount){
		boolean[] kernel = new boolean[pixelCount * pixelCount];
		if(pixelCount == 1) {
			kernel[0] = true;
		}else{
			for(int y = 0; y < pixelCount; y++){
				for(int x = 0; x < pixelCount; x++){
					kernel[y * pixelCount + x] = (y % 2 == 0) ? false : true;
				}
			}
		}
		return kernel;
	}

	/**
	 * Every odd column is lit, which gives vertical stripes.
	 */
	private static boolean[] getGrid5Kernel(int pixelCount){
		boolean[] kernel = new boolean[pixelCount * pixelCount];
		if(pixelCount == 1) {
			kernel[0] = true;
		}else{
			for(int y = 0; y < pixelCount; y++){
				for(int x = 0; x < pixelCount; x++){
					kernel[y * pixelCount + x] = (x % 2 == 0) ? false : true;
				}
			}
		}
		return kernel;
	}

	/**
	 * Each cell is lit with a chance of about one in ten, drawn again on every call, so successive
	 * dabs differ.
	 */
	private static boolean[] getGrid6Kernel(int pixelCount){
		boolean[] kernel = new boolean[pixelCount * pixelCount];
		if(pixelCount == 1) {
			kernel[0] = true;
		}else{
			for(int y = 0; y < pixelCount; y++){
				for(int x = 0; x < pixelCount; x++){
					kernel[y * pixelCount + x] = (Math.random() < .1f);
				}
			}
		}
		return kernel;
	}

	@Override
    public void save(SharedPreferences prefs){
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs){
		// These defaults are assigned before super.load runs, so they are in place when the base
		// load executes.
		DEFAULT_SPREAD = 0.4f;
		DEFAULT_HEAD_ROLL = 0;
		DEFAULT_PRESSURE_EFFECTS = 2;
        super.load(prefs);
    }

	@Override
	public void drawControls(Canvas canvas) {
		// The lines sit at -s/2 + n*s (16, 48, 80 and so on for 32), the same borders the head
		// snapping uses. The loops add one extra line so the lines reach the far edges of Camera.w
		// and Camera.h.
		if(pixelSize > 1) {
			Paint paint = new Paint();
			paint.setStrokeWidth(1);
			paint.setAlpha(20);
			int s = pixelSize;
			int wt = (Camera.w / s) + 1;
			int ht = (Camera.h / s) + 1;
			for(int w = 1; w < wt; w++) {
				int x = -s / 2 + w * s;
				canvas.drawLine(x, 0, x, Camera.h, paint);
			}
			for(int h = 1; h < ht; h++) {
				int y = -s / 2 + h * s;
				canvas.drawLine(0, y, Camera.w, y, paint);
			}
		}
	}

}
