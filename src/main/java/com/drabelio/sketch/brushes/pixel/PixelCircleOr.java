/*
 * Builds a square stamp for a pixel brush whose set cells lie inside a disc and have an odd row or
 * an odd column, and ties save and load to its own preferences key.
 */
package com.drabelio.sketch.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.UsefulMethods;

public class PixelCircleOr extends CustomPixel {

    @Override
    public boolean[] getKernel(int size) {
        boolean[] kernel = new boolean[size*size];
        // This case is needed because at size 1 the general test would give false, since the
        // integer radius 1/2 is 0.
        if(size == 1){
            kernel[0] = true;
        }else {
            float cx = size/2f;
            float cy = size/2f;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    float dist = UsefulMethods.dist(cx, cy, x, y);
                    kernel[y * size + x] = dist < size/2 && ((y % 2) != 0 || (x % 2) != 0);
                }
            }
        }
        return kernel;
    }

    @Override
    public Brush copy() {
        // The copy reads its settings from Main.prefs, not from this instance.
        Brush copy = new PixelCircleOr();
        copy.load(Main.prefs);
        return copy;
    }

    public void save(SharedPreferences prefs) {
        PREF_KEY = "PIXEL_CIRCLE_OR";
        super.save(prefs);
    }

    public void load(SharedPreferences prefs) {
        PREF_KEY = "PIXEL_CIRCLE_OR";
        super.load(prefs);
    }
}
