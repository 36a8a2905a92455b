/*
 * Registers five sponge bitmaps with BrushEngine as a set of heads, then draws each dab through
 * BrushEngine.drawMultiHead with the head transform and the paint color.
 */
package com.dalvetec.painter.brushes.master;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushEngine;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class MultiStandard extends PainterStandard {

    public MultiStandard() {
        Bitmap b1 = BitmapFactory.decodeResource(PainterMain.res, R.drawable.head_sponge_1);
        Bitmap b2 = BitmapFactory.decodeResource(PainterMain.res, R.drawable.head_sponge_2);
        Bitmap b3 = BitmapFactory.decodeResource(PainterMain.res, R.drawable.head_sponge_3);
        Bitmap b4 = BitmapFactory.decodeResource(PainterMain.res, R.drawable.head_sponge_4);
        Bitmap b5 = BitmapFactory.decodeResource(PainterMain.res, R.drawable.head_sponge_5);
        // setHeads is called statically, so building any instance, including each copy, replaces
        // the engine's head set.
        BrushEngine.setHeads(new Bitmap[]{b1, b2, b3, b4, b5});
    }

    public void drawHead(Canvas canvas, float x, float y, float size, float rotation, int color, boolean end) {
        float hw = getWidth();
        float hh = getHeight();
        // Centres the head on (x, y) before rotating and scaling about that same point.
        matrix.setTranslate(x - hw / 2, y - hh / 2);
        matrix.postRotate(rotation, x, y);
        matrix.postScale(size, size, x, y);
        BrushEngine.drawMultiHead(canvas, matrix, color);
        // Marks a square of half-side size * 50 around the point; for example, size 2 gives 100 px
        // each way.
        float mx = x - size * 50;
        float my = y - size * 50;
        float mw = x + size * 50;
        float mh = y + size * 50;
        updateStrokeRect(mx, my, mw, mh);
    }

    public Brush copy() {
        Brush brush = new MultiStandard();
        brush.load(PainterMain.prefs);
        return brush;
    }
}
