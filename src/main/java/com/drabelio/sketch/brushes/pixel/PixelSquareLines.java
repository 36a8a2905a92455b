/*
 * Builds a square stamp for a pixel brush made of horizontal lines on odd rows, and stores its
 * settings under its own preferences key.
 */
package com.drabelio.sketch.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

public class PixelSquareLines extends CustomPixel {

    @Override
    public boolean[] getKernel(int size) {
        boolean[] kernel = new boolean[size*size];
        // Without this case a size of 1 would give an empty stamp, since row 0 is even.
        if(size == 1){
            kernel[0] = true;
        }else {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Size 4 sets rows 1 and 3.
                    kernel[y * size + x] = (y % 2) != 0;
                }
            }
        }
        return kernel;
    }

    @Override
    public Brush copy() {
        Brush copy = new PixelSquareLines();
        copy.load(Main.prefs);
        return copy;
    }

    public void save(SharedPreferences prefs) {
        PREF_KEY = "PIXEL_SQUARE_LINES";
        super.save(prefs);
    }

    public void load(SharedPreferences prefs) {
        PREF_KEY = "PIXEL_SQUARE_LINES";
        super.load(prefs);
    }
}
