package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dalvetec.infinitestudio.geometry.Point;

/**
 * Static view transform from canvas to screen: translate by (tx, ty) in canvas units, then zoom,
 * mirror (mirror = -1 flips horizontally) and rotate by deg about the screen pivot (px, py).
 * w and h are the canvas size, screen_w and screen_h the view size.
 */
public class Camera {

	public static int w, h, screen_w, screen_h;
	public static int mirror = 1;
	public static float tx, ty, px, py, deg;
	public static float zoom = 1, fullZoom = 1;

	/**
	 * Canvas to screen.
	 */
	public static Matrix getMatrix() {
		Matrix m = new Matrix();
		// Post-concatenation applies each step after the previous one, so (tx, ty) are in canvas
		// units and the zoom and rotation act about the screen pivot.
		m.setTranslate(tx, ty);
		m.postScale(zoom * mirror, zoom, px, py);
		m.postRotate(deg, px, py);
		return m;
	}

	/**
	 * Screen to canvas.
	 */
	public static Matrix getReverseMatrix() {
		Matrix m = new Matrix();
		// For a singular matrix, such as zoom 0, invert fails and m stays the identity.
		getMatrix().invert(m);
		return m;
	}

	public static float getZoom() {
		return zoom;
	}

	public static String getZoomText() {
		// e.g. zoom 1.5 shows "150%".
		return Math.round(zoom * 100) + "%";
	}

	public static void applyMatrix(Canvas canvas) {
		canvas.concat(getMatrix());
	}

	public static void applyMatrixToTouch(Point p) {
		p.transform(getReverseMatrix());
	}

	public static void applyMatrixToPoint(Point p) {
		p.transform(getMatrix());
	}

	public static void applyInitialMatrix(Point p) {
		applyMatrixToTouch(p);
	}

	public static void removeInitialMatrix(Point p) {
		applyMatrixToPoint(p);
	}

	/**
	 * Puts the canvas centre on the screen centre; the pivot is the screen centre, so this holds at
	 * any zoom.
	 */
	public static void center() {
		// Integer division, so an odd width of 1081 gives a pivot of 540.
		px = screen_w / 2;
		py = screen_h / 2;
		tx = (screen_w - w) / 2f;
		ty = (screen_h - h) / 2f;
	}

	/**
	 * Fits the whole canvas on the screen.
	 */
	public static void fullscreen() {
		// e.g. a 2000x1000 canvas on a 1000x800 screen gives min(0.5, 0.8), so zoom 0.5.
		fullZoom = Math.min(screen_w / (float) w, screen_h / (float) h);
		zoom = fullZoom;
		center();
	}

	public static void doubleTap() {
		deg = 0;
		mirror = 1;
		fullscreen();
	}

	/**
	 * The pivot and fullZoom are left as they are.
	 */
	public static void reset() {
		tx = 0;
		ty = 0;
		zoom = 1;
		deg = 0;
		mirror = 1;
	}

	public static void update(float tx, float ty, float zoom) {
		Camera.tx = tx;
		Camera.ty = ty;
		Camera.zoom = zoom;
	}

	public static void update(float tx, float ty, float zoom, float deg, float px, float py) {
		update(tx, ty, zoom);
		Camera.deg = deg;
		Camera.px = px;
		Camera.py = py;
	}
}
