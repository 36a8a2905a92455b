/*
 * Draws a fur-like brush. Each drawHead call joins the previous point to the current one, then
 * scatters short hairs through the current point, testing one candidate for every sample recorded
 * so far in the stroke. Each drawn segment is stroked into a fill path, so the bounds sent to
 * updateStrokeRect include the stroke width. The points list and count describe a single stroke,
 * and destroy clears them before the next one.
 */
package com.dalvetec.painter.brushes.harmony;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

import java.util.LinkedList;
import java.util.List;

public class ShortFur extends Brush {

    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float prevX, prevY;

    private int count = 0;
    private List<Point> points = new LinkedList<>();

    public ShortFur() {
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(0.1f);
    }

    /**
     * The copy starts with an empty history and reads its settings from PainterMain.prefs, not
     * from this instance.
     */
    public Brush copy() {
        Brush brush = new ShortFur();
        brush.load(PainterMain.prefs);
        return brush;
    }

    public void drawHead(Canvas canvas, float x, float y, float pressure, float rotation, int color, boolean pass2) {
        // Width follows the global brush width; a width of 50 gives a 1 pixel line.
        stroke.setStrokeWidth(2 * PaintManager.width / 100f);
        stroke.setColor(color);
        points.add(new Point(x, y));
        // The first call of a stroke only records the point, because there is no earlier one to
        // join.
        if(count > 0) {
            canvas.drawLine(prevX, prevY, x, y, stroke);
            Path temp = new Path();
            temp.moveTo(prevX, prevY);
            temp.lineTo(x, y);
            Path temp2 = new Path();
            stroke.getFillPath(temp, temp2);
            RectF bounds = new RectF();
            temp2.computeBounds(bounds, false);
            this.updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
            int limit = points.size();
            // draw short hairs centred on the current point for nearby history points
            for(int k = 0; k < limit; k++) {
                float r = (float)-Math.random();
                Point p = points.get(k);
                // After the add above, points holds count + 1 entries, so index count is the point
                // just added, the current position.
                Point prevP = points.get(count);
                float dx = p.x - prevP.x;
                float dy = p.y - prevP.y;
                float dist2 = dx * dx + dy * dy;
                // Only samples with squared distance under 2000 qualify, and nearer ones win more
                // often: at dist2 500 the chance is 0.75. The current point itself yields a
                // zero-length hair.
                if(dist2 < 2000 && Math.random() > dist2/2000) {
                    // The hair extends half the offset to each side of (x, y), so its length
                    // equals the distance to p.
                    canvas.drawLine(x + .5f * dx, y + .5f * dy, x - .5f * dx, y - .5f * dy, stroke);
                    Path temp1 = new Path();
                    temp1.moveTo(x + .5f * dx, y + .5f * dy);
                    temp1.lineTo(x - .5f * dx, y - .5f * dy);
                    Path temp21 = new Path();
                    stroke.getFillPath(temp1, temp21);
                    RectF bounds1 = new RectF();
                    temp21.computeBounds(bounds1, false);
                    this.updateStrokeRect(bounds1.left, bounds1.top, bounds1.right, bounds1.bottom);
                }
            }
        }
        prevX = x;
        prevY = y;
        count++;
    }

    public void destroy() {
        super.destroy();
        // Clearing the list and resetting count together keeps points.get(count) on the newest
        // sample in the next stroke.
        points.clear();
        count = 0;
    }

    public void save(SharedPreferences editor) {
        // The key is set before delegating, so it is already in place when the inherited load and
        // save run.
        PREF_KEY = "HARMONY_FUR";
        super.save(editor);
    }

    public void load(SharedPreferences editor) {
        PREF_KEY = "HARMONY_FUR";
        super.load(editor);
    }

}
