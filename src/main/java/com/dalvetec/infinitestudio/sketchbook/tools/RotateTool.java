/*
 * Rotates the current layer bitmap about a pivot that can be dragged. The pivot px, py lives in
 * canvas space. onDown chooses between moving the pivot and turning the layer by how close the
 * touch is to the pivot, and onMove updates either one by deltas. draw previews the rotation each
 * frame in a new bitmap, and apply renders it once more and stores it with
 * BitmapManager.setCurrentLayerBitmap. init puts the pivot at half of Camera.w and Camera.h and
 * sets the angle to zero.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class RotateTool {

    public static final int PIVOT = 0;
    public static final int ROTATE = 1;

    static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
    static boolean set = true;

    /**
     * rotate is the total angle in degrees, as Canvas.rotate expects.
     */
    private static float rotate = 0;

    private static float px, py;

    private static Paint filter = new Paint();
    private static Matrix matrix, reverseMatrix;
    private static int mode;
    private static float downY;
    private static float downX;
    private static float downAngle;

    public static void init(Matrix transform, Matrix reverseTransform){

        //Paint style
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Color.BLACK);
        stroke.setStrokeWidth(2);
        stroke.setAlpha(200);
        set = true;
        filter.setFilterBitmap(true);

        matrix = transform;
        reverseMatrix = reverseTransform;

        px = Camera.w / 2;
        py = Camera.h / 2;
        rotate = 0;

    }

    public static void draw(Canvas c){

        //Draw bitmap without paste
        Bitmap effect = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(effect);
        Point p = new Point(px, py);
        // The rotation is applied on the bitmap's own canvas, so the pivot is carried into bitmap
        // space with reverseMatrix first.
        p.transform(reverseMatrix);
        canvas.save();
        canvas.rotate(rotate, p.x, p.y);
        canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, filter);
        canvas.restore();
        c.drawBitmap(effect, matrix, filter);

        //Draw cursor
        c.drawCircle(px, py, 10, stroke);

        //Draw bounds
        Path border = new Path();
        border.moveTo(0,0);
        border.lineTo(BitmapManager.getCurrentLayerBitmap().getWidth(), 0);
        border.lineTo(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight());
        border.lineTo(0, BitmapManager.getCurrentLayerBitmap().getHeight());
        border.close();
        border.transform(RotateTool.matrix);
        c.drawPath(border, stroke);

    }

    public static void onDown(float x, float y) {
        // A touch within 20 units of the pivot drags it, and anything farther turns the layer.
        if(UsefulMethods.dist(x,y,px,py) < 20){
            mode = PIVOT;
            downX = x;
            downY = y;
        }else{
            Line line = new Line(px,py,x,y);
            mode = ROTATE;
            // The angle of the pivot-to-touch line, passed through Math.toDegrees, becomes the
            // base for the next move.
            downAngle = (float) Math.toDegrees(line.getAngle());
        }
    }

    public static void onMove(float x, float y) {
        if(mode == PIVOT){
            px += x - downX;
            py += y - downY;
            downX = x;
            downY = y;
        }else{
            Line line = new Line(px,py,x,y);
            float angle = (float) Math.toDegrees(line.getAngle());
            // Only the change in angle is added, so the turn follows the finger. Example: a base
            // of 30 and a new reading of 45 add 15 degrees to rotate and make 45 the new base.
            rotate += angle - downAngle;
            downAngle = angle;
        }
    }

    public static void onUp() {

    }

    /**
     * Renders the rotated layer into a new bitmap of the same size, so rotated corners beyond its
     * edges are cut off, then makes it the current layer. The pivot goes through the matrix passed
     * in.
     */
    public static void apply(Matrix matrix) {

        Bitmap effect = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(effect);
        Point p = new Point(px, py);
        p.transform(matrix);
        canvas.save();
        canvas.rotate(rotate, p.x, p.y);
        canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, filter);
        canvas.restore();
        BitmapManager.setCurrentLayerBitmap(effect);

    }
}
