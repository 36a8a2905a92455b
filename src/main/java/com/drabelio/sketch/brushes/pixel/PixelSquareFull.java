/*
 * Builds a fully set square stamp for a pixel brush and stores its settings under its own
 * preferences key.
 */
package com.drabelio.sketch.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

public class PixelSquareFull extends CustomPixel {

    @Override
    public boolean[] getKernel(int size) {
        boolean[] kernel = new boolean[size*size];
        if(size == 1){
            kernel[0] = true;
        }else {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Every index from 0 to size*size-1 is set, so the size 1 branch gives the
                    // same result as this loop.
                    kernel[y * size + x] = true;
                }
            }
        }
        return kernel;
    }

    @Override
    public Brush copy() {
        // The copy reads its settings from Main.prefs rather than from this instance.
        Brush copy = new PixelSquareFull();
        copy.load(Main.prefs);
        return copy;
    }

    public void save(SharedPreferences prefs) {
        PREF_KEY = "PIXEL_SQUARE_FILL";
        super.save(prefs);
    }

    public void load(SharedPreferences prefs) {
        PREF_KEY = "PIXEL_SQUARE_FILL";
        super.load(prefs);
    }
}
