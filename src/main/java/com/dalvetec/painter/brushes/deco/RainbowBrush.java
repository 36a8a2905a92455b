/*
 * RainbowBrush draws a stroke as a band of parallel ballpoint-pen strokes, each with a different
 * hue. load creates the child pens. onMove offsets every child perpendicular to the latest segment
 * and recolours it using the main paint's saturation and lightness. draw renders only the
 * children. onUp finishes the brush's own smoothed path and turns it into the StrokeResult. The
 * brush reads and writes the shared PaintManager width and alpha, so using it changes that global
 * state.
 */
package com.dalvetec.painter.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Canvas;

import com.dalvetec.infinitestudio.color.HSLColor;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.vector.BallpointPen;
import com.dalvetec.painterfull.PainterMain;

import java.util.LinkedList;
import java.util.List;

public class RainbowBrush extends Brush {

	public final static float DEFAULT_SIZE = 50;
	public final static int DEFAULT_OPACITY = 255;
	public final static String PREF_KEY = "RAINBOW";

	/**
	 * brushes holds one child pen per band, and index i gets hue i/colors; colors is the band
	 * count, which load sets to 7.
	 */
	List<Brush> brushes;
	int colors;

	public RainbowBrush(){
		super();
		brushes = new LinkedList<Brush>();
	}

	@Override
	public void onDown(float x, float y) {
		// destroy clears this brush and every child before a new stroke begins.
		destroy();
		this.prevX = x;
		this.prevY = y;
		path.moveTo(prevX, prevY);
		attributes.paint.set(paint);
    	points.add(new Point(x, y));

		paint.applyShadowLayer();
	}

	@Override
	public void onMove(float x, float y) {
		//Add the new point
    	points.add(new Point(x, y));
		quadSmooth(catmullPopulate(points, 2), path, false);
		drawCount = 0;

		// onDown added one point and this method has just added another, so at least two points
		// exist here.
		Point a = points.get(points.size()-2);
		Point b = points.get(points.size()-1);
		Line line = new Line(a,b);
		float angle = line.getAngle();

		// With 7 colours mid is 3, so m runs from -3 to 3 and the band is centred on the stroke.
		int mid = colors / 2;
		for(int i = 0; i < colors; i++){

			PaintManager.width = RainbowBrush.DEFAULT_SIZE;

			Brush brush = brushes.get(i);

			int m = i - mid;
			// na is the segment angle plus a quarter turn, which points perpendicular to the
			// motion. With width 50, w ≈ 7.14, so band 0 sits at r ≈ -21.4.
			float na = (float) (angle + Math.PI / 2);
			float w = PaintManager.width / colors;
			float r = m * w;

			// Only on the first move (two points) are the children started, each at its offset
			// from the previous point.
			if(points.size() == 2){
				float px = (float) (prevX + r * Math.cos(na));
				float py = (float) (prevY + r * Math.sin(na));
				brush.onDown((int)px, (int)py);
			}

			float px = (float) (x + r * Math.cos(na));
			float py = (float) (y + r * Math.sin(na));
			brush.onMove((int)px, (int)py);

			float h = 360f / colors;
			// The hue is the fraction i/colors; for example, band 3 of 7 gives about 0.43.
			float hue = i * h / 360f;
			int color = paint.getColor();
			float[] hsl = new float[3];
			HSLColor.fromRGB(color, hsl);
			float s = hsl[1];
			float l = hsl[2];
			color = HSLColor.toRGB(new float[]{hue, s, l});

			brush.paint.setColor(color);
			brush.paint.setAlpha(paint.getAlpha());
			brush.paint.setStrokeWidth(w);
		}

		//Update previous
		this.prevX = x;
		this.prevY = y;
	}

	@Override
	public StrokeResult onUp(Canvas canvas) {
		quadSmooth(catmullPopulate(points, 2), path, true);
		// -1 is treated as "no pressure recorded" and replaced with full pressure.
		if(maxPressure == -1.0f) {
            maxPressure = 1.0f;
        }
        if(Pressure.mode == 1) maxPressure = 1;
		draw(canvas, true);
		Stroke stroke = null;
		// An empty path produces no stroke, so an empty StrokeResult is returned.
		if(!path.isEmpty()){
			paint.clearShadowLayer();
			stroke = this.getStroke();
		}
		StrokeResult result;
		if(stroke == null){
			destroy();
			result = new StrokeResult();
		}else{
			PathTracer temp = new PathTracer();
			temp.set(path);
			// The result size is twice the width times the pressure factor; width 50 with
			// Pressure.mode 1 gives 100.
			float f = PaintManager.width * 2;
			float w = Pressure.mode == 1 ? 1.0f : maxPressure;
			result = new StrokeResult(temp, f * w);
			destroy();
		}
		return result;
	}

	@Override
	public void draw(Canvas canvas, boolean end) {
		// Only the child pens are drawn here; this brush's own path is not painted.
		for(Brush brush : brushes){
			brush.draw(canvas);
		}
	}

	@Override
	public Brush copy() {
		Brush brush = new RainbowBrush();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void destroy(){
		super.destroy();
		for(Brush b : brushes){
			b.destroy();
		}
	}

	@Override
	public void save(SharedPreferences prefs) {
    	SharedPreferences.Editor edit = prefs.edit();
		edit.putFloat("PREF_BRUSH_SIZE_" + PREF_KEY, PaintManager.width);
		edit.putInt("PREF_BRUSH_OPACITY_" + PREF_KEY,  PaintManager.alpha);
		edit.commit();
	}

	@Override
	public void load(SharedPreferences prefs) {
		// Width and alpha are read into the shared PaintManager before create() builds its paint,
		// which is then copied into origPaint and paint.
		PaintManager.width = prefs.getFloat("PREF_BRUSH_SIZE_" + PREF_KEY, RainbowBrush.DEFAULT_SIZE);
		PaintManager.alpha = prefs.getInt("PREF_BRUSH_OPACITY_" + PREF_KEY, RainbowBrush.DEFAULT_OPACITY);
		PaintManager.create();

		origPaint.set(PaintManager.paint);
		paint.set(PaintManager.paint);

		colors = 7;

		for(int i = 0; i < colors; i++){
			Brush brush = new BallpointPen();
			// Each child first loads its own settings, and its stroke width is then overwritten
			// with DEFAULT_SIZE/colors, about 7.14.
			brush.load(prefs);
			brushes.add(brush);

			PaintManager.width = RainbowBrush.DEFAULT_SIZE;
			brush.origPaint.setStrokeWidth(PaintManager.width/colors);
			brush.paint.setStrokeWidth(PaintManager.width/colors);
		}
	}
}
