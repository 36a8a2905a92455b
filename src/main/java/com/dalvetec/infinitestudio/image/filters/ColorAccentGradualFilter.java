/*
 * Desaturates pixels whose color lies far from a chosen start color while leaving near colors
 * untouched. apply reads all pixels into one array, measures each pixel's distance to startColor
 * with inThreshold, and for pixels at or beyond three times the threshold blends toward the gray
 * produced by getSaturation, then writes the array back in one call.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

public class ColorAccentGradualFilter extends PhotoFilter {

    /**
     * threshold is scaled by 3 in apply, so a threshold of 20 keeps pixels whose distance is under
     * 60.
     */
    int startColor, threshold;

    public ColorAccentGradualFilter(int thresh, int start) {
        startColor = start;
        threshold = thresh;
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
                // With threshold 0 no distance is below 0, so every pixel whose RGB differs from
                // startColor goes gray.
                if(distance < threshold * 3) continue;
                if(distance != 0) {
                    // Here changeFract is capped at 1, e.g. threshold 20 and distance 90 give 1,
                    // so the shift stops at the gray value.
                    float changeFract = Math.min(1f, distance / (threshold * 3f));
                    int replaceColor = getSaturation(pix[index]);

                    int newA, newR, newG, newB;
                    newA = Color.alpha(pix[index]);

                    int prevRed = Color.red(pix[index]);
                    int nextRed = Color.red(replaceColor);
                    // Each channel moves from its current value toward the gray by changeFract of
                    // the gap, e.g. red 200 heading to 110 with fraction 1 lands on 110; green and
                    // blue follow the same step.
                    newR = prevRed < nextRed ? (int) (prevRed + Math.abs(prevRed - nextRed) * changeFract) : (int) (prevRed - Math.abs(prevRed - nextRed) * changeFract);

                    int prevGreen = Color.green(pix[index]);
                    int nextGreen = Color.green(replaceColor);
                    newG = prevGreen < nextGreen ? (int) (prevGreen + Math.abs(prevGreen - nextGreen) * changeFract) : (int) (prevGreen - Math.abs(prevGreen - nextGreen) * changeFract);

                    int prevBlue = Color.blue(pix[index]);
                    int nextBlue = Color.blue(replaceColor);
                    newB = prevBlue < nextBlue ? (int) (prevBlue + Math.abs(prevBlue - nextBlue) * changeFract) : (int) (prevBlue - Math.abs(prevBlue - nextBlue) * changeFract);

                    pix[index] = Color.argb(newA, newR, newG, newB);
                }

            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);

    }

    int getSaturation(int color) {
        // Integer average of the three channels with alpha kept, e.g. (200, 100, 30) becomes (110,
        // 110, 110).
        int average = (Color.red(color) + Color.green(color) + Color.blue(color))/3;
        return Color.argb(Color.alpha(color), average, average, average);
    }

    private int inThreshold(int currColor) {

        int currA = Color.alpha(currColor);
        int currR = Color.red(currColor);
        int currG = Color.green(currColor);
        int currB = Color.blue(currColor);

        int startA = Color.alpha(startColor);
        int startR = Color.red(startColor);
        int startG = Color.green(startColor);
        int startB = Color.blue(startColor);

        // Euclidean distance in RGB space truncated to int, ignoring alpha; black against pure red
        // gives 255, and the largest possible value is 441.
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
