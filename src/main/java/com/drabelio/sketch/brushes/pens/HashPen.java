/*
 * Draws a hatching pen over VectorPen: each sampled point becomes five short straight strokes
 * placed at random within half the brush size. The strokes are drawn with a thin, round-capped
 * copy of the brush paint. load fixes the key and turns off pressure, taper and pinch before
 * VectorPen loads.
 */
package com.drabelio.sketch.brushes.pens;

import android.content.SharedPreferences;
import android.graphics.Paint;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.UsefulMethods;

public class HashPen extends VectorPen {

    @Override
    public Brush copy() {
        Brush b = new HashPen();
        b.load(Main.prefs);
        return b;
    }

    @Override
    public Paint getPaint() {
        // Copies paint into a new Paint, so setting stroke style, 1px width and round caps leaves
        // the shared paint unchanged.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.set( paint );
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1f);
        p.setStrokeCap(Paint.Cap.ROUND);
        return p;
    }

    @Override
    public PathTracer createPathFromSmartPoints() {


        PathTracer path = new PathTracer();

        // scatter short random-length strokes around each point, each along a random angle
        for(SmartPoint p: smartPoints) {
            for (int i = 0; i < 5; i++) {
                // Writes the inherited angle field; each stroke runs along the same angle as its
                // offset, so it points away from the sampled point.
                angle = (float) ((float) Math.random() * 2f * Math.PI);
                float tilesize = (float) (size / 100f * UsefulMethods.rand(1f, 9f));

                // Math.random is below 1, so r stays under size/2: with size 40 the stroke centre
                // lies within 20 of the point, and the stroke spans 2*tilesize, 4 if rand returns
                // 5.
                float r = (float) (size / 2f * Math.random());
                float xx = (float) (r * Math.cos(angle));
                float yy = (float) (r * Math.sin(angle));
                float x1 = p.x + xx + (float) Math.cos(angle) * tilesize;
                float y1 = p.y + yy + (float) Math.sin(angle) * tilesize;
                float x2 = p.x + xx - (float) Math.cos(angle) * tilesize;
                float y2 = p.y + yy - (float) Math.sin(angle) * tilesize;
                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
            }

        }
        path.close();
        return path;
    }

    @Override
    public void save(SharedPreferences savePreference) {
        PREF_KEY = "HASH_PEN";
        super.save(savePreference);
    }
    @Override
    public void load(SharedPreferences savePreference) {
        PREF_KEY = "HASH_PEN";
        DEFAULT_PRESSURE_EFFECTS = 0;
        DEFAULT_SIZE_MULTIPLIER = 0.2f;
        taper = false;
        pinch = false;
        super.load(savePreference);
    }
}
