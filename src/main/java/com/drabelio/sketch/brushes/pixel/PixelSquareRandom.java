/*
 * Builds a square stamp for a pixel brush with randomly set cells, and stores its settings under
 * its own preferences key.
 */
package com.drabelio.sketch.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

public class PixelSquareRandom extends CustomPixel {

    @Override
    public boolean[] getKernel(int size) {
        boolean[] kernel = new boolean[size*size];
        if(size == 1){
            // Size 1 always yields a single set cell instead of a random one.
            kernel[0] = true;
        }else {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Each cell is set with a probability of about one in ten, so each call
                    // returns a new pattern.
                    kernel[y * size + x] = Math.random() < .1f;
                }
            }
        }
        return kernel;
    }

    @Override
    public Brush copy() {
        Brush copy = new PixelSquareRandom();
        copy.load(Main.prefs);
        return copy;
    }

    public void save(SharedPreferences prefs) {
        PREF_KEY = "PIXEL_SQUARE_RANDOM";
        super.save(prefs);
    }

    public void load(SharedPreferences prefs) {
        PREF_KEY = "PIXEL_SQUARE_RANDOM";
        super.load(prefs);
    }
}
