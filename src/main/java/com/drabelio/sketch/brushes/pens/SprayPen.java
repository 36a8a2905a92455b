/*
 * Turns each sampled point of a VectorPen stroke into eight small circles scattered within half
 * the brush size, collected into one PathTracer. load fixes the key and disables pressure, taper
 * and pinch before VectorPen reads its settings.
 */
package com.drabelio.sketch.brushes.pens;

import android.content.SharedPreferences;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.UsefulMethods;

public class SprayPen extends VectorPen {

    @Override
    public PathTracer createPathFromSmartPoints() {
        PathTracer path = new PathTracer();

        // scatter small random-sized dots around each point
        for(SmartPoint p: smartPoints){
            for(int i=0; i<8; i++){
                angle = (float) ((float) Math.random() * 2f * Math.PI);
                // Dot radius is size/100 times a factor from UsefulMethods.rand; with size 50 and
                // a factor of 4, each dot has radius 2.
                float tilesize = (float) (size / 100f * UsefulMethods.rand(1f,7f));

                // Math.random is below 1, so dot centres stay within size/2 of the point, 25 for
                // size 50; angle writes the inherited field.
                float r = (float) (size / 2f * Math.random());
                float xx = (float) (r * Math.cos(angle));
                float yy = (float) (r * Math.sin(angle));

                path.addCircle(p.x + xx, p.y + yy, tilesize, Path.Direction.CW);

            }

        }
        path.close();
        return path;
    }

    @Override
    public Brush copy() {
        Brush b = new SprayPen();
        b.load(Main.prefs);
        return b;
    }

    @Override
    public void save(SharedPreferences savePreference) {
        PREF_KEY = "SPRAY_PEN";
        super.save(savePreference);
    }
    @Override
    public void load(SharedPreferences savePreference) {
        PREF_KEY = "SPRAY_PEN";
        DEFAULT_PRESSURE_EFFECTS = 0;
        DEFAULT_SIZE_MULTIPLIER = 0.2f;
        taper = false;
        pinch = false;
        super.load(savePreference);
    }
}
