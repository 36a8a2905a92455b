/*
 * Builds a square stamp for a pixel brush that sets the cells where exactly one of row and column
 * is odd, and stores its settings under its own key.
 */
package com.drabelio.sketch.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

public class PixelSquareNor extends CustomPixel {

    @Override
    public boolean[] getKernel(int size) {
        boolean[] kernel = new boolean[size*size];
        if(size == 1){
            kernel[0] = true;
        }else {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // This is the XOR of the two parity tests: for size 3, row 0 sets x=1, and row
                    // 1 sets x=0 and x=2.
                    kernel[y * size + x] = (y % 2) != 0 ^ (x % 2) != 0;
                }
            }
        }
        return kernel;
    }

    @Override
    public Brush copy() {
        Brush copy = new PixelSquareNor();
        copy.load(Main.prefs);
        return copy;
    }

    public void save(SharedPreferences prefs) {
        PREF_KEY = "PIXEL_SQUARE_NOR";
        super.save(prefs);
    }

    public void load(SharedPreferences prefs) {
        PREF_KEY = "PIXEL_SQUARE_NOR";
        super.load(prefs);
    }
}
