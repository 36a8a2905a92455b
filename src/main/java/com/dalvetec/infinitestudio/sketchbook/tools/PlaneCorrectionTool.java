/*
 * Previews a straightening of the current layer bitmap from points the user places: two points in
 * LINE mode, or four in PLANE mode. onDown places the points in order A, B, C, D and then grabs
 * the nearest one, onMove drags it, and onUp sets show so the next draw renders the warped
 * preview. draw builds a Matrix with setPolyToPoly from the touch points to adjusted target
 * points, both carried into bitmap space with reverseMatrix. It renders the layer through that
 * Matrix into a new bitmap and draws the result to the canvas with matrix. All state is static and
 * shared, and draw needs the matrices that init stores.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class PlaneCorrectionTool {

    static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
    static boolean set = true;

    private static Paint filter = new Paint();
    /**
     * matrix carries layer-bitmap coordinates onto the canvas passed to draw, while reverseMatrix
     * carries touch points back into bitmap space.
     */
    private static Matrix matrix, reverseMatrix;

    private static Point pointA;
    private static Point pointB;
    /**
     * show is false while a point is being placed or dragged, so draw shows the guide lines over
     * the unwarped layer; after onUp it is true and draw shows the warped preview.
     */
    private static boolean show;
    private static Point pointC;
    private static Point pointD;

    public static final int LINE = 0;
    public static final int PLANE = 1;
    /**
     * mode starts as 0, which equals LINE.
     */
    private static int mode;
    private static float downY;
    private static float downX;
    /**
     * activePoint is the same object as one of pointA to pointD, so changing its x and y moves
     * that point directly.
     */
    private static Point activePoint;

    public static void init(RectF canvasBounds, Matrix transform, Matrix reverseTransform){

        //Paint style
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Color.BLACK);
        stroke.setStrokeWidth(2);
        stroke.setAlpha(200);
        set = true;
        filter.setFilterBitmap(true);

        matrix = transform;
        reverseMatrix = reverseTransform;

    }

    public static void draw(Canvas c){

        if(mode == LINE){

            //Draw bitmap
            if(pointA != null && pointB != null && show){

                Point a = new Point(pointA.x, pointA.y);
                Point b = new Point(pointB.x, pointB.y);

                //Transfer points to unmodified bitmap
                a.transform(reverseMatrix);
                b.transform(reverseMatrix);

                Matrix matrix = new Matrix();
                // With two point pairs, setPolyToPoly yields a rotate, scale and translate, so the
                // layer turns until the A-B line lies on the horizontal line from getAdjustedLine.
                matrix.setPolyToPoly(new float[]{a.x, a.y, b.x, b.y}, 0, getAdjustedLine(), 0, 2);

                // Each draw allocates a new ARGB_8888 bitmap the size of the layer for the
                // preview.
                Bitmap effect = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(effect);
                canvas.save();
                canvas.setMatrix(matrix);
                canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, filter);
                canvas.restore();

                c.drawBitmap(effect, PlaneCorrectionTool.matrix, filter);

            }else{
                // Until the points are complete and released, the layer is drawn unwarped.
                c.drawBitmap(BitmapManager.getCurrentLayerBitmap(), PlaneCorrectionTool.matrix, filter);
            }

            if(pointA != null && pointB != null){

                if(!show) c.drawLine(pointA.x, pointA.y, pointB.x, pointB.y, stroke);

            }

            if(pointA != null) c.drawCircle(pointA.x, pointA.y, 10, stroke);
            if(pointB != null) c.drawCircle(pointB.x, pointB.y, 10, stroke);

        }else{

            //Draw bitmap
            if(pointA != null && pointB != null && pointC != null && pointD != null && show){

                //Create polymatrix
                Matrix matrix = new Matrix();
                // As in LINE mode, source and target points are moved to bitmap space with the
                // reverse transform, since the effect bitmap is drawn in bitmap space.
                float[] src = new float[]{pointA.x, pointA.y, pointB.x, pointB.y, pointC.x, pointC.y, pointD.x, pointD.y};
                float[] dst = getAdjustedPlane();
                reverseMatrix.mapPoints(src);
                reverseMatrix.mapPoints(dst);
                // With four point pairs, setPolyToPoly builds a perspective mapping from the quad
                // A-B-C-D onto the adjusted quad.
                matrix.setPolyToPoly(src, 0, dst, 0, 4);

                Bitmap effect = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(effect);
                canvas.save();
                canvas.setMatrix(matrix);
                canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, filter);
                canvas.restore();

                c.drawBitmap(effect, PlaneCorrectionTool.matrix, filter);

            }else{
                c.drawBitmap(BitmapManager.getCurrentLayerBitmap(), PlaneCorrectionTool.matrix, filter);
            }

            if(pointA != null) c.drawCircle(pointA.x, pointA.y, 10, stroke);
            if(pointB != null) c.drawCircle(pointB.x, pointB.y, 10, stroke);
            if(pointC != null) c.drawCircle(pointC.x, pointC.y, 10, stroke);
            if(pointD != null) c.drawCircle(pointD.x, pointD.y, 10, stroke);

            if(!show){
                // The edges A-B, B-C, C-D and D-A outline the quad while it is edited, and each
                // edge appears once both of its ends exist.
                if(pointA != null && pointB != null) c.drawLine(pointA.x, pointA.y, pointB.x, pointB.y, stroke);
                if(pointB != null && pointC != null) c.drawLine(pointB.x, pointB.y, pointC.x, pointC.y, stroke);
                if(pointC != null && pointD != null) c.drawLine(pointC.x, pointC.y, pointD.x, pointD.y, stroke);
                if(pointD != null && pointA != null) c.drawLine(pointA.x, pointA.y, pointD.x, pointD.y, stroke);
            }

        }

        //Draw bounds
        Path border = new Path();
        // The border is the layer bitmap rectangle in bitmap space, mapped with matrix so it
        // outlines the layer on the canvas.
        border.moveTo(0,0);
        border.lineTo(BitmapManager.getCurrentLayerBitmap().getWidth(), 0);
        border.lineTo(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight());
        border.lineTo(0, BitmapManager.getCurrentLayerBitmap().getHeight());
        border.close();
        border.transform(PlaneCorrectionTool.matrix);
        c.drawPath(border, stroke);

    }

    /**
     * Returns the four corners in canvas space, with B, C and D shifted by fixed offsets. All four
     * points must be set.
     */
    private static float[] getAdjustedPlane(){
        return new float[]{pointA.x, pointA.y, pointB.x, pointB.y + 10, pointC.x + 10, pointC.y - 5, pointD.x, pointD.y - 5};
    }

    /**
     * Builds a horizontal line with the same center and length as A-B, then orders its ends so the
     * one nearer pointA comes first. Example: A=(0,0) and B=(10,10) give a half length of about
     * 7.07 and a center of (5,5), so the ends are (-2.07,5) and (12.07,5). A is about 5.41 from
     * the left end and B about 13.06, so A maps to the left end.
     */
    private static float[] getAdjustedLine(){
        Line line = new Line(pointA, pointB);
        float length = line.getLength() / 2;
        Point center = line.getCenter();
        // An angle of 0 makes cos 1 and sin 0, so both ends keep the center's y.
        float x2 = (float) (center.x - length * Math.cos(0));
        float y2 = (float) (center.y - length * Math.sin(0));
        float x3 = (float) (center.x + length * Math.cos(0));
        float y3 = (float) (center.y + length * Math.sin(0));
        float db1 = UsefulMethods.dist(pointA.x, pointA.y, x2, y2);
        float db2 = UsefulMethods.dist(pointB.x, pointB.y, x2, y2);



        Point a = new Point(x2, y2);
        Point b = new Point(x3, y3);

        //Transfer points
        a.transform(reverseMatrix);
        b.transform(reverseMatrix);

        // On a tie, as when A-B is vertical, the else branch puts the right end first and A maps
        // to it.
        if(db1 < db2) return new float[]{a.x, a.y, b.x, b.y};
        else return new float[]{b.x, b.y, a.x, a.y};
    }

    /**
     * Each press fills the next empty point, so points are placed in order; once all are set, the
     * press picks the nearest point to drag. In PLANE mode the grabbed point also jumps to the
     * touch, while in LINE mode it stays put until onMove shifts it.
     */
    public static void onDown(float x, float y) {
        if(mode == LINE){
            if(pointA == null){
                pointA = new Point(x,y);
                activePoint = pointA;
            }else if(pointB == null){
                pointB = new Point(x,y);
                activePoint = pointB;
            }else{
                //Drag closest point
                activePoint = getClosestPoint(x,y);
            }
        }else{
            if(pointA == null){
                pointA = new Point(x,y);
                activePoint = pointA;
            }else if(pointB == null){
                pointB = new Point(x,y);
                activePoint = pointB;
            }else if(pointC == null){
                pointC = new Point(x,y);
                activePoint = pointC;
            }else if(pointD == null){
                pointD = new Point(x,y);
                activePoint = pointD;
            }else{
                //Drag closest point
                activePoint = getClosestPoint(x,y);
                activePoint.x = x;
                activePoint.y = y;
            }
        }
        // downX and downY keep the last touch so that onMove can apply relative offsets.
        downX = x;
        downY = y;
        // Guide lines show while a point is placed or dragged; onUp turns the preview back on.
        show = false;
    }

    /**
     * Scans the points that are set; the strict comparison means a tie keeps the earlier point in
     * A, B, C, D order. Returns null only when no point is set.
     */
    private static Point getClosestPoint(float x, float y) {
       List<Point> points = new LinkedList<Point>();
        if(pointA != null) points.add(pointA);
        if(pointB != null) points.add(pointB);
        if(pointC != null) points.add(pointC);
        if(pointD != null) points.add(pointD);

        Point closest = null;
        float dist = 0;
        for(Point point : points){
            float distCurr = UsefulMethods.dist(x, y, point.x, point.y);
            if(closest == null || distCurr < dist){
                closest = point;
                dist = distCurr;
            }
        }

        return closest;
    }

    /**
     * Shifts the active point by the change since the last event, then resets the reference so no
     * delta is added twice. An earlier onDown must have set activePoint.
     */
    public static void onMove(float x, float y) {
        activePoint.x += x - downX;
        activePoint.y += y - downY;
        downX = x;
        downY = y;
    }

    public static void onUp() {
        show = true;
    }

    public static void apply(Matrix matrix) {
    }
}
