/*
 * Provides a one-point perspective guide: one draggable vanishing point, a square-and-ray grid
 * centred on it, and stroke snapping. onDown decides whether a press grabs the point or starts a
 * stroke. onMove either drags the point or, after 40/zoom of travel, picks one snap direction
 * (vertical, horizontal or toward the point). snap() then holds each later stroke point to that
 * direction until onUp clears snapping. The calls share state through inherited fields such as
 * adjust, move, snapping, snapCase, snapAngle and downX/downY, so they must arrive in down, move,
 * up order.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class OnePointPerspectiveGuide extends Guide {

    /**
     * Vanishing point in world coordinates, and the only state that transform(), getJSON() and
     * load() touch.
     */
    private Point a = new Point(0, 0);
    /**
     * Anchor for horizontal snapping; onMove copies the press point into it and snap() reads only
     * its y.
     */
    private Point horizontal = new Point(0, 0);
    /**
     * Anchor for vertical snapping; onMove copies the press point into it and snap() reads only
     * its x.
     */
    private Point vertical = new Point(0, 0);

    /**
     * Angle of the line from the latest press point to the vanishing point, fixed in onDown and
     * copied into snapAngle if the stroke snaps toward the point.
     */
    private float angleA;

    public OnePointPerspectiveGuide(){
        // Starts at the screen centre, then goes through the reverse camera matrix so it is stored
        // in world coordinates.
        a = new Point(Camera.screen_w * 0.5f, Camera.screen_h / 2);
        a.transform(Camera.getReverseMatrix());
    }

    public boolean onDown(float x, float y){
        snapCase = null;
        adjust = null;
        move = false;
        if(!lock){
            // The grab radius is 40 divided by zoom, so at zoom 2 a press must land within 20
            // world units of the point.
            if(UsefulMethods.dist(x, y, a.x, a.y) < 40 / Camera.getZoom()){
                adjust = a;
                downX = x;
                downY = y;
            }
        }

        // A press that misses the handle, and every press while locked, starts a snapping stroke.
        if(adjust == null){
            snapping = true;
        }

        downX = x;
        downY = y;
        snapX = x; snapY = y;

        // Recorded on every press, because the snap direction is not known until the stroke has
        // moved.
        Line a = new Line(new Point(x, y), this.a);
        angleA = a.getAngle();

        setStartDistance(new Point(x, y));
        return adjust != null;
    }

    public boolean onMove(float x, float y){
        if(adjust != null){
            // The handle stays put until the finger leaves the grab radius, so a tap on it does
            // not nudge it.
            if(!move && UsefulMethods.dist(x, y, downX, downY) > 40 / Camera.getZoom()){
                move = true;
            }

            if(move){
                adjust.x = x;
                adjust.y = y;
            }
            return true;
        }else{
            // The direction is chosen once per stroke; until then snap() pins the stroke to the
            // press point.
            if(snapCase == null && UsefulMethods.dist(downX, downY, x, y) > 40 / Camera.getZoom()){
                // pick the snap direction closest to the stroke: vertical, horizontal or toward the vanishing point
                Line a = new Line(this.a.x, this.a.y, (float)(this.a.x - 10000 * Math.cos(angleA)), (float)(this.a.y - 10000 * Math.sin(angleA)));

                Point ca = a.getClosestPoint(new Point(x, y));

                // da, dx and dy are how far the current point strays from the line toward the
                // vanishing point, from the vertical through the press point and from the
                // horizontal through it. Example: press (0,0), current (5,60) and da 30 give dx 5,
                // which is below both dy 60 and da, so vertical wins.
                float da = UsefulMethods.dist(x, y, ca.x, ca.y);
                float dx = Math.abs(x - downX);
                float dy = Math.abs(y - downY);

                if(dx < dy && dx < da){
                    snapCase = vertical;
                    this.vertical.x = downX;
                    this.vertical.y = downY;
                    snapAngle = (float)(Math.PI/2);
                }else if(dy < da){
                    snapCase = horizontal;
                    this.horizontal.x = downX;
                    this.horizontal.y = downY;
                    snapAngle = 0;
                }else{
                    snapCase = this.a;
                    snapAngle = angleA;
                }
            }
        }

        return false;
    }

    /**
     * Ends snapping and returns true only if this gesture had grabbed the handle.
     */
    public boolean onUp(){
        boolean b = false;
        snapping = false;
        if(adjust != null){
            adjust = null;
            b = true;
        }

        return b;
    }

    public void draw(Canvas canvas){
        Point ta = new Point(this.a.x, this.a.y);
        ta.transform(Camera.getMatrix());

        // The canvas is rotated about the point by the on-screen angle of the world x axis, so
        // squares and rays follow the world axes.
        if(showGrid){
            Point pa = new Point(-10000, 0);
            Point pb = new Point(10000, 0);
            pa.transform(Camera.getMatrix());
            pb.transform(Camera.getMatrix());
            Line line =new Line(pa, pb);
            canvas.save();
            canvas.rotate((float)Math.toDegrees(line.getAngle()), ta.x, ta.y);

            // Each pass grows the step by 20% and widens the square by it on every side. At zoom 1
            // the half-size goes 10, 22, 36.4 and so on over 20 squares.
            float s = 10 / Camera.getZoom();
            float w = s;
            float h = s;
            RectF rect = new RectF(ta.x - w, ta.y - h, ta.x + w, ta.y + h);
            for(int i = 0; i < Camera.getZoom() * 20; i++){
                s += s * 0.2f;
                rect.inset(-s, -s);
                canvas.drawRect(rect, guideStroke);
            }

            // Zoom is truncated to an integer, so zooms from 1 up to just under 2 all give 16
            // rays, spaced evenly from 45 degrees.
            float times = (int)Camera.getZoom() * 8 + 8;
            float angleStart = (float)(Math.PI / 4);
            for(int i = 0; i < times; i++){
                canvas.drawLine(ta.x, ta.y, ta.x + 10000 * (float)Math.cos(angleStart + i * 2 * Math.PI / times), ta.y + 10000 * (float)Math.sin(angleStart + i * 2 * Math.PI / times), guideStroke);

            }
            canvas.restore();
        }

        if(snap && snapping){
            Point p = new Point(snapX, snapY);
            p.transform(Camera.getMatrix());
            drawHint(canvas, p.x, p.y);
        }

        // The handle is drawn only while unlocked, in its pressed look while it is being dragged.
        if(!lock){
            canvas.save();
            canvas.translate(ta.x, ta.y);
            if(adjust == this.a){
                controlPressed.draw(canvas);
            }else{
                control.draw(canvas);
            }
            canvas.restore();
        }
    }

    /**
     * While snapping, rewrites p in place and returns true; otherwise p is untouched and false is
     * returned.
     */
    public boolean snap(Point p){
        if(snap && snapping){

            // No direction has been picked yet, so the stroke stays at the press point.
            if(snapCase == null){
                p.x = downX;
                p.y = downY;
            }else if(snapCase == vertical){
                p.x = this.vertical.x;
                updateSnapPoint(p);
            }else if(snapCase == horizontal){
                p.y = this.horizontal.y;
                updateSnapPoint(p);
            }else {
                // The vanishing-point case: the snap line runs 10000 units from snapCase along
                // snapAngle.
                Point a = snapCase;
                Point b = new Point((float) (a.x + 10000 * Math.cos(snapAngle)), (float) (a.y + 10000 * Math.sin(snapAngle)));

                Line ab = new Line(a, b);

                closestPoint(ab, p);

                // project p onto the snap line along its perpendicular
                float angle = (float)(ab.getAngle() + Math.PI / 2);
                b = new Point(p.x + (float)(10000 * Math.cos(angle)), p.y + (float)(10000 * Math.sin(angle)));
                Line pb = new Line(p.x, p.y, b.x, b.y);
                Point np = ab.intersectsAt(pb);

                // If intersectsAt yields null, p keeps its position but is still passed to
                // updateSnapPoint.
                if(np != null){
                    float dx = (np.x - p.x);
                    float dy = (np.y - p.y);
                    p.x += dx;
                    p.y += dy;
                }

                updateSnapPoint(p);
            }

            return true;
        }

        return false;
    }

    /**
     * Computes the distance as sqrt(|v|² − (u·v)²/|u|²), with u along the line and v from its
     * start to p. Example: l (0,0)-(10,0) and p (3,4) give sqrt(25 − 900/100) = 4. Coinciding
     * endpoints make ux 0 and the result NaN.
     */
    public static float closestPoint(Line l, Point p)
    {
        float x1 = l.x1;
        float y1 = l.y1;
        float x2 = l.x2;
        float y2 = l.y2;
        float x3 = p.x;
        float y3 = p.y;

        // perpendicular distance from p to the infinite line through l
        float vx = (float)(Math.pow(x3 - x1, 2) + Math.pow(y3 - y1, 2));
        float ux = (float)(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
        return (float)Math.sqrt(vx - Math.pow(((x2 - x1)*(x3 - x1) + (y2 - y1)*(y3 - y1)), 2) / ux);
    }

    public void setStartDistance(Point p){
    }

    /**
     * Moves only the vanishing point, because the snap anchors are rebuilt from each press.
     */
    public void transform(Matrix matrix) {
        a.transform(matrix);
    }

    /**
     * When the cursor is shown, draws, in screen coordinates, a line through the vanishing point
     * toward the hint and a cross at the hint.
     */
    public void drawHint(Canvas canvas, float x, float y){
        if(showCursor){
            Point ta = new Point(this.a.x, this.a.y);
            ta.transform(Camera.getMatrix());

            Point dp = new Point(x, y);
            float ang = new Line(ta, dp).getAngle();
            // This line is 2000 long and centred on the vanishing point, not on the hint.
            Point a = new Point((float)(ta.x - 1000 * Math.cos(ang)), (float)(ta.y - 1000 * Math.sin(ang)));
            Point b = new Point((float)(ta.x + 1000 * Math.cos(ang)), (float)(ta.y + 1000 * Math.sin(ang)));
            canvas.drawLine(a.x, a.y, b.x, b.y, stroke);

            Point pa = new Point(-10000, 0);
            Point pb = new Point(10000, 0);
            pa.transform(Camera.getReverseMatrix());
            pb.transform(Camera.getReverseMatrix());
            // The angle of the x axis under the inverse matrix, negated, sets the tilt of the
            // cross's two 2000-long arms.
            float angle = -new Line(pa, pb).getAngle();
            Point a1 = new Point((float)(x - 1000 * Math.cos(angle + Math.PI/2.0f)), (float)(y - 1000 * Math.sin(angle + Math.PI/2.0f)));
            Point b1 = new Point((float)(x + 1000 * Math.cos(angle + Math.PI/2.0f)), (float)(y + 1000 * Math.sin(angle + Math.PI/2.0f)));
            Point c1 = new Point((float)(x - 1000 * Math.cos(0.0f + angle)), (float)(y - 1000 * Math.sin(0.0f + angle)));
            Point d1 = new Point((float)(x + 1000 * Math.cos(0.0f + angle)), (float)(y + 1000 * Math.sin(0.0f + angle)));

            canvas.drawLine(a1.x, a1.y, b1.x, b1.y, stroke);
            canvas.drawLine(c1.x, c1.y, d1.x, d1.y, stroke);
        }
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("x1", a.x);
        o.put("y1", a.y);
        return o;
    }

    @Override
    public void load(JSONObject o) throws JSONException {
        // Overwrites the point in place; getDouble throws JSONException when a key is missing.
        a.x = (float)o.getDouble("x1");
        a.y = (float)o.getDouble("y1");

    }
}
