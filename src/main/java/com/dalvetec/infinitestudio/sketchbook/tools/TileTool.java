/*
 * Previews a tiled pattern. It takes the part of the current layer inside tileRect, turns it into
 * a repeating BitmapShader and fills the area of maxRect with it. init stores the bounding
 * rectangle, the two matrices and the paints, and must run before draw. draw rebuilds the tile
 * bitmap from the layer on every call, so the preview follows edits to the layer.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;

public class TileTool{

	private static int editCase;
	private static float downX;
	private static float downY;
	private static Matrix matrix;
	private static Matrix reverseMatrix;
	public static int mode = TileTool.MIRROR;
	private final static int TOP_LEFT = 1, TOP_RIGHT = 2, BOTTOM_RIGHT = 3, BOTTOM_LEFT = 4, CENTER = 0, LEFT = 5, TOP = 6, RIGHT = 7, BOTTOM = 8;

	/**
	 * maxRect is the outer limit and tileRect the region copied as one tile, both in canvas
	 * coordinates; init sets both to the same rectangle.
	 */
	static RectF maxRect = new RectF();
	static RectF tileRect = new RectF();
	static Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
	static boolean set = true;
	static Point topLeft = new Point(0, 0);
	static Point bottomRight = new Point(0, 0);
	private static Point startPoint, endPoint;
	
	final static public int REPEAT = 0, MIRROR = 1, CLAMP = 2;
	
	public static boolean drawLines;
	
	public static void init(RectF rect, Matrix matrix, Matrix reverseMatrix){
		maxRect.set(rect);
		tileRect.set(rect);
		topLeft = new Point(tileRect.left, tileRect.top);
		bottomRight = new Point(tileRect.right, tileRect.bottom);
		tilePaint.setStyle(Paint.Style.FILL);
		
		cursor.setColor(Color.LTGRAY);
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
        cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
		cursor.setShadowLayer(2, 1, 1, Color.DKGRAY);
		
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(Color.BLACK);
		stroke.setStrokeWidth(2);
		stroke.setAlpha(200);
		set = true;
		TileTool.matrix = matrix;
		TileTool.reverseMatrix = reverseMatrix;
	}

	public static void draw(Canvas canvas){
		// Edges whose stored corner lies outside maxRect are snapped back to maxRect.
		if(topLeft.x < maxRect.left){ tileRect.left = maxRect.left; }
		if(bottomRight.x > maxRect.right){ tileRect.right = maxRect.right; }
		if(topLeft.y < maxRect.top){ tileRect.top = maxRect.top; }
		if(bottomRight.y > maxRect.bottom){ tileRect.bottom = maxRect.bottom; }
		canvas.save();
		canvas.clipRect(maxRect);
        Point topLeft = new Point(tileRect.left, tileRect.top);
        Point topRight = new Point(tileRect.right, tileRect.top);
        Point bottomRight = new Point(tileRect.right, tileRect.bottom);
        Point bottomLeft = new Point(tileRect.left, tileRect.bottom);
        // Mapping the corners through reverseMatrix gives the tile's rectangle in layer-bitmap
        // pixels; only the top-left and bottom-right corners define it.
        topLeft.transform(reverseMatrix);
        topRight.transform(reverseMatrix);
        bottomRight.transform(reverseMatrix);
        bottomLeft.transform(reverseMatrix);
        Rect tile = new Rect((int)topLeft.x, (int)topLeft.y, (int)bottomRight.x, (int)bottomRight.y);
		int tileW = tile.width(), tileH = tile.height();
		// Bitmap.createBitmap rejects a width or height of zero, so a collapsed tile is kept at
		// least 1 by 1 pixel.
		if(tileW < 1){ tileW = 1; }
		if(tileH < 1){ tileH = 1; }
		// Copy the tile area of the current layer and use it as a repeating shader
		Bitmap bitmap = Bitmap.createBitmap(tileW, tileH, Bitmap.Config.ARGB_8888);
		Canvas tileCanvas = new Canvas(bitmap);
		// Drawing the layer shifted by -left, -top puts the tile's top-left pixel at the bitmap
		// origin.
		tileCanvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), -tile.left, -tile.top, null);
		if(drawLines) {
            tileCanvas.drawRect(0, 0, tileW, tileH, stroke);
        }
		// getTileMode returns REPEAT whatever mode holds, so both axes repeat.
		tilePaint.setShader(new BitmapShader(bitmap, getTileMode(), getTileMode()));
		canvas.save();
		// setMatrix replaces the canvas transform with matrix, so the pattern is laid out in layer
		// space and shown in canvas space.
		canvas.setMatrix(matrix);
		// The offset is the tile's distance from maxRect's top-left corner scaled by 1.085; a tile
		// 100 units from the left edge shifts the pattern by 108.5.
		Point offset = new Point(tileRect.left - maxRect.left + (tileRect.left - maxRect.left) * 0.085f, tileRect.top - maxRect.top + (tileRect.top - maxRect.top) * 0.085f);
		canvas.translate(offset.x, offset.y);
		// drawPaint fills everything inside the clip with the repeating tile, anchored at the
		// translated origin.
		canvas.drawPaint(tilePaint);
		canvas.restore();

	}

	private static Shader.TileMode getTileMode(){
		return Shader.TileMode.REPEAT;
	}
	
}
