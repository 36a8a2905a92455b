/*
 * Draws a line from the previous touch sample to the current one. It then takes every earlier
 * sample of the stroke within about 63 px of the current one and, with a chance that drops as
 * distance grows, draws a hair line derived from that pair. Each hair is shifted by a random
 * factor and jittered by up to 2 px. Samples build up in points until destroy clears them and
 * resets count, which keeps points.get(count) on the newest sample. The outline bounds of every
 * drawn line go to updateStrokeRect.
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

public class LongFur extends Brush {

    private float prevX;
    private float prevY;
    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = 0;
    private List<Point> points = new LinkedList<Point>();

    public LongFur() {
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(0.1f);
    }

    @Override
    public Brush copy() {
        Brush brush = new LongFur();
        brush.load(PainterMain.prefs);
        return brush;
    }

    @Override
    public void drawHead(Canvas canvas, float x, float y, float pressure, float angle, int color, boolean endLine) {
        // Overrides the constructor's width on every sample, e.g. PaintManager.width 50 gives 1
        // px.
        stroke.setStrokeWidth(2f * PaintManager.width / 100f);
        stroke.setColor(color);
        points.add(new Point(x, y));
        if(count > 0){
            canvas.drawLine(prevX, prevY, x, y, stroke);

            Path temp = new Path();
            temp.moveTo(prevX, prevY);
            temp.lineTo(x, y);

            Path temp2 = new Path();
            stroke.getFillPath(temp, temp2);

            RectF bounds = new RectF();
            temp2.computeBounds(bounds, false);
            updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);

            for(int i = 0; i < points.size(); i++){
                // f lies in (-1, 0] and is drawn once per candidate point.
                float f = (float)-Math.random();
                Point p = points.get(i);
                // count equals the number of earlier samples, so this is the sample added at the
                // top of this call.
                Point prevP = points.get(count);
                float dx = p.x - prevP.x;
                float dy = p.y - prevP.y;
                float distSq = dx * dx + dy * dy;
                if(distSq < 4000){
                    // The chance to draw is 1 - distSq / 4000. A point 30 px away has distSq 900
                    // and is drawn about 77.5% of the time.
                    if(Math.random() > distSq / 4000){
                        Path temp1 = new Path();
                        // Trace with f = -0.5, prevP at (0, 0) and p at (10, 10): the hair runs
                        // from (-5, 5) to (15, 15), plus up to 2 px of jitter on each axis at the
                        // end.
                        temp1.moveTo(prevP.x + dx * f, prevP.y - dy * f);
                        temp1.lineTo(p.x - dx * f + (float)Math.random() * 2f, p.y - dy * f + (float)Math.random() * 2f);

                        canvas.drawPath(temp1, stroke);

                        Path temp21 = new Path();
                        stroke.getFillPath(temp1, temp21);

                        RectF bounds1 = new RectF();
                        temp21.computeBounds(bounds1, false);
                        updateStrokeRect(bounds1.left, bounds1.top, bounds1.right, bounds1.bottom);
                    }
                }
            }
        }
        prevX = x;
        prevY = y;
        count++;
    }

    @Override
    public void destroy(){
        super.destroy();
        points.clear();
        count = 0;
    }

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "HARMONY_LONGFUR";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "HARMONY_LONGFUR";
        super.load(prefs);
    }
}
