/*
 * Builds an Android Path from point arrays or a named primitive shape, draws it inside a frame
 * window, and saves or loads its size fields through a Bundle. Both create methods append to the
 * one held path, so repeated calls add subpaths; setPath replaces it outright. Every Bundle key
 * gets the constructor's suffix, so several instances can share one Bundle.
 */
package com.drabelio.custom.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;

public class PathAnim {

	/* Path Properties */
	private float newX, newY, newW, newH;
	/**
	 * cur* hold the center and size of the point bounds, set by the point-array create; new* are
	 * written only by load.
	 */
	private float curX, curY, curW, curH;
	
	private Path path;
	private String suffix;
	
	/* Saved State - PathAnim */
	private static final String KEY_NEWX, KEY_NEWY, KEY_NEWW, KEY_NEWH;
	private static final String KEY_CURX, KEY_CURY, KEY_CURW, KEY_CURH;
	
	static {
		KEY_NEWX = "newX";
		KEY_NEWY = "newY";
		KEY_NEWW = "newW";
		KEY_NEWH = "newH";
		
		KEY_CURX = "curX";
		KEY_CURY = "curY";
		KEY_CURW = "curW";
		KEY_CURH = "curH";
	}

	/* Constructor */
	public PathAnim(String suffix) {
		this.path = new Path();
		this.suffix = suffix;
	}

	/* Path Creation */
	public void create(float[] x, float[] y, boolean curved, boolean fill) {
		
		/* Local Variables */
		float l = x[0];
		float t = y[0];
		float r = x[0];
		float b = y[0];
		
		/* Path */
		path.moveTo(x[0], y[0]);
		// The first curve uses point 0 as start and first control point and ends at point 2, so
		// curved input needs at least three points or indexing throws.
		if (curved) {path.cubicTo(x[0], y[0], x[1], y[1], x[2], y[2]);}
		for (int i=1; i < x.length; i++) {
			if (curved) {
				// Points from index 3 form groups of three, each emitted as one cubic; points that
				// cannot complete a group become lines. With seven points, i=3 draws a cubic
				// through 3, 4 and 5, and i=6 (6+2 >= 7) draws a line; indices 1, 2, 4 and 5 add
				// nothing.
				if (i - i % 3 + 2 >= x.length) {
					path.lineTo(x[i], y[i]);
				} else if (i % 3 == 0) {
					path.cubicTo(x[i], y[i], x[i+1], y[i+1], x[i+2], y[i+2]);
				}
			} else {
				path.lineTo(x[i], y[i]);
			}
			// calculate path boundaries
			if (x[i] < l) {l = x[i];}
			if (y[i] < t) {t = y[i];}
			if (x[i] > r) {r = x[i];}
			if (y[i] > b) {b = y[i];}
		}
		// close path if setting is true
		if (fill == true) {
			path.close();
		}
		// calculate path dimensions and center coordinates
		curW = r - l;
		curH = b - t;
		// Control points count toward the bounds; e.g. l=10 and r=50 give curW 40 and curX 30.
		curX = curW/2 + l;
		curY = curH/2 + t;
	}
	
	public void create(String shape, int x, int y, int w, int h, int rx, int ry, int a, int sa, Path.Direction dir) {
		
		/* Local Variables */
		float l = x - w / 2;
		float t = y - h / 2;
		float r = x + w / 2;
		float b = y + h / 2;
		
		/* Shape Boundaries */
		RectF rect = new RectF();
		rect.set(l, t, r, b);
		
		/* Shape Type */
		if (shape.equals("arc")) {
			path.addArc(rect, a, sa);
		} else if (shape.equals("oval")) {
			path.addOval(rect, dir);
		} else if (shape.equals("rect")) {
			path.addRect(rect, dir);
		} else if (shape.equals("round_rect")) {
			path.addRoundRect(rect, rx, ry, dir);
		}
	}
	
	/* Drawing */
	public void set(Canvas canvas, Paint paint, int frame, int render, int dur, boolean cCond) {
		
		/* Local Variables */
		int realFrame = frame - dur;
		int realRender = render - dur;
		
		/* Drawing */
		if (realFrame >= 0 && realFrame <= realRender && cCond) {
			draw(canvas, paint);
		}
	}
	
	public void draw(Canvas canvas, Paint paint) {
		canvas.drawPath(path, paint);
	}
	
	/* Setters and Getters */
	public void setPath(Path p) {
		this.path = p;
	}
	
	public Path getPath() {
		return this.path;
	}
	
	/* Save State */
	public void save(Bundle saveState) {
		saveState.putFloat(KEY_NEWX + suffix, newX);
		saveState.putFloat(KEY_NEWY + suffix, newY);
		saveState.putFloat(KEY_NEWW + suffix, newW);
		saveState.putFloat(KEY_NEWH + suffix, newH);
		
		saveState.putFloat(KEY_CURX + suffix, curX);
		saveState.putFloat(KEY_CURY + suffix, curY);
		saveState.putFloat(KEY_CURW + suffix, curW);
		saveState.putFloat(KEY_CURH + suffix, curH);
	}
	
	public void load(Bundle savedState) {
		// A missing key reads as 0, Bundle.getFloat's default.
		newX = savedState.getFloat(KEY_NEWX + suffix);
		newY = savedState.getFloat(KEY_NEWY + suffix);
		newW = savedState.getFloat(KEY_NEWW + suffix);
		newH = savedState.getFloat(KEY_NEWH + suffix);
		
		curX = savedState.getFloat(KEY_CURX + suffix);
		curY = savedState.getFloat(KEY_CURY + suffix);
		curW = savedState.getFloat(KEY_CURW + suffix);
		curH = savedState.getFloat(KEY_CURH + suffix);
	}
}
