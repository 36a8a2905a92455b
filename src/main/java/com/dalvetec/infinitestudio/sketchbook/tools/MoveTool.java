/*
 * Translates the current layer by dragging: `onMove` adds each finger delta to the offset `tx`,
 * `ty`, and `draw` previews the layer shifted by that offset. `apply` writes a shifted copy as the
 * new layer, and `init` resets the offset to zero. The deltas are raw input coordinates and are
 * used directly as layer pixel offsets.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;

public class MoveTool {

	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private static float downX;
	private static float downY;
	private static float tx;
	private static float ty;
	
	static boolean set = true;
	
	private static Matrix matrix;
	private static Matrix reverseMatrix;
	
	public static void init(Matrix m, Matrix rm){
		stroke.setStyle(Style.STROKE);
		stroke.setColor(Color.BLACK);
		stroke.setStrokeWidth(2);
		stroke.setAlpha(200);
		set = true;
		
		matrix = m;
		reverseMatrix = rm;

		tx = 0;
		ty = 0;
	}
	
	public static void draw(Canvas canvas){
		// Drawing the shifted layer into a bitmap of the layer's size clips whatever moves past
		// the edges, as `apply` will.
		Bitmap bitmap = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		c.drawBitmap(BitmapManager.getCurrentLayerBitmap(), tx, ty, null);
		canvas.drawBitmap(bitmap, matrix, null);
		
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(BitmapManager.getCurrentLayerBitmap().getWidth(), 0);
		path.lineTo(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight());
		path.lineTo(0, BitmapManager.getCurrentLayerBitmap().getHeight());
		path.close();
		// The outline is built in layer space and mapped through the same matrix as the image, so
		// it frames the layer bounds on screen.
		path.transform(matrix);
		canvas.drawPath(path, stroke);
	}

	public static void onDown(float x, float y){
		downX = x;
		downY = y;
	}

	public static void onMove(float x, float y){
		// Deltas are taken from the last point rather than the down point, so a second drag
		// continues from the first until `init` resets the offset.
		tx += x - downX;
		ty += y - downY;
		downX = x;
		downY = y;
	}

	public static void onUp(){}
	
	public static void apply(Matrix matrix){
		Point t = new Point(tx, ty);
		
		int w = BitmapManager.getCurrentLayerBitmap().getWidth();
		int h = BitmapManager.getCurrentLayerBitmap().getHeight();
		
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		// Pixels shifted beyond the edges are lost, and the area left uncovered becomes
		// transparent.
		c.drawBitmap(BitmapManager.getCurrentLayerBitmap(), t.x, t.y, null);
		
		BitmapManager.setCurrentLayerBitmap(bitmap);
	}
	
}
