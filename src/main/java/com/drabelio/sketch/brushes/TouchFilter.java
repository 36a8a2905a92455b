/*
 * Filters single-touch moves by distance and passes every touch event on to TangentGuide, keeping
 * all state in static fields that callers share. When active, onMove ignores any point closer than
 * touchFilter pixels to the last accepted one, and drawCursor marks that point with a dotted
 * circle. init must run once before drawing so that both paints are set up.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drabelio.sketch.Camera;

import custom.utils.Line;

public class TouchFilter {

	public static int touchFilter;
	private static int pX1, pY1, pX2, pY2;

	public static boolean prevActive, active;
	public static int prevTouchFilter;

	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private static Line guideLine1 = new Line(0, 0, 0, 0);
	private static Line guideLine2 = new Line(0, 0, 0, 0);

	private static boolean multi;
	public static boolean draw;

	public static void init() {

		paint.setColor(Color.LTGRAY);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(2);
		paint.setShadowLayer(1, 1, 1, Color.DKGRAY);

		dotPaint.setColor(Color.LTGRAY);
		dotPaint.setDither(true);
		// Dashes of 1 pixel with gaps of 10 pixels give the filter circle its dotted look.
		DashPathEffect dot = new DashPathEffect(new float[] { 1, 10, 1, 10 },
				0);
		dotPaint.setPathEffect(dot);
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStrokeJoin(Paint.Join.ROUND);
		dotPaint.setStrokeCap(Paint.Cap.ROUND);
		dotPaint.setStrokeWidth(2);
	}

	public static void onDown(int x, int y) {

		pX1 = x;
		pY1 = y;
		draw = true;
		TangentGuide.onDown(x, y);
		multi = false;
	}

	public static void onMove(int x, int y) {

		draw = true;

		// Example: with touchFilter 15 and the last point at (100,100), a move to (110,105) is
		// about 11.2 away and is dropped. The first move at least 15 away becomes the new anchor
		// and reaches TangentGuide.
		if (active) {

			double dist = Math.sqrt(Math.pow((x - pX1), 2)
					+ Math.pow((y - pY1), 2));

			if (dist < touchFilter)
				return;

			pX1 = x;
			pY1 = y;

			TangentGuide.onMove(pX1, pY1);

		} else {

			// When inactive, every point passes through and still updates the anchor, so turning
			// the filter on later measures from the latest touch.
			TangentGuide.onMove(x, y);

			pX1 = x;
			pY1 = y;
		}
	}

	public static void onUp() {
		draw = false;
		TangentGuide.onUp();
	}

	public static void onMultiDown(int x1, int y1, int x2, int y2) {
		draw = true;
		pX1 = x1;
		pY1 = y1;
		pX2 = x2;
		pY2 = y2;
		TangentGuide.onMultiDown(x1, y1, x2, y2);
		multi = true;
	}

	public static void onMultiMove(int x1, int y1, int x2, int y2) {

		TangentGuide.onMultiMove(x1, y1, x2, y2);

	}

	public static void onMultiUp() {
		draw = false;
		TangentGuide.onMultiUp();
		multi = false;
	}

	public static void draw(Canvas canvas) {
		TangentGuide.draw(canvas);
	}

	public static void drawCursor(Canvas canvas, int x, int y) {
		if (draw && active) {
			int xa1 = pX1;
			int ya1 = pY1;
			// The circle is skipped during two-finger gestures and when the filter radius is zero.
			// Dividing by Camera.zoom keeps its on-screen size steady as the canvas scales, and
			// LazyFinger's radius is added when that helper is active.
			if (!multi && touchFilter > 0) {

				int radius = touchFilter;
				canvas.drawCircle(xa1, ya1,
						((LazyFinger.active ? LazyFinger.radius : 0) + radius) * 1.0f / Camera.zoom, dotPaint);
			}

		}
		TangentGuide.drawCursor(canvas, pX1, pY1);

	}
}
