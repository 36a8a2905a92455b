/*
 * Draws a rainbow ribbon made of seven ball-point sub-brushes that follow the finger side by side.
 * load builds the sub-brushes. onMove shifts each one perpendicular to the latest segment and
 * gives it its own hue, keeping the main paint's saturation, lightness and alpha. onUp draws the
 * sub-brushes to the canvas, returns this brush's own smoothed path and size as the StrokeResult,
 * and clears everything.
 */
package com.drabelio.sketch.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Canvas;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.HSLColor;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.StrokeResult;
import com.drabelio.sketch.TouchEvent;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.vector.BallPointPen;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class RainbowBrush extends Brush {
	
	public static final String PREF_KEY = "RAINBOW";
	
	public static final float DEFAULT_SIZE = 50;
	public static final int DEFAULT_OPACITY = 255;
	
	List<Brush> brushes = new LinkedList<Brush>();
	
	int colors;
	
	@Override
	public void onDown(int x, int y){
		destroy();
		prevX = x;
		prevY = y;
		path.moveTo(prevX, prevY);
		attributes.paint.set(paint);
		// onMove reads the last two points, so onDown must run first to supply the initial one.
		points.add(new Point(x, y));
		paint.applyShadowLayer();
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
	}
	
	@Override
	public void onMove(int x, int y){
		points.add(new Point(x, y));
		quadSmooth(catmullPopulate(points, 2), path, false);
		touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
		drawCount = 0;
		
		Point a = points.get(points.size() - 2);
		Point b = points.get(points.size() - 1);
		
		Line line = new Line(a, b);
		float angle = line.getAngle();
		
		// With 7 colors, mid is 3, so m runs from -3 to 3 and the middle stripe follows the
		// finger.
		int mid = colors / 2;
		for(int i = 0; i < colors; i++){
			// Spacing uses DEFAULT_SIZE, not the loaded width. With w = 50/7, about 7.14, stripes
			// are offset up to about 21.4 pixels either way along na, which is the segment angle
			// plus 90 degrees.
			PaintManager.width = DEFAULT_SIZE;
			Brush brush = brushes.get(i);
			int m = i - mid;
			float na = (float) (angle + Math.PI / 2);
			float w = PaintManager.width / colors;
			float r = (m * w);
			// points holds exactly two entries only on the first move after onDown. That is when
			// each sub-brush gets its own onDown, at the previous position shifted by the same
			// offset.
			if(points.size() == 2){
				float px = (float) (prevX + r * Math.cos(na));
				float py = (float) (prevY + r * Math.sin(na));
				brush.onDown((int)px, (int)py);
			}
			float px = (float) (x + r * Math.cos(na));
			float py = (float) (y + r * Math.sin(na));
			brush.onMove((int)px, (int)py);
			
			float h = 360f / colors;
			// Hue is a fraction of the full circle: i=2 gives 2/7, about 0.286.
			float hue = (i * h) / 360f;
			
			int color = paint.getColor();
			float[] hsl = new float[3];
			HSLColor.fromRGB(color, hsl);
			float s = hsl[1];
			float l = hsl[2];
			color = HSLColor.toRGB(new float[]{hue, s, l});
			
			//set color and alpha value
			brush.paint.setColor(color);
			brush.paint.setAlpha(paint.getAlpha());
			//set size
			brush.paint.setStrokeWidth(w);
						
		}
		prevX = x;
		prevY = y;
	}

	@Override
	public StrokeResult onUp(Canvas canvas) {
		quadSmooth(catmullPopulate(points, 2), path, true);
		// A maxPressure of -1 is treated as no reading and becomes 1.
		if(maxPressure == -1.0f) maxPressure = 1.0f;
		if(Pressure.mode == Pressure.SCREEN) maxPressure = 1.0f;
		draw(canvas, true);
		attributes.blendAttributes.remember();
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
		Stroke stroke = null;
		if(!path.isEmpty()){
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		StrokeResult result;
		if(stroke == null){
			destroy();
			result = new StrokeResult();
		} else{
			// The path is copied into a new tracer before destroy() runs, so the result holds its
			// own PathTracer.
			PathTracer temp = new PathTracer();
			temp.set(path);
			// The stroke result reports twice the current width, scaled by max pressure unless the
			// pressure mode is SCREEN.
			float size = PaintManager.width * 2;
			size *= Pressure.mode == Pressure.SCREEN ? 1.0f : maxPressure;
			result = new StrokeResult(temp, size);
			destroy();
		}
		return result;
	}
	
	@Override
	public void draw(Canvas canvas, boolean end){
		for(Brush brush : brushes){
			brush.draw(canvas);
		}
	}
	
	@Override
	public Brush copy(){
		Brush copy = new RainbowBrush();
		copy.load(Main.prefs);
		return copy;
	}
	
	@Override
	public void destroy(){
		super.destroy();
		for(Brush brush : brushes){
			brush.destroy();
		}
	}
	
	@Override
	public void save(SharedPreferences prefs){
		// Only size and opacity are stored, taken from the shared PaintManager values, under keys
		// ending in RAINBOW.
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.putFloat("PREF_BRUSH_SIZE_" + PREF_KEY, PaintManager.width);
		edit.putInt("PREF_BRUSH_OPACITY_" + PREF_KEY, PaintManager.alpha);
		edit.commit();
	}
	
	@Override
	public void load(SharedPreferences prefs){
		PaintManager.width = prefs.getFloat("PREF_BRUSH_SIZE_" + PREF_KEY, DEFAULT_SIZE);
		PaintManager.alpha = prefs.getInt("PREF_BRUSH_OPACITY_" + PREF_KEY, DEFAULT_OPACITY);
		PaintManager.create();
		origPaint.set(PaintManager.paint);
		paint.set(PaintManager.paint);
		colors = 7;
		// Each sub-brush first loads its own saved pen settings, then has its stroke width
		// overridden to 50/7.
		for(int i = 0; i < colors; i++){
			Brush brush = new BallPointPen();
			brush.load(prefs);
			brushes.add(brush);
			PaintManager.width = DEFAULT_SIZE;
			brush.origPaint.setStrokeWidth(PaintManager.width / colors);
			brush.paint.setStrokeWidth(PaintManager.width / colors);
		}
	}
}
