/*
 * Glows a bitmap in place using the inherited thresholdBlur rather than a plain convolution. Two
 * passes blur the pixels, the original is reread, and each channel becomes the original plus the
 * blurred value times four times amount, clamped with PixelUtils.clamp, before the bitmap is
 * cleared and redrawn.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * A filter which performs a glow effect by adding a threshold-blurred copy to the image.
 */
public class SmartGlowFilter extends SmartBlurFilter {

    private float amount;

    public SmartGlowFilter(int vRadius, int hRadius, int smartThreshold, float amount) {
        super(vRadius, hRadius, smartThreshold);
        this.amount = amount;
    }

    @Override
    public void apply(Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();
        int[] inPixels = new int[w*h];
        int[] outPixels = new int[w*h];
        b.getPixels(inPixels, 0, w, 0, 0, w, h);

        // One kernel built from hRadius serves both passes, the second of which swaps width and
        // height.
        Kernel kernel = GaussianBlurFilter.makeKernel(hRadius);

        thresholdBlur(kernel, inPixels, outPixels, w, h, true);
        thresholdBlur(kernel, outPixels, inPixels, h, w, true);

        // outPixels is refilled with the original image, while inPixels now holds the blurred
        // result of the second pass.
        b.getPixels(outPixels, 0, w, 0, 0, w, h);
        int index = 0;
        float a = 4 * amount;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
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
                a1 = PixelUtils.clamp((int) (a1 + a2 * a));
                r1 = PixelUtils.clamp((int) (r1 + r2 * a));
                g1 = PixelUtils.clamp((int) (g1 + g2 * a));
                b1 = PixelUtils.clamp((int) (b1 + b2 * a));
                        inPixels[index] = Color.argb(a1, r1, g1, b1);
                index++;
            }
        }

        // Erasing first keeps old pixels from blending under translucent results, since drawing
        // with a null paint composites over existing content.
        b.eraseColor(0);
        Canvas srcCanvas = new Canvas(b);
        srcCanvas.drawBitmap(inPixels, 0, w, 0f, 0f, w, h, true, null);
    }

}
