/*
 * Builds a freehand lasso selection from touch points that are stored untransformed and mapped
 * with Camera.getMatrix only when drawn. A press near the last point continues the line from
 * there. Once points exist, any other press is passed to Hand, so the canvas moves instead. Each
 * new point is appended, and the list and path go to Brush.cubicSmooth. On release, an end near
 * the start clears the whole selection.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

/**
 * The Lasso tool draws a selection lasso that can be continued from its end point.
 * This class manages the selection shape.
 */
public class SelectionLassoTool {

    /**
     * points holds the lasso in the order it was drawn, and path is the smoothed shape built from
     * it.
     */
    private static List<Point> points = new LinkedList<Point>();
    private static PathTracer path = new PathTracer();

    /**
     * dx and dy are the offset from the touch to the last point, set when a drag begins so new
     * points continue from that point rather than jumping to the finger.
     */
    private static float dx;
    private static float dy;

    private static PaintTracer cursor = new PaintTracer(Paint.ANTI_ALIAS_FLAG);

    /**
     * moving is true while a press is forwarded to Hand; down is true between onDown and onUp, and
     * draw hides the end ring while it is set.
     */
    private static boolean moving = false;
    private static boolean down = false;

    public static void init(){

        //Paint style
        cursor.setStyle(Paint.Style.STROKE);
        cursor.setColor(Color.DKGRAY);
        cursor.setDither(true);
        cursor.setStrokeJoin(Paint.Join.ROUND);
        cursor.setStrokeCap(Paint.Cap.ROUND);
        cursor.setStrokeWidth(1);
        cursor.setShadowLayer(1, 1, 1, Color.LTGRAY);
        PathEffect effect = new DashPathEffect(new float[]{5,5,5,5}, 1);
        cursor.setPathEffect(effect);
    }

    public static void onDown(float x, float y){
        down = true;
        moving = false;
        if(points.isEmpty()){
            dx = 0;
            dy = 0;
            points.add(new Point(x,y));
        }else{
            Point last = points.get(points.size() - 1);
            // The grab radius is 40 / Camera.zoom, so at zoom 2 a press within 20 units of the
            // last point continues the lasso. Example: a last point of (100,100) and a press at
            // (110,95) give dx=-10 and dy=5, so a move to (112,97) appends (102,102).
            if(UsefulMethods.dist(x, y, last.x, last.y) < 40 / Camera.zoom){
                //Start dragging
                dx = last.x - x;
                dy = last.y - y;
            }else{
                //Moving canvas
                moving = true;
                //Transform to raw coordinates
                Point point = new Point(x,y);
                point.transform(Camera.getMatrix());
                Hand.onDown(point.x,point.y);
            }
        }
    }
    public static void onMove(float x, float y){

        if(moving){
            //Transform to raw coordinates
            Point point = new Point(x,y);
            point.transform(Camera.getMatrix());
            Hand.onMove(point.x,point.y);
        }else{
            // On a lasso started by this press, the offset is zero and points follow the finger
            // exactly.
            points.add(new Point(dx + x, dy + y));
            Brush.cubicSmooth(points, path);
        }
    }
    public static void onUp(){
        down = false;
        if(moving){
            Hand.onUp();
        }else{
            if(!points.isEmpty()){
                //See if we are back at the start of the selection
                Point start = points.get(0);
                Point end = points.get(points.size() - 1);
                // A tap with no move on an empty lasso leaves one point that is both start and
                // end, so the distance is 0 and the selection is cleared at once.
                if(UsefulMethods.dist(start.x, start.y, end.x, end.y) < 40 / Camera.zoom){
                    //Destroy selection
                    points.clear();
                    path.rewind();
                }
            }
        }
    }

    public static void draw(Canvas c) {
        // The stored path is set into a new PathTracer, and only that one is transformed for
        // drawing.
        PathTracer raw = new PathTracer();
        raw.set(path);

        raw.transform(Camera.getMatrix());
        c.drawPath(raw, cursor);

        if(!points.isEmpty()){
            //Draw near start
            Point temp = points.get(0);
            Point start = new Point(temp.x, temp.y);
            temp = points.get(points.size() - 1);
            Point end = new Point(temp.x, temp.y);

            start.transform(Camera.getMatrix());
            end.transform(Camera.getMatrix());

            // The rings are drawn after the points are transformed, so their 5- and 40-unit radii
            // stay the same at any zoom.
            c.drawCircle(start.x, start.y, 5, GuideLines.paint);
            c.drawCircle(start.x, start.y, 40, GuideLines.paint);
            // The end ring marks the area for continuing the lasso.
            if(!down) c.drawCircle(end.x, end.y, 40, GuideLines.paint);
            c.drawCircle(end.x, end.y, 5, GuideLines.paint);
        }
    }

    /**
     * Clears the points and the path, so the next onDown starts a new lasso.
     */
    public static void destroy() {
        points.clear();
        path.rewind();
    }
}
