/*
 * Plots an Interpolator's curve as a small graph. draw fills a translucent background, a 5 px grid
 * and a bottom-left to top-right reference diagonal, then strokes the smoothed curve built by
 * getPath. setInterpolator must be called before the view first draws, because getPath reads
 * interp.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class InterpolationView extends View {

	private int w, h;
	private Interpolator interp;
	private Paint back;
	private Paint paint;
	private Paint stroke;
	private Paint grid;
	private Paint line;

	public final int TOUCH_SIZE = 20;

	public InterpolationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		back = new Paint(Paint.ANTI_ALIAS_FLAG);
		back.setStyle(Paint.Style.FILL);
		back.setColor(Color.WHITE);
		back.setAlpha(20);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);

		stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setColor(Color.WHITE);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(2);

		grid = new Paint(Paint.ANTI_ALIAS_FLAG);
		grid.setColor(Color.DKGRAY);
		grid.setStyle(Paint.Style.STROKE);
		grid.setStrokeWidth(1);

		line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setColor(Color.WHITE);
		line.setStyle(Paint.Style.STROKE);
		line.setAlpha(50);
		line.setStrokeWidth(1);
	}

	@Override
	public void draw(Canvas canvas) {
		// When the view has no size yet, the canvas size is tried; if that is zero too, drawing is
		// retried after 60 ms instead of plotting into an empty area.
		w = getWidth();
		h = getHeight();
		if (w == 0 || h == 0) {
			w = canvas.getWidth();
			h = canvas.getHeight();
			if (w == 0 || h == 0 && getVisibility() == View.VISIBLE) {
				postInvalidateDelayed(60);
				return;
			}
		}

		canvas.drawPaint(back);
		canvas.drawRect(0, 0, w, h, grid);
		
		for (int i=5; i<w; i+=5) {
			canvas.drawLine(i, 0, i, h, grid);
		}
		for (int i=5; i<w; i+=5) {
			canvas.drawLine(0, i, w, i, grid);
		}
		// Straight reference line from (0, h) to (w, 0); screen y grows downward, so this is the
		// rising diagonal the curve is compared against.
		canvas.drawLine(0, h, w, 0, line);

		Path path = getPath();

		canvas.drawPath(path, stroke);
	}

	/**
	 * Samples 22 points (i from 0 to 21) evenly across the width, and subtracts each interpolated
	 * value from h so larger values plot higher. With w = 210 the x step is 10 px.
	 * Brush.cubicSmooth then joins the points into a smooth path.
	 */
	public Path getPath() {
		PathTracer path = new PathTracer();
		float detail = 21;
		
		List<Point> points = new LinkedList<Point>();
		for (int i = 0; i <= detail; i++) {
			float x = w / detail * i;
			float y = h - interp.interpolate(h, i, detail);
			points.add(new Point(x, y));
		}
		
		Brush.cubicSmooth(points, path);

		return path;
	}

	/**
	 * postInvalidate schedules a redraw with the new curve and can be called off the UI thread.
	 */
	public void setInterpolator(Interpolator interp) {
		this.interp = interp;

		postInvalidate();
	}
}
