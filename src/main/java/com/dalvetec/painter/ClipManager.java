/*
 * Keeps static, shared lists of paths that mask drawing. Paths queued in clearPaths are painted
 * with clearPaint by drawClear. cutSpecial subtracts every cut shape from a path using Regions.
 * cutAll clips a canvas to exclude each cut, and restoreAll pops those clips again.
 */
package com.dalvetec.painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Stroke;

import java.util.LinkedList;
import java.util.List;

public class ClipManager {

	public static List<Stroke> clips = new LinkedList<Stroke>();
	public static List<PathTracer> cuts = new LinkedList<PathTracer>();
	public static List<PathTracer> temps = new LinkedList<PathTracer>();
	public static List<Path> clearPaths = new LinkedList<Path>();
	public static int clipNum = 1;
	public static Paint clearPaint;
	
	static {
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	public static synchronized void drawClear(Canvas canvas) {
		synchronized(clearPaths) {
			for(Path path : clearPaths) {
				canvas.drawPath(path, clearPaint);
			}
		}
	}
	
	public static synchronized void drawXfer(Canvas canvas) {
	}
	
	public static synchronized Path cutSpecial(Path path) {
		// The clip is the screen grown by 100 px on each side. For a 1080x1920 screen that is
		// -100..1180 by -100..2020, and any part of a path beyond it is dropped.
		Region clip = new Region(-100, -100, Camera.screen_w+100, Camera.screen_h+100);
		
		Region region = new Region();
		region.setPath(path, clip);
		
		synchronized(cuts) {
			for(PathTracer cut : cuts) {
				Region r = new Region();
				r.setPath(cut, clip);
				region.op(r, Region.Op.DIFFERENCE);
			}
		}
		return region.getBoundaryPath();
	}
	
	public static void restoreAll(Canvas canvas) {
		canvas.restoreToCount(1);
	}
	
	public static synchronized void cutAll(Canvas canvas) {
		synchronized(cuts) {
			for(PathTracer cut : cuts) {
				// One save is made per cut. restoreAll's restoreToCount(1) pops them all, so it
				// should follow cutAll once drawing is done.
				canvas.save();
				canvas.clipPath(cut, Region.Op.DIFFERENCE);
			}
		}
	}

	/**
	 * clear does not lock clearPaths, unlike drawClear and addPath.
	 */
	public static void addPath(Path path) {
		synchronized(clearPaths) {
			clearPaths.add(path);
		}
	}
	
	public static void clear() {
		clearPaths.clear();
	}
	
}
