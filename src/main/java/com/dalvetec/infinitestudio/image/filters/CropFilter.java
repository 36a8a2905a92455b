/*
 * Moves a rectangular region of a bitmap to its top-left corner by drawing the bitmap onto itself
 * at a negative offset; the bitmap keeps its size and must be mutable.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

public class CropFilter extends PhotoFilter {

    //Top-left and bottom-right coordinates
    private int tlx, tly;
    private int brx, bry;

    public CropFilter(int x1, int y1, int x2, int y2) {
        tlx = x1;
        tly = y1;
        brx = x2;
        bry = y2;
        // Corners are normalized so the top-left holds the smaller values, e.g. (50, 10) and (20,
        // 40) become (20, 10) and (50, 40).
        if(tlx > brx) {
            int temp = tlx;
            tlx = brx;
            brx = temp;
        }
        if(tly > bry) {
            int temp = tly;
            tly = bry;
            bry = temp;
        }
    }

    @Override
    public void apply(Bitmap bitmap) {
        // Clamping writes back to the fields, so later calls keep the clamped corners; each
        // coordinate is bounded to 0 through the bitmap's width or height.
        if(tlx < 0) tlx = 0;
        if(tly < 0) tly = 0;
        if(tlx > bitmap.getWidth()) tlx = bitmap.getWidth();
        if(tly > bitmap.getHeight()) tly = bitmap.getHeight();

        if(brx < 0) brx = 0;
        if(bry < 0) bry = 0;
        if(brx > bitmap.getWidth()) brx = bitmap.getWidth();
        if(bry > bitmap.getHeight()) bry = bitmap.getHeight();

        int w = brx - tlx;
        int h = bry - tly;

        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(bitmap, -tlx, -tly, null);
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public int chain(int thisChain) {
        return 0;
    }

    @Override
    public void addLayout(Activity context, ViewGroup container) {

    }
}
