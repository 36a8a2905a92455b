/*
 * Each touch sample draws 50 quadratic curves that start and end at the nearest 100 px grid node,
 * each pulled toward its own random control point, so a stroke sprouts loops from the grid
 * intersections. Nothing is kept between samples, so destroy has no state of its own to reset.
 */
package com.dalvetec.painter.brushes.harmony;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

public class Grid extends Brush {

    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Grid() {
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(0.1f);
    }

    @Override
    public Brush copy() {
        Brush brush = new Grid();
        brush.load(PainterMain.prefs);
        return brush;
    }

    @Override
    public void drawHead(Canvas canvas, float x, float y, float pressure, float angle, int color, boolean endLine) {
        stroke.setStrokeWidth(2f * PaintManager.width / 100f);
        stroke.setColor(color);
        // Rounds to the nearest node: x = 237 gives round(2.37) * 100 = 200, while x = 260 gives
        // 300.
        float gridX = Math.round(x / 100f) * 100;
        float gridY = Math.round(y / 100f) * 100;
        // The offset from the touch to the node is scaled by ten. With x = 237, disX is -370, so
        // each control x falls between 237 and -133.
        float disX = (gridX - x) * 10;
        float disY = (gridY - y) * 10;
        for(float i = 0; i < 50; i++){
            Path p = new Path();
            p.moveTo(gridX, gridY);
            // Start and end are the same node, so each curve goes out toward its control point and
            // back, reaching about halfway to it.
            p.quadTo((float)Math.random() * disX + x, (float)Math.random() * disY + y, gridX, gridY);
            canvas.drawPath(p, stroke);

            Path temp2 = new Path();
            stroke.getFillPath(p, temp2);

            RectF bounds = new RectF();
            temp2.computeBounds(bounds, false);
            updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    @Override
    public void destroy(){
        super.destroy();
    }

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "HARMONY_GRID";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "HARMONY_GRID";
        super.load(prefs);
    }
}
