/*
 * Scales the current layer bitmap uniformly about a pivot that can be dragged. A touch near the
 * pivot moves it, and a touch elsewhere changes the scale by how far the finger moves toward or
 * away from the pivot. draw previews the scaled layer in a new bitmap each frame, and apply
 * renders it once more and stores it with BitmapManager.setCurrentLayerBitmap. init puts the pivot
 * at half of Camera.w and Camera.h and resets the scale to 1.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class ScaleTool {

    public static final int PIVOT = 0;
    public static final int SCALE = 1;

    static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
    static boolean set = true;

    /**
     * scale is one factor used for both axes, and 1 leaves the layer unchanged.
     */
    private static float scale = 1;

    private static float px, py;

    private static Paint filter = new Paint();
    private static Matrix matrix, reverseMatrix;
    private static int mode;
    private static float downY;
    private static float downX;
    private static float downDist;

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
        scale = 1;

    }

    public static void draw(Canvas c){

        //Draw bitmap without paste
        Bitmap effect = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(effect);
        Point p = new Point(px, py);
        // The scale is applied on the bitmap's own canvas, so the pivot is carried into bitmap
        // space with reverseMatrix.
        p.transform(reverseMatrix);
        canvas.save();
        canvas.scale(scale, scale, p.x, p.y);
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
        border.transform(ScaleTool.matrix);
        c.drawPath(border, stroke);

    }

    public static void onDown(float x, float y) {
        float dist = UsefulMethods.dist(x, y, px, py);
        // Within 20 units of the pivot the touch drags the pivot; otherwise its distance from the
        // pivot becomes the base for scaling.
        if(dist < 20){
            mode = PIVOT;
            downX = x;
            downY = y;
        }else{
            mode = SCALE;
            downDist = dist;
        }
    }

    public static void onMove(float x, float y) {
        if(mode == PIVOT){
            px += x - downX;
            py += y - downY;
            downX = x;
            downY = y;
        }else{
            float d = UsefulMethods.dist(x, y, px, py);
            // The step equals (d - downDist) * scale / 100, so it grows with the current scale.
            // Example: at scale 1, moving 20 units outward gives 1.2, and another 20 units gives
            // 1.2 + 0.24 = 1.44. Moving inward shrinks it the same way.
            scale += ((d - downDist) / (50 * (2 / scale)));
            downDist = d;
        }
    }

    public static void onUp() {

    }

    /**
     * Renders the scaled layer into a new bitmap of the same size and makes it the current layer.
     * The pivot goes through the matrix passed in.
     */
    public static void apply(Matrix matrix) {

        Bitmap effect = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(effect);
        Point p = new Point(px,py);
        p.transform(matrix);
        canvas.save();
        canvas.scale(scale,scale,p.x,p.y);
        canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(),0,0,filter);
        canvas.restore();
        BitmapManager.setCurrentLayerBitmap(effect);

    }
}
