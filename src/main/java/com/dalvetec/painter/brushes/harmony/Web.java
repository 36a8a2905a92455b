/*
 * Draws a web-style brush. Each drawHead call joins the previous point to the current one, then
 * draws a straight link to each earlier sample within 50 pixels, with a one-in-ten chance per
 * sample. Each link's bounds, widened by the stroke width, go to updateStrokeRect. The points list
 * and count belong to one stroke and are reset together in destroy.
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

public class Web extends Brush {

    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float prevX, prevY;

    private int count = 0;
    private List<Point> points = new LinkedList<>();

    public Web() {
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(0.1f);
    }

    public Brush copy() {
        // The copy starts with no history and takes its settings from PainterMain.prefs.
        Brush brush = new Web();
        brush.load(PainterMain.prefs);
        return brush;
    }

    public void drawHead(Canvas canvas, float x, float y, float pressure, float rotation, int color, boolean pass2) {
        stroke.setStrokeWidth(2 * PaintManager.width / 100f);
        stroke.setColor(color);
        points.add(new Point(x, y));
        // The first call of a stroke only stores the point, because there is nothing earlier to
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
            // randomly link the current point to nearby history points
            for(int k = 0; k < limit; k++) {
                Point p = points.get(k);
                // Index count is the point added above, so prevP is the current position, not the
                // previous one.
                Point prevP = points.get(count);
                float dx = p.x - prevP.x;
                float dy = p.y - prevP.y;
                // 2500 is 50 squared, so only samples within 50 pixels qualify, and each is linked
                // with about a 10 percent chance.
                if(dx*dx + dy*dy < 2500 && Math.random() > .9) {
                    canvas.drawLine(prevP.x, prevP.y, p.x, p.y, stroke);
                    Path temp1 = new Path();
                    temp1.moveTo(prevP.x, prevP.y);
                    temp1.lineTo(p.x, p.y);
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
        // After the increment, count equals the list size, so the add in the next call makes index
        // count the newest point again.
        count++;
    }

    public void destroy() {
        super.destroy();
        points.clear();
        count = 0;
    }

    public void save(SharedPreferences editor) {
        // The key is set before delegating, so it is in place when the inherited save runs.
        PREF_KEY = "HARMONY_WEB";
        super.save(editor);
    }

    public void load(SharedPreferences editor) {
        PREF_KEY = "HARMONY_WEB";
        super.load(editor);
    }

}
