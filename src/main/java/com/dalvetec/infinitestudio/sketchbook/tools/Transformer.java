/*
 * Interactive move, pinch-zoom, rotate and mirror transform for the current layer, held in static
 * fields and expressed as the public matrix. Touch handlers map screen points through
 * Camera.applyMatrixToTouch. They compute the live values (tX, tY, zoom, rotation) as the saved
 * ones (stx, sty, sZoom, sA) plus the change since the gesture began, then rebuild the matrix.
 * onUp and onMultiUp commit the live values as the new saved ones. applyMatrix bakes the matrix
 * into the layer pixels and then resets everything to identity.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class Transformer{

	private static boolean multi;
	/**
	 * ptx, pty and pA are the gesture's starting midpoint and angle; stx, sty and sA are the
	 * committed translation and rotation that the next gesture builds on.
	 */
	private static float ptx, pty, stx, sty, tX, tY, pA, sA, rotation;
    private static Line transform = new Line(0, 0, 0, 0);
	public static Matrix matrix = new Matrix();
	private static float pZoom = 1, zoom = 1, sZoom = 1;
	/**
	 * 1 or -1; -1 flips the image horizontally about the screen center.
	 */
	public static float mirror = 1;
    public static boolean move;
    public static float downX;
    public static float downY;
    static Paint filter = new Paint(Paint.FILTER_BITMAP_FLAG);

	public static void onDown(int x, int y){
        Point xy = new Point(x, y);
        Camera.applyMatrixToTouch(xy);
        x = (int)xy.x;
        y = (int)xy.y;
        ptx = x;
		pty = y;
        downX = x;
        downY = y;
        move = false;
        multi = false;
	}

	public static void onMove(int x, int y){
		if(!multi){
            Point xy = new Point(x, y);
            Camera.applyMatrixToTouch(xy);
            x = (int)xy.x;
            y = (int)xy.y;
            // A drag counts as a move only once the finger has traveled more than 20 pixels, so
            // small jitters still register as a tap.
            if(!move && UsefulMethods.dist(downX, downY, x, y) > 20){ move = true; }
            if(move) {
                // Translation is the committed offset plus the drag since onDown.
                tX = stx + x - ptx;
                tY = sty + y - pty;
                refreshMatrix();
            }
		}
	}

	public static void onUp(){
        // A tap without moving flips the image horizontally
        if(!move){ mirror *= -1; }
        else {
            // Commits the drag so the next gesture continues from here.
            stx = tX;
            sty = tY;
        }
        refreshMatrix();
        multi = false;
    }
	
	public static void onMultiDown(int x1, int y1, int x2, int y2){
        Point xy = new Point(x1, y1);
        Point xy2 = new Point(x2, y2);
        Camera.applyMatrixToTouch(xy);
        Camera.applyMatrixToTouch(xy2);
        x1 = (int)xy.x;
        y1 = (int)xy.y;
        x2 = (int)xy2.x;
        y2 = (int)xy2.y;
        transform.init(x1, y1, x2, y2);
		// Finger distance and midpoint at the start of the pinch are the baselines for zoom and
		// translation.
		pZoom = transform.getLength();
		Point p = transform.getCenter();
		ptx = p.x;
		pty = p.y;
		pA = transform.getAngle();
        multi = true;
        // Setting move makes the later onUp commit instead of treating the gesture as a mirroring
        // tap.
        move = true;
	}
	
	public static void onMultiMove(int x1, int y1, int x2, int y2){
        Point xy = new Point(x1, y1);
        Point xy2 = new Point(x2, y2);
        Camera.applyMatrixToTouch(xy);
        Camera.applyMatrixToTouch(xy2);
        x1 = (int)xy.x;
        y1 = (int)xy.y;
        x2 = (int)xy2.x;
        y2 = (int)xy2.y;
        transform.init(x1, y1, x2, y2);
		Point p = transform.getCenter();
		// The pinch midpoint's travel since onMultiDown is added to the committed translation.
		tX = stx + p.x - ptx;
		tY = sty + p.y - pty;
		int length = (int)transform.getLength();
		// Zoom is scaled by the ratio of finger distances. With pZoom 100 and length 200,
		// zoom is sZoom * 2.
		zoom = sZoom * length / pZoom;
		float angle = transform.getAngle();
		// Rotation is the committed angle plus how far the line between the fingers has turned
		// since onMultiDown.
		rotation = sA + angle - pA;
		refreshMatrix();
	}

	private static void refreshMatrix(){
		int x = Camera.w / 2;
		matrix.reset();
		// rotation is in radians; it is negated when mirrored because the x scale of -1 reverses
		// the visible turn, so the image still turns with the fingers.
		matrix.setRotate((float) Math.toDegrees(mirror * rotation), x, Camera.h / 2);
		// Scaling x by mirror * zoom around the screen center flips and zooms in one step.
		matrix.postScale(mirror * zoom, zoom, x, Camera.h / 2);
		int translateX = 0;
		if(mirror == -1){ translateX = 0; }
		matrix.postTranslate(translateX + tX, tY);
	}

	public static void onMultiUp(){
		// Makes the pinch's result the base for the next gesture.
		stx = tX;
		sty = tY;
		sZoom = zoom;
		sA = rotation;
	}
	
	public static void applyMatrix(){
        // Sets the temp bitmap's dimensions to the screen size before fetching it.
        BitmapManager.tempWidth = Camera.w;
		BitmapManager.tempHeight = Camera.h;
		Bitmap temp = BitmapManager.getTempBitmap();
		temp.eraseColor(0);
		Canvas canvas = new Canvas(temp);
		canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), matrix, filter);
		// saveUndo runs while the layer still holds the untransformed pixels, before it is erased
		// and overwritten with temp.
		ActionManager.saveUndo(temp, BitmapManager.getCurrentLayerBitmap());
		BitmapManager.getCurrentLayerBitmap().eraseColor(0);
		BitmapManager.getCurrentLayerCanvas().drawBitmap(temp, 0, 0, null);
		temp.eraseColor(0);
		// Returns every value and the matrix to identity, ready for the next transform.
		reset();
	}
	
	public static void reset(){
		ptx = 0;
		pty = 0;
		stx = 0;
		sty = 0;
		tX = 0;
		tY = 0;
		sZoom = 1;
		pZoom = 1;
		zoom = 1;
		mirror = 1;
		sA = 0;
		pA = 0;
		rotation = 0;
        matrix.reset();
    }
}
