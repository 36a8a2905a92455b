/*
 * Pen2 turns single-finger gestures into an editable chain of cubic Bézier segments. It keeps them
 * in points as a start anchor followed by control, control, anchor triples, with one extra leading
 * control when the path is closed. onDown picks one of four things: an on-screen button, a nearby
 * point, a curve to split, or else a place to append new points. onMove drags the picked point and
 * keeps the partner handle around the same anchor on one line, and onUp selects, deletes, toggles
 * closing, records undo or hands out the finished Stroke. Touch handling works in the points' own
 * coordinates and scales screen distances by Camera.zoom, while draw and drawControls map
 * everything through Camera's matrix. Focus, control type, close flag and path are static, so the
 * static drawing and button-placement helpers read them directly; two-finger gestures are
 * forwarded to Hand.
 */
package com.dalvetec.painter.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.CubicBezier;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.Attributes;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.tools.Hand;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painter.PainterMainView;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class Pen2 {

    /**
     * Static, so every Pen2 shares it and each constructor call reconfigures it; it draws the
     * tangent guides and the dashed line that joins the ends of an open path.
     */
    private static Paint dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint cursor;
    private Paint circlePaint;
    /**
     * pressedPaint is a translucent, blurred blue fill that draw puts under a button while its
     * press is still armed.
     */
    private Paint pressedPaint;

    /**
     * Four corners of a reference square. Undo and redo map the square recorded with an action
     * onto the current one and apply that mapping to the restored points; while both squares hold
     * the same corners the mapping is the identity.
     */
    private LinkedList<Point> mappedPoints;

    /**
     * Codes for the button whose press is armed in pressed. NEW further down belongs to this
     * family even though its value 4 sits after the control-type codes.
     */
    private static final int NONE = 0;
    private static final int DELETE = 1;
    private static final int CLOSE = 2;

    /**
     * Kinds of selected point kept in controlType: FIRST is index 0, LAST the final entry,
     * MID_POINT an inner anchor and MID_CONTROL an inner handle. They decide which buttons are
     * drawn and hit-tested and where getPointAngle aims them.
     */
    private static final int MID_CONTROL = 1;
    public static final int MID_POINT = 2;
    private static final int LAST = 3;
    private static final int FIRST = 0;

    private static final int NEW = 4;

    /**
     * Set in onDown when a button is hit and cleared in onMove once the finger drifts more than
     * twice TOUCH_SIZE (scaled by zoom) from it, so onUp acts only on a press still over its
     * button at release.
     */
    private int pressed = NONE;

    /**
     * While true and focusPoint is set, the buttons around focusPoint are drawn and are the first
     * thing onDown tests.
     */
    public static boolean showPointOps;
    public static Point focusPoint;
    /**
     * True while the current gesture belongs to Hand; onMove and onUp then forward to Hand instead
     * of editing points.
     */
    private boolean transforming;

    /**
     * Copy of points taken at each onDown; addPathToUndo stores it as the state an undo returns
     * to.
     */
    private List<Point> lastPoints = new LinkedList<Point>();
    /**
     * When true, points[0] is an extra control before the start anchor at index 1, and
     * constructPath adds a closing segment from the last entry through points[0] back to
     * points[1].
     */
    public static boolean close = false;
    public static int controlType = FIRST;
    /**
     * When true, a new tap drags the trailing handle rather than the new anchor, so pulling the
     * finger shapes the curve right away.
     */
    public static boolean smooth = true;

    /**
     * Touch radius in screen pixels. Hit tests divide multiples of it by Camera.zoom to work in
     * point coordinates, e.g. 2 * 20 / 2 = 20 units at zoom 2.
     */
    private static final int TOUCH_SIZE = 20;
    /**
     * Stays true from onDown until the finger moves more than TOUCH_SIZE / zoom, which tells a tap
     * (select the point) from a drag (move it).
     */
    boolean inPoint = false;
    boolean down = false;
    /**
     * Last finger position; onUp seeds the first anchor here when the list is still empty.
     */
    private int prevX;
    private int prevY;
    /**
     * The point the current drag moves. It is one of the objects inside points, so changing its
     * coordinates edits the path directly.
     */
    private Point adjust;
    /**
     * Example layout after a first tap and one more tap: 0 anchor, 1 its outgoing handle, 2
     * incoming handle, 3 anchor, 4 trailing handle. The trailing handle is drawn as a guide line
     * but is not part of any curve until another triple follows.
     */
    public List<Point> points = new LinkedList<Point>();
    /**
     * When true, dragging one handle gives the partner handle around the same anchor the dragged
     * handle's length instead of keeping its own.
     */
    public static boolean handleBar = false;
    /**
     * True when the current onDown appended points, so onMultiDown can take them back out if a
     * second finger lands.
     */
    public static boolean added = false;

    private static DecimalFormat posFormat = new DecimalFormat("#####");
    private static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static DecimalFormat angFormat = new DecimalFormat("###");

    /**
     * Static and shared with the button helpers: onDown rebuilds it without the closing segment
     * for button hit tests, and undo and redo overwrite it.
     */
    public static PathTracer path = new PathTracer();

    /**
     * Builds the overlay paints and resets mappedPoints and the static close flag; other static
     * state such as focusPoint and controlType keeps its earlier values.
     */
    public Pen2() {

        cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursor.setColor(0xff444444);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(0xffcccccc);
        circlePaint.setAlpha(100);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(1);

        pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pressedPaint.setColor(0xff0000ff);
        pressedPaint.setAlpha(100);
        pressedPaint.setStyle(Paint.Style.FILL);
        BlurMaskFilter filter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
        pressedPaint.setMaskFilter(filter);

        cursor.setDither(true);
        cursor.setStrokeJoin(Paint.Join.ROUND);
        cursor.setStrokeCap(Paint.Cap.ROUND);
        cursor.setStrokeWidth(1);
        cursor.setShadowLayer(1, 1, 1, 0xffcccccc);

        dashedPaint.setColor(0xffcccccc);
        dashedPaint.setDither(true);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeJoin(Paint.Join.ROUND);
        dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        dashedPaint.setStrokeWidth(2);
        // Dash intervals alternate 5 px drawn and 5 px skipped, with the pattern starting 1 px in.
        DashPathEffect dash = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        dashedPaint.setPathEffect(dash);

        mappedPoints = new LinkedList<Point>();
        mappedPoints.add(new Point(0, 0));
        mappedPoints.add(new Point(0, 100));
        mappedPoints.add(new Point(100, 100));
        mappedPoints.add(new Point(100, 0));
        close = false;
    }

    /**
     * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
     */
    private static float dist(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * Where the current touch went down, used by onMove for the tap-versus-drag test.
     */
    float downX;
    float downY;

    /**
     * Tests run in this order: a button around the selected point, an existing point within the
     * touch radius, a curve to split, and finally appending new points. lastPoints is refreshed
     * first so that undoing whatever this gesture does returns to the state before it.
     */
    public synchronized void onDown(int x, int y) {
        synchronized (points) {

            lastPoints = new LinkedList<Point>();
            for (Point p : points) {
                lastPoints.add(p.copy());
            }

            // Per-gesture flags are cleared so nothing from the previous touch carries into this
            // one.
            added = false;
            handleBar = false;
            down = true;
            multi = false;
            transforming = false;

            prevX = x;
            prevY = y;

            adjust = null;

            // Buttons sit at a fixed 60-px screen offset; passing 1 / zoom as mul converts that
            // offset into point coordinates, e.g. 30 units at zoom 2, so hits line up with where
            // draw placed them.
            if (showPointOps && focusPoint != null) {

                // Built without the closing segment so getEndAngle follows the open end of the
                // path, the same way draw places the buttons.
                path = constructPath(points, false, false);

                Point del = getDeletePosition(focusPoint.x, focusPoint.y, path, 1f / Camera.zoom);
                Point newp = getNewPosition(focusPoint.x, focusPoint.y, path, 1f / Camera.zoom);
                Point bar = getCornerPosition(focusPoint.x, focusPoint.y, path, 1f / Camera.zoom);
                Point close = getClosePosition(focusPoint.x, focusPoint.y, path, 1f / Camera.zoom);

                // Delete is tested first, so it wins where it overlaps another button. The
                // new-segment button counts only for the last point, the corner button only for an
                // inner anchor, and the close button for anything but the first point.
                if (dist(del.x, del.y, x, y) < TOUCH_SIZE * 2 / Camera.zoom) {
                    pressed = DELETE;
                    return;
                } else if (controlType == LAST && dist(newp.x, newp.y, x, y) < TOUCH_SIZE * 2 / Camera.zoom) {
                    pressed = NEW;
                    return;
                } else if (controlType == MID_POINT && dist(bar.x, bar.y, x, y) < TOUCH_SIZE * 2 / Camera.zoom) {
                    // Corner button: both neighbouring handles are pulled onto the anchor, making
                    // a sharp corner. Then the handle after it becomes the dragged point, or the
                    // handle before it when there is none after, with handleBar set so dragging
                    // pulls mirrored handles back out.
                    pressed = NONE;
                    int index = points.indexOf(focusPoint);
                    Point prev = null;
                    Point next = null;
                    if (index > 0) { prev = points.get(index - 1); }
                    if (index < points.size()) { next = points.get(index + 1); }

                    if (prev != null) { prev.x = focusPoint.x; prev.y = focusPoint.y; adjust = prev; }
                    if (next != null) { next.x = focusPoint.x; next.y = focusPoint.y; adjust = next; }

                    handleBar = true;
                    showPointOps = false;
                    focusPoint = null;
                    inPoint = true;
                    this.downX = x;
                    this.downY = y;
                    return;
                } else if (controlType != FIRST && dist(close.x, close.y, x, y) < TOUCH_SIZE * 2 / Camera.zoom) {
                    pressed = CLOSE;
                    return;
                }

                float len = dist(focusPoint.x, focusPoint.y, x, y);

                pressed = NONE;
            } else if (pressed != NONE) {
                return;
            }

            // Nearest-point search within twice TOUCH_SIZE scaled by zoom; each closer candidate
            // replaces the current pick.
            float min = TOUCH_SIZE * 2 / Camera.zoom;
            adjust = null;
            for (int i = 0; i < points.size(); i++) {
                Point p = points.get(i);

                int startIndex = close ? 1 : 0;

                // When i is the handle just before an anchor, the anchor at i + 1 is tested first
                // and then skipped by i++, while d below still measures the handle fetched at i.
                // Each test is a strict less-than, so an anchor keeps the pick when its handle is
                // exactly as close. Open-path example: i = 2 tests anchor 3, then handle 2, and
                // the loop resumes at 4.
                if ((i + 1) % 3 == startIndex) {
                    if ((i + 1) < points.size()) {
                        Point next = points.get(i + 1);
                        float d = dist(next.x, next.y, x, y);
                        if (d < min) {
                            min = d;
                            adjust = next;
                        }
                    }
                    i++;
                }
                float d = dist(p.x, p.y, x, y);
                if (d < min) {
                    min = d;
                    adjust = p;
                }
            }
            // A hit arms a drag; downX and downY record the spot so onMove can tell whether this
            // stays a tap.
            if (adjust != null) {
                inPoint = true;
                this.downX = x;
                this.downY = y;
            } else {

                // Nothing was hit, so a curve under the finger is looked for and split; more than
                // three entries are needed for a full segment.
                if (points.size() > 3) {

                    float dist = TOUCH_SIZE * 2 / Camera.zoom;
                    // Each segment is points[i - 1] through points[i + 2], with i stepping by 3
                    // from the first handle. On an open path that gives 0–3, 3–6 and so on; on a
                    // closed path the first is 1–4.
                    int startIndex = 1;
                    if (close) {
                        startIndex = 2;
                    }
                    Point p = new Point(x, y);

                    CubicBezier closestCurve = null;
                    int index = -1;

                    for (int i = startIndex; i < points.size(); i += 3) {
                        if (i + 2 < points.size()) {

                            Point a = points.get(i - 1);
                            Point b = points.get(i);
                            Point c = points.get(i + 1);
                            Point d = points.get(i + 2);

                            CubicBezier curve = new CubicBezier(a.x, a.y, b.x, b.y, c.x, c.y, d.x, d.y);
                            // The curve whose closest point to the touch lies nearest, within the
                            // touch radius, is kept together with the index of its first handle.
                            Point minPoint = curve.getClosestPoint(p, 5f);
                            if (minPoint != null) {
                                float dm = dist(x, y, minPoint.x, minPoint.y);
                                if (dm < dist) {
                                    dist = dm;
                                    closestCurve = curve;
                                    index = i;
                                }
                            }
                        }
                    }

                    boolean splitClose = false;
                    // The closing segment runs from the last anchor at size - 2 through handles
                    // size - 1 and 0 to the start anchor at 1, matching constructPath. It is
                    // measured against the best open-segment distance and wins only when strictly
                    // closer.
                    if (close) {
                        int size = points.size();
                        Point a = points.get(size - 2);
                        Point b = points.get(size - 1);
                        Point c = points.get(0);
                        Point d = points.get(1);

                        CubicBezier curve = new CubicBezier(a.x, a.y, b.x, b.y, c.x, c.y, d.x, d.y);
                        Point minPoint = curve.getClosestPoint(p, 5f);
                        if (minPoint != null) {
                            float dm = dist(x, y, minPoint.x, minPoint.y);
                            if (dm < dist) {
                                // The curve is cut at the touch. The handles at 0 and size - 1 are
                                // removed, then the first half's handles, the new anchor and the
                                // second half's first handle are appended. Its last handle goes
                                // back in at index 0, which keeps the leading-control layout; net
                                // growth is three entries.
                                List<CubicBezier> curves = curve.cut(p);
                                if (curves.size() > 1) {
                                    CubicBezier curve1 = curves.get(0);
                                    CubicBezier curve2 = curves.get(1);
                                    points.remove(0);
                                    points.remove(points.size() - 1);

                                    points.add(new Point(curve1.x2, curve1.y2));
                                    points.add(new Point(curve1.x3, curve1.y3));
                                    points.add(adjust = new Point(curve1.x4, curve1.y4));

                                    points.add(new Point(curve2.x2, curve2.y2));
                                    points.add(0, new Point(curve2.x3, curve2.y3));
                                }
                                // Set even when the cut gives fewer than two pieces, which also
                                // skips the open-segment split below.
                                splitClose = true;
                            }
                        }
                    }

                    if (!splitClose && closestCurve != null && index != -1) {

                        // The two handles at index and index + 1 are replaced by five points
                        // inserted in reverse, leaving handle, handle, new anchor, handle, handle
                        // before the old end anchor. Example with index 1: the new anchor lands at
                        // 3 and the old anchor moves from 3 to 6.
                        List<CubicBezier> curves = closestCurve.cut(p);
                        if (curves.size() > 1) {
                            CubicBezier curve1 = curves.get(0);
                            CubicBezier curve2 = curves.get(1);
                            points.remove(index);
                            points.remove(index);
                            points.add(index, new Point(curve2.x3, curve2.y3));
                            points.add(index, new Point(curve2.x2, curve2.y2));
                            points.add(index, adjust = new Point(curve1.x4, curve1.y4));
                            points.add(index, new Point(curve1.x3, curve1.y3));
                            points.add(index, new Point(curve1.x2, curve1.y2));
                        }

                    }
                }

                // A split leaves the new anchor as the dragged point, so nothing is appended.
                if (adjust != null) {
                    return;
                }

                added = true;

                // A first tap on an empty list makes an anchor and a handle at the same spot.
                // Later taps append handle, anchor, trailing handle, growing e.g. size 2 to 5 with
                // the new anchor at 3. With smooth on, the trailing handle is dragged with
                // handleBar, so the handle before the new anchor mirrors it; otherwise the anchor
                // itself is dragged.
                if (points.isEmpty()) {
                    Point a = new Point(x, y);
                    Point b = new Point(x, y);
                    points.add(a);
                    points.add(b);
                    if (smooth) { adjust = b; } else { adjust = a; }
                } else {

                    Point a = new Point(x, y);
                    Point b = new Point(x, y);
                    Point c = new Point(x, y);
                    points.add(a);
                    points.add(b);
                    points.add(c);
                    if (smooth) { adjust = c; handleBar = true; } else { adjust = b; }
                }
                // The newest entry becomes the focus.
                if (!points.isEmpty()) {
                    focusPoint = points.get(points.size() - 1);
                }
            }
            if (!points.isEmpty() && adjust == null) {
                Hand.onDown(x, y);
                transforming = true;
            }
        }
    }

    /**
     * Moves adjust, forwards to Hand, or tracks an armed button press; prevX and prevY follow the
     * finger except while a press is tracked.
     */
    public synchronized void onMove(int x, int y) {
        synchronized (points) {

            // On an empty list, moving further than TOUCH_SIZE / zoom from the down spot places a
            // single anchor there, resets the reference square and records undo.
            if (points.isEmpty()) {
                if (dist(x, y, downX, downY) > TOUCH_SIZE / Camera.zoom) {
                    mappedPoints = new LinkedList<Point>();
                    mappedPoints.add(new Point(0, 0));
                    mappedPoints.add(new Point(0, 100));
                    mappedPoints.add(new Point(100, 100));
                    mappedPoints.add(new Point(100, 0));
                    points.add(new Point(downX, downY));
                    controlType = LAST;
                    addPathToUndo();
                    showPointOps = false;
                }
                prevX = x;
                prevY = y;
                return;
            }

            if (transforming) {
                Hand.onMove(x, y);
                return;
            }

            // Leaving twice the touch radius disarms the press; the path is left as it is either
            // way.
            if (focusPoint != null && showPointOps) {
                if (pressed == DELETE) {
                    Point del = getDeletePosition(focusPoint.x, focusPoint.y, path, 1f / Camera.zoom);
                    if (dist(del.x, del.y, x, y) > TOUCH_SIZE * 2 / Camera.zoom) {pressed = NONE; }
                    return;
                } else if (pressed == CLOSE) {
                    Point close = getClosePosition(focusPoint.x, focusPoint.y, path, 1f / Camera.zoom);
                    if (dist(close.x, close.y, x, y) > TOUCH_SIZE * 2 / Camera.zoom) {pressed = NONE; }
                    return;
                } else if (pressed == NEW) {
                    Point newp = getNewPosition(focusPoint.x, focusPoint.y, path, 1f / Camera.zoom);
                    if (dist(newp.x, newp.y, x, y) > TOUCH_SIZE * 2 / Camera.zoom) {pressed = NONE; }
                    return;
                }
            }

            prevX = x;
            prevY = y;

            if (adjust != null) {

                // Once cleared, inPoint is not set back during this gesture, so the drag goes on
                // even if the finger comes back near its start.
                if (inPoint && dist(x, y, this.downX, this.downY) > TOUCH_SIZE / Camera.zoom) {
                    inPoint = false;
                }

                if (!inPoint) {

                    int startIndex = close ? 1 : 0;

                    // Delta from the dragged point to the finger; neighbours that move rigidly
                    // with it get the same delta, so the group keeps its shape while adjust lands
                    // on the finger.
                    float dx = x - adjust.x;
                    float dy = y - adjust.y;

                    int index = points.indexOf(adjust);

                    if (index != -1) {
                        // The start anchor carries its outgoing handle, and on a closed path also
                        // the leading control at 0.
                        if (index == startIndex) { //start point
                            Debugger.print("START POINT");
                            adjust.x += dx;
                            adjust.y += dy;
                            if (index + 1 < points.size()) {
                                Point next = points.get(index + 1);
                                next.x += dx;
                                next.y += dy;
                            }
                            if (startIndex > 0) {
                                Point prev = points.get(index - 1);
                                prev.x += dx;
                                prev.y += dy;
                            }
                        } else if (index == startIndex + 1) { //second point
                            Debugger.print("SECOND POINT");
                            // On an open path the handle after the start anchor has no partner
                            // handle, so it moves alone.
                            if (close) {
                                // on a closed path the second point is the control after the start anchor
                                Debugger.print("AFTER MID POINT");
                                // Same alignment as the pivot cases further down, with the leading
                                // control at 0 as the partner around the start anchor at 1.
                                Point pivot = points.get(index - 1);
                                Point prev = points.get(index - 2);

                                adjust.x += dx;
                                adjust.y += dy;

                                Line line = new Line(adjust, pivot);

                                Line prevLine = new Line(pivot, prev);
                                float angle = (float) ((handleBar ? Math.PI : 0) + line.getAngle());

                                float radius = prevLine.getLength();
                                if (handleBar) {
                                    radius = -line.getLength();
                                }
                                prev.x = (float) (pivot.x + radius * Math.cos(angle));
                                prev.y = (float) (pivot.y + radius * Math.sin(angle));
                            } else {
                                adjust.x += dx;
                                adjust.y += dy;
                            }
                        } else if (index % 3 == startIndex) { //mid controls
                            Debugger.print("MID POINT");
                            // An inner anchor carries both neighbouring handles. Open-path
                            // example: dragging index 6 moves 5, 6 and 7 by the same delta.
                            if (index > 0) {
                                Point prev = points.get(index - 1);
                                prev.x += dx;
                                prev.y += dy;
                            }
                            adjust.x += dx;
                            adjust.y += dy;

                            if (index + 1 < points.size()) {
                                Point next = points.get(index + 1);
                                next.x += dx;
                                next.y += dy;
                            }

                        } else if ((index + 1) % 3 == startIndex && index + 2 < points.size()) { //pivot - before curve
                            Debugger.print("BEFORE MID POINT");
                            // Handle before an anchor; its partner is the handle after it. Both
                            // modes place the partner along the angle of the adjust–pivot line.
                            // With handleBar, the added PI and the negated radius cancel in
                            // direction, so only the length changes to the dragged handle's
                            // length; otherwise the partner keeps its own length. Example: index
                            // 5, pivot 6, partner 7.
                            Point pivot = points.get(index + 1);
                            Point next = points.get(index + 2);

                            adjust.x += dx;
                            adjust.y += dy;

                            Line line = new Line(adjust, pivot);

                            Line nextLine = new Line(pivot, next);
                            float angle = (float) ((handleBar ? Math.PI : 0) + line.getAngle());

                            float radius = nextLine.getLength();
                            if (handleBar) {
                                radius = -line.getLength();
                            }
                            next.x = (float) (pivot.x + radius * Math.cos(angle));
                            next.y = (float) (pivot.y + radius * Math.sin(angle));
                        } else if ((index - 1) % 3 == startIndex && index - 2 >= 0) { //pivot - after curve
                            Debugger.print("AFTER MID POINT");
                            // Handle after an anchor, aligned the same way against the handle
                            // before it; e.g. the trailing handle at 4 moves its partner at 2
                            // around anchor 3.
                            Point pivot = points.get(index - 1);
                            Point prev = points.get(index - 2);

                            adjust.x += dx;
                            adjust.y += dy;

                            Line line = new Line(adjust, pivot);

                            Line prevLine = new Line(pivot, prev);
                            float angle = (float) ((handleBar ? Math.PI : 0) + line.getAngle());

                            float radius = prevLine.getLength();
                            if (handleBar) {
                                radius = -line.getLength();
                            }
                            prev.x = (float) (pivot.x + radius * Math.cos(angle));
                            prev.y = (float) (pivot.y + radius * Math.sin(angle));
                        } else {
                            // Any point matching none of the patterns above is put on the finger.
                            adjust.x = x;
                            adjust.y = y;
                        }
                    }
                }
            } else {
                // With nothing being dragged, a finger within twice the touch radius of the first
                // point has prevX and prevY snapped onto it.
                if (points.size() > 1) {
                    Point start = points.get(0);
                    if (dist(start.x, start.y, x, y) < TOUCH_SIZE * 2 / Camera.zoom) {
                        prevX = (int) start.x;
                        prevY = (int) start.y;
                    }
                }
            }
        }
    }

    /**
     * Returns a Stroke only when the new-segment button completes the path; every other outcome
     * returns null.
     */
    public synchronized Stroke onUp() {
        added = false;
        synchronized (points) {
            boolean handled = false;
            PaintManager.create();
            // A Hand gesture ends here without an undo entry.
            if (transforming) {
                Hand.onUp();
            } else if (adjust != null) {
                // Every drag or tap on a point records undo, even when nothing moved.
                addPathToUndo();
                // A tap without dragging selects the point, and its index decides the buttons.
                // Closed-path example: 4 % 3 == 1 makes index 4 a MID_POINT, while 5 is a
                // MID_CONTROL.
                if (inPoint) {
                    handled = true;
                    focusPoint = adjust;
                    showPointOps = true;

                    int i = points.indexOf(focusPoint);
                    if (i == 0) {
                        controlType = FIRST;
                    } else if (i == points.size() - 1) {
                        controlType = LAST;
                    } else {
                        int startIndex = close ? 1 : 0;
                        if (i % 3 == startIndex) {
                            controlType = MID_POINT;
                        } else {
                            controlType = MID_CONTROL;
                        }
                    }
                }
            } else if (!points.isEmpty() && focusPoint != null && showPointOps) {
                if (pressed == DELETE) {

                    // With a single entry, delete empties the list.
                    if (points.size() == 1) {
                        points.clear();
                    } else if (controlType == MID_POINT) {

                        // An inner anchor goes together with its two handles: index steps back to
                        // the handle before it, and up to three removals at that spot take handle,
                        // anchor and handle. Example: deleting anchor 3 removes entries 2, 3 and
                        // 4, joining the segments on either side.
                        int index = points.indexOf(focusPoint);
                        Point prev = null;
                        Point next = null;
                        if (index > 0) {
                            prev = points.get(index - 1);
                        }
                        if (index < points.size() - 1) {
                            next = points.get(index + 1);
                        }

                        if (prev != null) {
                            index--;
                        }
                        points.remove(index);
                        if (prev != null) {
                            points.remove(index);
                        }
                        if (next != null) {
                            points.remove(index);
                        }

                    } else if (controlType == MID_CONTROL || controlType == LAST) {

                        // A handle is not removed but collapsed onto its anchor. For the last
                        // point, if the trailing handle already sits on its anchor, the last three
                        // entries, meaning the final segment, are dropped. Example: size 5, handle
                        // 4 resolves to anchor 3, and if they coincide entries 4, 3 and 2 go.
                        int startIndex = close ? 1 : 0;
                        int index = points.indexOf(focusPoint);
                        if ((index + 1) % 3 == startIndex) { //pivot - before curve
                            index++;
                            if (index < points.size()) {
                                Point pivot = points.get(index);
                                focusPoint.x = pivot.x;
                                focusPoint.y = pivot.y;
                            }
                        } else if ((index - 1) % 3 == startIndex) { //pivot - after curve
                            index--;

                            if (index < points.size()) {
                                Point pivot = points.get(index);
                                if (controlType == LAST && focusPoint.x == pivot.x && focusPoint.y == pivot.y) {
                                    if (!points.isEmpty()) { points.remove(points.size() - 1); }
                                    if (!points.isEmpty()) { points.remove(points.size() - 1); }
                                    if (!points.isEmpty()) { points.remove(points.size() - 1); }
                                } else {
                                    focusPoint.x = pivot.x;
                                    focusPoint.y = pivot.y;
                                }
                            }
                        }
                    }
                    pressed = NONE;
                    addPathToUndo();
                } else if (pressed == CLOSE) {
                    if (controlType == MID_POINT || controlType == MID_CONTROL) {
                        // mid points do not open or close the path
                    } else {
                        // Opening removes the leading control at 0. Closing prepends the control
                        // from getMissingControlForSmoothClose, which needs more than two entries;
                        // with fewer, close stays false.
                        if (close) { //convert to sharp
                            if (!points.isEmpty()) {
                                points.remove(0);
                                close = false;
                            }
                        } else { //convert to smooth
                            Point p = getMissingControlForSmoothClose();
                            if (p != null) {
                                points.add(0, p);
                                close = true;
                            }
                        }
                    }
                    pressed = NONE;
                    addPathToUndo();
                } else if (pressed == NEW) {
                    // The finished path leaves the editor. The stroke is built before destroy
                    // clears the list, the pen's undo entries (id -1) are dropped, and the static
                    // selection state is reset for the next path.
                    pressed = NONE;
                    Stroke stroke = getStroke();
                    destroy();
                    ActionManager.deleteActionsById(-1);
                    showPointOps = false;
                    focusPoint = null;
                    controlType = FIRST;
                    close = false;
                    return stroke;
                }
            } else if (!multi) {
                // A tap on an empty list, with no second finger in this gesture, places the first
                // anchor at the last recorded finger position.
                if (points.isEmpty()) {

                    mappedPoints = new LinkedList<Point>();
                    mappedPoints.add(new Point(0, 0));
                    mappedPoints.add(new Point(0, 100));
                    mappedPoints.add(new Point(100, 100));
                    mappedPoints.add(new Point(100, 0));
                    points.add(new Point(prevX, prevY));
                    controlType = LAST;
                    addPathToUndo();
                }
            }

            // Unless a tap selected a point, the last entry becomes the focus with the end-of-path
            // buttons shown.
            if (!handled) {
                if (!points.isEmpty()) {
                    focusPoint = points.get(points.size() - 1);
                    showPointOps = true;
                    controlType = LAST;
                } else {
                    controlType = FIRST;
                }
            }
            down = false;
            return null;
        }
    }

    /**
     * Builds the stroke's path from points as they stand, including the closing segment when close
     * is set. The path is also closed when its first and last positions coincide.
     */
    public Stroke getStroke() {

        List<Point> tPoints = new LinkedList<Point>();
        for (Point p : points) {
            Point pt = new Point(p.x, p.y);
            pt.transform(Camera.getReverseMatrix());
            tPoints.add(pt);
        }

        Attributes attributes = new Attributes();
        PathTracer path = new PathTracer();
        path.set(constructPath(points, false, close));
        Point start = path.getStartPoint();
        Point end = path.getEndPoint(true);
        if (start != null && end != null && start.x == end.x && start.y == end.y) {
            path.close();
        }
        attributes.path = path;
        return new Stroke(null, attributes);
    }

    /**
     * Snapshots the current points as the redo state, lastPoints from the start of the gesture as
     * the undo state, and the reference square. It then registers an action with id -1, so onUp
     * can purge this pen's entries when a path is finished.
     */
    private void addPathToUndo() {
        final PathTracer lastPath = new PathTracer();
        lastPath.set(lastPath);
        final PathTracer newPath = new PathTracer();
        newPath.set(path);

        // The square is copied now so that replay can map from it to whatever mappedPoints holds
        // at that later time.
        List<Point> lockedPoints = new LinkedList<Point>();
        for (Point p : mappedPoints) {
            lockedPoints.add(new Point(p.x, p.y));
        }

        final List<Point> lockedPts = new LinkedList<Point>();
        for (Point p : points) {
            lockedPts.add(new Point(p.x, p.y));
        }

        final List<Point> lockedLastPts = new LinkedList<Point>();
        for (Point p : lastPoints) {
            lockedLastPts.add(new Point(p.x, p.y));
        }
        ActionManager.add(new ActionManager.Action(-1) {
            @Override
            public void redo() {
                showPointOps = false;
                focusPoint = null;
                // The history points are copied into the live list, and the replay transform
                // moves the copies, so each replay starts from the recorded points.
                points.clear();
                for (Point p : lockedPts) {
                    points.add(p.copy());
                }
                PathTracer myPath = new PathTracer();
                myPath.set(newPath);
                // Both squares must have four corners, since indices 0 to 3 are read.
                // setPolyToPoly with four point pairs gives a matrix mapping the recorded square
                // onto the current one; it is applied to the path and to every restored point.
                if (!mappedPoints.isEmpty() && !lockedPoints.isEmpty()) {
                    float[] ma = new float[]{
                            lockedPoints.get(0).x, lockedPoints.get(0).y,
                            lockedPoints.get(1).x, lockedPoints.get(1).y,
                            lockedPoints.get(2).x, lockedPoints.get(2).y,
                            lockedPoints.get(3).x, lockedPoints.get(3).y
                    };
                    float[] mb = new float[]{
                            mappedPoints.get(0).x, mappedPoints.get(0).y,
                            mappedPoints.get(1).x, mappedPoints.get(1).y,
                            mappedPoints.get(2).x, mappedPoints.get(2).y,
                            mappedPoints.get(3).x, mappedPoints.get(3).y
                    };
                    Matrix m = new Matrix();
                    m.setPolyToPoly(ma, 0, mb, 0, 4);
                    myPath.transform(m);
                    for (Point p : points) {
                        p.transform(m);
                    }
                }
                // The shared static path is replaced, and the view is asked to redraw.
                path.set(myPath);
                PainterMainView.redraw();
            }

            @Override
            public void undo() {
                showPointOps = false;
                focusPoint = null;
                points.clear();
                for (Point p : lockedLastPts) {
                    points.add(p.copy());
                }
                PathTracer myPath = new PathTracer();
                myPath.set(lastPath);
                if (!mappedPoints.isEmpty() && !lockedPoints.isEmpty()) {
                    float[] ma = new float[]{
                            lockedPoints.get(0).x, lockedPoints.get(0).y,
                            lockedPoints.get(1).x, lockedPoints.get(1).y,
                            lockedPoints.get(2).x, lockedPoints.get(2).y,
                            lockedPoints.get(3).x, lockedPoints.get(3).y
                    };
                    float[] mb = new float[]{
                            mappedPoints.get(0).x, mappedPoints.get(0).y,
                            mappedPoints.get(1).x, mappedPoints.get(1).y,
                            mappedPoints.get(2).x, mappedPoints.get(2).y,
                            mappedPoints.get(3).x, mappedPoints.get(3).y
                    };
                    Matrix m = new Matrix();
                    m.setPolyToPoly(ma, 0, mb, 0, 4);
                    myPath.transform(m);
                    for (Point p : points) {
                        p.transform(m);
                    }
                }
                path.set(myPath);
                PainterMainView.redraw();
            }
        });
    }

    /**
     * Set by a second finger and cleared on the next onDown; it keeps onUp from seeding a first
     * anchor after a two-finger gesture.
     */
    private boolean multi = false;

    /**
     * A second finger cancels the edit. If this touch had just appended points, they are removed:
     * the last three for a later tap, or both entries of a first tap.
     */
    public synchronized void onMultiDown(int x1, int y1, int x2, int y2) {
        synchronized (points) {
            multi = true;
            down = false;
            transforming = true;
            showPointOps = false;
            adjust = null;
            if (added) {
                if (points.size() > 2) {
                    for (int i = 0; i < 3; i++) {
                        points.remove(points.size() - 1);
                    }
                } else if (points.size() == 2) {
                    points.clear();
                }
            }
            Hand.onMultiDown(x1, y1, x2, y2);
        }
    }

    public void onMultiMove(int x1, int y1, int x2, int y2) {
        Hand.onMultiMove(x1, y1, x2, y2);
    }

    /**
     * After Hand ends the gesture, the buttons are shown again.
     */
    public void onMultiUp() {
        Hand.onMultiUp();
        PaintManager.create();
        showPointOps = true;
    }

    /**
     * Works in screen coordinates: every path and point is mapped through Camera's matrix before
     * drawing, and the live points are left unchanged.
     */
    public synchronized void draw(Canvas canvas) {
        synchronized (points) {
            PathTracer pt = constructPath(points, down, close);
            Matrix m = Camera.getMatrix();
            pt.transform(m);
            pt.drawSkeleton(canvas);

            // A guide line joins the last two entries, which after a tap are the newest anchor and
            // its trailing handle.
            if (points.size() >= 2) {
                Point a = points.get(points.size() - 2);
                Point b = points.get(points.size() - 1);
                a = new Point(a.x, a.y);
                b = new Point(b.x, b.y);
                a.transform(m);
                b.transform(m);
                canvas.drawLine(a.x, a.y, b.x, b.y, GuideLines.paint);
            }

            // The open path is used for button placement, so the end tangent matches what onDown
            // uses.
            PathTracer path = constructPath(points, down, false);
            path.transform(m);

            if (adjust == null && focusPoint != null && showPointOps) {
                Point fp = new Point(focusPoint.x, focusPoint.y);
                fp.transform(m);
                // The cases match DELETE (1), CLOSE (2) and NEW (4); mul is 1 because positions
                // are already in screen space.
                switch (pressed) {
                    case 1:
                        Point del = getDeletePosition(fp.x, fp.y, path, 1f);
                        canvas.drawCircle(del.x, del.y, TOUCH_SIZE / Camera.zoom, pressedPaint);
                        break;
                    case 2:
                        Point close = getClosePosition(fp.x, fp.y, path, 1f);
                        canvas.drawCircle(close.x, close.y, TOUCH_SIZE / Camera.zoom, pressedPaint);
                        break;
                    case 4:
                        Point newp = getNewPosition(fp.x, fp.y, path, 1f);
                        canvas.drawCircle(newp.x, newp.y, TOUCH_SIZE / Camera.zoom, pressedPaint);
                        break;
                }
            }

            // Screen-space copies for drawControls, so the live points keep their own coordinates.
            List<Point> pts = new LinkedList<Point>();
            for (Point p : points) {
                Point pnt = new Point(p.x, p.y);
                pnt.transform(m);
                pts.add(pnt);
            }

            drawControls(canvas, path, pts);
        }
    }

    /**
     * Also clears the static path, so button placement sees an empty path until onDown rebuilds
     * it.
     */
    public void destroy() {
        adjust = null;
        path.reset();
        points.clear();
        close = false;
    }

    /**
     * Uses and locks the list passed in, not the field. It starts at the start anchor and emits
     * one cubic per full control, control, anchor triple, skipping a trailing partial triple.
     * Example: open, size 5 gives moveTo 0 and cubicTo 1, 2, 3, with entry 4 left out. With close,
     * the last entry and points[0] are the handles of the closing segment back to points[1].
     */
    public synchronized PathTracer constructPath(List<Point> points, boolean addCurrent, boolean close) {
        synchronized (points) {
            PathTracer path = new PathTracer();
            if (!points.isEmpty()) {
                int startIndex = close ? 1 : 0;
                if (startIndex < points.size()) {
                    Point a = points.get(startIndex);
                    path.moveTo(a.x, a.y);

                    for (int i = startIndex + 1; i < points.size(); i += 3) {
                        if (i + 2 < points.size()) {

                            Point a1 = points.get(i);
                            Point b = points.get(i + 1);
                            Point c = points.get(i + 2);
                            path.cubicTo(a1.x, a1.y, b.x, b.y, c.x, c.y);
                        }
                    }
                    if (close) {
                        Point start = points.get(1);
                        Point end = points.get(points.size() - 1);
                        Point control = points.get(0);
                        path.cubicTo(end.x, end.y, control.x, control.y, start.x, start.y);
                        path.close();
                    }
                }
            }
            return path;
        }
    }

    /**
     * Called before the insert, so points[0] is still the start anchor and points[1] its outgoing
     * handle. The result lies at that handle's distance from the anchor along the same line, with
     * the radius negated. Returns null for two or fewer entries.
     */
    private synchronized Point getMissingControlForSmoothClose() {
        synchronized (points) {
            Point point = null;
            if (points.size() > 2) {
                Point start = points.get(0);
                Point second = points.get(1);
                Line line = new Line(start, second);
                float r = -line.getLength();
                float angle = line.getAngle();
                point = new Point((float) (start.x + r * Math.cos(angle)), (float) (start.y + r * Math.sin(angle)));
            }

            return point;
        }
    }

    /**
     * Receives screen-space points and path from draw; only focusPoint is mapped here with
     * Camera's matrix, because it is stored in point coordinates.
     */
    public static synchronized void drawControls(Canvas canvas, PathTracer path, List<Point> points) {
        synchronized (points) {
            if (!points.isEmpty()) {
                if (!path.isEmpty()) {
                    float sa = getStartAngle(path);
                    float ea = getEndAngle(path);
                    Point start = getStartPoint(path);
                    Point end = getEndPoint(path);
                    // 40-px dashed guides run along the tangents at each end; getStartAngle adds
                    // PI so the start guide points away from the path.
                    Line startLine = new Line(start.x, start.y, (float) (start.x + 40 * Math.cos(sa)), (float) (start.y + 40 * Math.sin(sa)));
                    Line endLine = new Line(end.x, end.y, (float) (end.x + 40 * Math.cos(ea)), (float) (end.y + 40 * Math.sin(ea)));

                    canvas.drawLine(startLine.x1, startLine.y1, startLine.x2, startLine.y2, dashedPaint);
                    canvas.drawLine(endLine.x1, endLine.y1, endLine.x2, endLine.y2, dashedPaint);

                    // Reads the static close field. On an open path a dashed line joins the two
                    // ends.
                    if (!close) {
                        canvas.drawLine(end.x, end.y, start.x, start.y, dashedPaint);
                    }
                    // Circles of twice TOUCH_SIZE mark the ends, the same radius as the point hit
                    // test at zoom 1.
                    canvas.drawCircle(start.x, start.y, TOUCH_SIZE * 2, GuideLines.paint);
                    canvas.drawCircle(end.x, end.y, TOUCH_SIZE * 2, GuideLines.paint);
                }

                for (Point p : points) {
                    canvas.drawCircle(p.x, p.y, 5, GuideLines.fill);
                }

                if (showPointOps && focusPoint != null) {
                    Point fp = new Point(focusPoint.x, focusPoint.y);
                    fp.transform(Camera.getMatrix());
                    // The focus ring has a radius of three TOUCH_SIZE, the clearance
                    // getClosePosition keeps from the focus.
                    canvas.drawCircle(fp.x, fp.y, TOUCH_SIZE * 3, GuideLines.paint);

                    // Delete is drawn for every type, the corner button only for an inner anchor,
                    // and the new and close buttons only for the last point. Each drawable is
                    // centred by bounds of ±TOUCH_SIZE around the translated origin.
                    Point del = getDeletePosition(fp.x, fp.y, path, 1f);
                    Drawable control = PainterMain.res.getDrawable(R.drawable.close_control);
                    control.setBounds(-TOUCH_SIZE, -TOUCH_SIZE, TOUCH_SIZE, TOUCH_SIZE);
                    canvas.save();
                    canvas.translate(del.x, del.y);
                    control.draw(canvas);
                    canvas.restore();

                    if (controlType == MID_POINT) {
                        Point corner = getCornerPosition(fp.x, fp.y, path, 1f);
                        control = PainterMain.res.getDrawable(R.drawable.convert_curve_control);
                        control.setBounds(-TOUCH_SIZE, -TOUCH_SIZE, TOUCH_SIZE, TOUCH_SIZE);
                        canvas.save();
                        canvas.translate(corner.x, corner.y);
                        control.draw(canvas);
                        canvas.restore();
                    } else if (controlType == LAST) {
                        float angle = (float) Math.toDegrees(getPointAngle(path));
                        Drawable next = PainterMain.res.getDrawable(R.drawable.control_next);
                        next.setBounds(-TOUCH_SIZE, -TOUCH_SIZE, TOUCH_SIZE, TOUCH_SIZE);

                        Point newp = getNewPosition(fp.x, fp.y, path, 1f);
                        control = PainterMain.res.getDrawable(R.drawable.control_new);
                        control.setBounds(-TOUCH_SIZE, -TOUCH_SIZE, TOUCH_SIZE, TOUCH_SIZE);
                        canvas.save();
                        canvas.translate(newp.x, newp.y);
                        control.draw(canvas);
                        canvas.restore();

                        Point close = getClosePosition(fp.x, fp.y, path, 1f);
                        control = PainterMain.res.getDrawable(Pen2.close ? R.drawable.control_close : R.drawable.control_unclose);
                        control.setBounds(-TOUCH_SIZE, -TOUCH_SIZE, TOUCH_SIZE, TOUCH_SIZE);
                        canvas.save();
                        canvas.translate(close.x, close.y);
                        control.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        }
    }

    /**
     * 60 * mul from (x, y), turned a quarter turn back from the point angle; e.g. angle 0 and mul
     * 1 give (x, y - 60).
     */
    public static Point getCornerPosition(float x, float y, PathTracer path, float mul) {
        float angle = getPointAngle(path) - (float) Math.PI / 2f;
        return new Point((float) (x + 60 * mul * Math.cos(angle)), (float) (y + 60 * mul * Math.sin(angle)));
    }

    /**
     * Straight ahead along the point angle, which for LAST is the end tangent; e.g. angle 0 and
     * mul 1 give (x + 60, y).
     */
    public static Point getNewPosition(float x, float y, PathTracer path, float mul) {
        final float a = getPointAngle(path);
        float angle = a;
        return new Point((float) (x + 60 * mul * Math.cos(angle)), (float) (y + 60 * mul * Math.sin(angle)));
    }

    public static Point getClosePosition(float x, float y, PathTracer path, float mul) {
        float angle;
        // Outside LAST, or on an empty path, the close button takes the corner slot.
        if (controlType != LAST || path.isEmpty()) {
            angle = getPointAngle(path) - (float) Math.PI / 2f;
            // This fallback uses a 60 offset scaled by mul, like the other buttons.
            return new Point((float) (x + 60 * mul * Math.cos(angle)), (float) (y + 60 * mul * Math.sin(angle)));
        } else {
            // prefer a spot next to the start point unless it collides with the other controls
            Point start = getStartPoint(path);
            // For the last point, a spot 60 * mul from the path's start along the line to (x, y)
            // is tried. It is used when it stays over twice TOUCH_SIZE from the new and delete
            // buttons and over three TOUCH_SIZE from the focus; otherwise the corner slot is used.
            Point newp = getNewPosition(x, y, path, mul);
            Point del = getDeletePosition(x, y, path, mul);
            Line line = new Line(start.x, start.y, x, y);
            angle = line.getAngle();
            Point p = new Point((float) (start.x + 60 * mul * Math.cos(angle)), (float) (start.y + 60 * mul * Math.sin(angle)));
            if (dist(newp.x, newp.y, p.x, p.y) > TOUCH_SIZE * 2 * mul && dist(del.x, del.y, p.x, p.y) > TOUCH_SIZE * 2 * mul &&
                    dist(x, y, p.x, p.y) > TOUCH_SIZE * 3 * mul) {
                return p;
            } else {
                angle = getPointAngle(path) - (float) Math.PI / 2f;
                p = new Point((float) (x + 60 * mul * Math.cos(angle)), (float) (y + 60 * mul * Math.sin(angle)));
                return p;
            }
        }
    }

    /**
     * A quarter turn forward from the point angle, opposite the corner slot; e.g. angle 0 and mul
     * 1 give (x, y + 60).
     */
    public static Point getDeletePosition(float x, float y, PathTracer path, float mul) {
        float angle = getPointAngle(path) + (float) Math.PI / 2f;
        return new Point((float) (x + 60 * mul * Math.cos(angle)), (float) (y + 60 * mul * Math.sin(angle)));
    }

    /**
     * Only LAST uses the path's end tangent; every other control type gets 0.
     */
    private static float getPointAngle(PathTracer path) {
        float angle = 0;
        if (controlType == FIRST) {
            angle = 0f;
        } else if (controlType == MID_POINT || controlType == MID_CONTROL) {
            angle = 0f;
        } else if (controlType == LAST) {
            angle = getEndAngle(path);
        }
        return angle;
    }

    /**
     * The tangent at distance 0 is scaled by 1000 to give Line a usable length, then turned by PI.
     * PathTracer is handed to PathMeasure, so it is an android.graphics.Path.
     */
    private static float getStartAngle(PathTracer path) {
        PathMeasure pm = new PathMeasure(path, false);
        float tan[] = new float[2];
        pm.getPosTan(0, null, tan);
        Line line = new Line(0, 0, tan[0] * 1000, tan[1] * 1000);
        return (float) (line.getAngle() + Math.PI);
    }

    /**
     * Tangent at the full measured length, the direction the path leaves its end.
     */
    private static float getEndAngle(PathTracer path) {
        PathMeasure pm = new PathMeasure(path, false);
        float tan[] = new float[2];
        pm.getPosTan(pm.getLength(), null, tan);
        Line line = new Line(0, 0, tan[0] * 1000, tan[1] * 1000);
        return line.getAngle();
    }

    /**
     * Position at distance 0 of the path as measured without forced closing.
     */
    private static Point getStartPoint(PathTracer path) {
        final PathMeasure pm = new PathMeasure(path, false);
        final float pos[] = new float[2];
        pm.getPosTan(0, pos, null);
        return new Point(pos[0], pos[1]);
    }

    /**
     * Position at the full measured length, i.e. the end of the path.
     */
    private static Point getEndPoint(PathTracer path) {
        final PathMeasure pm = new PathMeasure(path, false);
        final float pos[] = new float[2];
        pm.getPosTan(pm.getLength(), pos, null);
        return new Point(pos[0], pos[1]);
    }
}
