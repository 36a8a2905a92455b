/*
 * VectorPen that turns each smart point into five short random strokes, drawn with a thin
 * round-capped stroke paint; save and load share the "HASH_PEN" key, and load clears taper and
 * pinch before super.load.
 */
package com.dalvetec.painter.brushes.pens;

import android.content.SharedPreferences;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.pens.VectorPen;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painterfull.PainterMain;

public class HashPen extends VectorPen {

	@Override
	public Brush copy() {
		Brush brush = new HashPen();
		brush.load(PainterMain.prefs);
		return brush;
	}

	public HashPen() {
		super();
	}
	
	@Override
	public Paint getPaint() {
		// A fresh Paint copies the inherited paint's settings, so forcing STROKE style and width 1
		// here leaves the shared paint unchanged.
		Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.set(paint);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		return stroke;
	}
	
	@Override
	public PathTracer createPathFromSmartPoints(){
		PathTracer path = new PathTracer();
		// An empty smartPoints list yields an empty, closed path.
		for(SmartPoint p : smartPoints) {
			for(int i = 0; i < 5; i++) {
				// Writes the inherited angle field; the same angle sets both the offset and the
				// segment direction, so each stroke lies along the line from the point to its
				// centre.
				angle = (float)((float)java.lang.Math.random() * 2f * java.lang.Math.PI);
				// Half-length of the segment: with size 50 and rand returning 4, r = 50 / 100 * 4
				// = 2, giving a stroke 4 long.
				float r = size / 100f * UsefulMethods.rand(1, 9);
				// Distance of the stroke's centre from the point, from 0 up to below size / 2.
				float m = (float)(size / 2f * java.lang.Math.random());
				float cx = (float)(m * java.lang.Math.cos(angle));
				float cy = (float)(m * java.lang.Math.sin(angle));
				float x1 = p.x + cx + (float)java.lang.Math.cos(angle) * r;
				float y1 = p.y + cy + (float)java.lang.Math.sin(angle) * r;
				float x2 = p.x + cx - (float)java.lang.Math.cos(angle) * r;
				float y2 = p.y + cy - (float)java.lang.Math.sin(angle) * r;
				path.moveTo(x1, y1);
				path.lineTo(x2, y2);
			}
		}
		path.close();
		return path;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "HASH_PEN";
		super.save(prefs);
	}
	
	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "HASH_PEN";
		DEFAULT_PRESSURE_EFFECTS = 0;
		DEFAULT_SIZE_MULTIPLIER = 0.2f;
		taper = false;
		pinch = false;
		super.load(prefs);
	}

}
