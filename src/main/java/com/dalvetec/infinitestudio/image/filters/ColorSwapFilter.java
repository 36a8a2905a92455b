/*
 * Replaces each pixel whose RGB lies within three times the threshold of the start color with the
 * replacement RGB, keeping the pixel's own alpha; matched pixels change completely rather than
 * blending.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

public class ColorSwapFilter extends PhotoFilter {

    private int startColor, replaceColor, threshold;

    public ColorSwapFilter(int thresh, int start, int replace) {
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
                // Threshold 0 skips every pixel, so the bitmap stays unchanged.
                if(distance >= threshold * 3) continue;
                // The replaceColor field itself is rewritten for each matched pixel, so after
                // apply it carries the alpha of the last matched pixel, and inThreshold's equality
                // test compares later pixels against that value.
                replaceColor = replaceColor & 0xffffff;
                replaceColor = replaceColor ^ (Color.alpha(pix[index]) << 24);
                pix[index] = replaceColor;
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
    }

    private int inThreshold(int currColor) {
        // Alpha is part of the comparison, so only a pixel equal to the current replaceColor
        // counts as distance 0 without measuring.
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
