/*
 * Lets the user warp the current layer by dragging the four corners of a quad, or the whole quad,
 * with all state held in static fields. init must run first: it sets the quad to a rectangle and
 * stores the two matrices that draw depends on. Touch events pick the nearest handle on down and
 * move it on each move event. draw previews the warp on every frame, and apply bakes the warp into
 * a new bitmap that replaces the current layer.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;

import java.util.LinkedList;
import java.util.List;

public class DistortTool {
	/**
	 * Copy of the rectangle passed to init, drawn by draw as a fixed frame behind the moving
	 * outline.
	 */
	static RectF maxRect = new RectF();
	static Paint cropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
	static boolean set = true;
	static Point topLeft = new Point(0, 0), bottomRight = new Point(0, 0), topRight = new Point(
			0, 0), bottomLeft = new Point(0, 0);
	private static Matrix reverseMatrix, matrix;

	/**
	 * Resets all four corners to the corners of rect, so any earlier distortion is discarded. It
	 * also stores m for drawing and rm for mapping corners into bitmap pixel space.
	 */
	public static void init(RectF rect, Matrix m, Matrix rm) {
		filter.setFilterBitmap(true);
		maxRect.set(rect);
		topLeft = new Point(rect.left, rect.top);
		bottomRight = new Point(rect.right, rect.bottom);
		topRight = new Point(rect.right, rect.top);
		bottomLeft = new Point(rect.left, rect.bottom);
		
		( cropPaint).setStyle(Paint.Style.FILL);
		( cropPaint).setColor(Color.BLACK);
		( cropPaint).setAlpha(100);
		
		( cursor).setColor(Color.LTGRAY);
		( cursor).setStyle(Paint.Style.STROKE);
		( cursor).setDither(true);
		( cursor).setStrokeJoin(Paint.Join.ROUND);
		( cursor).setStrokeCap(Paint.Cap.ROUND);
		( cursor).setStrokeWidth(2);
		( cursor).setShadowLayer(2, 1, 1, Color.DKGRAY);

		( stroke).setStyle(Paint.Style.STROKE);
		( stroke).setColor(Color.BLACK);
		( stroke).setStrokeWidth(2);
		( stroke).setAlpha(200);

		set = true;
		
		matrix = m;
		reverseMatrix = rm;
	}

	/**
	 * Each call rebuilds the warp from the current corners and allocates a new bitmap the size of
	 * the layer, so the preview always matches the latest drag.
	 */
	public static void draw(Canvas canvas) {
		Point topLeft2 = new Point(topLeft.x, topLeft.y);
		Point topRight2 = new Point(topRight.x, topRight.y);
		Point bottomRight2 = new Point(bottomRight.x, bottomRight.y);
		Point bottomLeft2 = new Point(bottomLeft.x, bottomLeft.y);
		
		// The corners live in the space the outline is drawn in; reverseMatrix maps copies into
		// layer pixel space so that they can serve as warp targets.
		topLeft2.transform(reverseMatrix);
		topRight2.transform(reverseMatrix);
		bottomRight2.transform(reverseMatrix);
		bottomLeft2.transform(reverseMatrix);
		
		int iw = BitmapManager.getCurrentLayerBitmap().getWidth();
		int ih = BitmapManager.getCurrentLayerBitmap().getHeight();

		float src[] = { 
				0, 0,
				iw, 0,
				iw, ih,
				0, ih 
				};

		float target[] = {
				topLeft2.x, topLeft2.y,
				topRight2.x, topRight2.y,
				bottomRight2.x, bottomRight2.y,
				bottomLeft2.x, bottomLeft2.y
				};

		Matrix m = new Matrix();
		// With four point pairs, setPolyToPoly builds a perspective mapping that sends each bitmap
		// corner to the matching quad corner.
		m.setPolyToPoly(src, 0, target, 0, 4);

		Bitmap bitmap = Bitmap.createBitmap(
				BitmapManager.getCurrentLayerBitmap().getWidth(),
				BitmapManager.getCurrentLayerBitmap().getHeight(),
				Bitmap.Config.ARGB_8888);
		// The result has the layer's size, so any part warped past the layer bounds is clipped.
		Canvas c = new Canvas(bitmap);

		c.drawBitmap(BitmapManager.getCurrentLayerBitmap(), m, filter);
		canvas.drawBitmap(bitmap, matrix, filter);

		Path path = new Path();// draw distortion outline
		// The outline uses the untransformed corners, because it is drawn straight onto the canvas
		// rather than through matrix.
		path.moveTo(topLeft.x, topLeft.y);
		path.lineTo(topRight.x, topRight.y); 
		path.lineTo(bottomRight.x, bottomRight.y);
		path.lineTo(bottomLeft.x, bottomLeft.y);
		path.close();
		canvas.drawPath(path, cursor);
		
		canvas.drawRect(maxRect, stroke);
	}

	private static float downX;
	private static float downY;

	/**
	 * The handle is chosen once per gesture, so later moves keep editing it even if the finger
	 * passes closer to another handle.
	 */
	public static void onDown(float x, float y) {
		orderPoints();
		editCase = getClosestCase(x, y);
		downX = x;
		downY = y;
	}

	public static void onMove(float x, float y) {
		// The delta is measured from the previous event, not from the first touch, because downX
		// and downY are updated at the end of every move.
		float tx = x - downX;
		float ty = y - downY;
		switch (editCase) {
		case CENTER:
			topLeft.x += tx;
			topLeft.y += ty;

			topRight.x += tx;
			topRight.y += ty;
			
			bottomRight.x += tx;
			bottomRight.y += ty;

			bottomLeft.x += tx;
			bottomLeft.y += ty;
			break;
		// Corner handles jump to the absolute touch position, so a corner picked from some
		// distance away snaps under the finger on the first move.
		case TOP_LEFT:
			topLeft.x = x;
			topLeft.y = y;
			break;
		case TOP_RIGHT:
			topRight.x = x;
			topRight.y = y;
			break;
		case BOTTOM_RIGHT:
			bottomRight.x = x;
			bottomRight.y = y;
			break;
		case BOTTOM_LEFT:
			bottomLeft.x = x;
			bottomLeft.y = y;
			break;
		}
		downX = x;
		downY = y;
		orderPoints();
	}

	public static void onUp() {

	}

	private static void orderPoints() {
	}

	/**
	 * Holds one of the handle constants below, as returned by getClosestCase.
	 */
	private static int editCase = DistortTool.CENTER;

	/**
	 * Example with corners (0,0), (100,0), (100,100), (0,100) and a centre of (50,50): a touch at
	 * (10,10) is about 14.1 from topLeft and 56.6 from the centre, so it returns 1. A touch at
	 * (40,45) is about 11.2 from the centre, so it returns 0.
	 */
	private static int getClosestCase(float x, float y) {
		List<Point> points = new LinkedList<Point>();
		// Index 0 is the middle of the quad standing for CENTER, so list indices line up with the
		// TOP_LEFT..BOTTOM_LEFT constants. A touch picks CENTER when it is nearer to the middle
		// than to every corner.
		points.add(new Point((topLeft.x + topRight.x + bottomRight.x + bottomLeft.x) / 4,
				(topLeft.y + topRight.y + bottomRight.y + bottomLeft.y) / 4));
		points.add(topLeft);
		points.add(topRight);
		points.add(bottomRight);
		points.add(bottomLeft);

		float smallest = 0;
		int closest = -1;
		for (int i = 0; i < points.size(); i++) {
			Point p = points.get(i);
			float distance = (float) Math.sqrt(Math.pow(x - p.x, 2)
					+ Math.pow(y - p.y, 2));
			// Strict less-than keeps the earlier index on a tie, so CENTER wins a tie with any
			// corner.
			if (closest == -1 || distance < smallest) {
				closest = i;
				smallest = distance;
			}
		}

		return closest;
	}

	/**
	 * Values must match the order in which getClosestCase adds points to its list.
	 */
	private static final int CENTER = 0;
	private static final int TOP_LEFT = 1;
	private static final int TOP_RIGHT = 2;
	private static final int BOTTOM_RIGHT = 3;
	private static final int BOTTOM_LEFT = 4;

	private static Paint filter = new Paint();

	/**
	 * Same warp as draw, but it maps the corners with the given matrix and swaps the result in as
	 * the current layer bitmap instead of drawing it.
	 */
	public static void apply(Matrix matrix) {
		Point topLeft2 = new Point(topLeft.x, topLeft.y);
		Point topRight2 = new Point(topRight.x, topRight.y);
		Point bottomRight2 = new Point(bottomRight.x, bottomRight.y);
		Point bottomLeft2 = new Point(bottomLeft.x, bottomLeft.y);
		
		topLeft2.transform(matrix);
		topRight2.transform(matrix);
		bottomRight2.transform(matrix);
		bottomLeft2.transform(matrix);
		
		int iw = BitmapManager.getCurrentLayerBitmap().getWidth();
		int ih = BitmapManager.getCurrentLayerBitmap().getHeight();

		float src[] = { 
				0, 0,
				iw, 0,
				iw, ih,
				0, ih 
				};

		float target[] = {
				topLeft2.x, topLeft2.y,
				topRight2.x, topRight2.y,
				bottomRight2.x, bottomRight2.y,
				bottomLeft2.x, bottomLeft2.y
				};

		Matrix m = new Matrix();
		m.setPolyToPoly(src, 0, target, 0, 4);

		Bitmap bitmap = Bitmap.createBitmap(
				BitmapManager.getCurrentLayerBitmap().getWidth(),
				BitmapManager.getCurrentLayerBitmap().getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);

		c.drawBitmap(BitmapManager.getCurrentLayerBitmap(), m, filter);
		
		BitmapManager.setCurrentLayerBitmap(bitmap);
	}
}
