/*
 * Stamps a fixed bitmap resource as the brush head at each point, centred, rotated and scaled, and
 * ignores the paint color passed to drawHead.
 */
package com.dalvetec.painter.brushes.master;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class ImageStandard extends PainterStandard {

    private Bitmap head;
    /**
     * Bitmap filtering smooths the head when it is scaled or rotated.
     */
    Paint filter = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageStandard() {
        // Each instance, copies included, decodes its own bitmap; decodeResource yields null on
        // failure, which drawHead checks.
        head = BitmapFactory.decodeResource(PainterMain.res, R.drawable.test_image);
    }

    public void drawHead(Canvas canvas, float x, float y, float size, float rotation, int color, boolean end) {
        if (head != null) {
            float hw = getWidth();
            float hh = getHeight();
            matrix.setTranslate(x - hw / 2, y - hh / 2);
            matrix.postRotate(rotation, x, y);
            matrix.postScale(size, size, x, y);
            canvas.drawBitmap(head, matrix, filter);
            // The stroke rect is a square of half-side size * 50 around the point.
            float mx = x - size * 50;
            float my = y - size * 50;
            float mw = x + size * 50;
            float mh = y + size * 50;
            updateStrokeRect(mx, my, mw, mh);
        }
    }

    public Brush copy() {
        Brush brush = new ImageStandard();
        brush.load(PainterMain.prefs);
        return brush;
    }

}
