/*
 * Draws concentric rings centred in the middle of the 100 px grid cell that holds each touch
 * sample. The largest ring's radius is four times the distance moved since the previous sample.
 * The first sample after destroy only records its position, and points serves only to detect that
 * case. Each ring's outline bounds go to updateStrokeRect.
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

public class Circles extends Brush {

    float prevX;
    float prevY;
    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Point> points = new LinkedList<Point>();

    public Circles() {
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(0.5f);
    }

    @Override
    public Brush copy() {
        Brush brush = new Circles();
        brush.load(PainterMain.prefs);
        return brush;
    }

    @Override
    public void drawHead(Canvas canvas, float x, float y, float pressure, float angle, int color, boolean endLine) {
        // Width follows PaintManager.width, e.g. 50 gives 2 * 50 / 100 = 1 px.
        stroke.setStrokeWidth(2f * PaintManager.width / 100f);
        stroke.setColor(color);
        // The list is checked before the add, so spare is true only for the first sample after
        // destroy.
        boolean spare = points.isEmpty();
        points.add(new Point(x, y));
        if(!spare){
            float dx = x - prevX;
            float dy = y - prevY;
            float dist = (float) (Math.sqrt(dx * dx + dy * dy) * 4);
            // Cell centre: x = 237 gives floor(2.37) * 100 + 50 = 250.
            float cx = (float)(Math.floor(x / 100f) * 100f + 50f);
            float cy = (float)(Math.floor(y / 100f) * 100f + 50f);
            // spread is a whole number from 0 to 9. At 0 the loop below does not run, so the
            // division result is unused and no rings are drawn.
            float spread = (float)Math.floor(Math.random() * 10);
            float size = dist / spread;
            for(float i = 0; i < spread; i++){
                // Radii step down from size * spread to size, e.g. dist 40 and spread 4 give size
                // 10 and rings of radius 40, 30, 20 and 10.
                float rad = size * (spread - i);
                canvas.drawOval(new RectF(cx - rad, cy - rad, cx + rad, cy + rad), stroke);

                Path temp = new Path();
                temp.addOval(new RectF(cx - rad, cy - rad, cx + rad, cy + rad), Path.Direction.CW);

                Path temp2 = new Path();
                stroke.getFillPath(temp, temp2);

                RectF bounds = new RectF();
                temp2.computeBounds(bounds, false);
                updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
            }
        }
        prevX = x;
        prevY = y;
    }

    @Override
    public void destroy(){
        super.destroy();
        points.clear();
    }

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "HARMONY_CIRCLES";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "HARMONY_CIRCLES";
        super.load(prefs);
    }
}
