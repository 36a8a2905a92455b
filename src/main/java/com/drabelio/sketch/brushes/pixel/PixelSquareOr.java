/*
 * Builds a square stamp for a pixel brush that sets every cell whose row or column is odd, and
 * stores its settings under its own key.
 */
package com.drabelio.sketch.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

public class PixelSquareOr extends CustomPixel {

    @Override
    public boolean[] getKernel(int size) {
        boolean[] kernel = new boolean[size*size];
        if(size == 1){
            kernel[0] = true;
        }else {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Only cells with both indices even stay off; for size 3 that is (0,0), (0,2),
                    // (2,0) and (2,2).
                    kernel[y * size + x] = (y % 2) != 0 || (x % 2) != 0;
                }
            }
        }
        return kernel;
    }

    @Override
    public Brush copy() {
        Brush copy = new PixelSquareOr();
        copy.load(Main.prefs);
        return copy;
    }

    public void save(SharedPreferences prefs) {
        // The key is set before delegating, so it is in place when super.save runs.
        PREF_KEY = "PIXEL_SQUARE_OR";
        super.save(prefs);
    }

    public void load(SharedPreferences prefs) {
        PREF_KEY = "PIXEL_SQUARE_OR";
        super.load(prefs);
    }
}
