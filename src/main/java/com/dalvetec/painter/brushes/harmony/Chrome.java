/*
 * Draws a sketchy stroke in which each touch sample is joined to the previous one by a thin line.
 * The newest sample is also linked to every earlier sample of the stroke within about 70.7 px.
 * Each of those links gets a random hue and saturation at lightness 0.5, with the alpha of the
 * chosen color. Samples build up in points until destroy empties it and resets count, so
 * points.get(count) is always the sample just added. The outline bounds of every drawn line go to
 * updateStrokeRect.
 */
package com.dalvetec.painter.brushes.harmony;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.color.HSLColor;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

import java.util.LinkedList;
import java.util.List;

public class Chrome extends Brush {

    private float prevX;
    private float prevY;
    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = 0;
    private List<Point> points = new LinkedList<Point>();

    public Chrome() {
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(0.5f);
    }

    @Override
    public Brush copy() {
        Brush brush = new Chrome();
        // Settings come from the shared preferences, not from this object, so the copy starts with
        // an empty points list and count 0.
        brush.load(PainterMain.prefs);
        return brush;
    }

    @Override
    public void drawHead(Canvas canvas, float x, float y, float pressure, float angle, int color, boolean endLine) {
        stroke.setColor(color);
        points.add(new Point(x, y));
        // The first sample of a stroke only records its position, since there is nothing yet to
        // join it to.
        if(count > 0){
            canvas.drawLine(prevX, prevY, x, y, stroke);

            Path temp = new Path();
            temp.moveTo(prevX, prevY);
            temp.lineTo(x, y);

            Path temp2 = new Path();
            // getFillPath gives the outline of the stroked line including its width, so the bounds
            // below cover the painted pixels rather than the bare line.
            stroke.getFillPath(temp, temp2);

            RectF bounds = new RectF();
            temp2.computeBounds(bounds, false);
            updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);

            for(int i = 0; i < points.size(); i++){
                int c = HSLColor.toRGB(new float[]{(float)Math.random(), (float)Math.random(), 0.5f});
                stroke.setColor(c);
                // Each link gets a fresh random color, then setAlpha applies the alpha of the
                // requested color to it.
                stroke.setAlpha(Color.alpha(color));
                Point p = points.get(i);
                Point prevP = points.get(count);
                float dx = p.x - prevP.x;
                float dy = p.y - prevP.y;
                // A squared distance under 5000 keeps the link: a point 50 px across and 40 px
                // down gives 4100 and is linked, while 60 and 50 give 6100 and are not. The newest
                // sample itself passes at 0.
                if(dx * dx + dy * dy < 5000){
                    canvas.drawLine(prevP.x, prevP.y, p.x, p.y, stroke);

                    Path temp1 = new Path();
                    temp1.moveTo(prevP.x, prevP.y);
                    temp1.lineTo(p.x, p.y);

                    Path temp21 = new Path();
                    stroke.getFillPath(temp1, temp21);

                    RectF bounds1 = new RectF();
                    temp21.computeBounds(bounds1, false);
                    updateStrokeRect(bounds1.left, bounds1.top, bounds1.right, bounds1.bottom);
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
        // PREF_KEY is assigned before super.save so the base class writes under this brush's key.
        PREF_KEY = "HARMONY_CHROME";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "HARMONY_CHROME";
        super.load(prefs);
    }
}
