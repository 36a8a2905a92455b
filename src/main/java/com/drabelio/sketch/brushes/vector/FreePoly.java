/*
 * Filled-polygon brush that turns its recorded points into a smoothed closed shape and fills it
 * with the shared PaintManager color. draw rebuilds path from points on every call, then draws a
 * closed copy of it, camera-transformed for previews. Size and opacity are kept per preset in
 * SharedPreferences; no cap setting is stored.
 */
package com.drabelio.sketch.brushes.vector;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.drabelio.sketch.Camera;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class FreePoly extends Brush {

	public static final String PREF_KEY = "FREE_POLY";
	public static final float DEFAULT_SIZE = 5;
	public static final int DEFAULT_OPACITY = 255;

	public FreePoly(){
		
	}
	
	public FreePoly(PaintTracer paint) {
		type = 40;
		
		origPaint.set(paint);
		origPaint.setStyle(Paint.Style.FILL);
		// Size is fixed at 1 whatever the paint's stroke width.
		size = 1;
		
		this.paint.set(paint);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
	}
	
	
	@Override
	public void draw(Canvas canvas, boolean end) {
		// With no points there is nothing to shape, and get(0) would throw.
		if(points.isEmpty()) return;
		List<Point> pts = new LinkedList<Point>();
		Point first = points.get(0);
		Point last = points.get(points.size()-1);
		
		// Start and end at the midpoint between the first and last points so the shape closes smoothly
		Line line = new Line(first, last);
		Point center = line.getCenter();
		// The center point is added before and after the points, so n recorded points become n+2
		// entries, and a single point gives three entries.
		pts.add(center);
		for(Point p : points) {
			pts.add(p);
		}
		pts.add(center);
		// smooth is given the padded list together with path, and path is rebuilt from points on
		// each draw.
		smooth(pts, path);
		
		PathTracer path = this.path;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.set(this.paint);
		
		PathTracer p = new PathTracer();
		p.set(this.path);
		// Closing the copy joins its end back to its start, while the stored path is left open.
		p.close();
		// Previews are mapped to screen space; final draws (end or force) stay in canvas
		// coordinates.
		if(!end && !force){
			p.transform(Camera.getMatrix());
		}
		
		paint.setColor(PaintManager.color);
		paint.setAlpha(end?255: PaintManager.alpha);
		
		// A new Paint defaults to FILL style, so the closed shape is filled in the shared color,
		// fully opaque when committed.
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setColor(PaintManager.color);
		fill.setAlpha(end?255: PaintManager.alpha);
		canvas.drawPath(p, fill);
		
	}

	@Override
	public Brush copy() {
		return new FreePoly(PaintManager.paint);
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		Editor edit = prefs.edit();
		edit.putFloat("PREF_BRUSH_SIZE_"+PREF_KEY+"_PRESET_" + preset, PaintManager.width);
		edit.putInt("PREF_BRUSH_OPACITY_"+PREF_KEY+"_PRESET_" + preset, PaintManager.alpha);
		edit.commit();
	}

	@Override
	public void load(SharedPreferences prefs) {
		// For preset 1 the key is PREF_BRUSH_SIZE_FREE_POLY_PRESET_1, matching save; the shared
		// paint is rebuilt before it is copied into both paints.
		PaintManager.width = prefs.getFloat("PREF_BRUSH_SIZE_"+PREF_KEY+"_PRESET_" + preset, DEFAULT_SIZE);
		PaintManager.alpha = prefs.getInt("PREF_BRUSH_OPACITY_"+PREF_KEY+"_PRESET_" + preset, DEFAULT_OPACITY);
		PaintManager.create();
		origPaint.set(PaintManager.paint);
		paint.set(PaintManager.paint);
	}
	
	@Override
	public void resetToDefaultSettings(SharedPreferences prefs) {
		// Only stored values change, and the current PaintManager settings are left as they are.
		Editor edit = prefs.edit();
		edit.putFloat("PREF_BRUSH_SIZE_"+PREF_KEY+"_PRESET_" + preset, DEFAULT_SIZE);
		edit.putInt("PREF_BRUSH_OPACITY_"+PREF_KEY+"_PRESET_" + preset, DEFAULT_OPACITY);
		edit.commit();
	}
}
