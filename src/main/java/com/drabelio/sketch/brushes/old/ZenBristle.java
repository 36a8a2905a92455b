/*
 * Draws a blurred bristle stroke whose outline widens in the middle and tapers at both ends, and
 * packages it as a Stroke when the finger lifts. onDown clears state and picks the paint. onMove
 * keeps a sliding window of recent points, rebuilds the outline with newTaper (and newSmooth when
 * smooth is set) and puts it into path. draw fills path with an alpha scaled by pressure, and onUp
 * logs the last touch, draws once and returns a StrokeResult. Each touch event carries the number
 * of draws since the previous one, and getStroke hands that log over with a copy of the brush.
 */
package com.drabelio.sketch.brushes.old;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.StrokeResult;
import com.drabelio.sketch.TouchEvent;
import com.drabelio.sketch.brushes.Hand;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class ZenBristle extends Brush {

    /**
     * Outline built by newTaper: one side in forward order followed by the other side reversed, so
     * walking the list goes round the stroke.
     */
    List<Point> taperPoints = new LinkedList<Point>();
    PathTracer temp = new PathTracer();
    Interpolator interp = new LinearInterpolator();
    List<Float> pressures = new LinkedList<Float>();
    List<TouchEvent> touches = new LinkedList<TouchEvent>();
    /**
     * Whole-number taper length, at least 1; newTaper passes ten times it to the interpolator.
     */
    float taperMag;
    /**
     * Length of the kept point window, summed in onMove and halved in newTaper to decide which end
     * a point is nearer.
     */
    int totalMag;
    int curMag;
    float prevTaperMag;
    PaintTracer origPaint = new PaintTracer(1);
    private float prevTaper;
    /**
     * Sets the window size: onMove trims points once the count reaches paths*3.
     */
    private int paths = 6;
    /**
     * Half-width at both ends of the stroke, equal to size times initialRatio.
     */
    float initialSize;
    float initialRatio;
    /**
     * Draw calls since the last logged touch; stored in each TouchEvent and reset in onMove.
     */
    int drawCount;

    public ZenBristle(PaintTracer paint, boolean smooth, float taperMag,
                      float initialRatio) {
        type = 11;
        initialBright = 0;
        init(paint, smooth, taperMag, initialRatio);
    }

    private void init(PaintTracer paint, boolean smooth, float taperMag,
                      float initialRatio) {
        this.smooth = smooth;
        // The outline's half-width is half the stroke width; zero becomes 1 so the outline keeps
        // some width.
        size = paint.getStrokeWidth() / 2;
        if (size == 0)
            size = 1;
        // The cast drops the fraction, so 0.5 becomes 0 and then 1.
        this.taperMag = (int) (taperMag);
        if (this.taperMag == 0)
            this.taperMag = 1;
        origPaint = paint;
        // The drawing paint is a copy at half alpha with a blur mask, while origPaint holds the
        // caller's paint for onDown to restore.
        this.paint.set(paint);
        this.paint.setAlpha((int) (paint.getAlpha() * 0.5f));
        this.paint.setBlurMask(8f, 1);
        this.initialRatio = initialRatio;
        initialSize = size * this.initialRatio;
        // This also sets the caller's paint to FILL, since origPaint is that same object.
        paint.setStyle(Paint.Style.FILL);
        this.paint.setStyle(Paint.Style.FILL);

        cursor.setColor(paint.getColor());
        cursor.setDither(true);
        cursor.setStrokeJoin(Paint.Join.ROUND);
        cursor.setStrokeCap(Paint.Cap.ROUND);
        cursor.setStrokeWidth(2);
        cursor.setAlpha(paint.getAlpha());
        cursor.setStyle(Paint.Style.STROKE);

    }

    @Override
    public void onDown(int x, int y) {
        // Clearing first drops any outline, points and touches left from an earlier stroke.
        destroy();
        prevX = x;
        prevY = y;
        if (blend) {
            // getBlendColor samples a width of size*2 here but only size in onMove.
            int color = getBlendColor(x, y, paint.getColor(),
                    (int) (size * 2), origPaint.getAlpha());
            int a = Color.alpha(color);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            paint.setColor(Color.argb(a, r, g, b));

        } else {
            // Without blend the paint goes back to origPaint, and the blur mask is set again after
            // that reset.
            paint.set(origPaint);
            paint.setBlurMask(8f, 1);
        }
        pressures.add(1f);
        path.moveTo(prevX, prevY);
        temp.moveTo(prevX, prevY);
        points.add(new Point(x, y));

        // The paint is stored in attributes before the shadow layer is added; onUp clears the
        // shadow before building the stroke.
        attributes.paint.set(paint);
        paint.applyShadowLayer();

        // The first touch event carries a draw count of 0.
        touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
    }

    @Override
    public void onMove(int x, int y) {
        points.add(new Point(x, y));
        pressures.add(1f);
        if (blend) {
            int color = getBlendColor(x, y, paint.getColor(), (int) size,
                    origPaint.getAlpha());
            int a = Color.alpha(color);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            paint.setColor(Color.argb(a, r, g, b));
        }

        // Once 18 points (paths*3) are held, the oldest are removed down to 16, so the outline
        // covers only the latest part of the gesture.
        if (points.size() >= paths * 3) {
            while (points.size() > paths * 3 - 2)
                points.remove(0);
        }

        // Recomputed from scratch because the window may have shifted.
        totalMag = 0;
        Line l = new Line(prevX, prevY, x, y);
        for (int i = 0; i < points.size() - 1; i++) {
            l.init(points.get(i), points.get(i + 1));
            totalMag += l.getLength();
        }

        // newTaper does nothing with fewer than four points, so on the first moves taperPoints
        // stays empty and path keeps only the moveTo from onDown.
        newTaper();
        if (!taperPoints.isEmpty()) {
            temp.rewind();
            // Without smoothing the outline is a closed polygon through the taper points; with it,
            // newSmooth replaces temp with curves.
            if (!smooth) {
                Point a = taperPoints.get(0);
                temp.moveTo(a.x, a.y);
                for (int i = 1; i < taperPoints.size(); i++) {
                    Point b = taperPoints.get(i);
                    temp.lineTo(b.x, b.y);
                }
                temp.close();
            } else {
                newSmooth(taperPoints, temp);
            }

            if (points.size() > 1) {
                Point a, b;
                b = points.get(1);
                a = points.get(0);
                l = new Line(b, a);
                a = points.get(points.size() - 2);
                b = points.get(points.size() - 1);
                l.init(a, b);
            }
            // path is replaced wholly by the new outline, not extended.
            path.set(temp);
        }
        prevX = x;
        prevY = y;
        // Each touch records how many draws happened since the previous one, then the counter
        // starts again.
        touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
        drawCount = 0;
    }

    @Override
    public StrokeResult onUp(Canvas canvas) {
        attributes.blendAttributes.remember();
        float adjust = 1;
        // The final touch is logged at the last move position, before the last draw.
        touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
        draw(canvas);
        Stroke s = null;
        if (!path.isEmpty()) {
            paint.clearShadowLayer();
            s = getStroke();
        }
        StrokeResult result = null;
        if (s == null) {
            destroy();
            result = new StrokeResult();
        } else {
            // The outline is copied before destroy rewinds path, so the result keeps it.
            PathTracer copy = new PathTracer();
            copy.set(path);
            // Pressure mode SCREEN keeps the result width at the plain brush width; other modes scale
            // it by maxPressure.
            if (Pressure.mode == Pressure.SCREEN) {
                adjust = 1;
            } else {
                adjust = maxPressure;
            }
            // With width 5 and maxPressure 1.5 outside SCREEN mode, the result width is 1.5 * 10 =
            // 15.
            result = new StrokeResult(copy, adjust
                    * (PaintManager.width * 2));
            destroy();
        }
        return result;
    }


    @Override
    public void onMultiDown(int x, int y, int x2, int y2) {
        // A second finger discards the single-finger stroke in progress.
        destroy();
        if (index == 0)
            Hand.onMultiDown(x, y, x2, y2);
    }

    @Override
    public void onMultiMove(int x, int y, int x2, int y2) {
        if (index == 0) {
            Hand.onMultiMove(x, y, x2, y2);
        }
    }

    @Override
    public void onMultiUp() {
        if (index == 0) {
            Hand.onMultiUp();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        float pressure;
        float alpha = PaintManager.alpha;
        // Only SCREEN and BOTH modes let live pressure change the alpha; other modes use 1.
        if (Pressure.mode == Pressure.SCREEN || Pressure.mode == Pressure.BOTH) {
            pressure = Pressure.pressure;
        } else {
            pressure = 1;
        }
        // Alpha is PaintManager.alpha scaled by pressure and capped at 255, e.g. 1.2 * 255 = 306
        // becomes 255.
        int a = (int) (pressure * alpha);
        if (a > 255)
            a = 255;
        paint.setAlpha(a);
        if (canvas != null) {
            canvas.drawPath(path, paint);
        }
        // Counted even when canvas is null.
        drawCount++;
    }

    @Override
    public Brush copy() {
        // The copy is built from the current paint, including any blend colour and the alpha draw
        // last set, and its constructor halves that alpha again.
        PaintTracer paint = new PaintTracer(1);
        paint.set(this.paint);
        return new ZenBristle(paint, smooth, taperMag, initialRatio);
    }

    @Override
    public void destroy() {
        // Resets every per-stroke buffer; onUp calls it after copying the outline, and onDown and
        // onMultiDown call it before starting.
        drawCount = 0;
        pressures.clear();
        path.rewind();
        temp.rewind();
        points.clear();
        taperPoints.clear();
        attributes.reset();
        totalMag = 0;
        touches.clear();
    }

    @Override
    public Stroke getStroke() {
        // The touch log is cleared first so repeated calls don't add the same events twice, and
        // the attributes are then copied so the stroke holds its own.
        this.attributes.touches.clear();
        for (TouchEvent t : touches) {
            attributes.touches.add(t);
        }
        Attributes attributes = this.attributes.copy();
        return new Stroke(copy(), attributes);
    }

    @Override
    public void drawCursor(Canvas canvas, int x, int y) {
        canvas.drawCircle(x, y, size - 2, cursor);
    }

    // Builds the outline of the stroke: one side in a, the other in b,
    // widening towards the middle and narrowing again at both ends.
    private void newTaper() {

        // With fewer than four points taperPoints is left as it was.
        if (points.size() < 4)
            return;

        taperPoints.clear();
        curMag = 0;
        List<Point> a = new LinkedList<Point>();
        List<Point> b = new LinkedList<Point>();

        Point p = points.get(0);
        Point child = points.get(1);
        Line l = new Line(p, child);
        float angle = l.getAngle();
        // Start cap: offset the first point by initialSize to each side, perpendicular to the
        // first segment, then move both offsets forward by half that segment.
        float ax = (float) (p.x + pressures.get(0) * initialSize
                * Math.cos(angle + Math.PI / 2));
        float ay = (float) (p.y + pressures.get(0) * initialSize
                * Math.sin(angle + Math.PI / 2));
        float bx = (float) (p.x + pressures.get(0) * initialSize
                * Math.cos(angle - Math.PI / 2));
        float by = (float) (p.y + pressures.get(0) * initialSize
                * Math.sin(angle - Math.PI / 2));
        float mag = l.getLength() / 2;
        float cx = (float) (ax + mag * Math.cos(angle));
        float cy = (float) (ay + mag * Math.sin(angle));
        float dx = (float) (bx + mag * Math.cos(angle));
        float dy = (float) (by + mag * Math.sin(angle));

        a.add(new Point(ax, ay));
        b.add(new Point(bx, by));

        a.add(new Point(cx, cy));
        b.add(new Point(dx, dy));

        // Rounds the point count down to 3k+1: 16 or 17 points give 16, and 5 gives 4.
        int length = (points.size() - 4) / 3 * 3 + 4;
        for (int i = 0; i < length; i++) {
            Point p1 = points.get(i);
            // Stops at length-3, since each step needs p1, p2 and p3.
            if (i + 1 >= length)
                break;

            Point p2 = points.get(i + 1);
            if (i + 2 >= length)
                break;
            float mult;
            Point p3 = points.get(i + 2);
            l.init(p1, p2);
            curMag += l.getLength();
            // The width added above initialSize is interpolated from the distance to the nearer
            // end, measured from the start before half of totalMag and from the end after it, with
            // taperMag*10 as the span.
            if (curMag < totalMag / 2) {
                mult = initialSize * pressures.get(0)
                        + interp.interpolate(size * pressures.get(i)
                        - pressures.get(0) * initialSize, curMag,
                        taperMag * 10);
            } else
                mult = initialSize * pressures.get(0)
                        + interp.interpolate(size * pressures.get(i)
                        - pressures.get(0) * initialSize, totalMag
                        - curMag, taperMag * 10);
            // The normal at p2 uses the direction from p1 to p3, so it follows the bend rather
            // than one segment.
            l.init(p1, p3);
            angle = l.getAngle();
            ax = (float) (p2.x + mult * Math.cos(angle + Math.PI / 2));
            ay = (float) (p2.y + mult * Math.sin(angle + Math.PI / 2));
            bx = (float) (p2.x + mult * Math.cos(angle - Math.PI / 2));
            by = (float) (p2.y + mult * Math.sin(angle - Math.PI / 2));
            a.add(new Point(ax, ay));
            // Side b is prepended, so it ends up reversed and the joined list runs out along a and
            // back along b.
            b.add(0, new Point(bx, by));
        }
        // End cap mirrors the start: offsets at the last kept point, pushed forward by half the
        // last segment.
        Point p1 = points.get(length - 2);
        Point p2 = points.get(length - 1);
        l.init(p1, p2);
        angle = l.getAngle();
        ax = (float) (p2.x + pressures.get(0) * initialSize
                * Math.cos(angle + Math.PI / 2));
        ay = (float) (p2.y + pressures.get(0) * initialSize
                * Math.sin(angle + Math.PI / 2));
        bx = (float) (p2.x + pressures.get(0) * initialSize
                * Math.cos(angle - Math.PI / 2));
        by = (float) (p2.y + pressures.get(0) * initialSize
                * Math.sin(angle - Math.PI / 2));
        mag = l.getLength() / 2;
        cx = (float) (ax + mag * Math.cos(angle));
        cy = (float) (ay + mag * Math.sin(angle));
        dx = (float) (bx + mag * Math.cos(angle));
        dy = (float) (by + mag * Math.sin(angle));
        a.add(new Point(ax, ay));
        b.add(0, new Point(bx, by));

        a.add(new Point(cx, cy));
        b.add(0, new Point(dx, dy));

        // Each side holds length+2 points, 2*length+4 in all, e.g. 12 for length 4.
        for (Point zen : a)
            taperPoints.add(zen);
        for (Point zen : b)
            taperPoints.add(zen);
    }

    // Turns the outline points into a closed path of cubic curves.
    private void newSmooth(List<Point> points, PathTracer path) {

        // Built in a local path and copied into the target only at the end; fewer than eight
        // points leaves the target untouched.
        PathTracer temp = new PathTracer();

        int len = points.size();

        if (len < 8)
            return;

        // s is the number of points on side a, so points s-1 and s are the end-cap tips of the two
        // sides.
        int s = len / 2;

        // Starts at the start cap's forward point; point 0 is used only as a control point of the
        // closing curve.
        Point first = points.get(1);
        temp.moveTo(first.x, first.y);

        for (int i = 2; i < s; i += 3) {
            if (i + 3 < s) {
                Point a, b, c, d;
                a = points.get(i);
                b = points.get(i + 1);
                // Ending halfway between points i+1 and i+3 keeps those two control points in line
                // with the join, so neighbouring curves meet without a corner.
                d = points.get(i + 3);
                Line l = new Line(b, d);
                c = l.getCenter();
                temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
            } else if (i + 2 < s) {
                Point a, b, c;
                a = points.get(i);
                b = points.get(i + 1);
                c = points.get(i + 2);

                temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
            }
        }

        Point a, b, c;

        a = points.get(s - 1);
        b = points.get(s);
        c = points.get(s + 1);

        // Crosses the far end of the stroke from side a to side b.
        temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);

        // Side b is walked the same way, starting from s+1.
        for (int i = s + 1; i < len - 1; i += 3) {
            if (i + 3 < len) {
                Point x, y, z, w;
                x = points.get(i);
                y = points.get(i + 1);
                w = points.get(i + 3);
                Line l = new Line(y, w);
                z = l.getCenter();
                temp.cubicTo(x.x, x.y, y.x, y.y, z.x, z.y);
            } else if (i + 2 < len - 1) {
                Point x, y, z;
                x = points.get(i);
                y = points.get(i + 1);
                z = points.get(i + 2);

                temp.cubicTo(x.x, x.y, y.x, y.y, z.x, z.y);
            }
        }
        a = points.get(len - 1);

        b = points.get(0);

        // The closing curve goes round the start cap back to the first point.
        temp.cubicTo(a.x, a.y, b.x, b.y, first.x, first.y);

        temp.close();
        path.set(temp);

    }
}
