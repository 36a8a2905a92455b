/*
 * Turns one- and two-finger gestures into a pan, zoom and rotate Matrix, then bakes that matrix
 * into the shared board bitmap. Every touch point is first mapped through
 * Camera.applyMatrixToTouch. The down handlers record a pivot and start values. The move handlers
 * compute live values relative to the saved ones and rebuild the matrix. The up handlers fold the
 * live values back into the saved ones. applyMatrix redraws MainView.board through the matrix and
 * then calls reset, so all the static state returns to identity.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.drabelio.sketch.Camera;
import com.drabelio.sketch.MainView;

import custom.utils.Line;
import custom.utils.Point;

public class Transformer {
	/**
	 * Set by onMultiDown and cleared only by onUp, so single-finger moves are ignored for the rest
	 * of a gesture that has used two fingers.
	 */
	private static boolean multi;
	/**
	 * Reused for every two-finger event and reinitialised each time rather than allocated anew.
	 */
	private static Line transform = new Line(0f,0f,0f,0f);
	public static Matrix matrix = new Matrix();

	private static float pivotX;
	private static float pivotY;

	private static float savedTranslateX;
	private static float savedTranslateY;
	
	private static float translateX;
	private static float translateY;
	
	private static float startZoom = 1;
	private static float zoom = 1;
	private static float savedZoom = 1;
	public static float mirror = 1;
	
	private static float startAngle;
	private static float rotation;
	private static float savedRotation;
	
	public static void onDown(int x1, int y1) {
		Point xy = new Point(x1,y1);
		Camera.applyMatrixToTouch(xy);
		x1 = (int) xy.x;
		y1 = (int) xy.y;
		pivotX = x1;
		pivotY = y1;
	}

	public static void onMove(int x1, int y1) {
		if(!multi) {
			Point xy = new Point(x1,y1);
			Camera.applyMatrixToTouch(xy);
			x1 = (int) xy.x;
			y1 = (int) xy.y;
			// Pan is the saved offset plus how far the finger has moved from the pivot; for
			// example, saved 10, pivot 100 and finger at 130 give 40.
			translateX = savedTranslateX + x1 - pivotX;
			translateY = savedTranslateY + y1 - pivotY;
			refreshMatrix();
		}
	}

	public static void onUp() {
		savedTranslateX = translateX;
		savedTranslateY = translateY;
		multi = false;
	}

	public static void onMultiDown(int x1, int y1, int x2, int y2) {
		Point p1 = new Point(x1,y1);
		Point p2 = new Point(x2,y2);
		Camera.applyMatrixToTouch(p1);
		Camera.applyMatrixToTouch(p2);
		x1 = (int) p1.x;
		y1 = (int) p1.y;
		x2 = (int) p2.x;
		y2 = (int) p2.y;
		transform.init(x1, y1, x2, y2);

		//lengths
		startZoom = transform.getLength();
		
		//centers
		Point center = transform.getCenter();
		pivotX = center.x;
		pivotY = center.y;
		
		//angles
		startAngle = transform.getAngle();
		
		//store
		multi = true;
	}

	public static void onMultiMove(int x1, int y1, int x2, int y2) {
		//get transform
		Point p1 = new Point(x1,y1);
		Point p2 = new Point(x2,y2);
		Camera.applyMatrixToTouch(p1);
		Camera.applyMatrixToTouch(p2);
		x1 = (int) p1.x;
		y1 = (int) p1.y;
		x2 = (int) p2.x;
		y2 = (int) p2.y;
		transform.init(x1, y1, x2, y2);
		
		//set translate
		Point center = transform.getCenter();
		// The pivot here is the midpoint from onMultiDown, so moving both fingers together pans
		// the view.
		translateX = savedTranslateX + center.x - pivotX;
		translateY = savedTranslateY + center.y - pivotY;

		//lengths
		int length = (int) transform.getLength();
		// The saved zoom is scaled by the ratio of finger distances, so twice the distance doubles it.
		zoom = savedZoom * length / startZoom;
		
		//angles
		float angle = transform.getAngle();
		// This is in the same unit as getAngle; refreshMatrix passes it through Math.toDegrees, so
		// it is treated as radians.
		rotation = savedRotation + angle - startAngle;

		refreshMatrix();
	}
	
	private static void refreshMatrix() {
		int centerX = Camera.w / 2;
		matrix.reset();
		// The matrix first rotates and then scales about the screen centre, then translates. A
		// mirror of -1 reverses the rotation and flips only the x scale.
		matrix.setRotate((float) Math.toDegrees(mirror * rotation), (centerX), Camera.h / 2);
		matrix.postScale(mirror * zoom, zoom, (centerX), Camera.h / 2);
		matrix.postTranslate(0 + translateX, translateY);
	}

	/**
	 * Unlike onUp, this leaves multi set, so a remaining finger cannot start a pan.
	 */
	public static void onMultiUp() {
		savedTranslateX = translateX;
		savedTranslateY = translateY;
		savedZoom = zoom;
		savedRotation = rotation;
	}

	public static void applyMatrix(){
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		
		Bitmap temp = Bitmap.createBitmap(Camera.w, Camera.h,
				Bitmap.Config.ARGB_8888);
		Canvas tCanvas = new Canvas(temp);
		// The board is drawn into a separate bitmap because the board itself is then erased and
		// refilled from that copy.
		tCanvas.drawBitmap(MainView.board, matrix, null);
		MainView.board.eraseColor(Color.TRANSPARENT);
		MainView.boardCanvas.drawBitmap(temp, 0, 0, paint);
		// Resetting after baking makes the next gesture start from the identity matrix over the
		// new board.
		reset();
	}
	
	public static void reset() {
		pivotX = 0;
		pivotY = 0;
		
		savedTranslateX = 0;
		savedTranslateY = 0;
		translateX = 0;
		translateY = 0;
		
		savedZoom = 1;
		startZoom = 1;
		zoom = 1;
		// The mirror flag is also cleared here, so a flip lasts only until the next bake or reset.
		mirror = 1;
		
		savedRotation = 0;
		startAngle = 0;
		rotation = 0;
		
		matrix.reset();
	}
}
