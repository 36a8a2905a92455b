/*
 * A brush that builds one Android path from a touch gesture. onDown clears the previous gesture
 * and starts the path, onMove extends it, and onUp draws it, packages it and clears state again,
 * so calls must come in that order. The path, the point list and the attributes come from Brush
 * and are shared by every method here.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Attributes;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;

public class Simple extends Brush{

    public Simple(PaintTracer paint, boolean smooth) {
        this.type = 1;
        this.smooth = smooth;

        this.paint.set(paint);

        this.cursor.setColor(Color.DKGRAY);
        this.cursor.setDither(true);
        this.cursor.setStrokeJoin(Paint.Join.ROUND);
        this.cursor.setStrokeCap(Paint.Cap.ROUND);
        this.cursor.setStrokeWidth(1);
        this.cursor.setShadowLayer(1, 1, 1, Color.LTGRAY);
    }

    @Override
    public void onDown(float x, float y) {
        // Clears the points, rewinds the path and resets the attributes, so a new gesture never
        // continues the previous one.
        destroy();

        prevX = x;
        prevY = y;
        path.moveTo(x, y);

        // The paint is captured into the attributes at touch-down, so the recorded stroke keeps
        // these settings.
        attributes.paint.set(paint);

        points.add(new Point(prevX, prevY));

        // The shadow shows only while the gesture is live; onUp clears it before the stroke is
        // captured.
        paint.applyShadowLayer();
    }

    @Override
    public void onMove(float x, float y) {
        points.add(new Point(x, y));
        if (smooth) {
            // With smoothing on, the whole point list, with argument 2, goes through
            // catmullPopulate and quadSmooth into the path.
            quadSmooth(catmullPopulate(points, 2), path);
        } else {
            path.lineTo(x, y);
        }
        prevX = x;
        prevY = y;
    }

    @Override
    public StrokeResult onUp(Canvas canvas) {
        Stroke stroke = null;
        // A tap with no move leaves only a moveTo, which Path.isEmpty reports as empty, so no
        // stroke is built.
        if (!path.isEmpty()) {
            paint.clearShadowLayer();
            stroke = getStroke();
        }
		// Draws before destroy rewinds the path.
		draw(canvas, true);
        StrokeResult result;
        if(stroke == null) {
            destroy();
            result = new StrokeResult();
        } else {
            // The path is copied here because destroy rewinds the original.
            PathTracer temp = new PathTracer();
            temp.set(path);
			float s = (paint.getStrokeWidth());
			// Result width example: stroke width 10 and sizeMul 1 give 20 when Pressure.mode is 1;
			// any other mode also multiplies by maxPressure.
			result = new StrokeResult(temp, s * 2 * (Pressure.mode != 1 ? maxPressure : 1) * sizeMul);
            destroy();
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setAlpha(255);
		canvas.drawPath(path, paint);
    }

	@Override
	public void draw(Canvas canvas, boolean end) {
		draw(canvas);
	}

	@Override
    public Brush copy() {
        // The copy gets its own PaintTracer, set from this paint.
        PaintTracer p = new PaintTracer(1);
        p.set(paint);
        return new Simple(p, smooth);
    }

    @Override
    public void destroy() {
        points.clear();
        path.rewind();
        attributes.reset();
    }

    public void drawCursor(Canvas canvas, int x, int y) {}

    @Override
    public Stroke getStroke() {
        // These locals shadow the fields; the snapshot pairs the copied attributes and path with a
        // fresh brush copy.
        Attributes attributes = this.attributes.copy();
        PathTracer path = new PathTracer();
        path.set(this.path);
        attributes.path = path;
        return new Stroke(copy(), attributes);
    }
}
