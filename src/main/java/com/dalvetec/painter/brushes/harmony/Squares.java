/*
 * Draws a chain of filled rectangles along the stroke. Each drawHead call after the first builds a
 * rectangle on the segment from the previous point to the current one, widened sideways by the
 * length of that movement. The starting flag skips the first point of a stroke. destroy sets the
 * flag again, so a new stroke does not join the last point of the old one.
 */
package com.dalvetec.painter.brushes.harmony;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painterfull.PainterMain;

public class Squares extends Brush {

    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float prevX, prevY;
    private boolean starting = true;

    public Squares() {
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(1f);
    }

    public Brush copy() {
        Brush brush = new Squares();
        brush.load(PainterMain.prefs);
        return brush;
    }

    public void drawHead(Canvas canvas, float x, float y, float pressure, float rotation, int color, boolean pass2) {
        float a, b, c;
        if(!starting) {
            // Alpha is forced to 255 after setColor, so the fill is opaque whatever alpha the
            // color carries.
            fill.setColor(color);
            fill.setAlpha(255);
            a = y - prevY;
            b = x - prevX;
            // rotate the movement vector by 90 degrees to get the square's side offset
            float angle = (float)Math.PI/2;
            // Turning by 90 degrees makes e about -a and c equal to b, so the movement (b, a)
            // becomes perpendicular; a move of (3, 4) gives an offset of (-4, 3).
            float e = (float)(b*Math.cos(angle) - a*Math.sin(angle));
            c = (float)(b*Math.sin(angle) + a*Math.cos(angle));
            Debugger.print("harmony a = " + a);
            Debugger.print("harmony b = " + b);
            Debugger.print("harmony e = " + e);
            Debugger.print("harmony c = " + c);
            Path p = new Path();
            // The corners are the previous and current points plus and minus the offset, so a 5
            // pixel move makes a rectangle 5 long and 10 wide.
            p.moveTo(prevX - e, prevY - c);
            p.lineTo(prevX + e, prevY + c);
            p.lineTo(x + e, y + c);
            p.lineTo(x - e, y - c);
            p.lineTo(prevX - e, prevY - c);
            p.close();
            Path temp2 = new Path();
            // Bounds come from the stroked outline, so the 1 pixel edge is included.
            stroke.getFillPath(p, temp2);
            RectF bounds = new RectF();
            temp2.computeBounds(bounds, false);
            this.updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
            // The fill is drawn before the stroke so the outline stays on top.
            canvas.drawPath(p, fill);
            canvas.drawPath(p, stroke);
        } else {
            starting = false;
        }
        prevX = x;
        prevY = y;
    }

    public void destroy() {
        super.destroy();
        starting = true;
    }

    public void save(SharedPreferences editor) {
        PREF_KEY = "HARMONY_SQUARES";
        super.save(editor);
    }

    public void load(SharedPreferences editor) {
        PREF_KEY = "HARMONY_SQUARES";
        super.load(editor);
    }

}
