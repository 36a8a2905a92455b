/*
 * Brightens a bitmap in place with a glow: it blurs the pixels with two inherited
 * convolveAndTranspose passes, rereads the original, and adds the blurred value times four times
 * amount to each channel before redrawing.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class GlowFilter extends GaussianBlurFilter {

    private float amount;

    public GlowFilter(int radius, float amount) {
        super(radius);
        this.amount = amount;
    }

    @Override
    public void apply(Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();
        int[] inPixels = new int[w*h];
        int[] outPixels = new int[w*h];
        b.getPixels(inPixels, 0, w, 0, 0, w, h);

        Kernel kernel = makeKernel(radius);

        convolveAndTranspose(kernel, inPixels, outPixels, w, h, true, 0);
        // This pass swaps width and height and writes into inPixels, which then holds the blurred
        // image.
        convolveAndTranspose(kernel, outPixels, inPixels, h, w, true, 0);

        b.getPixels(outPixels, 0, w, 0, 0, w, h);
        int index = 0;
        float a = 4*amount;
        for(int y = 0; y < h; y++)
            for(int x = 0; x < w; x++) {
                int c1 = outPixels[index];
                int a1 = Color.alpha(c1);
                int r1 = Color.red(c1);
                int g1 = Color.green(c1);
                int b1 = Color.blue(c1);
                int c2 = inPixels[index];
                int a2 = Color.alpha(c2);
                int r2 = Color.red(c2);
                int g2 = Color.green(c2);
                int b2 = Color.blue(c2);
                // With amount 0.5, a is 2, so an original channel of 100 with a blurred value of
                // 60 becomes 100 + 120 = 220 before PixelUtils.clamp.
                a1 = PixelUtils.clamp((int)( a1 + a2*a));
                r1 = PixelUtils.clamp((int)(r1 + r2*a));
                g1 = PixelUtils.clamp((int)(g1 + g2*a));
                b1 = PixelUtils.clamp((int)(b1 + b2*a));
                inPixels[index] = Color.argb(a1, r1, g1, b1);
                index++;
            }

        // Clearing first matters because drawing with a null paint blends over what is already
        // there, so old pixels would show through translucent results.
        b.eraseColor(0);
        Canvas srcCanvas = new Canvas(b);
        srcCanvas.drawBitmap(inPixels, 0, w, 0f, 0f, w, h, true, null);
    }

}
