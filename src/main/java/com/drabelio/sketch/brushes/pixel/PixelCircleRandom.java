/*
 * Builds a square stamp for a pixel brush by switching on random cells inside a disc, and ties
 * save and load to its own preferences key.
 */
package com.drabelio.sketch.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.UsefulMethods;

public class PixelCircleRandom extends CustomPixel {

    @Override
    public boolean[] getKernel(int size) {
        boolean[] kernel = new boolean[size*size];
        if(size == 1){
            kernel[0] = true;
        }else {
            float cx = size/2f;
            float cy = size/2f;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    float dist = UsefulMethods.dist(cx, cy, x, y);
                    // The radius is size/2 in integer division, so size 5 gives 2, and cells
                    // outside the disc stay false.
                    if(dist < size/2){
                        // About one cell in ten inside the disc is set, and each call yields a new
                        // pattern.
                        kernel[y * size + x] = Math.random() < .1f;
                    }
                }
            }
        }
        return kernel;
    }

    @Override
    public Brush copy() {
        Brush copy = new PixelCircleRandom();
        copy.load(Main.prefs);
        return copy;
    }

    public void save(SharedPreferences prefs) {
        PREF_KEY = "PIXEL_CIRCLE_RANDOM";
        super.save(prefs);
    }

    public void load(SharedPreferences prefs) {
        PREF_KEY = "PIXEL_CIRCLE_RANDOM";
        super.load(prefs);
    }
}
