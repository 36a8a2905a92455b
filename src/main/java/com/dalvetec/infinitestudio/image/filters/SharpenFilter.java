/*
 * Applies a filter held in a field, which the constructor sets to a box blur of radius zero;
 * getBlurName turns a mode constant into a display label.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

public class SharpenFilter extends PhotoFilter {

    private PhotoFilter filter;
    private int blurMode = BOX;
    public static final int BOX = 0;
    public static final int GAUSSIAN = 1;
    public static final int SMART = 2;
    private int radius = 0;

    public SharpenFilter() {
        // Radius is still 0 here because field initializers run before the constructor body.
        filter = new BoxBlurFilter(radius);
    }

    @Override
    public void apply(Bitmap bitmap) {
        filter.apply(bitmap);
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public int chain(int srcColor) {
        return 0;
    }

    @Override
    public void addLayout(Activity activity, ViewGroup parent) {

    }

    /**
     * Any mode other than the three constants falls through the switch and keeps the initial label
     * Box.
     */
    public CharSequence getBlurName(int mode) {
        String blurType = "Box";

        switch(mode) {
            case BOX:
                blurType = "Box";
                break;

            case GAUSSIAN:
                blurType = "Gaussian";
                break;

            case SMART:
                blurType = "Smart";
                break;
        }
        return blurType;
    }


}
