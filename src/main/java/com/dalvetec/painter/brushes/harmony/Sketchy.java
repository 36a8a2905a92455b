/*
 * Draws a sketch-style brush. Each drawHead call joins the previous point to the current one, then
 * links the current point to randomly chosen nearby samples from the stroke history, with each
 * link trimmed at both ends. Each drawn line's bounds, widened by the stroke width, go to
 * updateStrokeRect. The points list and count describe one stroke, and destroy resets them
 * together.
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

public class Sketchy extends Brush {

    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float prevX, prevY;

    private int count = 0;
    private List<Point> points = new LinkedList<>();

    public Sketchy() {
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(0.1f);
    }

    public Brush copy() {
        Brush brush = new Sketchy();
        brush.load(PainterMain.prefs);
        return brush;
    }

    public void drawHead(Canvas canvas, float x, float y, float pressure, float rotation, int color, boolean pass2) {
        // Width is 2 percent of the global brush width; for example, 100 gives 2 pixels.
        stroke.setStrokeWidth(2 * PaintManager.width / 100f);
        stroke.setColor(color);
        points.add(new Point(x, y));
        // On the first call there is no previous point, so that call only records the position.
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
            // connect the current point to nearby history points with shortened lines
            for(int k = 0; k < limit; k++) {
                Point p = points.get(k);
                // Index count is the point added above, so dx and dy run from the current position
                // to history point p.
                Point prevP = points.get(count);
                float dx = p.x - prevP.x;
                float dy = p.y - prevP.y;
                float dist2 = dx * dx + dy * dy;
                // Factor lies in [0.1, 0.4) and removes that fraction of the offset from each end
                // of the link.
                float factor = (float)(.1f + .3f * Math.random());
                // Closer samples connect more often: at dist2 1000 the chance is 0.5.
                if(dist2 < 5000 && Math.random() > dist2/2000) {
                    // Example: current (0, 0), p (10, 0) and factor 0.25 give a line from (2.5, 0)
                    // to (7.5, 0), half the gap.
                    canvas.drawLine(prevP.x + factor * dx, prevP.y + factor * dy, p.x - factor * dx, p.y - factor * dy, stroke);
                    Path temp1 = new Path();
                    temp1.moveTo(prevP.x + factor * dx, prevP.y + factor * dy);
                    temp1.lineTo(p.x - factor * dx, p.y - factor * dy);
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
        // Both are reset together; if only count were reset, index count would select an old
        // sample instead of the newest.
        points.clear();
        count = 0;
    }

    public void save(SharedPreferences editor) {
        PREF_KEY = "HARMONY_SKETCHY";
        super.save(editor);
    }

    public void load(SharedPreferences editor) {
        PREF_KEY = "HARMONY_SKETCHY";
        super.load(editor);
    }

}
