/*
 * Draws a filled freehand shape from the touched points, closing the outline through a point
 * centred between the first and last point. draw() and onUp() build the same point list and pass
 * it to smooth() with the shared path. draw() then fills a closed copy, transformed by the Camera
 * unless it is the end or forced pass. onUp() draws the final shape, turns a non-empty path into a
 * StrokeResult and calls destroy(). Only size and opacity are stored per preset.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes.vector;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;

import java.util.LinkedList;
import java.util.List;

public class FreePoly extends Brush {

    public static final float DEFAULT_SIZE = 5.0f;
    public static final int DEFAULT_OPACITY = 255;

    public static final String PREF_KEY = "FREE_POLY";

    public FreePoly(){
        super();
    }

    public FreePoly(PaintTracer paint){
        this.type = 101;
        this.origPaint.set(paint);
        this.origPaint.setStyle(Paint.Style.FILL);
        this.size = 1;
        this.paint.set(paint);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void draw(Canvas canvas, boolean end){
        // With no points nothing is drawn and path is left as it was.
        if(!points.isEmpty()) {
            List<Point> pts = new LinkedList<>();
            Point a = points.get(0);
            Point b = points.get(points.size() - 1);
            Line l = new Line(a, b);
            Point c = l.getCenter();
            // The centre point is added at both ends, so three touched points give a five-entry
            // list that starts and ends at the same spot.
            pts.add(c);
            for (Point p : points) {
                pts.add(p);
            }
            pts.add(c);

            smooth(pts, path);

            PathTracer p = path;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.set(this.paint);

            // The copy is closed so the fill shape ends where it began, and the stored path stays
            // open and untransformed.
            PathTracer temp = new PathTracer();
            temp.set(path);
            temp.close();
            if(!end && !force) {
                temp.transform(Camera.getMatrix());
            }
            p = temp;

            paint.setColor(PaintManager.color);
            paint.setAlpha(end ? 255 : PaintManager.alpha);

            // The fill comes from a fresh Paint that carries only colour and alpha, so it uses the
            // default FILL style rather than the settings on this.paint.
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(PaintManager.color);
            fill.setAlpha(end ? 255 : PaintManager.alpha);
            canvas.drawPath(p, fill);
        }
    }

    /**
     * Reads the first and last point without the emptiness check draw() makes, so it expects at
     * least one point.
     */
    public StrokeResult onUp(Canvas canvas){
        boolean round = true;

        List<Point> pts = new LinkedList<>();

        if(round) {
            Point a = points.get(0);
            Point b = points.get(points.size() - 1);
            Line l = new Line(a, b);
            Point c = l.getCenter();
            pts.add(c);
            for (Point p : points) {
                pts.add(p);
            }
            pts.add(c);
        }

        // round is fixed to true, so this branch never replaces the list.
        if(!round) pts = points;

        smooth(pts, path);

        if(maxPressure == -1){
            maxPressure = 1;
        }

        maxPressure = 0;

        // The end pass fills in canvas coordinates at full opacity.
        draw(canvas, true);

        Stroke stroke = null;

        if(!path.isEmpty()){
            paint.clearShadowLayer();
            stroke = getStroke();
        }
        StrokeResult result;
        if(stroke == null){
            destroy();
            result = new StrokeResult();
        }
        else {
            // The path is copied before destroy(), so the result holds its own PathTracer rather
            // than the brush's field.
            PathTracer temp = new PathTracer();
            temp.set(path);
            result = new StrokeResult(temp, 0f);
            destroy();
        }
        return result;
    }

    public Brush copy() {
        return new FreePoly(PaintManager.paint);
    }

    public void save(SharedPreferences prefs) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat("PREF_BRUSH_SIZE_" + PREF_KEY + "_PRESET_" + preset, PaintManager.width);
        edit.putInt("PREF_BRUSH_OPACITY_" + PREF_KEY + "_PRESET_" + preset, PaintManager.alpha);
        edit.commit();
    }

    public void load(SharedPreferences prefs) {
        // No multiplier is applied here; both paints take PaintManager.paint as created.
        PaintManager.width = prefs.getFloat("PREF_BRUSH_SIZE_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_SIZE);
        PaintManager.alpha = prefs.getInt("PREF_BRUSH_OPACITY_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_OPACITY);
        PaintManager.create();
        origPaint.set(PaintManager.paint);
        paint.set(PaintManager.paint);
    }

    public void resetToDefaultSettings(SharedPreferences prefs){
        // Only the two keys this brush saves are reset, and the base reset is not called.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat("PREF_BRUSH_SIZE_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_SIZE);
        edit.putInt("PREF_BRUSH_OPACITY_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_OPACITY);
        edit.commit();
    }
}
