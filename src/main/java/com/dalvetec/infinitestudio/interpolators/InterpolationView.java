/*
 * A custom View that plots an interpolator's curve as a white stroked path, optionally over a
 * translucent 5-pixel grid with a diagonal reference line. draw records the size in w and h.
 * getPath then uses that size to sample the curve at 22 points. It passes the points with a
 * PathTracer to Brush.cubicSmooth and returns that tracer as the Path. An interpolator must be set
 * with setInterpolator before the first draw, because getPath calls it without a null check.
 */
package com.dalvetec.infinitestudio.interpolators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;

import java.util.LinkedList;
import java.util.List;

public class InterpolationView extends View {

	public final int TOUCH_SIZE = 20;
	
	private Interpolator interp;
	
	private boolean mirror = false;
	
	private boolean drawGrid = true;
	
	private int w, h;
	
	private Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint grid = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public InterpolationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		back.setStyle(Paint.Style.FILL);
		back.setColor(0xFFFFFFFF);
		back.setAlpha(20);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF000000);
		
		stroke.setColor(0xFFFFFFFF);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(2);
		
		grid.setColor(Color.DKGRAY);
		grid.setStyle(Paint.Style.STROKE);
		grid.setStrokeWidth(1);
		
		line.setColor(0xFFFFFFFF);
		line.setStyle(Paint.Style.STROKE);
		line.setAlpha(50);
		line.setStrokeWidth(1);
	}
	
	@Override
	public void draw(Canvas canvas){
		w = getWidth();
		h = getHeight();
		// Falls back to the canvas size when the view has no layout size yet. If the width is
		// still 0, or the height is 0 while the view is visible, it retries in 60 ms instead of
		// drawing.
		if(w == 0 || h == 0) {
			w = canvas.getWidth();
			h = canvas.getHeight();
			if(w == 0 || (h == 0 && getVisibility() == View.VISIBLE )) {
	            postInvalidateDelayed(60);
				return;
	        }
		}
		
		if(drawGrid){
			canvas.drawPaint(back);
			canvas.drawRect(0, 0, w, h, grid);
			for(int i = 5; i < w; i += 5)
				canvas.drawLine(i, 0, i, h, grid);
			for(int i = 5; i < h; i += 5)
				canvas.drawLine(0, i, w, i, grid);
			// The diagonal from bottom-left to top-right is where a plain linear curve would lie.
			canvas.drawLine(0, h, w, 0, line);	
		}
		
		Path p = getPath();
		
		canvas.drawPath(p, stroke);
	}
	
	public Path getPath(){
		PathTracer path = new PathTracer();
		
		float detailPrecision = 21;
		
		List<Point> points = new LinkedList<Point>();
		// Positions 0 to 21 over a duration of 21 give 22 samples whose x runs from 0 to w. y is
		// flipped so that value 0 sits at the bottom and range h at the top.
		for(int i = 0; i <= detailPrecision; i++){
			Interpolator i2;
			// With mirror set, a new MirrorInterpolator wraps interp at every sample.
			if(mirror)
				i2 = new MirrorInterpolator(interp);
			else
				i2 = interp;
			float x = (w/detailPrecision)*i;
			float y = h - i2.interpolate(h, i, detailPrecision);
			
			points.add(new Point(x, y));
		}
		
		Brush.cubicSmooth(points, path);
		
		return path;
	}
	
	public void setInterpolator(Interpolator i){
		interp = i;
		postInvalidate();
	}
	
	/**
	 * setMirror and setDrawGrid do not invalidate the view, so their change appears on the next
	 * redraw.
	 */
	public void setMirror(boolean m){
		mirror = m;
	}
	
	public void setDrawGrid(boolean b){
		drawGrid = b;
	}
}
