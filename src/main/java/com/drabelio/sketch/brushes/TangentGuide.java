/*
 * Draws a dashed guide ray along the current stroke direction and passes every touch event on to
 * Symmetry. All state is static, so one guide is shared, and init must run first to set the paint
 * and ray length. While active, each move turns the latest move vector into an angle, and line
 * becomes a ray from the finger, which drawCursor paints once draw is set.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;

import com.drabelio.sketch.Camera;

import custom.utils.Line;

public class TangentGuide {

	public static final int SINGLE = 0;
	public static final int MULTI = 1;

    /**
     * Length of the guide ray, set by init; it stays 0 until then, which would shrink the ray to a
     * point.
     */
    private static int radius;
    private static int prevX, prevY;
    private static float tangentAngle;
    private static int multiX, multiY;

    public static boolean active = false;
    public static boolean draw = false;
    /**
     * Holds the value active had when the class loaded (false); the brush dialog's cancel button
     * copies it back into active.
     */
    public static boolean prevActive = active;
    public static int mode = SINGLE;
    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Line line = new Line(0, 0, 0, 0);

    public static void init() {
        paint.setColor(Color.LTGRAY);
        paint.setDither(true);
        // Dash pattern of 5 pixels on and 5 off, starting 1 pixel into the pattern.
        DashPathEffect dash = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(dash);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);
        paint.setStrokeWidth(2);
        // Long enough to cross the whole screen
        radius = (int) Math.sqrt(Math.pow(Camera.screen_h, 2) + Math.pow(Camera.screen_w, 2));
    }

    public static void onDown(int x, int y) {
        prevX = x;
        prevY = y;
        Symmetry.onDown(x, y);
    }

    public static void onMove(int x, int y) {
    	if (active) {
            // line still holds the ray built on the previous move, so its angle is the last known
            // direction.
            float prevAngle = line.getAngle();
            line.init(prevX, prevY, x, y);
            int mag = (int) line.getLength();
            float angle = prevAngle;
            // A zero-length step keeps prevX/prevY and the old angle, so a finger that has not
            // moved does not reset the ray's direction.
            if (mag > 0) {
                angle = line.getAngle();
                tangentAngle = angle;
                prevX = x;
                prevY = y;
                draw = true;
            }
            // For a 1080x1920 screen, radius is (int) sqrt(1080² + 1920²) = 2202, enough to reach
            // past every edge from any point on screen.
            line.init(x, y, (float) (x + radius * Math.cos(angle)), (float) (y + radius * Math.sin(angle)));
            Symmetry.onMove(x, y);
        } else {
    		Symmetry.onMove(x, y);

            prevX = x;
        	prevY = y;
    	}
    }

    public static void onUp() {
        draw = false;
        Symmetry.onUp();
    }

    public static void onMultiDown(int x1, int y1, int x2, int y2) {
        // When the guide is off and mode is not SINGLE, a second finger re-anchors line from the
        // stored point to the first finger instead of reaching Symmetry.
        if (!active && mode != SINGLE) {
            line = new Line(prevX, prevY, x1, y1);
            multiX = x1;
            multiY = y1;
        } else {
            draw = false;
            Symmetry.onMultiDown(x1, y1, x2, y2);
        }
    }

    public static void onMultiMove(int x1, int y1, int x2, int y2) {
        if (!active && mode != SINGLE) {
            line = new Line(prevX, prevY, x1, y1);
            multiX = x1;
            multiY = y1;
        } else {
            Symmetry.onMultiMove(x1, y1, x2, y2);
        }
    }

    public static void onMultiUp() {
        if (!active && mode != SINGLE) {
            // Commits the last first-finger position as the new anchor for the next drag.
            prevX = multiX;
            prevY = multiY;
        } else {
            Symmetry.onMultiUp();
        }
    }

    public static void draw(Canvas canvas) {
        Symmetry.draw(canvas);
    }

    public static void drawCursor(Canvas canvas, int x, int y) {
        // The ray is painted only while a drag with real movement is under way and the guide is
        // on.
        if (draw && active)
            canvas.drawLine(line.x1, line.y1, line.x2, line.y2, paint);
        Symmetry.drawCursor(canvas, x, y);
    }

}
