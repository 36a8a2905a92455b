/*
 * Paints a solid band whose two edges sit perpendicular to the stroke angle, at a distance set by
 * pressure. For each sample that has moved at least 20 px, it fills and outlines the quadrilateral
 * between the previous edge and the new one. The fill is the chosen color lightened or darkened by
 * how far pressure is from the brush width. lastEdgeFirst, lastEdgeSecond and prevX/prevY carry
 * the last drawn edge and sample between calls.
 */
package com.dalvetec.painter.brushes.harmony;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painterfull.PainterMain;

public class Ramper extends Brush {

    private float prevX;
    private float prevY;
    private boolean starting = true;
    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point lastEdgeFirst = new Point(0f, 0f);
    private Point lastEdgeSecond = new Point(0f, 0f);

    public Ramper() {
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(1f);
    }

    @Override
    public Brush copy() {
        Brush brush = new Ramper();
        brush.load(PainterMain.prefs);
        return brush;
    }

    @Override
    public void drawHead(Canvas canvas, float x, float y, float pressure, float angle, int color, boolean endLine) {
        float distance = UsefulMethods.dist(prevX, prevY, x, y);
        // prevX and prevY change only when a piece is drawn, so samples are skipped until the
        // touch is 20 px from the last drawn one. destroy does not reset them, so a stroke's first
        // sample is measured against the previous stroke's last drawn sample, or against (0, 0)
        // before any.
        if(distance < 20) return;
        // shade is (pressure - width / 100) * 200, truncated: with width 50, pressure 0.8 gives
        // +60 (lighter) and pressure 0.3 gives -40 (darker).
        int shade = (int) ((PaintManager.width / 100f - pressure) * -200f);
        int newR = Color.red(color) + shade;
        int newG = Color.green(color) + shade;
        int newB = Color.blue(color) + shade;
        // Each channel is clamped to 0..255, and alpha is forced to 255 whatever the chosen
        // color's alpha.
        if(newR < 0) newR = 0;
        if(newG < 0) newG = 0;
        if(newB < 0) newB = 0;
        if(newR > 255) newR = 255;
        if(newG > 255) newG = 255;
        if(newB > 255) newB = 255;
        fill.setColor(Color.argb(255, newR, newG, newB));

        // p1 and p2 lie 100 * pressure from the touch at the angle plus and minus 90 degrees. With
        // angle 0 and pressure 0.5 they are (x, y + 50) and (x, y - 50).
        float rad = (float)Math.toRadians(angle);
        Point p1 = new Point(
                (float) (x + 100f * pressure * Math.cos(rad + Math.PI / 2)),
                (float) (y + 100f * pressure * Math.sin(rad + Math.PI / 2))
        );
        Point p2 = new Point(
                (float) (x + 100f * pressure  * Math.cos(rad - Math.PI / 2)),
                (float) (y + 100f * pressure * Math.sin(rad - Math.PI / 2))
        );
        // On the first sample the previous edge equals the current one, so the quadrilateral
        // collapses to the segment between p1 and p2.
        if(starting){
            lastEdgeFirst = p2;
            lastEdgeSecond = p1;
        }

        Path temp = new Path();
        temp.moveTo(lastEdgeFirst.x, lastEdgeFirst.y);
        temp.lineTo(lastEdgeSecond.x, lastEdgeSecond.y);
        temp.lineTo(p1.x, p1.y);
        temp.lineTo(p2.x, p2.y);
        temp.close();

        canvas.drawPath(temp, fill);
        // The stroke paint's color is never set in this class, so the outline uses the Paint
        // default.
        canvas.drawPath(temp, stroke);

        Path temp2 = new Path();
        stroke.getFillPath(temp, temp2);

        RectF bounds = new RectF();
        temp2.computeBounds(bounds, false);
        updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
        lastEdgeFirst = p2;
        lastEdgeSecond = p1;
        prevX = x;
        prevY = y;
        starting = false;
    }

    @Override
    public void destroy(){
        super.destroy();
        starting = true;
    }

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "RAMPER";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "RAMPER";
        // DEFAULT_PRESSURE_EFFECTS is assigned along with PREF_KEY before super.load, so both are
        // set when it runs.
        DEFAULT_PRESSURE_EFFECTS = 0;
        super.load(prefs);
    }
}
