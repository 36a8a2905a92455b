/*
 * Passes touch events to LazyFinger, optionally moving the stroke point away from the finger. When
 * active, each point is shifted by fatMag divided by Camera.zoom along angle, which is ang plus
 * angleOffset degrees, fixed at onDown. mode selects which gesture drives the shifted stroke:
 * single-finger for SINGLE, two-finger for MULTI; the other kind passes through unshifted. While a
 * touch is down, drawCursor marks the stroke point with a red cross.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drabelio.sketch.Camera;

import custom.utils.Line;

/**
 * Used as a middleman for spacing and positioning of Dabs in regards to the
 * LazyFinger brush.
 * 
 * 
 */
public class FatFinger {

	public static final int SINGLE = 0, MULTI = 1;

	public static boolean active = false, draw = false;

	public static int px = 0, py = 0;

	private static float angle;
	public static float ang;
	private static int prevX, prevY;
	public static int fatMag, angleOffset = 0;

	public static int prevFatMag, prevAngleOffset;
	public static boolean prevActive;
	public static int prevMode;

	public static int mode = SINGLE;

	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public static void init() {

		paint.setColor(Color.RED);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(2);
		paint.setShadowLayer(1, 1, 1, 0xFF444444);

	}

	private static Line line = new Line(0, 0, 0, 0);

	public static void onDown(int x, int y) {
		px = x;
		py = y;
		if (active) {
			line.init(x, y, Camera.screen_w / 2, Camera.screen_h / 2);

			// The angle is fixed here, so later moves keep the same offset direction for the whole
			// stroke.
			angle = (float) (ang + Math.toRadians(angleOffset));

			// The offset is constant in screen pixels divided by zoom; e.g. fatMag 100, zoom 2 and
			// angle 0 put the point at x + 50, y.
			prevX = (int) (fatMag * (1f / Camera.zoom) * Math.cos(angle)) + x;
			prevY = (int) (fatMag * (1f / Camera.zoom) * Math.sin(angle)) + y;

			if (mode == SINGLE) {
				LazyFinger.onDown(prevX, prevY);
			}
		} else {
			LazyFinger.onDown(x, y);
			prevX = x;
			prevY = y;
		}

		draw = true;
	}

	public static void onMove(int x, int y) {
		draw = true;
		px = x;
		py = y;
		if (active) {
			prevX = (int) (fatMag * (1f / Camera.zoom) * Math.cos(angle)) + x;
			prevY = (int) (fatMag * (1f / Camera.zoom) * Math.sin(angle)) + y;

			if (mode == SINGLE && active) {
				LazyFinger.onMove(prevX, prevY);
			}
		} else {
			LazyFinger.onMove(x, y);
			prevX = x;
			prevY = y;
		}
	}

	public static void onUp(Canvas canvas) {
		draw = false;
		// In MULTI mode with active set, a single-finger onDown never starts a LazyFinger stroke,
		// so no stroke is ended here.
		if (mode == SINGLE || !active) {
			LazyFinger.onUp(canvas);
		}
	}

	public static void onMultiDown(int x1, int y1, int x2, int y2) {
		if (mode == MULTI && active) {
			// Uses the offset point stored by the preceding onDown, so the stroke starts where the
			// first finger went down.
			LazyFinger.onDown(prevX, prevY);
		} else {
			LazyFinger.onMultiDown(x1, y1, x2, y2);
		}
	}

	public static void onMultiMove(int x1, int y1, int x2, int y2) {
		if (mode == MULTI && active) {
			// As in the single-finger path, this offset is scaled by zoom, and it follows
			// only the first finger.
			prevX = (int) (fatMag * (1f / Camera.zoom) * Math.cos(angle)) + x1;
			prevY = (int) (fatMag * (1f / Camera.zoom) * Math.sin(angle)) + y1;
			LazyFinger.onMove(prevX, prevY);
		} else {
			LazyFinger.onMultiMove(x1, y1, x2, y2);
		}
	}

	public static void onMultiUp(Canvas canvas) {
		draw = false;
		if (mode == MULTI && active) {
			LazyFinger.onUp(canvas);
		} else {
			LazyFinger.onMultiUp();
		}
	}

	public static void draw(Canvas canvas) {
		LazyFinger.draw(canvas);
	}

	public static void drawCursor(Canvas canvas) {
		if (draw) {
			if (active) {
				int x = prevX;
				int y = prevY;

				canvas.drawLine(x - 5, y, x + 5, y, paint);
				canvas.drawLine(x, y - 5, x, y + 5, paint);
			}

			// When inactive, prevX and prevY hold the raw touch point, so the cursor sits under
			// the finger.
			LazyFinger.drawCursor(canvas, prevX, prevY);
		}

	}

	public static void destroy() {
		LazyFinger.destroy();
	}
}
