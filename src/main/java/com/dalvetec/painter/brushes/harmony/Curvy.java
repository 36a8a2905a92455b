/*
 * For each touch sample after the first, draws a straight line from the previous sample plus a
 * cubic curve that ends at the current touch. The curve starts at the sample about 30 back in the
 * stroke and bends through the samples about 10 and 20 back. Every sample stays in points until
 * destroy clears it and resets count, and getPoint picks the earlier samples by their offset from
 * the end of that list. The outline bounds of each curve go to updateStrokeRect.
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

public class Curvy extends Brush {

    private float prevX;
    private float prevY;
    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = 0;
    private List<Point> points = new LinkedList<Point>();

    public Curvy() {
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(0.5f);
    }

    @Override
    public Brush copy() {
        Brush brush = new Curvy();
        brush.load(PainterMain.prefs);
        return brush;
    }

    @Override
    public void drawHead(Canvas canvas, float x, float y, float pressure, float angle, int color, boolean endLine) {
        stroke.setStrokeWidth(2f * PaintManager.width / 100f);
        stroke.setColor(color);
        points.add(new Point(x, y));
        if(count > 0){
            canvas.drawLine(prevX, prevY, x, y, stroke);
            // Short strokes clamp to the first sample: at 25 samples start is index 0, cOne index
            // 15 and cTwo index 5, while at 2 samples all three are index 0.
            Point start = getPoint(30f);
            Point cOne = getPoint(10f);
            Point cTwo = getPoint(20f);
            Path p = new Path();
            p.moveTo(start.x, start.y);
            p.cubicTo(cOne.x, cOne.y, cTwo.x, cTwo.y, x, y);
            canvas.drawPath(p, stroke);

            Path temp2 = new Path();
            stroke.getFillPath(p, temp2);

            RectF bounds = new RectF();
            temp2.computeBounds(bounds, false);
            updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
        prevX = x;
        prevY = y;
        count++;
    }

    /**
     * Returns the sample the given number of positions before the end, clamped to index 0, because
     * the loop starts at size - index and returns the first non-negative position. It returns null
     * only for an empty list, which drawHead never passes because it adds a sample first.
     */
    private Point getPoint(float index){
        int t = (int)(points.size() - index);
        for(int i = t; i < points.size(); i++){
            if(i >= 0) return points.get(i);
        }
        return null;
    }

    @Override
    public void destroy(){
        super.destroy();
        points.clear();
        count = 0;
    }

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "HARMONY_CURVY";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "HARMONY_CURVY";
        super.load(prefs);
    }
}
