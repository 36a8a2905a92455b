/*
 * Draws a brush head as a filled vector path that is placed, turned and scaled for each dab, then
 * widens the stroke's dirty rectangle by the head's transformed bounds. The constructor keeps its
 * own copy of the head path and the brush settings, drawHead repaints that path in the color it is
 * given, and copy builds an equal brush from new copies of the paint and head.
 */
package com.dalvetec.painter.brushes.vector;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.Rotation;
import com.dalvetec.painter.brushes.PainterStandard;

public class VectorStandard extends PainterStandard {

    Paint brushPaint = new Paint(1);
    Path head;

    public VectorStandard(PaintTracer paint, Rotation rotation, float baseSpread, boolean taperOn, boolean fadeTaperOn, PathTracer head) {
        type = 2;
        this.rotation = rotation;
        this.baseSpread = baseSpread;
        this.taper = taperOn;
        this.fadeTaper = fadeTaperOn;
        // Path.set copies the outline, so later edits to the caller's PathTracer do not change
        // this brush's head.
        this.head = new Path();
        this.head.set(head);

        brushPaint.setStyle(Paint.Style.FILL);

        brushPaint.setColor(paint.getColor());

    }

    @Override
    public void drawHead(Canvas canvas, float x, float y, float width, float angle, int color, boolean force) {
        // The color passed to each dab replaces the one taken from the PaintTracer in the
        // constructor, so that color holds only until the first dab.
        brushPaint.setColor(color);
        // Canvas transforms apply to the path in reverse order: it is scaled by width, then
        // rotated, then moved to x, y. Save and restore keep these transforms from reaching later
        // drawing.
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(angle);
        canvas.scale(width, width);
        canvas.drawPath(head, brushPaint);
        canvas.restore();

        // Bounds are taken in the head's own coordinates, then mapped through the same scale, rotate
        // and translate, so they follow x, y, width and angle.
        RectF bounds = new RectF();
        head.computeBounds(bounds, false);
        Matrix m = new Matrix();
        m.setScale(width, width);
        m.postRotate(angle);
        m.postTranslate(x, y);
        m.mapRect(bounds);
        // For head bounds of -0.5 to 0.5 on both axes, width 20, angle 0 and x, y of 100, 40, the
        // mapped rectangle is 90, 30 to 110, 50.
        updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public Brush copy() {
        PaintTracer pt = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
        pt.set(paint);
        PathTracer pu = new PathTracer();
        pu.set(head);
        return new VectorStandard(pt, rotation, baseSpread, taper, fadeTaper, pu);
    }
}
