/*
 * Mirrors one touch stroke into several brush strokes, so a drawing follows a horizontal axis, a
 * vertical axis, a slanted axis, a radial fan or a kaleidoscope. All state is static and shared:
 * init() builds the brush list for the current type, and then each gesture runs onDown, onMove and
 * onUp, with each brush getting its own transformed coordinates. A long press near the axis or
 * center starts a timer that turns on adjust mode. In adjust mode, dragging moves the axis instead
 * of painting, and onUp records the move as an undoable action. The multi-touch handlers scale
 * px/py into screen space for the length of the call and then restore them, so between calls px/py
 * stay in canvas coordinates.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.ActionManager;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.Pointer;
import com.drabelio.sketch.StrokeResult;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All fields are static, so there is exactly one symmetry setup, and every handler reads and
 * writes the same px/py, symLine and brush list.
 */
public class Symmetry {

    /**
     * The order is meaningful: each brush's index equals its position. For X, Y, ANGULAR and NONE,
     * entry 0 is the active brush itself. RADIAL and KALEIDOSCOPIC hold only copies.
     */
    public static List<Brush> brushes = new LinkedList<Brush>();
    public static Brush brush, connectBrush;
    /**
     * When assist is true, the brush that would follow the finger exactly is not sent
     * onDown/onMove: brush 0, the middle radial brush, or kaleidoscope plane 0. init() clears it.
     */
    public static boolean draw, connect = false, assist = false, drawBrushes;
    /**
     * px/py is the axis position (X uses py, Y uses px) or the radial/kaleidoscope center. ppx/ppy
     * hold a saved copy so each handler can put px/py back before it returns.
     */
    public static int px = 0, py = 0, x, y, downX, downY, ppx, ppy,
            planes, rCount;
    /**
     * sweep is the total arc spread across the rCount radial brushes. angle is the kaleidoscope's
     * rotation offset.
     */
    public static float angle, sweep;
    public static final int NONE = 00, X = 1, Y = 2, ANGULAR = 3, RADIAL = 4,
            KALEIDOSCOPIC = 5;
    public static int type = NONE;
    /**
     * Axis for ANGULAR mode. It is kept extended from screen y=0 to y=screen_h by
     * setAngleSymmetry, onMove and onMultiMove.
     */
    public static Line symLine = new Line(0,0,0,0);
    public static Line kLine = new Line(0,0,0,0);
    public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG), cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static int prevX, prevY;
    /**
     * adjust is true while a drag moves the axis or center instead of painting. drawFan shows the
     * radial spokes during a pinch.
     */
    private static boolean drawFan, adjust;
    public static boolean drawAngle;
    public static float pAngle, prevAngle;
    /**
     * Touch radius in screen pixels. onDown divides it by Camera.zoom for hit-testing the axis,
     * but onMove compares against it unscaled.
     */
    public static final int TOUCH_SIZE = 20;
    /**
     * A java.util.Timer cannot schedule again after cancel(), which is why every cancel below is
     * followed by creating a new Timer.
     */
    private static Timer longTimer = new Timer();
    /**
     * Axis position captured when the long press fires. onUp uses it as the undo value.
     */
    private static int oldPY, oldPX;
    public static boolean prevMerge, longpressing = false;

    /**
     * Must run after type, rCount and planes are set and after BrushManager.brush exists. RADIAL
     * gets rCount copies, and KALEIDOSCOPIC gets planes*2 copies: the first half are plain
     * rotations and the second half are mirrored.
     */
    public static void init() {
        brush = BrushManager.brush;
        brushes.clear();
        if (type == X) {
            brushes.add(brush);
            brushes.add(brush.copy());
        } else if (type == Y) {
            brushes.add(brush);
            brushes.add(brush.copy());
        } else if (type == ANGULAR) {
            brushes.add(brush);
            brushes.add(brush.copy());
        } else if (type == RADIAL) {
            for (int i = 0; i < rCount; i++) {
                brushes.add(brush.copy());
            }
        } else if (type == KALEIDOSCOPIC) {
            for (int i = 0; i < planes * 2; i++) {
                brushes.add(brush.copy());
            }
        } else {
            brushes.add(brush);
        }

        // Renumbers so each brush knows its slot. This is redone on every rebuild because the list
        // is cleared first.
        for (int i = 0; i < brushes.size(); i++) {
            brushes.get(i).index = i;
        }
        paint.setColor(Color.LTGRAY);
        paint.setDither(true);
        // Dash of 5 on and 5 off, used for the dashed guide lines drawn by drawControls.
        DashPathEffect dash = new DashPathEffect(new float[]{5f, 5f, 5f, 5f},
                1);
        paint.setPathEffect(dash);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2);
        cPaint.setColor(Color.DKGRAY);
        cPaint.setDither(true);
        cPaint.setStyle(Paint.Style.STROKE);
        cPaint.setStrokeJoin(Paint.Join.ROUND);
        cPaint.setStrokeCap(Paint.Cap.ROUND);
        cPaint.setStrokeWidth(1);
        cPaint.setShadowLayer(1, 1, 1, Color.LTGRAY);
        assist = false;
    }

    /**
     * downX/downY anchor the long-press cancel distance in onMove. prevX/prevY seed incremental
     * moves and the drawAngle axis.
     */
    public static void onDown(int x, int y) {
        drawBrushes = true;
        prevX = x;
        prevY = y;
        downX = x;
        downY = y;
        // px/py are saved here and restored at the end, so onDown itself never moves the axis.
        ppy = py;
        ppx = px;
        // Angle placement only applies to ANGULAR, so any other type drops it.
        if(type != ANGULAR) drawAngle = false;
        if (!drawAngle) {
            if (type == X) {
                // Hit test for a band around the horizontal axis. Holding for 800 ms switches to
                // adjust mode and sends message 3 to Main.handler. The task runs on the Timer
                // thread.
                if (y < py + TOUCH_SIZE / Camera.zoom && y > py - TOUCH_SIZE / Camera.zoom) {
                    longpressing = true;
                    longTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            longpressing = false;
                            adjust = true;
                            oldPY = py;
                            Main.handler.sendEmptyMessage(3);
                        }
                    }, 800);
                }
                if (!assist) brushes.get(0).onDown(x, y);
                // Reflection across the line y=py: with py=500 and y=420, the copy starts at
                // y=580.
                brushes.get(1).onDown(x, py * 2 - y);
                // A rotation of PI plus vFlip gives the mirrored dab the reversed orientation.
                brushes.get(1).angle = (float) Math.PI;
                brushes.get(1).vFlip = true;
            } else if (type == Y) {
                if (x < px + TOUCH_SIZE / Camera.zoom && x > px - TOUCH_SIZE / Camera.zoom) {
                    longpressing = true;
                    longTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            longpressing = false;
                            adjust = true;
                            oldPX = px;
                            Main.handler.sendEmptyMessage(3);
                        }
                    }, 800);
                }
                if (!assist) brushes.get(0).onDown(x, y);
                // Reflection across x=px: with px=300 and x=250, the copy starts at x=350.
                brushes.get(1).onDown(px * 2 - x, y);
                brushes.get(1).angle = (float) Math.PI;
                brushes.get(1).vFlip = true;
            } else if (type == ANGULAR) {
                float x1 = symLine.x1;
                float y1 = symLine.y1;
                float x2 = symLine.x2;
                float y2 = symLine.y2;
                float x3 = x;
                float y3 = y;

                // u is the axis direction and v runs from the axis start to the touch. The
                // distance is sqrt(|v|² − (u·v)²/|u|²), the perpendicular distance. Example:
                // u=(10,0) and v=(3,4) give sqrt(25 − 900/100) = 4.
                float ux = x2 - x1, uy = y2 - y1, vx = x3 - x1, vy = y3 - y1;
                float dot = (ux * vx) + (uy * vy);
                float vLengthSq = (float) (Math.pow(vx, 2) + Math.pow(vy, 2));
                float uLengthSq = (float) (Math.pow(ux, 2) + Math.pow(uy, 2));

                float dist = (float) Math.sqrt(vLengthSq - Math.pow(dot, 2) / uLengthSq);

                if (dist < TOUCH_SIZE / Camera.zoom) {
                    longpressing = true;
                    longTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            longpressing = false;
                            adjust = true;
                            oldPY = py;
                            Main.handler.sendEmptyMessage(3);
                        }
                    }, 800);
                }
                if (!assist) brushes.get(0).onDown(x, y);
                float angle = symLine.getAngle();
                // Builds a short segment through the touch, perpendicular to the axis. Its
                // intersection with symLine is the foot of the perpendicular. The 10-pixel length
                // only sets the direction.
                int xt = (int) (x + 10 * Math.cos(angle + Math.PI / 2));
                int yt = (int) (y + 10 * Math.sin(angle + Math.PI / 2));
                Line line = new Line(x, y, xt, yt);
                Point pt = line.intersectsAt(symLine);
                // A null intersection ends onDown here, before draw is set.
                if (pt == null) {
                    return;
                }
                int xi = (int) pt.x;
                int yi = (int) pt.y;
                int dx = xi - x;
                int dy = yi - y;
                // Mirror point = touch + 2·(foot − touch). With touch (100,180) and foot
                // (100,200), the copy starts at (100,220).
                int xs = x + dx * 2;
                int ys = y + dy * 2;
                brushes.get(1).onDown(xs, ys);
                brushes.get(0).angle = angle;

                float sAngle = symLine.getAngle();
                // With angle equal to sAngle here, this works out to sAngle − PI.
                brushes.get(1).angle = (float) (sAngle + (sAngle - angle - Math.PI));
                brushes.get(1).vFlip = true;
            } else if (type == RADIAL) {
                // RADIAL and KALEIDOSCOPIC hit-test a square of side 2·TOUCH_SIZE/zoom around the
                // center.
                if (y < py + TOUCH_SIZE / Camera.zoom && y > py - TOUCH_SIZE / Camera.zoom && x < px + TOUCH_SIZE / Camera.zoom && x > px - TOUCH_SIZE / Camera.zoom) {
                    longpressing = true;
                    longTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            longpressing = false;
                            adjust = true;
                            oldPX = px;
                            oldPY = py;
                            Main.handler.sendEmptyMessage(3);
                        }
                    }, 800);
                }
                // prevX/prevY were just set to the touch point, so pR and pAngle are the touch's
                // radius and angle about the center. Each brush sits one sweep/rCount step apart.
                float sweepAngle = sweep / rCount;
                int pR = (int) Math.sqrt(Math.pow(prevX - px, 2)
                        + Math.pow(prevY - py, 2));
                float pAngle = new Line(px, py, prevX, prevY).getAngle();
                int size = brushes.size();
                // The first loop gives brushes 0..size/2 offsets of +j·step, with j running down
                // to 0, so brush size/2 follows the finger. The second loop gives the remaining
                // brushes −1·step, −2·step and so on. Example: size=5 gives offsets +2,+1,0,−1,−2.
                // Size=4 gives +2,+1,0,−1.
                for (int i = 0; i < size / 2 + 1; i++) {
                    int j = (size / 2) - i;
                    int rPX = (int) (pR * Math.cos(j * sweepAngle + pAngle));
                    int rPY = (int) (pR * Math.sin(j * sweepAngle + pAngle));
                    if (!assist || i != size / 2) {
                        brushes.get(i).onDown(px + rPX, py + rPY);
                    }
                    brushes.get(i).angle = j * sweepAngle;
                }
                int max = size / 2;
                if (size % 2 != 0) {
                    max++;
                }
                for (int i = 1; i < max; i++) {
                    int rPX = (int) (pR * Math.cos(pAngle - (i * sweepAngle)));
                    int rPY = (int) (pR * Math.sin(pAngle - (i * sweepAngle)));
                    brushes.get((size / 2) + i).onDown(px + rPX, py + rPY);
                    brushes.get((size / 2) + i).angle = -i * sweepAngle;
                }
            } else if (type == KALEIDOSCOPIC) {
                if (y < py + TOUCH_SIZE / Camera.zoom && y > py - TOUCH_SIZE / Camera.zoom && x < px + TOUCH_SIZE / Camera.zoom && x > px - TOUCH_SIZE / Camera.zoom) {
                    longpressing = true;
                    longTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            longpressing = false;
                            adjust = true;
                            oldPX = px;
                            oldPY = py;
                            Main.handler.sendEmptyMessage(3);
                        }
                    }, 800);
                }
                // Each plane covers 2π/planes. With planes=6, that is π/3. Plane i is the touch
                // rotated i sectors about the center, and plane 0 is the touch itself.
                float sweepAngle = (float) ((2* Math.PI) / planes);
                int pR = (int) Math.sqrt(Math.pow(x - px, 2) + Math.pow(y - py, 2));
                float pAngle = new Line(px, py, x, y).getAngle();
                for (int i = 0; i < planes; i++) {
                    int rPX = (int) (pR * Math.cos(i * sweepAngle + pAngle));
                    int rPY = (int) (pR * Math.sin(i * sweepAngle + pAngle));
                    if (!assist || i != 0)
                        brushes.get(i).onDown(px + rPX, py + rPY);
                    brushes.get(i).angle = i * sweepAngle;
                }
                Line mLine = null;
                // The sector test only decides whether a mirror line gets built. The line's
                // direction comes from angle + sweepAngle, not from i. If pAngle falls in no
                // sector, mLine stays null and the mirrored half gets no onDown.
                for (int i = 0; i < planes + 1; i++) {
                    if (pAngle >= i * sweepAngle - sweepAngle / 2 && pAngle < i * sweepAngle + sweepAngle / 2) {
                        int x2 = (int) (px + (1000 * Math.cos(angle + (sweepAngle))));
                        int y2 = (int) (py + (1000 * Math.sin(angle + (sweepAngle))));
                        mLine = new Line(px, py, x2, y2);
                        break;
                    }
                }
                if (mLine != null) {
                    // Reflects the touch angle across the mirror line, so the second half of the
                    // list (planes..2·planes−1) traces the mirrored rotations. Odd slots get an
                    // extra PI turn, and all of them are flipped.
                    pAngle = mLine.getAngle() - pAngle + angle;
                    for (int i = planes; i < planes * 2; i++) {
                        int rPX = (int) (pR * Math.cos(i * sweepAngle + pAngle));
                        int rPY = (int) (pR * Math.sin(i * sweepAngle + pAngle));
                        brushes.get(i).onDown(px + rPX, py + rPY);
                        if (i % 2 != 0) {
                            brushes.get(i).angle = (float) (i * sweepAngle + Math.PI);
                            brushes.get(i).vFlip = true;
                        } else {
                            brushes.get(i).angle = i * sweepAngle;
                            brushes.get(i).vFlip = true;
                        }
                    }
                }
            } else {
                // In NONE mode, the single brush follows the finger directly, and any pending
                // adjust state is dropped.
                adjust = false;
                brushes.get(0).onDown(x, y);
            }
        }
        draw = true;
        py = ppy;
        px = ppx;
    }

    /**
     * When not adjusting, px/py are saved and restored at the end so a paint stroke cannot move
     * them. When adjusting, the new values are left in place.
     */
    public static void onMove(int x, int y) {
        if (!adjust) {
            ppy = py;
            ppx = px;
        }
        // While placing the angle axis, the axis runs from the down point through the finger.
        // prevX/prevY are not updated in this branch. The axis is then extended to the screen's
        // top and bottom edges.
        if (drawAngle) {
            symLine.init(prevX, prevY, x, y);
            int x1 = (int) symLine.getXfromY(0);
            int y1 = (int) symLine.getYfromX(x1);
            int x2 = (int) symLine.getXfromY(Camera.screen_h);
            int y2 = (int) symLine.getYfromX(x2);
            symLine.init(x1, y1, x2, y2);
            py = (int) symLine.b;
        } else {
            if (adjust) {
                // Partial strokes from the long-press touch are thrown away on each move, so
                // moving the axis leaves no paint.
                for (Brush brush : brushes) {
                    brush.destroy();
                }
                if (type == X) {
                    py = y;
                } else if (type == Y) {
                    px = x;
                } else if (type == ANGULAR) {
                    // Translates the axis by the finger's movement since the previous event.
                    // prevX/prevY are updated below, so the delta is incremental.
                    int xi = x - prevX;
                    int yi = y - prevY;
                    Line line = new Line(symLine.x1 + xi, symLine.y1 + yi, symLine.x2 + xi, symLine.y2 + yi);
                    symLine = line;
                    int x1s = (int) symLine.getXfromY(0);
                    int y1s = (int) symLine.getYfromX(x1s);
                    int x2s = (int) symLine.getXfromY(Camera.screen_h);
                    int y2s = (int) symLine.getYfromX(x2s);
                    symLine.init(x1s, y1s, x2s, y2s);
                    py = (int) symLine.b;
                } else if (type == RADIAL) {
                    py = y;
                    px = x;
                } else if (type == KALEIDOSCOPIC) {
                    py = y;
                    px = x;
                }
            } else {
                new Pointer(0);
                // Moving more than TOUCH_SIZE from the down point cancels any pending long press,
                // and a fresh Timer replaces the cancelled one.
                if((float) Math.sqrt(Math.pow(x - downX, 2) + Math.pow(y - downY, 2)) > TOUCH_SIZE) {
                    longpressing = false;
                    longTimer.cancel();
                    longTimer.purge();
                    longTimer = new Timer();
                }
                if (type == X) {
                    if(!assist)brushes.get(0).onMove(x, y);
                    brushes.get(1).onMove(x, py * 2 - y);
                } else if (type == Y) {
                    if(!assist)brushes.get(0).onMove(x, y);
                    brushes.get(1).onMove(px * 2 - x, y);
                } else if (type == ANGULAR) {
                    if (!assist) brushes.get(0).onMove(x, y);
                    float angle = symLine.getAngle();
                    // Same perpendicular-foot reflection as onDown. The 1000-pixel helper length
                    // only fixes the direction.
                    int xt = (int) (x + (1000 * Math.cos(angle + (Math.PI / 2))));
                    int yt = (int) (y + (1000 * Math.sin(angle + (Math.PI / 2))));
                    Line line = new Line(x, y, xt, yt);
                    Point pt = line.intersectsAt(symLine);
                    if(pt == null)return;
                    int xi = (int) pt.x;
                    int yi = (int) pt.y;
                    int dx = xi - x;
                    int dy = yi - y;
                    int xs = x + dx * 2;
                    int ys = y + dy * 2;
                    brushes.get(1).onMove(xs, ys);
                } else if (type == RADIAL) {
                    // Same radial layout as onDown, recomputed from the current finger position.
                    // Brush angles are left as onDown set them.
                    float angle = sweep / rCount;
                    int r = (int) Math.sqrt(Math.pow(x - px, 2)
                            + Math.pow(y - py, 2));
                    float mAngle = new Line(px, py, x, y).getAngle();
                    int size = brushes.size();
                    for (int i = 0; i < size / 2 + 1; i++) {
                        int j = (size / 2) - i;
                        int rPX = (int) (r * Math.cos(j * angle + mAngle));
                        int rPY = (int) (r * Math.sin(j * angle + mAngle));
                        if (!assist || i != size / 2)
                            brushes.get(i).onMove(px + rPX, py + rPY);
                    }
                    int max = size / 2;
                    if (size % 2 != 0) {
                        max++;
                    }
                    for (int i = 1; i < max; i++) {
                        int rPX = (int) (r * Math.cos(mAngle - (i * angle)));
                        int rPY = (int) (r * Math.sin(mAngle - (i * angle)));
                        brushes.get((size / 2) + i).onMove(px + rPX, py + rPY);
                    }
                } else if (type == KALEIDOSCOPIC) {
                    // Same two-half kaleidoscope layout as onDown, using the current finger
                    // position.
                    float sweepAngle = (float) ((2 * Math.PI) / planes);
                    int pR = (int) Math.sqrt(Math.pow(x - px, 2) + Math.pow(y - py, 2));
                    float pAngle = new Line(px, py, x, y).getAngle();
                    for (int i = 0; i < planes; i++) {
                        int rPX = (int)(pR * Math.cos(i * sweepAngle + pAngle));
                        int rPY = (int)(pR * Math.sin(i * sweepAngle + pAngle));
                        if(!assist || i != 0) brushes.get(i).onMove(px + rPX, py + rPY);
                    }
                    Line mLine = null;
                    for (int i = 0; i < planes + 1; i++) {
                        if (pAngle >= i * sweepAngle - sweepAngle / 2 && pAngle < i * sweepAngle + sweepAngle / 2) {
                            int x2 = (int) (px + (1000 * Math.cos(angle + (sweepAngle))));
                            int y2 = (int) (py + (1000 * Math.sin(angle + (sweepAngle))));
                            mLine = new Line(px, py, x2, y2);
                            break;
                        }
                    }
                    if(mLine != null) {
                        pAngle = mLine.getAngle() - pAngle + angle;
                        for (int i = planes; i < planes * 2; i++) {
                            int rPX = (int) (pR * Math.cos(i * sweepAngle + pAngle));
                            int rPY = (int) (pR * Math.sin(i * sweepAngle + pAngle));
                            brushes.get(i).onMove(px + rPX, py + rPY);
                        }
                    }
                } else {
                    brushes.get(0).onMove(x, y);
                }
            }
            prevX = x;
            prevY = y;
        }
        if (!adjust) {
            py = ppy;
            px = ppx;
        }
    }

    /**
     * There are three outcomes: finishing angle placement, committing a paint stroke, or recording
     * an axis/center move as an undo action. adjust is cleared in every case.
     */
    public static void onUp(Canvas canvas) {
        longpressing = false;
        longTimer.cancel();
        longTimer.purge();
        longTimer = new Timer();
        Brush.refreshSmudge = true;
        draw = false;
        drawBrushes = false;
        if (drawAngle) {
            drawAngle = false;
        } else if (!adjust) {
            List<StrokeResult> strokes = new LinkedList<StrokeResult>();
            boolean close = false;
            // Each brush that comes after the first one to return a stroke gets close set. The
            // first stroke-producing brush does not get close.
            for (Brush brush : brushes) {
                if(close) {
                    brush.close = close;
                }
                StrokeResult stroke = brush.onUp(canvas);
                if(stroke != null) {
                    close = true;
                    strokes.add(stroke);
                }
            }
            // When the active brush has type SCISSORS, the previous brush is restored, the list is
            // rebuilt around it and the UI is notified.
            if (BrushManager.brush.type == BrushManager.SCISSORS) {
                BrushManager.brush = BrushManager.prevBrush;
                BrushManager.create();
                init();
                Main.handler.sendEmptyMessage(72);
            }
            if(!strokes.isEmpty()) {
                // Starts empty, and Rect.union adopts the first bounds, so the result covers every
                // stroke. Undo is saved only when that area has positive width and height.
                Rect rect = new Rect();
                for (StrokeResult stroke : strokes) {
                    rect.union(stroke.getBounds());
                }
                if(rect.width() > 0 && rect.height() > 0) {
                    ActionManager.saveUndo(rect);
                    MainView.saveLast();
                }
            }
        } else if (type == X) {
            // temp1 is the new axis position and temp2 is the position from when the long press
            // fired. Redo and undo write them straight back to the static field.
            final int temp1 = py;
            final int temp2 = oldPY;
            ActionManager.add(new ActionManager.Action(0) {

                @Override
                public void redo() {
                    py = temp1;
                }

                @Override
                public void undo() {
                    py = temp2;
                }
            });
        } else if (type == Y) {
            final int temp1 = px;
            final int temp2 = oldPX;
            ActionManager.add(new ActionManager.Action(0) {

                @Override
                public void redo() {
                    px = temp1;
                }

                @Override
                public void undo() {
                    px = temp2;
                }
            });
        } else if (type == RADIAL) {
            final int temp1 = py;
            final int temp2 = oldPY;
            final int temp3 = px;
            final int temp4 = oldPX;
            ActionManager.add(new ActionManager.Action(0) {

                @Override
                public void redo() {
                    py = temp1;
                    px = temp3;
                }

                @Override
                public void undo() {
                    py = temp2;
                    px = temp4;
                }
            });
        } else if (type == KALEIDOSCOPIC) {
            final int temp1 = py;
            final int temp2 = oldPY;
            final int temp3 = px;
            final int temp4 = oldPX;
            ActionManager.add(new ActionManager.Action(0) {

                @Override
                public void redo() {
                    py = temp1;
                    px = temp3;
                }

                @Override
                public void undo() {
                    py = temp2;
                    px = temp4;
                }
            });
        }
        adjust = false;
    }

    /**
     * px/py are temporarily converted to screen scale (zoom applied to the position plus
     * translation) and restored at the end.
     */
    public static void onMultiDown(int x1, int y1, int x2, int y2) {
        longpressing = false;
        longTimer.cancel();
        longTimer.purge();
        longTimer = new Timer();
        ppy = py;
        ppx = px;
        px = (int) (px * Camera.zoom + Camera.tx * Camera.zoom);
        py = (int) (py * Camera.zoom + Camera.ty * Camera.zoom);
        // The whole condition reduces to !adjust. Without adjust, every brush gets the pinch. With
        // adjust set for X or Y, no branch runs.
        if((type != ANGULAR && type != RADIAL && type != KALEIDOSCOPIC && !adjust) || !adjust) {
            for (Brush brush : brushes) {
                brush.onMultiDown(x1, y1, x2, y2);
            }
        } else if(type == ANGULAR && adjust) {
            for (Brush brush : brushes) {
                brush.destroy();
            }
        } else if(type == RADIAL && adjust) {
            for (Brush brush : brushes) {
                brush.destroy();
            }
            drawFan = true;
        } else if(type == KALEIDOSCOPIC && adjust) {
            for (Brush brush : brushes) {
                brush.destroy();
            }
            // Records the second finger's starting angle about the center and the current
            // rotation, so onMultiMove can turn the kaleidoscope by the difference.
            Line pLine = new Line(px, py, x2, y2);
            pAngle = pLine.getAngle();
            prevAngle = angle;
        }
        py = ppy;
        px = ppx;
    }

    public static void onMultiMove(int x1, int y1, int x2, int y2) {
        ppy = py;
        ppx = px;
        px = (int) (px * Camera.zoom + Camera.tx * Camera.zoom);
        py = (int) (py * Camera.zoom + Camera.ty * Camera.zoom);
        // The two fingers, mapped back to canvas coordinates, define the new axis, which is then
        // extended to the screen's top and bottom edges.
        if (adjust && type == ANGULAR) {
            Point a = new Point(x1, y1);
            Camera.applyMatrixToTouch(a);
            Point b = new Point(x2, y2);
            Camera.applyMatrixToTouch(b);
            symLine.init((int) a.x, (int) a.y, (int) b.x, (int) b.y);
            int x1s = (int) symLine.getXfromY(0);
            int y1s = (int) symLine.getYfromX(x1s);
            int x2s = (int) symLine.getXfromY(Camera.screen_h);
            int y2s = (int) symLine.getYfromX(x2s);
            symLine.init(x1s, y1s, x2s, y2s);
        } else if (adjust && type == RADIAL) {
            // Pinch length L is clamped to at least 200, then grown by L·(L/200)^(L/200), and
            // sweep = (400/L)·π. L=200 gives sweep 2π. L=400 becomes 1600 and gives π/4. Spreading
            // the fingers narrows the fan quickly.
            Line line = new Line(x1, y1, x2, y2);
            float length = line.getLength();
            if (length < 200) {
                length = 200;
            }
            length = (float) (length * Math.pow(length / 200, length / 200));
            sweep = (float) ((400f / length) * Math.PI);
        }else if (adjust && type == KALEIDOSCOPIC) {
            // Rotation equals the starting rotation plus how far the second finger has turned
            // about the center since onMultiDown.
            Line pLine = new Line(px, py, x2, y2);
            float da = pLine.getAngle() - pAngle;
            angle = prevAngle + da;
        } else if ((type != ANGULAR && type != RADIAL) || !adjust) {
            Line line = new Line(downX, downY, x1, y1);
            float angle = line.getAngle();
            if (type == X) {
                brushes.get(0).angle = angle;
                brushes.get(1).angle = (float) (2*Math.PI-angle+3*Math.PI/2);
            } else if (type == Y) {
                brushes.get(0).angle = angle;
                brushes.get(1).angle = (float) (2*Math.PI-angle+Math.PI/2);
            } else if (type == ANGULAR) {
                brushes.get(0).angle = angle;
                float sAngle = symLine.getAngle();
                brushes.get(1).angle = (float) (sAngle + (sAngle - angle - Math.PI / 2));
            } else if (type == RADIAL) {
                float ang = sweep / rCount;
                // Radial brush i is offset by i·(sweep/rCount) from the pinch angle. Kaleidoscope
                // brushes keep their angles in this path.
                for (int i = 0; i < brushes.size(); i++) {
                    brushes.get(i).angle = angle + (i * ang);
                }
            } else if(type != KALEIDOSCOPIC) {
                brushes.get(0).angle = angle;
            }
            for (Brush brush : brushes) {
                brush.onMultiMove(x1, y1, x2, y2);
            }
        }
        py = ppy;
        px = ppx;
    }

    public static void onMultiUp() {
        // The condition reduces to adjust. While adjusting, only the radial fan preview is
        // switched off, and the brushes are not told the pinch ended.
        if((type == ANGULAR || type == RADIAL || type == KALEIDOSCOPIC || adjust) && adjust) {
            if (type == RADIAL && adjust) {
                drawFan = false;
            }
        } else {
            for(Brush brush : brushes) {
                brush.onMultiUp();
            }
        }
    }

    /**
     * The identity matrix makes brush paths draw in screen space. The brushes lock matches
     * destroy(), so destroy() and this drawing pass run one at a time.
     */
    public static synchronized void draw(Canvas canvas) {
        canvas.save();
        canvas.setMatrix(new Matrix());
        Point p = new Point(px, py);
        Camera.applyMatrixToPoint(p);
        if (drawBrushes) {
            synchronized (brushes) {
                if(connect && type != NONE) {
                    // Connect mode joins every brush path into connectBrush and ends with brush
                    // 0's path again, then draws that single path. connectBrush must already exist
                    // when connect is on.
                    connectBrush.path.set(brushes.get(0).path);
                    for(int i = 1;i < brushes.size(); i++) {
                        connectBrush.path.linearConcat(brushes.get(i).path);
                    }
                    connectBrush.path.linearConcat(brushes.get(0).path);
                    connectBrush.draw(canvas);
                } else {
                    for (Brush brush : brushes) {
                        brush.draw(canvas);
                    }
                }
            }
        }
        canvas.restore();
    }

    public static synchronized void drawControls(Canvas canvas) {
        canvas.save();
        canvas.setMatrix(new Matrix());
        Point p = new Point(px,py);
        Camera.applyMatrixToPoint(p);
        // The local px/py and symLine are screen-space copies that shadow the static fields.
        // Symmetry.px/py are used where canvas coordinates are needed.
        int px = (int)p.x;
        int py = (int)p.y;

        Point sp1 = new Point(symLine.x1,symLine.y1);
        Point sp2 = new Point(symLine.x2,symLine.y2);
        Camera.applyMatrixToPoint(sp1);
        Camera.applyMatrixToPoint(sp2);
        Line symLine = new Line(sp1,sp2);
        if (drawFan) {
            canvas.drawLine(px, py, prevX, prevY, paint);
            new Line(prevX, prevY, px, py);
            float step = sweep / rCount;
            // 270° in radians is 3π/2, so the first spoke points straight up on screen. rCount
            // spokes of length 200 are spaced sweep/rCount apart.
            float angle = (float) (270 * (Math.PI / 180));
            float mag = 200;
            for (int i = 0; i < rCount; i++) {
                int x = (int) (px + mag * Math.cos(i * step + angle));
                int y = (int) (py + mag * Math.sin(i * step + angle));
                canvas.drawLine(px, py, x, y, paint);
            }
        }
        if (type == X) {
            Point start = new Point(0,Symmetry.py);
            Point end = new Point(Camera.screen_w,Symmetry.py);
            Camera.applyMatrixToPoint(start);
            Camera.applyMatrixToPoint(end);
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        } else if (type == Y) {
            Point start = new Point(Symmetry.px,0);
            Point end = new Point(Symmetry.px,Camera.screen_h);
            Camera.applyMatrixToPoint(start);
            Camera.applyMatrixToPoint(end);
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        } else if (type == ANGULAR) {
            canvas.drawLine(symLine.x1, symLine.y1, symLine.x2, symLine.y2,
                    paint);
        } else if (type == RADIAL) {
            canvas.drawLine(px - 10, py, px + 10, py, paint);
            canvas.drawLine(px, py - 10, px, py + 10, paint);
            canvas.drawCircle(px, py, 20, paint);
        } else if (type == KALEIDOSCOPIC) {
            // Draws 2·planes rays: sector boundaries at i·an and midlines at i·an + an/2. Both are
            // offset by angle and the camera rotation. A length of 2·screen_h carries them past
            // the screen edge.
            float an = (float) ((2* Math.PI) / planes);
            int x, y;
            for(int i = 0; i < planes; i++) {
                x = (int) (px + Camera.screen_h * 2 * Math.cos(i*an + angle + Math.toRadians(Camera.deg)));
                y = (int) (py + Camera.screen_h * 2 * Math.sin(i*an + angle + Math.toRadians(Camera.deg)));
                canvas.drawLine(px, py, x, y, paint);
                x = (int) (px + Camera.screen_h * 2 * Math.cos(i*an + an/2 + angle + Math.toRadians(Camera.deg)));
                y = (int) (py + Camera.screen_h * 2 * Math.sin(i*an + an/2 + angle + Math.toRadians(Camera.deg)));
                canvas.drawLine(px, py, x, y, paint);
            }
        }
        canvas.restore();
        // Drawn after restore, so brush 0's controls use the canvas's original matrix rather than
        // the identity.
        if (!brushes.isEmpty()) {
            brushes.get(0).drawControls(canvas);
        }
    }

    public static synchronized void drawCursor(Canvas canvas, int x, int y) {

    }

    /**
     * Adopts the given Line object itself, extends it from y=0 to y=screen_h in place, and sets py
     * from its b value.
     */
    public static void setAngleSymmetry(Line sym) {
        Symmetry.symLine = sym;
        int x1 = (int) symLine.getXfromY(0);
        int y1 = (int) symLine.getYfromX(x1);
        int x2 = (int) symLine.getXfromY(Camera.screen_h);
        int y2 = (int) symLine.getYfromX(x2);
        symLine.init(x1, y1, x2, y2);
        py = (int) symLine.b;
    }

    /**
     * The brushes are rescaled first. A RADIAL or KALEIDOSCOPIC center is mapped through the
     * matrix, and a kaleidoscope also picks up the camera rotation.
     */
    public static void transform(Matrix matrix) {
        BrushManager.transform(Camera.zoom);
        if(type != NONE) {
            if (type == RADIAL) {
                float[] points = {px, py};
                matrix.mapPoints(points);
                px = (int) points[0];
                py = (int) points[1];
            } else if (type == KALEIDOSCOPIC) {
                float[] points = {px, py};
                matrix.mapPoints(points);
                px = (int) points[0];
                py = (int) points[1];
                angle += Math.toRadians(Camera.deg);
            } else {
                // An X or Y axis is rebuilt as a full-screen line so it can be mapped the same way
                // as an ANGULAR axis.
                switch (type) {
                    case X:
                        symLine = new Line(0, py, Camera.screen_w, py);
                        break;
                    case Y:
                        symLine = new Line(px, 0, px, Camera.screen_h);
                        break;

                }
                float[] points = new float[]{symLine.x1, symLine.y1, symLine.x2, symLine.y2};
                matrix.mapPoints(points);
                Line line = new Line(points[0], points[1], points[2], points[3]);
                float ang = (float) Math.toDegrees(line.getAngle());
                // Only exact angles of 0/180° or 90/270° keep a straight axis. Any other mapped
                // angle turns the symmetry into ANGULAR. The brush list is rebuilt afterwards
                // because the type may have changed.
                if (ang == 0 || ang == 180) {
                    type = X;
                    py = (int) line.y1;
                } else if (ang == 90 || ang == 270) {
                    type = Y;
                    px = (int) line.x1;
                } else {
                    type = Symmetry.ANGULAR;
                    setAngleSymmetry(line);
                }
                BrushManager.create();
                init();
            }
        }
    }

    /**
     * Moves the center to the middle of the screen in canvas coordinates, and maps the axis
     * endpoints through the same touch transform.
     */
    public static void center() {
        Point p = new Point(Camera.screen_w/2, Camera.screen_h/2);
        Camera.applyMatrixToTouch(p);
        px = (int) p.x;
        py = (int) p.y;
        Point a = new Point(symLine.x1,symLine.y1);
        Camera.applyMatrixToTouch(a);
        Point b = new Point(symLine.x2,symLine.y2);
        Camera.applyMatrixToTouch(b);
        symLine = new Line(a,b);
    }

    /**
     * Stops any pending long press and releases every brush while holding the same lock that
     * draw() uses.
     */
    public synchronized static void destroy() {
        longTimer.cancel();
        longTimer.purge();
        longTimer = new Timer();
        synchronized (brushes) {
            for (Brush brush : brushes) {
                brush.destroy();
            }
        }
    }

}
