/*
 * Stamps a brush head as a block of solid square cells snapped to a grid with a step of pixelSize,
 * which gives a pixelated stroke. drawHead sizes an r-by-r block of cells from the stroke scale
 * and asks getKernel which cells to fill. It then rotates each cell offset by the head angle and
 * snaps it back onto the grid before painting it. The private grid builders make fixed fill
 * patterns in the same row-major layout that drawHead reads.
 */
package com.dalvetec.painter.brushes.master;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dalvetec.painter.brushes.PainterStandard;

public class PixelBrush extends PainterStandard {

	/**
	 * One Paint is shared by every cell, and its color is set again from the stroke color before
	 * each rectangle is drawn.
	 */
	private Paint pixelPaint;
	/**
	 * Edge length of one cell in canvas units, which is also the step of the snapping grid.
	 */
	protected int pixelSize;
	
	public PixelBrush() {
		super();
		pixelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pixelSize = 32;
	}
	
	@Override
	public void drawHead(Canvas canvas, float x, float y, float scale, float angle, int color, boolean head) {
		// Number of cells per side. At scale 1 with pixelSize 32, 100/32 gives r = 3, and very
		// small scales are clamped to a single cell.
		int r = (int)(100*scale/pixelSize);
		if(r < 1) r = 1;
		boolean[] kernel = getKernel(r);
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		float[] point = new float[2];
		// Snaps the head center to the nearest grid line and then moves back half a cell. For
		// example, x = 50 gives round(1.5625) = 2, so 64 - 16 = 48.
		float offsetX = Math.round(x/pixelSize)*pixelSize - pixelSize/2;
		float offsetY = Math.round(y/pixelSize)*pixelSize - pixelSize/2;
		for(int ry=0;ry<r;ry++) {
			for(int rx=0;rx<r;rx++) {
				if(kernel[(ry*r+rx)]) {					
					// Integer division centers the block. With r = 3, -r/2 is -1, so the cell
					// offsets are -32, 0 and 32 before rotation.
					point[0] = -r/2*pixelSize + pixelSize*rx;
					point[1] = -r/2*pixelSize + pixelSize*ry;
					matrix.mapPoints(point);
					// Snapping again after the rotation keeps rotated cells on the grid rather
					// than at fractional positions.
					point[0] = Math.round(point[0]/pixelSize)*pixelSize;
					point[1] = Math.round(point[1]/pixelSize)*pixelSize;
					Rect rect = new Rect((int)(point[0] + offsetX),
							(int)(point[1] + offsetY),
							(int)(point[0] + offsetX + pixelSize),
							(int)(point[1] + offsetY + pixelSize));
					pixelPaint.setColor(color);
					canvas.drawRect(rect, pixelPaint);					
				}
			}
		}
		// Dirty bounds extend (r+1) cells from the center so rotated, re-snapped cells stay
		// inside them.
		updateStrokeRect(offsetX - pixelSize*(r+1), offsetY - pixelSize*(r+1), 
				pixelSize*(r+1) + offsetX, pixelSize*(r+1) + offsetY);
	}
	
	/**
	 * Gives the fill mask that drawHead reads, with r*r entries where cell (x, y) is at index
	 * y*r+x.
	 */
	public boolean[] getKernel(int r) {
		return new boolean[0];
	}
	
	/**
	 * Fills cells whose row and column are both odd, so r = 3 fills only the center. When r is 1
	 * the single cell is filled, as in each builder below.
	 */
	private static boolean[] getGrid1Kernel(int r) {
		boolean[] kernel = new boolean[r*r];
		if(r==1) kernel[0] = true;
		else {
			for(int y=0;y<r;y++)
				for(int x=0;x<r;x++)
					kernel[(y*r+x)] = (y%2!=0 && x%2!=0);
		}
		return kernel;
	}
	
	/**
	 * Fills every odd row and every odd column, which draws a grid of lines. With r = 3, every
	 * cell except the four corners is filled.
	 */
	private static boolean[] getGrid2Kernel(int r) {
		boolean[] kernel = new boolean[r*r];
		if(r==1) kernel[0] = true;
		else {
			for(int y=0;y<r;y++)
				for(int x=0;x<r;x++)
					kernel[(y*r+x)] = (y%2!=0 || x%2!=0);
		}
		return kernel;
	}
	
	/**
	 * Fills cells where exactly one of the row and the column is odd. With r = 3 this gives the
	 * four edge midpoints, a plus sign without its center.
	 */
	private static boolean[] getGrid3Kernel(int r) {
		boolean[] kernel = new boolean[r*r];
		if(r==1) kernel[0] = true;
		else {
			for(int y=0;y<r;y++)
				for(int x=0;x<r;x++)
					kernel[(y*r+x)] = (y%2!=0 ^ x%2!=0);
		}
		return kernel;
	}
	
	/**
	 * Fills odd rows only, which gives horizontal stripes.
	 */
	private static boolean[] getGrid4Kernel(int r) {
		boolean[] kernel = new boolean[r*r];
		if(r==1) kernel[0] = true;
		else {
			for(int y=0;y<r;y++)
				for(int x=0;x<r;x++)
					kernel[(y*r+x)] = (y%2!=0);
		}
		return kernel;
	}
	
	/**
	 * Fills odd columns only, which gives vertical stripes.
	 */
	private static boolean[] getGrid5Kernel(int r) {
		boolean[] kernel = new boolean[r*r];
		if(r==1) kernel[0] = true;
		else {
			for(int y=0;y<r;y++)
				for(int x=0;x<r;x++)
					kernel[(y*r+x)] = (x%2!=0);
		}
		return kernel;
	}
	
	/**
	 * Each cell is filled with a chance of about 10%, and a new pattern is made on every call.
	 */
	private static boolean[] getGrid6Kernel(int r) {
		boolean[] kernel = new boolean[r*r];
		if(r==1) kernel[0] = true;
		else {
			for(int y=0;y<r;y++)
				for(int x=0;x<r;x++)
					kernel[(y*r+x)] = Math.random() < 0.1f;
		}
		return kernel;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		// These defaults are set before super.load so that they are already in place when it runs.
		DEFAULT_SPREAD = 0.4f;
		DEFAULT_HEAD_ROLL = 0;
		DEFAULT_PRESSURE_EFFECTS = 2;
		super.load(prefs);
	}
	
	/**
	 * Draws nothing, so this brush shows no controls on the canvas.
	 */
	@Override
	public void drawControls(Canvas canvas) {
	}

}
