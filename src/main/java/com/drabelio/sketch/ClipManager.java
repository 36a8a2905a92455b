/*
 * Keeps shared static lists of paths used to clip and clear drawing on a Canvas. drawClear paints
 * each stored clear path with clearPaint. cutSpecial subtracts every cut path from a shape using
 * Region difference. cutAll saves the canvas once per cut path and clips that path out, and
 * restoreAll pops all of those saves. Because of this, each cutAll call should be followed by
 * restoreAll.
 */
package com.drabelio.sketch;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import java.util.LinkedList;
import java.util.List;

public class ClipManager {
	
	public static List<Stroke> clips = new LinkedList<Stroke>();
	public static List<PathTracer> cuts = new LinkedList<PathTracer>();
	public static List<PathTracer> temps = new LinkedList<PathTracer>();
	public static List<Path> clearPaths = new LinkedList<Path>();
	public static int clipNum = 1;
	
	public static Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public static synchronized void drawClear(Canvas c) {
		synchronized(clearPaths) {
			for(Path path : clearPaths) {
				c.drawPath(path, clearPaint);
			}
		}
	}
	
	public static synchronized void drawXfer(Canvas c) {
	}
	
	public static synchronized Path cutSpecial(Path shape) {
		// The bounds reach 100 pixels past each screen edge, and setPath clips the shape to them.
		// On a 1080x1920 screen, anything outside -100..1180 by -100..2020 is dropped.
		Region bounds = new Region(-100, -100, Camera.screen_w + 100, Camera.screen_h + 100);
		Region target = new Region();
		target.setPath(shape, bounds);
		synchronized(cuts) {
			for (PathTracer path : cuts) {
				Region region = new Region();
				region.setPath(path, bounds);
				target.op(region, Region.Op.DIFFERENCE);
				
			}
		}
		return target.getBoundaryPath();
	}
	
	public static void restoreAll(Canvas c) {
		// Restoring to count 1 undoes every save made by cutAll, however many cut paths there
		// were.
		c.restoreToCount(1);
	}
	
	public static synchronized void cutAll(Canvas c) {
		synchronized(clips) {
			for(PathTracer path : cuts) {
				
				c.save();
				c.clipPath(path, Region.Op.DIFFERENCE);
				
			}
		}
	}
	
	public static void addPath(Path path) {
		clearPaths.add(path);
	}
	
	public static void clear() {
		clearPaths.clear();
	}
	
}
