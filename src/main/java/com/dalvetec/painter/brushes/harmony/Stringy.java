/*
 * Draws a string-art brush. Each drawHead call jitters the input point, joins it to the previous
 * jittered point, and fans lines from it to at most the fifteen most recent stored points. Each
 * line is stroked into a fill path, so the bounds passed to updateStrokeRect include its width.
 * count only signals that a stroke has begun, and destroy clears it along with the point list.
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

public class Stringy extends Brush {

    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float prevX, prevY;

    private int count = 0;
    private List<Point> points = new LinkedList<>();

    public Stringy() {
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(0.1f);
    }

    public Brush copy() {
        Brush brush = new Stringy();
        brush.load(PainterMain.prefs);
        return brush;
    }

    public void drawHead(Canvas canvas, float x, float y, float pressure, float rotation, int color, boolean pass2) {
        // Width is 2 percent of the global brush width, read again on each call.
        stroke.setStrokeWidth(2 * PaintManager.width / 100f);
        stroke.setColor(color);
        int FACTOR = 5;
        int HISTORY = 15;
        // jitter the input point slightly
        float nx = (float)(x + FACTOR * (Math.random() - .5));
        float ny = (float)(y + FACTOR * (Math.random() - .5));
        // The first jittered point is kept only as prevX/prevY and never stored, so the list holds
        // one point fewer than the calls made.
        if (count > 0) {
            points.add(new Point(nx, ny));
            canvas.drawLine(prevX, prevY, nx, ny, stroke);
            Path temp = new Path();
            temp.moveTo(prevX, prevY);
            temp.lineTo(nx, ny);
            Path temp2 = new Path();
            stroke.getFillPath(temp, temp2);
            RectF bounds = new RectF();
            temp2.computeBounds(bounds, false);
            this.updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
            int limit = points.size();
            // connect to the last HISTORY points only
            int k = limit - HISTORY;
            if (k < 0) {
                k = 0;
            }
            for (; k < limit; k++) {
                // The newest point is in range too, which gives a zero-length line to itself.
                Point o = points.get(k);
                canvas.drawLine(nx, ny, o.x, o.y, stroke);
                Path temp1 = new Path();
                temp1.moveTo(nx, ny);
                temp1.lineTo(o.x, o.y);
                Path temp21 = new Path();
                stroke.getFillPath(temp1, temp21);
                RectF bounds1 = new RectF();
                temp21.computeBounds(bounds1, false);
                this.updateStrokeRect(bounds1.left, bounds1.top, bounds1.right, bounds1.bottom);
            }
        }
        // The jittered point becomes the previous one, so the next segment starts where this one
        // ended.
        prevX = nx;
        prevY = ny;
        count++;
    }

    public void destroy() {
        super.destroy();
        points.clear();
        count = 0;
    }

    public void save(SharedPreferences editor) {
        PREF_KEY = "HARMONY_STRINGY";
        super.save(editor);
    }

    public void load(SharedPreferences editor) {
        PREF_KEY = "HARMONY_STRINGY";
        super.load(editor);
    }

}
