/*
 * Scales packed ARGB pixel arrays with a bilinear filter that first pulls some of each sample's
 * four source neighbours toward one anchor pixel when their colours differ sharply, so that strong
 * edges blur less. edgeAwareScale reads a Bitmap's pixels, runs resizeBilinear2 on them and wraps
 * the result in a new ARGB_8888 Bitmap. The four resizeBilinear variants share the same sampling
 * and blending loop. They differ only in which corner is the anchor and in how neighbours are
 * changed before blending. getEdgeValue measures how different two colours are, and walkToColor
 * blends from the anchor toward a neighbour by a factor derived from that measure.
 */
package com.dalvetec.infinitestudio.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalvetec.infinitestudio.color.HSLColor;

/**
 * Bilinear image scaling that takes colour edges between neighbouring pixels into account.
 */
public class ImageScaler {

    /**
     * The new size is the old size times scale, truncated toward zero: a 100x60 bitmap at 1.5
     * gives 150x90, and at 0.333 it gives 33x19, since 60*0.333 is 19.98. The input bitmap is only
     * read and a new one is returned.
     */
    public static Bitmap edgeAwareScale(Bitmap old, float scale) {
        int oldW = old.getWidth();
        int oldH = old.getHeight();
        int[] oldPixels = new int[oldW*oldH];
        // With stride oldW the array is filled row by row, so pixel (x, y) sits at y*oldW + x, the
        // layout every resize method indexes.
        old.getPixels(oldPixels, 0, oldW, 0, 0, oldW, oldH);

        int newW = (int)(oldW * scale);
        int newH = (int)(oldH * scale);

        // resizeBilinear2 is the variant used here; the other variants are public and take the
        // same row-major array and sizes.
        int[] newPixels = resizeBilinear2(oldPixels, oldW, oldH, newW, newH);

        // Stride newW matches the row-major order in which the resize method filled its result.
        return Bitmap.createBitmap(newPixels, 0, newW, newW, newH, Bitmap.Config.ARGB_8888);
    }

    /**
     * Interpolates each channel linearly from c1 at scale 0 to c2 at scale 1, truncating to int;
     * red 100 toward 200 at 0.25 gives 125. The resize methods pass the anchor as c1 and 1 minus
     * the edge value as scale, so a similar neighbour is left almost as it is and a very different
     * one is pulled back toward the anchor.
     */
    private static int walkToColor(int c1, int c2, float scale) {
        float a = Color.alpha(c1) + ((Color.alpha(c2) - Color.alpha(c1)) * scale);
        float r = Color.red(c1) + ((Color.red(c2) - Color.red(c1)) * scale);
        float g = Color.green(c1) + ((Color.green(c2) - Color.green(c1)) * scale);
        float b = Color.blue(c1) + ((Color.blue(c2) - Color.blue(c1)) * scale);
        return Color.argb((int)a, (int)r, (int)g, (int)b);
    }

    // Largest absolute difference of alpha, hue, saturation and lightness; only alpha if either colour is transparent
    private static float getEdgeValue(int c1, int c2) {
        // The alpha gap is scaled by 1/255, so alphas 255 and 51 give 0.8. When either colour is
        // fully transparent, only this gap counts, and an opaque-to-transparent pair yields 1.
        float alpha = (Color.alpha(c1) - Color.alpha(c2)) / 255f;
        float maxValue;
        if(Color.alpha(c1) == 0 || Color.alpha(c2) == 0)
            maxValue = Math.abs(alpha);
        else {
            float[] a = new float[3];
            float[] b = new float[3];
            // fromRGB fills each three-element array; indexes 0, 1 and 2 are then compared as hue,
            // saturation and lightness.
            HSLColor.fromRGB(c1, a);
            HSLColor.fromRGB(c2, b);
            float hue = a[0] - b[0];
            float sat = a[1] - b[1];
            float lum = a[2] - b[2];
            alpha = Math.abs(alpha);
            hue = Math.abs(hue);
            sat = Math.abs(sat);
            lum = Math.abs(lum);
            // Taking the maximum lets one strongly different component set the edge value: an
            // alpha gap of 0.8 gives 0.8 even when the HSL parts match.
            maxValue = Math.max(alpha, Math.max(hue, Math.max(sat, lum)));
        }
        return maxValue;
    }

    // Walks the other three neighbours towards the top-left one
    public static int[] resizeBilinear0(int[] pixels, int  w1, int  h1, int  w2, int  h2) {
        int[] temp = new int[w2*h2] ;
        // Dividing w1-1 by w2 keeps j*x_ratio below w1-1 for every j < w2, so x+1 stays inside the
        // row. For example, with w1=4 and w2=8 the ratio is 0.375, and j=7 maps to 2.625, so x=2
        // and xDiff=0.625. This needs w1 and h1 of at least 2.
        float x_ratio = (float)(w1-1)/w2;
        float y_ratio = (float)(h1-1)/h2;

        int index = 0;
        float xDiff, yDiff;
        int x, y;
        int A, B, C, D;
        float blue, green, red, alpha;
        for (int i=0; i<h2; i++) {
            for (int j=0; j<w2; j++) {
                x = (int)(j*x_ratio);
                y = (int)(i*y_ratio);
                xDiff = (j*x_ratio) - x ;
                yDiff = (i*y_ratio) - y ;

                // A, B, C and D are the top-left, top-right, bottom-left and bottom-right source
                // pixels around the sample point.
                int offset = (y * w1) + x ;
                A = pixels[offset];
                B = pixels[offset+1] ;
                C = pixels[offset + w1];
                D = pixels[offset + w1+1];

                // Identical colours give a factor of 1, which leaves the neighbour unchanged in
                // walkToColor. An edge value of 0.8 gives 0.2, moving the neighbour 80% of the way
                // back to A.
                float ab = 1-getEdgeValue(A, B);
                float ac = 1-getEdgeValue(A, C);
                float ad = 1-getEdgeValue(A, D);
                B = walkToColor(A, B, ab);
                C = walkToColor(A, C, ac);
                D = walkToColor(A, D, ad);

                // Bits 0-7 hold blue, 8-15 green, 16-23 red and 24-31 alpha. The four weights
                // always sum to 1, so each channel stays in range: xDiff 0.25 with yDiff 0.5
                // weights A 0.375, B 0.125, C 0.375 and D 0.125.
                blue = ((A)&0xFF)*(1-xDiff)*(1-yDiff) + ((B)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C)&0xFF)*(yDiff)*(1-xDiff)   + ((D)&0xFF)*(xDiff*yDiff);
                green = ((A>>8)&0xFF)*(1-xDiff)*(1-yDiff) + ((B>>8)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C>>8)&0xFF)*(yDiff)*(1-xDiff)   + ((D>>8)&0xFF)*(xDiff*yDiff);
                red = ((A>>16)&0xFF)*(1-xDiff)*(1-yDiff) + ((B>>16)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C>>16)&0xFF)*(yDiff)*(1-xDiff)   + ((D>>16)&0xFF)*(xDiff*yDiff);
                alpha = ((A>>24)&0xFF)*(1-xDiff)*(1-yDiff) + ((B>>24)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C>>24)&0xFF)*(yDiff)*(1-xDiff)   + ((D>>24)&0xFF)*(xDiff*yDiff);

                // Channels are truncated and repacked; index advances once per j inside the i
                // loop, so temp is filled in row-major order.
                temp[index++] =
                        ((((int)alpha)<<24)&0xFF000000) |
                                ((((int)red)<<16)&0x00FF0000) |
                                ((((int)green)<<8)&0x0000FF00)	|
                                ((int)blue);
            }
        }
        return temp;
    }

    // Walks the neighbours towards the one nearest to the sample point
    public static int[] resizeBilinear1(int[] pixels, int w1, int h1, int w2, int h2) {
        int[] temp = new int[w2*h2] ;
        float x_ratio = (float)(w1-1)/w2;
        float y_ratio = (float)(h1-1)/h2;

        int index = 0;
        float xDiff, yDiff;
        int x, y;
        int A, B, C, D;
        float blue, green, red, alpha;
        for (int i=0; i<h2; i++) {
            for (int j=0; j<w2; j++) {
                x = (int)(j*x_ratio);
                y = (int)(i*y_ratio);
                xDiff = (j*x_ratio) - x ;
                yDiff = (i*y_ratio) - y ;

                int offset = (y * w1) + x ;
                A = pixels[offset];
                B = pixels[offset+1] ;
                C = pixels[offset + w1];
                D = pixels[offset + w1+1];

                // The anchor is the corner nearest the sample point. Both diffs below 0.5 pick A,
                // a yDiff of 0.5 or more alone picks C, an xDiff of 0.5 or more alone picks B, and
                // both pick D. For example, xDiff 0.7 with yDiff 0.2 anchors on B. The anchor
                // keeps its colour and the other three are walked toward it.
                if(xDiff < 0.5f && yDiff < 0.5f) {
                    float ab = 1-getEdgeValue(A, B);
                    float ac = 1-getEdgeValue(A, C);
                    float ad = 1-getEdgeValue(A, D);
                    B = walkToColor(A, B, ab);
                    C = walkToColor(A, C, ac);
                    D = walkToColor(A, D, ad);
                } else if(xDiff < 0.5f && yDiff >= 0.5f) {
                    float ca = 1-getEdgeValue(C, A);
                    float cb = 1-getEdgeValue(C, B);
                    float cd = 1-getEdgeValue(C, D);
                    A = walkToColor(C, A, ca);
                    B = walkToColor(C, B, cb);
                    D = walkToColor(C, D, cd);
                } else if(xDiff >= 0.5f && yDiff < 0.5f) {
                    float ba = 1-getEdgeValue(B, A);
                    float bc = 1-getEdgeValue(B, C);
                    float bd = 1-getEdgeValue(B, D);
                    A = walkToColor(B, A, ba);
                    C = walkToColor(B, C, bc);
                    D = walkToColor(B, D, bd);
                } else {
                    float da = 1-getEdgeValue(D, A);
                    float db = 1-getEdgeValue(D, B);
                    float dc = 1-getEdgeValue(D, C);
                    A = walkToColor(D, A, da);
                    B = walkToColor(D, B, db);
                    C = walkToColor(D, C, dc);
                }

                // The blend is the same as in resizeBilinear0; only the corner colours fed into it
                // differ.
                blue = ((A)&0xFF)*(1-xDiff)*(1-yDiff) + ((B)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C)&0xFF)*(yDiff)*(1-xDiff)   + ((D)&0xFF)*(xDiff*yDiff);
                green = ((A>>8)&0xFF)*(1-xDiff)*(1-yDiff) + ((B>>8)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C>>8)&0xFF)*(yDiff)*(1-xDiff)   + ((D>>8)&0xFF)*(xDiff*yDiff);
                red = ((A>>16)&0xFF)*(1-xDiff)*(1-yDiff) + ((B>>16)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C>>16)&0xFF)*(yDiff)*(1-xDiff)   + ((D>>16)&0xFF)*(xDiff*yDiff);
                alpha = ((A>>24)&0xFF)*(1-xDiff)*(1-yDiff) + ((B>>24)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C>>24)&0xFF)*(yDiff)*(1-xDiff)   + ((D>>24)&0xFF)*(xDiff*yDiff);

                temp[index++] =
                        ((((int)alpha)<<24)&0xFF000000) |
                                ((((int)red)<<16)&0x00FF0000) |
                                ((((int)green)<<8)&0x0000FF00)	|
                                ((int)blue);
            }
        }
        return temp;
    }

    // Like resizeBilinear1, but only walks neighbours that lie across a strong edge
    public static int[] resizeBilinear2(int[] pixels, int w1, int h1, int w2, int h2) {
        int[] temp = new int[w2*h2] ;
        float x_ratio = (float)(w1-1)/w2;
        float y_ratio = (float)(h1-1)/h2;

        int index = 0;
        float xDiff, yDiff;
        int x, y;
        int A, B, C, D;
        float blue, green, red, alpha;
        for (int i=0; i<h2; i++) {
            for (int j=0; j<w2; j++) {
                x = (int)(j*x_ratio);
                y = (int)(i*y_ratio);
                xDiff = (j*x_ratio) - x ;
                yDiff = (i*y_ratio) - y ;

                int offset = (y * w1) + x ;
                A = pixels[offset];
                B = pixels[offset+1] ;
                C = pixels[offset + w1];
                D = pixels[offset + w1+1];

                // Same anchor choice as resizeBilinear1, but a neighbour is walked only when its
                // factor is below 0.25, that is, when its edge value exceeds 0.75. Weaker
                // differences get plain bilinear blending. For example, an edge value of 0.9 gives
                // a factor of 0.1, so a red-200 neighbour next to a red-0 anchor becomes red 20.
                if(xDiff < 0.5f && yDiff < 0.5f) {
                    float ab = 1-getEdgeValue(A, B);
                    float ac = 1-getEdgeValue(A, C);
                    float ad = 1-getEdgeValue(A, D);
                    // The threshold is declared separately in each of the four branches, so
                    // changing it means editing all of them.
                    float edge = 0.25f;
                    if(ab < edge) B = walkToColor(A, B, ab);
                    if(ac < edge) C = walkToColor(A, C, ac);
                    if(ad < edge) D = walkToColor(A, D, ad);
                } else if(xDiff < 0.5f && yDiff >= 0.5f) {
                    float ca = 1-getEdgeValue(C, A);
                    float cb = 1-getEdgeValue(C, B);
                    float cd = 1-getEdgeValue(C, D);
                    float edge = 0.25f;
                    if(ca < edge) A = walkToColor(C, A, ca);
                    if(cb < edge) B = walkToColor(C, B, cb);
                    if(cd < edge) D = walkToColor(C, D, cd);
                } else if(xDiff >= 0.5f && yDiff < 0.5f) {
                    float ba = 1-getEdgeValue(B, A);
                    float bc = 1-getEdgeValue(B, C);
                    float bd = 1-getEdgeValue(B, D);
                    float edge = 0.25f;
                    if(ba < edge) A = walkToColor(B, A, ba);
                    if(bc < edge) C = walkToColor(B, C, bc);
                    if(bd < edge) D = walkToColor(B, D, bd);
                } else {
                    float da = 1-getEdgeValue(D, A);
                    float db = 1-getEdgeValue(D, B);
                    float dc = 1-getEdgeValue(D, C);
                    float edge = 0.25f;
                    if(da < edge) A = walkToColor(D, A, da);
                    if(db < edge) B = walkToColor(D, B, db);
                    if(dc < edge) C = walkToColor(D, C, dc);
                }

                // Corners that were not walked keep their source colours, so away from strong
                // edges this is ordinary bilinear scaling.
                blue = ((A)&0xFF)*(1-xDiff)*(1-yDiff) + ((B)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C)&0xFF)*(yDiff)*(1-xDiff)   + ((D)&0xFF)*(xDiff*yDiff);
                green = ((A>>8)&0xFF)*(1-xDiff)*(1-yDiff) + ((B>>8)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C>>8)&0xFF)*(yDiff)*(1-xDiff)   + ((D>>8)&0xFF)*(xDiff*yDiff);
                red = ((A>>16)&0xFF)*(1-xDiff)*(1-yDiff) + ((B>>16)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C>>16)&0xFF)*(yDiff)*(1-xDiff)   + ((D>>16)&0xFF)*(xDiff*yDiff);
                alpha = ((A>>24)&0xFF)*(1-xDiff)*(1-yDiff) + ((B>>24)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C>>24)&0xFF)*(yDiff)*(1-xDiff)   + ((D>>24)&0xFF)*(xDiff*yDiff);

                temp[index++] =
                        ((((int)alpha)<<24)&0xFF000000) |
                                ((((int)red)<<16)&0x00FF0000) |
                                ((((int)green)<<8)&0x0000FF00)	|
                                ((int)blue);
            }
        }
        return temp;
    }

    // Replaces neighbours across an edge with the pixel nearest to the sample point
    public static int[] resizeBilinear3(int[] pixels, int w1, int h1, int w2, int h2) {
        int[] temp = new int[w2*h2] ;
        float x_ratio = (float)(w1-1)/w2;
        float y_ratio = (float)(h1-1)/h2;

        int index = 0;
        float xDiff, yDiff;
        int x, y;
        int A, B, C, D;
        float blue, green, red, alpha;
        for (int i=0; i<h2; i++) {
            for (int j=0; j<w2; j++) {
                x = (int)(j*x_ratio);
                y = (int)(i*y_ratio);
                xDiff = (j*x_ratio) - x ;
                yDiff = (i*y_ratio) - y ;

                int offset = (y * w1) + x ;
                A = pixels[offset];
                B = pixels[offset+1] ;
                C = pixels[offset + w1];
                D = pixels[offset + w1+1];

                // A neighbour whose edge value exceeds 0.5 is replaced by the anchor outright
                // rather than walked. That corner's weight then carries the anchor colour: an edge
                // value of 0.6 gives 0.4, which is below 0.5, so B becomes A.
                if(xDiff < 0.5f && yDiff < 0.5f) {
                    float ab = 1-getEdgeValue(A, B);
                    float ac = 1-getEdgeValue(A, C);
                    float ad = 1-getEdgeValue(A, D);
                    float edge = 0.5f;
                    if(ab < edge) B = A;
                    if(ac < edge) C = A;
                    if(ad < edge) D = A;
                } else if(xDiff < 0.5f && yDiff >= 0.5f) {
                    float ca = 1-getEdgeValue(C, A);
                    float cb = 1-getEdgeValue(C, B);
                    float cd = 1-getEdgeValue(C, D);
                    float edge = 0.5f;
                    if(ca < edge) A = C;
                    if(cb < edge) B = C;
                    if(cd < edge) D = C;
                } else if(xDiff >= 0.5f && yDiff < 0.5f) {
                    float ba = 1-getEdgeValue(B, A);
                    float bc = 1-getEdgeValue(B, C);
                    float bd = 1-getEdgeValue(B, D);
                    float edge = 0.5f;
                    if(ba < edge) A = B;
                    if(bc < edge) C = B;
                    if(bd < edge) D = B;
                } else {
                    float da = 1-getEdgeValue(D, A);
                    float db = 1-getEdgeValue(D, B);
                    float dc = 1-getEdgeValue(D, C);
                    float edge = 0.5f;
                    // If all three neighbours are replaced, all four corners equal D and the
                    // blended pixel equals D, apart from float truncation.
                    if(da < edge) A = D;
                    if(db < edge) B = D;
                    if(dc < edge) C = D;
                }

                // The same weighted blend as the other variants, applied to the possibly replaced
                // corners.
                blue = ((A)&0xFF)*(1-xDiff)*(1-yDiff) + ((B)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C)&0xFF)*(yDiff)*(1-xDiff)   + ((D)&0xFF)*(xDiff*yDiff);
                green = ((A>>8)&0xFF)*(1-xDiff)*(1-yDiff) + ((B>>8)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C>>8)&0xFF)*(yDiff)*(1-xDiff)   + ((D>>8)&0xFF)*(xDiff*yDiff);
                red = ((A>>16)&0xFF)*(1-xDiff)*(1-yDiff) + ((B>>16)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C>>16)&0xFF)*(yDiff)*(1-xDiff)   + ((D>>16)&0xFF)*(xDiff*yDiff);
                alpha = ((A>>24)&0xFF)*(1-xDiff)*(1-yDiff) + ((B>>24)&0xFF)*(xDiff)*(1-yDiff)
                        + ((C>>24)&0xFF)*(yDiff)*(1-xDiff)   + ((D>>24)&0xFF)*(xDiff*yDiff);

                temp[index++] =
                        ((((int)alpha)<<24)&0xFF000000) |
                                ((((int)red)<<16)&0x00FF0000) |
                                ((((int)green)<<8)&0x0000FF00)	|
                                ((int)blue);
            }
        }
        return temp;
    }

}
