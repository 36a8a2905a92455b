/*
 * Holds a static list of traced paths and uses them to limit drawing or to export the part of the
 * current layer they enclose. add and clear manage the list. clip merges every path into one hard
 * clip, and smoothClip masks the canvas with anti-aliased DST_IN drawing. copy and cut each crop
 * the current layer bitmap to the joint bounds of the paths, clip it, save it as a PNG in the
 * clipboard folder, then switch the view mode and redraw.
 */
package com.dalvetec.painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

public class SelectionManager {

	/**
	 * Shared by every method here; all state is static and paths are kept in the order they were
	 * added.
	 */
	private static List<PathTracer> paths = new LinkedList<PathTracer>();
	
	public static void add(PathTracer p) {
		paths.add(p);
	}
	
	public static void clear() {
		paths.clear();
	}

	/**
	 * Merges all paths into one and narrows the canvas clip to it; the clip lasts until the caller
	 * restores the canvas.
	 */
	public static void clip(Canvas canvas) {
		PathTracer p = getPaths();
		canvas.clipPath(p);
	}
	
	public static void smoothClip(Canvas canvas) {
		// keep only the destination pixels covered by the selection paths
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		for(PathTracer p : paths) {
			canvas.drawPath(p, paint);
		}
	}

	/**
	 * The copy region is the union of all path bounds. The method returns when there are no paths
	 * or the area is empty. The bitmap is offset by -left,-top, so layer coordinates map into it,
	 * and is kept as a PNG in the clipboard folder.
	 */
	public static void copy() {
		// rect starts as the first path's bounds and is then widened side by side; with no paths
		// it stays empty, and the size check below returns early.
		RectF rect = new RectF();
		boolean first = true;
		for(PathTracer p : paths) {
			RectF bounds = new RectF();
			p.computeBounds(bounds, false);
			if(first) {
				rect = bounds;
				first = false;
			} else {
				if(bounds.left < rect.left)
					rect.left = bounds.left;
				if(bounds.top < rect.top)
					rect.top = bounds.top;
				if(bounds.right > rect.right)
					rect.right = bounds.right;
				if(bounds.bottom > rect.bottom)
					rect.bottom = bounds.bottom;
			}
		}
		if(rect.width() <= 0 || rect.height() <= 0)
			return;
		Bitmap temp = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
		canvas.save();
		canvas.translate(-rect.left, -rect.top);
		// The clip is set after the translation, so the paths stay in layer coordinates like the
		// layer bitmap drawn at 0,0.
		clip(canvas);
		Bitmap bitmap = BitmapManager.getCurrentLayerBitmap();
		canvas.drawBitmap(bitmap, 0, 0, null);
		// Restoring drops both the clip and the translation before the bitmap is encoded.
		canvas.restore();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		temp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		// The file name is "clipping_" followed by the current date-time string.
		FileManager.save(FileManager.getClipboardPath(), "clipping_" + FileManager.getDateTimeString(), bytes.toByteArray());
		PainterMainView.mode = 3;
		PainterMainView.redraw();
	}
	
	/**
	 * Builds the same crop as copy: bounds union, clip, PNG in the clipboard folder, then mode 3
	 * and a redraw.
	 */
	public static void cut() {
		RectF rect = new RectF();
		boolean first = true;
		for(PathTracer p : paths) {
			RectF bounds = new RectF();
			p.computeBounds(bounds, false);
			if(first) {
				rect = bounds;
				first = false;
			} else {
				if(bounds.left < rect.left)
					rect.left = bounds.left;
				if(bounds.top < rect.top)
					rect.top = bounds.top;
				if(bounds.right > rect.right)
					rect.right = bounds.right;
				if(bounds.bottom > rect.bottom)
					rect.bottom = bounds.bottom;
			}
		}
		if(rect.width() <= 0 || rect.height() <= 0)
			return;
		Bitmap temp = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
		canvas.save();
		canvas.translate(-rect.left, -rect.top);
		clip(canvas);
		Bitmap bitmap = BitmapManager.getCurrentLayerBitmap();
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.restore();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		temp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		FileManager.save(FileManager.getClipboardPath(), "clipping_" + FileManager.getDateTimeString(), bytes.toByteArray());
		PainterMainView.mode = 3;
		PainterMainView.redraw();
	}
	
	public static void fill() {
	}
	
	/**
	 * Appends every stored path to a new PathTracer, so the list itself is left as it is.
	 */
	private static PathTracer getPaths() {
		PathTracer path = new PathTracer();
		for(PathTracer p : paths)
			path.addPath(p);
		return path;
	}
	
}
