package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;

import com.dalvetec.infinitestudio.geometry.Point;

/**
 * Touch handlers return true when the guide consumes the event.
 */
public interface Guide {

	public boolean onDown(float x, float y);
	
	public boolean onMove(float x, float y);
	
	public boolean onUp();
	
	public void draw(Canvas canvas);
	
	/**
	 * May move p in place; returns whether snapping applied.
	 */
	public boolean snap(Point p);
}
