/*
 * Pulls pixels near a start color toward a replacement color, with full replacement at exact
 * matches and a fading blend out to three times the threshold. apply copies the pixels to an
 * array, scores each one with inThreshold, adjusts RGB while keeping each pixel's alpha, and
 * writes the array back in one call.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

public class ColorReplaceFilter extends PhotoFilter {

    private int startColor, replaceColor, threshold;

    public ColorReplaceFilter(int thresh, int start, int replace) {
        threshold = thresh;
        startColor = start;
        replaceColor = replace;
    }


    @Override
    public void apply(Bitmap bitmap) {
        int x, y, h, w;
        w = bitmap.getWidth();
        h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                int index = y * w + x;

                int distance = inThreshold(pix[index]);
                // With threshold 0 every distance is at least 0, so the bitmap is left unchanged.
                if(distance >= threshold * 3) continue;
                if(distance != 0) {
                    // The blend weight falls linearly with distance, e.g. threshold 20 and
                    // distance 30 give 1 - 30 / 60 = 0.5, so red 100 heading to 200 becomes 150.
                    float changeFract = 1f - distance / (threshold * 3f);
                    if(changeFract > 1f) continue;

                    int newA, newR, newG, newB;
                    newA = Color.alpha(pix[index]);

                    int prevRed = Color.red(pix[index]);
                    int nextRed = Color.red(replaceColor);
                    newR = prevRed < nextRed ? (int) (prevRed + Math.abs(prevRed - nextRed) * changeFract) : (int) (prevRed - Math.abs(prevRed - nextRed) * changeFract);

                    int prevGreen = Color.green(pix[index]);
                    int nextGreen = Color.green(replaceColor);
                    newG = prevGreen < nextGreen ? (int) (prevGreen + Math.abs(prevGreen - nextGreen) * changeFract) : (int) (prevGreen - Math.abs(prevGreen - nextGreen) * changeFract);

                    int prevBlue = Color.blue(pix[index]);
                    int nextBlue = Color.blue(replaceColor);
                    newB = prevBlue < nextBlue ? (int) (prevBlue + Math.abs(prevBlue - nextBlue) * changeFract) : (int) (prevBlue - Math.abs(prevBlue - nextBlue) * changeFract);

                    pix[index] = Color.argb(newA, newR, newG, newB);
                }else{
                    // Distance 0 means an exact RGB match with startColor or a pixel already equal
                    // to replaceColor; the masked value's top byte is zero, so the XOR simply
                    // inserts the pixel's own alpha.
                    int newColor = replaceColor & 0xffffff;
                    newColor = newColor ^ (Color.alpha(pix[index]) << 24);
                    pix[index] = newColor;
                }
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
    }

    private int inThreshold(int currColor) {
        // The comparison includes alpha, so only a pixel identical to replaceColor in all four
        // channels takes this shortcut.
        if(currColor == replaceColor) {
            return 0;
        }
        int currA = Color.alpha(currColor);
        int currR = Color.red(currColor);
        int currG = Color.green(currColor);
        int currB = Color.blue(currColor);

        int startA = Color.alpha(startColor);
        int startR = Color.red(startColor);
        int startG = Color.green(startColor);
        int startB = Color.blue(startColor);

        // Alpha plays no part; only the RGB difference is measured, truncated to an int.
        return (int) Math.sqrt(Math.pow(currR - startR, 2) + Math.pow(currG - startG, 2) + Math.pow(currB - startB, 2));
    }

    @Override
    public void addLayout(Activity context, ViewGroup container) {

    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public int chain(int thisChain) {
        return 0;
    }
}
