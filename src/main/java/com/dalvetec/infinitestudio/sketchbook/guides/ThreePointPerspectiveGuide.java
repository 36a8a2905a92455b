/*
 * Provides a three-point perspective guide: three draggable vanishing points, a fan of rays from
 * each toward their shared centroid, and strokes that snap toward whichever point best fits their
 * direction. onDown grabs a handle or starts a stroke, and records the angle from the press to
 * each point. onMove drags the handle or, after 40/zoom of travel, fixes snapCase and snapAngle
 * once. snap() then projects every later stroke point onto that line until onUp clears snapping.
 * The points live in world coordinates and are mapped through the camera matrix for drawing, hints
 * and markers.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreePointPerspectiveGuide extends Guide {

    /**
     * The three vanishing points in world coordinates, changed in place by dragging, transform()
     * and load().
     */
    private Point a = new Point(0, 0);
    private Point b = new Point(0, 0);
    private Point c = new Point(0, 0);

    /**
     * Angles from the latest press point to a, b and c, set in onDown and copied into snapAngle
     * once a target is chosen.
     */
    private float angleA;
    private float angleB;
    private float angleC;

    /**
     * Maps each ray index to the angular offset used by the grid fans in draw().
     */
    Interpolator interp = new LinearInterpolator();

    public ThreePointPerspectiveGuide(){
        // a starts a quarter screen width left of the screen and b a quarter width past its right
        // edge, both at mid height. c starts centred two screen heights down. Each is then
        // converted to world coordinates.
        a = new Point(-Camera.screen_w * 0.25f, Camera.screen_h / 2);
        b = new Point(Camera.screen_w * 1.25f, Camera.screen_h / 2);
        c = new Point(Camera.screen_w * 0.5f, Camera.screen_h * 2);
        a.transform(Camera.getReverseMatrix());
        b.transform(Camera.getReverseMatrix());
        c.transform(Camera.getReverseMatrix());
    }

    public boolean onDown(float x, float y){
        snapCase = null;
        adjust = null;
        move = false;

        if(!lock){
            // Handles are tested in the order a, b, c, so when two lie within 40/zoom of the press
            // the earlier one is grabbed.
            if(UsefulMethods.dist(x, y, this.a.x, this.a.y) < 40 / Camera.getZoom()){
                adjust = this.a;
            }else if(UsefulMethods.dist(x, y, this.b.x, this.b.y) < 40 / Camera.getZoom()){
                adjust = this.b;
            }else if(UsefulMethods.dist(x, y, this.c.x, this.c.y) < 40 / Camera.getZoom()){
                adjust = this.c;
            }
        }

        // A press that grabs nothing, and every press while locked, starts a snapping stroke.
        if(adjust == null){
            snapping = true;
        }

        downX = x;
        downY = y;
        snapX = x; snapY = y;
        // All three angles are stored on every press, since the snap target is unknown until the
        // stroke moves.
        Line a = new Line(new Point(x, y), this.a);
        angleA = a.getAngle();
        Line b = new Line(new Point(x, y), this.b);
        angleB = b.getAngle();
        Line c = new Line(new Point(x, y), this.c);
        angleC = c.getAngle();
        setStartDistance(new Point(x, y));
        return adjust != null;
    }

    public boolean onMove(float x, float y){
        if(adjust != null){

            // The handle moves only once the finger leaves the grab radius, so tapping it leaves
            // it in place.
            if(!move && UsefulMethods.dist(x, y, downX, downY) > 40 / Camera.getZoom()){
                move = true;
            }

            if(move){
                adjust.x = x;
                adjust.y = y;
            }
            return true;
        }else{
            // The target is picked once per stroke; until then snap() holds the stroke at the
            // press point.
            if(snapCase == null && UsefulMethods.dist(downX, downY, x, y) > 40 / Camera.getZoom()){
                // snap toward the vanishing point whose line lies closest to the stroke
                Line a = new Line(this.a.x, this.a.y, (float)(this.a.x - 10000 * Math.cos(angleA)), (float)(this.a.y - 10000 * Math.sin(angleA)));
                Point ca = a.getClosestPoint(new Point(x, y));

                Line b = new Line(this.b.x, this.b.y, (float)(this.b.x - 10000 * Math.cos(angleB)), (float)(this.b.y - 10000 * Math.sin(angleB)));
                Point cb = b.getClosestPoint(new Point(x, y));

                Line c = new Line(this.c.x, this.c.y, (float)(this.c.x - 10000 * Math.cos(angleC)), (float)(this.c.y - 10000 * Math.sin(angleC)));
                Point cc = c.getClosestPoint(new Point(x, y));

                // Each distance is how far the current point strays from the line through one
                // vanishing point along its press angle. c wins only when strictly closest; after
                // that a needs da < db, so an a-b tie goes to b. Example: da 12, db 30 and dc 12
                // pick a.
                float da = UsefulMethods.dist(x, y, ca.x, ca.y);
                float db = UsefulMethods.dist(x, y, cb.x, cb.y);
                float dc = UsefulMethods.dist(x, y, cc.x, cc.y);
                float dx = Math.abs(x - downX);
                if(dc < db && dc < da){
                    this.snapCase = this.c;
                    snapAngle = angleC;
                }else if(da < db){
                    this.snapCase = this.a;
                    snapAngle = angleA;
                }else{
                    this.snapCase = this.b;
                    snapAngle = angleB;
                }
            }
        }

        return false;
    }

    /**
     * Stops snapping and returns true only if a handle had been grabbed.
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
        Point dp = new Point(downX, downY);
        dp.transform(Camera.getMatrix());

        // The points are mapped to screen coordinates so the grid and handles are drawn in screen
        // space.
        Point ta = new Point(this.a.x, this.a.y);
        ta.transform(Camera.getMatrix());
        Point tb = new Point(this.b.x, this.b.y);
        tb.transform(Camera.getMatrix());
        Point tc = new Point(this.c.x, this.c.y);
        tc.transform(Camera.getMatrix());

        float angleA = new Line(dp, ta).getAngle();
        float angleB = new Line(dp, tb).getAngle();
        float angleC = new Line(dp, tc).getAngle();
        if(showGrid){
            // The fans aim at the centroid of the three screen points. Each ray is twice its
            // point's distance to that centroid, so a point 300 px away gets 600 px rays that
            // reach past the centre.
            Point tCenter = new Point((ta.x + tb.x + tc.x) / 3, (ta.y + tb.y + tc.y) / 3);
            Line ac = new Line(ta, tCenter);
            Line bc = new Line(tb, tCenter);
            Line cc = new Line(tc, tCenter);

            // A ray's angular offset is its interpolated value times increment, which is π/2
            // divided by 20.
            float sweep = (float)(Math.PI/2);
            float stepCount = 20;
            float increment = sweep / stepCount;
            float ra = ac.getLength() * 2 * 1;
            float rb = bc.getLength() * 2 * 1;
            float rc = cc.getLength() * 2 * 1;
            float asa = ac.getAngle();
            float bsa = bc.getAngle();
            float csa = cc.getAngle();
            int steps = 20;
            // For each point one loop subtracts the offset, with i from 0 to 20, and the next adds
            // it, with i from 1 to 20. That gives 41 rays per point and 123 in all.
            for(int i = 0; i <= steps; i++){
                float tt = interp.interpolate(steps, i, steps);
                canvas.drawLine(ta.x, ta.y, ta.x + ra * (float)Math.cos(asa + -tt * increment), ta.y + ra *(float)Math.sin(asa + -tt * increment), guideStroke);
            }
            for(int i = 1; i <= steps; i++){
                float tt = interp.interpolate(steps, i, steps);
                canvas.drawLine(ta.x, ta.y, ta.x + ra * (float)Math.cos(asa + tt * increment), ta.y + ra *(float)Math.sin(asa + tt * increment), guideStroke);
            }
            for(int i = 0; i <= steps; i++){
                float tt = interp.interpolate(steps, i, steps);
                canvas.drawLine(tb.x, tb.y, tb.x + rb * (float)Math.cos(bsa + -tt * increment), tb.y + rb *(float)Math.sin(bsa + -tt * increment), guideStroke);
            }
            for(int i = 1; i <= steps; i++){
                float tt = interp.interpolate(steps, i, steps);
                canvas.drawLine(tb.x, tb.y, tb.x + rb * (float)Math.cos(bsa + tt * increment), tb.y + rb *(float)Math.sin(bsa + tt * increment), guideStroke);
            }
            for(int i = 0; i <= steps; i++){
                float tt = interp.interpolate(steps, i, steps);
                canvas.drawLine(tc.x, tc.y, tc.x + rc * (float)Math.cos(csa + -tt * increment), tc.y + rc *(float)Math.sin(csa + -tt * increment), guideStroke);
            }
            for(int i = 1; i <= steps; i++){
                float tt = interp.interpolate(steps, i, steps);
                canvas.drawLine(tc.x, tc.y, tc.x + rc * (float)Math.cos(csa + tt * increment), tc.y + rc *(float)Math.sin(csa + tt * increment), guideStroke);
            }
        }

        if(snap && snapping){
            Point p = new Point(snapX, snapY);
            p.transform(Camera.getMatrix());
            drawHint(canvas, p.x, p.y);
        }

        // All three handles are drawn only while unlocked, each in its pressed look while it is
        // the one being dragged.
        if(!lock){
            canvas.save();
            canvas.translate(ta.x, ta.y);
            if(adjust == this.a){
                controlPressed.draw(canvas);
            }else{
                control.draw(canvas);
            }
            canvas.restore();

            canvas.save();
            canvas.translate(tb.x, tb.y);
            if(adjust == this.b){
                controlPressed.draw(canvas);
            }else{
                control.draw(canvas);
            }
            canvas.restore();

            canvas.save();
            canvas.translate(tc.x, tc.y);
            if(adjust == this.c){
                controlPressed.draw(canvas);
            }else{
                control.draw(canvas);
            }
            canvas.restore();
        }
    }

    /**
     * While snapping, moves p in place onto the line through the chosen vanishing point and
     * returns true; otherwise p is untouched and false is returned.
     */
    public boolean snap(Point p){
        if(snap && snapping){

            // With no target picked yet, the stroke stays at the press point.
            if(snapCase == null){
                p.x = downX;
                p.y = downY;
            }else{

                // The snap line runs 10000 units from the chosen vanishing point along snapAngle.
                Point a = snapCase;
                Point b = new Point((float) (a.x + 10000 * Math.cos(snapAngle)), (float) (a.y + 10000 * Math.sin(snapAngle)));

                Line ab = new Line(a, b);

                closestPoint(ab, p);

                // project p onto the snap line along its perpendicular
                float angle = (float)(ab.getAngle() + Math.PI / 2);
                b = new Point(p.x + (float)(10000 * Math.cos(angle)), p.y + (float)(10000 * Math.sin(angle)));
                Line pb = new Line(p.x, p.y, b.x, b.y);
                Point np = ab.intersectsAt(pb);

                // When intersectsAt yields null, p keeps its position but is still handed to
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
     * Computes sqrt(|v|² − (u·v)²/|u|²), with u along the line and v from its start to p. Example:
     * l (0,0)-(0,5) and p (2,7) give sqrt(53 − 1225/25) = 2. Coinciding endpoints make ux 0 and
     * the result NaN.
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
     * Applies the matrix in place to all three vanishing points.
     */
    public void transform(Matrix matrix) {
        a.transform(matrix);
        b.transform(matrix);
        c.transform(matrix);
    }

    /**
     * At screen position (x,y), draws three segments, each 2*radius long, centred on that position
     * and aimed at one vanishing point's screen position.
     */
    public void drawMarker(Canvas canvas, float x, float y, float radius){
        Point p = new Point(x, y);
        Point tp = new Point(x, y);

        Point ta = new Point(this.a.x, this.a.y);
        Point tb = new Point(this.b.x, this.b.y);
        Point tc = new Point(this.c.x, this.c.y);
        ta.transform(Camera.getMatrix());
        tb.transform(Camera.getMatrix());
        tc.transform(Camera.getMatrix());
        float angleA = new Line(tp, ta).getAngle();
        float angleB = new Line(tp, tb).getAngle();
        float angleC = new Line(tp, tc).getAngle();

        Line a = new Line(x - (float)Math.cos(angleA) * radius, y - (float)Math.sin(angleA) * radius, x + (float)Math.cos(angleA) * radius, y + (float)Math.sin(angleA) * radius);
        Line b = new Line(x - (float)Math.cos(angleB) * radius, y - (float)Math.sin(angleB) * radius, x + (float)Math.cos(angleB) * radius, y + (float)Math.sin(angleB) * radius);
        Line c = new Line(x - (float)Math.cos(angleC) * radius, y - (float)Math.sin(angleC) * radius, x + (float)Math.cos(angleC) * radius, y + (float)Math.sin(angleC) * radius);

        canvas.drawLine(a.x1, a.y1, a.x2, a.y2, stroke);
        canvas.drawLine(b.x1, b.y1, b.x2, b.y2, stroke);
        canvas.drawLine(c.x1, c.y1, c.x2, c.y2, stroke);

    }

    /**
     * When the cursor is shown, draws three 2000-long lines centred on the hint, each aimed at one
     * vanishing point in screen space.
     */
    public void drawHint(Canvas canvas, float x, float y){
        if(showCursor){

            Point dp = new Point(x, y);
            Point ta = new Point(this.a.x, this.a.y);
            ta.transform(Camera.getMatrix());
            Point tb = new Point(this.b.x, this.b.y);
            tb.transform(Camera.getMatrix());
            Point tc = new Point(this.c.x, this.c.y);
            tc.transform(Camera.getMatrix());

            float angleA = new Line(dp, ta).getAngle();
            float angleB = new Line(dp, tb).getAngle();
            float angleC = new Line(dp, tc).getAngle();

            canvas.drawLine(x - 1000 * (float)Math.cos(angleA), y - 1000 * (float)Math.sin(angleA), x + 1000 * (float)Math.cos(angleA), y + 1000 * (float)Math.sin(angleA), stroke);
            canvas.drawLine(x - 1000 * (float)Math.cos(angleB), y - 1000 * (float)Math.sin(angleB), x + 1000 * (float)Math.cos(angleB), y + 1000 * (float)Math.sin(angleB), stroke);
            canvas.drawLine(x - 1000 * (float)Math.cos(angleC), y - 1000 * (float)Math.sin(angleC), x + 1000 * (float)Math.cos(angleC), y + 1000 * (float)Math.sin(angleC), stroke);
        }
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("x1", a.x);
        o.put("y1", a.y);
        o.put("x2", b.x);
        o.put("y2", b.y);
        o.put("x3", c.x);
        o.put("y3", c.y);
        return o;
    }

    @Override
    public void load(JSONObject o) throws JSONException {
        // Overwrites the points in place; a missing key makes getDouble throw JSONException, and
        // points read before it keep their new values.
        a.x = (float)o.getDouble("x1");
        a.y = (float)o.getDouble("y1");
        b.x = (float)o.getDouble("x2");
        b.y = (float)o.getDouble("y2");
        c.x = (float)o.getDouble("x3");
        c.y = (float)o.getDouble("y3");
    }
}
